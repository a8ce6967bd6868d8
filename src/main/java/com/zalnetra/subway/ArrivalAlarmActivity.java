/*
 * Shows the user's arrival alarms in a list with progress arrows and an empty-state message,
 * loading and saving them through ArrivalInfoStore. onCreate restores the stored list, adds an
 * alarm passed in the "ainfo" extra, and starts ArrivalService when any alarm exists. The adapter
 * draws each ArrivalInfo and gives it notifyCallback, so alarm updates redraw the list on the main
 * thread. onResume sets the static instance and onPause saves and clears it, so getInstance
 * returns null while the screen is paused. Each adapter refresh first drops alarms that are both
 * done and marked for removal.
 */
package com.zalnetra.subway;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalnetra.subway.entity.ArrivalInfo;
import com.zalnetra.subway.entity.ArrivalInfoStore;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ArrivalAlarmActivity extends AppCompatActivity {
	private static final String TAG = "ArrivalAlarmActivity" ;
	static ArrivalAlarmActivity instance ;
	private Context context ;
	private Toolbar toolbar ;
	private ListView listView ;
	private ArrivalAlarmAdapter adapter ;
	private List<ArrivalInfo> list ;
	private TextView textEmpty ;
	private TextView textLastUpdate ;

	/**
	 * Minutes and seconds only, so an ETA of 14:05:30 shows as 05:30.
	 */
	private SimpleDateFormat dfMS = new SimpleDateFormat("mm:ss", Locale.US);
	private boolean isReloading = false ;

	public static ArrivalAlarmActivity getInstance() {
		return instance ;
	}

	public ArrivalAlarmAdapter getAdapter() {
		return adapter ;
	}
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		context = this ;
		Intent intent = getIntent();
		Serializable extraInfo = intent.getSerializableExtra( "ainfo");
		// On a new instance the field starts null, so the list comes from the store; a null result
		// from the store becomes an empty list.
		if(list == null) {
			list = restoreList();
			if (list == null) list = new ArrayList<ArrivalInfo>();
		}
		setContentView(R.layout.act_arrival_alarm);
		textLastUpdate = (TextView)findViewById(R.id.textView2);
		// The adapter does not exist yet, so addNew skips its refresh; the adapter built below
		// shows the added item.
		if( extraInfo != null ) {
			addNew((ArrivalInfo) extraInfo);
		}
		// The service is started only when at least one alarm is stored or was just added.
		if(list.size() > 0 ) {
			checkService() ;
		}

		textEmpty = (TextView)findViewById(R.id.textView1) ;
		textEmpty.setText(Html.fromHtml("등록된 알람이 없습니다!\n<br/><b>도착정보</b>나 <b>경로 검색 결과</b>에서 알람을 등록하세요"));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("알람 목록");
		toolbar.setTitleTextColor( Color.WHITE);
		setSupportActionBar(toolbar);
		listView = (ListView)findViewById(R.id.listview);
		adapter = new ArrivalAlarmAdapter(list);
		listView.setAdapter( adapter);

		// The adapter runs the same check on every refresh.
		textEmpty.setVisibility( list.size() == 0 ? View.VISIBLE:View.INVISIBLE) ;
		textLastUpdate.setText(" 제공되는 정보에 오차가 있을수 있습니다");
	}

	private void checkService() {
		Intent intent = new Intent( this, ArrivalService.class);
		startService(intent);
		System.out.println("ArrivalAlarmActivity.checkService().start");
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveList();
		instance = null ;
	}

	/**
	 * Click handler that reloads every alarm in place, stamps the update time and redraws, and the
	 * redraw also drops finished alarms.
	 */
	public void onClickReload(View v) {
		ViewUtil.onClick(v);
		if( isReloading ) return ;
		isReloading = true ;
		for( ArrivalInfo info: list ) {
			info.reload();
		}
		// A time of 14:05:09 prints as " 마지막 업데이트 : 14시 05분 09초".
		SimpleDateFormat df = new SimpleDateFormat(" 마지막 업데이트 : HH시 mm분 ss초", Locale.US) ;

		textLastUpdate.setText( df.format( Calendar.getInstance().getTime()));
		adapter.notifyDataSetChanged();
		isReloading = false ;
	}

	private synchronized List<ArrivalInfo> restoreList() {

		List<ArrivalInfo> cache = ArrivalInfoStore.getInstance().getList();
		return cache ;
	}

	private synchronized void saveList() {

		System.out.println("ArrivalAlarmActivity.saveList()");
		ArrivalInfoStore.getInstance().save();
	}

	/**
	 * Duplicates are found with ArrivalInfo.equals and not added again; the list is re-sorted by
	 * ArrivalInfo's natural order in both cases.
	 */
	private void addNew(ArrivalInfo info) {
		System.out.println("ArrivalAlarmActivity.addNew()");
		if( list.contains( info )) Log.d(TAG, "contains" );
		else {
			Log.d(TAG, "new contains" );
			list.add(info);
		}
		Collections.sort(list);
		if(adapter != null ) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this ;
	}

	@Override
	protected void onDestroy() {
		// The stored alarms outlive this screen, so they drop its handler.
		for( ArrivalInfo info: list ) {
			info.setNotifyCallback( null);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GAUtil.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GAUtil.activityStop(this);
	}

	/**
	 * The adapter keeps its own list reference, set in its constructor or its setList; this method
	 * changes only the activity's field.
	 */
	public void setList( List<ArrivalInfo> list ) {
		this.list = list ;
		if(adapter != null ) {
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Each alarm drawn in getView is given this main-looper handler, so an alarm can post from any
	 * thread and the adapter refreshes on the UI thread.
	 */
	Handler notifyCallback = new Handler( Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			System.out.println("ArrivalAlarmActivity.notifyCallback.new Handler() {...}.handleMessage()");
		}
	};

	/**
	 * Does nothing before onCreate has built the adapter.
	 */
	public void  notifyDataSetChanged() {
		Log.d(TAG, "called notifyDataSetChanged");
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public class ArrivalAlarmAdapter extends BaseAdapter {

		private List<ArrivalInfo> list ;

		public ArrivalAlarmAdapter( List<ArrivalInfo> list ) {
			this.list = list ;
		}

		public void setList(List<ArrivalInfo> list) {
			this.list = list ;
		}

		class Holder {
			TextView info1 ;
			TextView info2 ;
			TextView info3 ;
			TextView info4 ;
			ImageButton btnRemove ;
			TextView txtProgress0 ;
			TextView txtProgress1 ;
			TextView txtProgress2 ;
			TextView txtProgress3 ;
			TextView txtDebug ;
			TextView stnArr ;
			TextView stnDept ;
		}

		/**
		 * Walks with the iterator so that removing items mid-walk does not throw
		 * ConcurrentModificationException, then updates the empty-state text before the list
		 * redraws.
		 */
		@Override
		public void notifyDataSetChanged() {
			for( Iterator<ArrivalInfo> iter = list.iterator(); iter.hasNext(); ) {
				ArrivalInfo info = iter.next();
				if( info.isDone() && info.isRemoval()) {
					iter.remove();
				}
			}
			textEmpty.setVisibility( list.size() == 0 ? View.VISIBLE:View.INVISIBLE) ;
			super.notifyDataSetChanged();
		}

		/**
		 * A recycled row brings its Holder in its tag; otherwise the row is inflated and its views
		 * are looked up once and cached.
		 */
		@Override
		public View getView( int i, View view, ViewGroup parent ) {
			Holder holder ;
			if( view != null ) {
				holder = (Holder)view.getTag();
			} else {
				view = getLayoutInflater().inflate(R.layout.listitem_arrival_alarm, null);
				holder = new Holder();
				holder.info1 = (TextView)view.findViewById(R.id.info1);
				holder.info2 = (TextView)view.findViewById(R.id.info2);
				holder.info3 = (TextView)view.findViewById(R.id.info3);
				holder.info4 = (TextView)view.findViewById(R.id.info4);
				holder.btnRemove = (ImageButton)view.findViewById(R.id.btnRemove);
				holder.txtProgress0 = (TextView)view.findViewById(R.id.textView0);
				holder.txtProgress1 = (TextView)view.findViewById(R.id.textView1);
				holder.txtProgress2 = (TextView)view.findViewById(R.id.textView2);
				holder.txtProgress3 = (TextView)view.findViewById(R.id.textView3);
				holder.txtDebug = view.findViewById( R.id.txtDebug);
				holder.txtDebug.setTextSize( 12.f);
				holder.txtDebug.setVisibility( View.GONE );
				view.setTag(holder);
			}

			ArrivalInfo info = list.get( i );
			String trainLineNm = info.getString("trainLineNm");
			// Removes every occurrence of "-1행" from the line name before display.
			trainLineNm = trainLineNm.replace("-1행", "");
			info.isNotifyDept();
			info.isNotifyArr();
			info.isDeptDone();
			info.isDone();
			info.getTrain();
			info.getArvlMsg2();
			info.getArvlMsg3();
			String line1 = trainLineNm + "\n열차번호 : " + info.getTrain() + "\n" + info.getRemainStation() + "역 남음\n도착 예정 : " + info.getRemainString();

			Date etaTime = info.getCurrentETA().getTime();
			// Set on each bind so the alarm can trigger a redraw; onDestroy clears it again.
			info.setNotifyCallback( notifyCallback);
			holder.info1.setText(line1);

			// info2 to info4 are filled but hidden, so only info1 shows in the row.
			holder.info2.setVisibility( View.GONE );
			holder.info3.setVisibility( View.GONE );
			holder.info4.setVisibility( View.GONE );
			holder.info2.setText("r : " + info.getRemainStation());
			holder.info3.setText(dfMS.format(etaTime));
			holder.info4.setVisibility( View.GONE);
			holder.info4.setText(info.toString()); // debug info

			// The position is stored as a string tag and parsed on click, e.g. a row drawn at
			// position 3 removes item 3; each redraw rewrites the tag, so a recycled row removes
			// its current item.
			holder.btnRemove.setTag( String.valueOf(i));
			holder.btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int removeIndex = Integer.parseInt( v.getTag().toString());
					// Removes from the adapter's own list, then refreshes, which also drops
					// finished alarms and updates the empty text.
					list.remove(removeIndex);
					adapter.notifyDataSetChanged();
				}
			});

			setupProgress( info, holder );
			return view ;
		}


		//	stn0	  		stn1	  		stn2	  		stn3
		//	-		-----			-----			-----

		private void setupProgress( ArrivalInfo info, Holder holder ) {
			//			-1역  			0역 			계신곳 				이제진입
			//			-------->		-------->
			//									|오이도행
			//									(가리울)
			Station stn1 = info.getStn1();
			// With no second station only the stn1 cell shows, filled until departure is done.
			// With two stations, stn1 is filled until departure, then stn2 fills, and stn2 shows
			// the done image once the whole alarm is done. stn1 must be non-null, since its name
			// is read without a check.
			Station stn2 = info.getStn2();
			// Cells 0 and 2 stay hidden, so only cells 1 and 3 show stations.
			holder.txtProgress0.setVisibility(View.GONE);
			holder.txtProgress2.setVisibility(View.GONE);
			if( stn2 == null ) {
				holder.txtProgress1.setVisibility(View.GONE);
				holder.txtProgress2.setVisibility(View.GONE);
				holder.txtProgress3.setVisibility(View.VISIBLE);
				holder.txtProgress3.setText(stn1.name);
				if( ! info.isDeptDone() ) {
					holder.txtProgress3.setBackgroundResource(R.drawable.arrival_progress_arrow_filled);
				} else {
					holder.txtProgress3.setBackgroundResource(R.drawable.arrival_progress_arrow_bg);
				}
			} else {
				holder.txtProgress1.setVisibility(View.VISIBLE);
				holder.txtProgress1.setText(stn1.name);
				holder.txtProgress3.setText(stn2.name);
				if( ! info.isDeptDone() ) {
					holder.txtProgress1.setBackgroundResource(R.drawable.arrival_progress_arrow_filled);
					holder.txtProgress3.setBackgroundResource(R.drawable.arrival_progress_arrow_empty);
				} else if (!info.isDone()) {
					holder.txtProgress1.setBackgroundResource(R.drawable.arrival_progress_arrow_bg);
					holder.txtProgress3.setBackgroundResource(R.drawable.arrival_progress_arrow_filled);
				} else {
					holder.txtProgress1.setBackgroundResource(R.drawable.arrival_progress_arrow_bg);
					holder.txtProgress3.setBackgroundResource(R.drawable.arrival_progress_arrow_done);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ArrivalInfo getItem(int i) {
			return list.get(i);
		}

		/**
		 * The position serves as the id, so an id changes when an earlier row is removed.
		 */
		@Override
		public long getItemId(int i) {
			return i;
		}

	}

}
