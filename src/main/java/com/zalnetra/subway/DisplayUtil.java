/*
 * Static helpers that build the subway app's dialogs and notifications. showRouteInfo presents two
 * route summaries in a two-page ViewPager with tab buttons; for a transfer-free route it can close
 * itself and open showArrivalInfo2. showFirstEndInfo shows first and last train times for three
 * day types, opening on today's page. Both arrival dialogs hand an ArrivalInfoHelper the popup
 * view and the dialog. Both notification methods post under id 100, so each replaces the previous
 * one, and clearNotification cancels that id.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.WearableExtender;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetra.subway.RouteResult.Data;
import com.zalnetra.subway.entity.ArrivalInfo;
import com.zalnetra.subway.entity.ArrivalStation;
import com.zalnetra.subway.entity.SqlStation;

import java.util.ArrayList;
import java.util.Calendar;

public class DisplayUtil {
	
	/**
	 * Holds the dialog from the latest showRouteInfo call so addArrival can dismiss it before
	 * opening the arrival dialog; each new showRouteInfo call overwrites it.
	 */
	private static AlertDialog dialog;
	
	/**
	 * The context must implement IRouteActvity, because finishUpdate casts it to report the
	 * selected page. initalSelection picks the opening page: 0 for the resultMintrans summary, 1
	 * for resultShortest.
	 */
	public static void showRouteInfo(final Activity context, final RouteResult resultMintrans, final RouteResult resultShortest, int initalSelection) {
		
		final StationData data=StationData.getData(); 

		View view = context.getLayoutInflater().inflate(R.layout.routeinfo, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(android.R.string.ok, null);
		
		StringBuilder sb =new StringBuilder();
		int curline=0;
		int i;
		ArrayList<Data> resList = resultMintrans.routeData;
		for (i=0;i<resList.size()-1; i++) {
			Data stop = resList.get(i);
			if (curline!=stop.lineno) {
				curline = stop.lineno;
				sb.append(stop.stn.name).append('(').append(data.getLineName(curline)).append(")\n");
			}
		}		
		int minute = resultMintrans.getMinutes();
		// The route needs at least one stop, or this index is -1 and get throws. The last stop is
		// labelled with curline, the line of the last change, not with its own line number; on a
		// one-stop route the loop never runs, so curline is still 0.
		Data lastStopMintrans = resList.get(resList.size()-1);
		sb.append(lastStopMintrans.stn.name).append('(').append(data.getLineName(curline)).append(')');
		// The stop count is the list size, so it includes both the start and end stations.
		sb.append(String.format("\n\n \ucd1d  %d \uc815\uac70\uc7a5 \n \uc57d %d \ubd84", resList.size(), minute));
		final String minTr = sb.toString();

		StringBuilder sbShortest =new StringBuilder();
		curline=0;
		// Same construction as above, applied to the shortest route; curline was reset to 0 so the
		// first stop is written again.
		resList = resultShortest.routeData;
		for (i=0;i<resList.size()-1; i++) {
			Data stop = resList.get(i);
			if (curline!=stop.lineno) {
				curline = stop.lineno;
				sbShortest.append(stop.stn.name).append('(').append(data.getLineName(curline)).append(")\n");
			}
		}
		minute = resultShortest.getMinutes();
		Data lastStopShortest = resList.get(resList.size()-1);
		sbShortest.append(lastStopShortest.stn.name).append('(').append(data.getLineName(curline)).append(')');
		sbShortest.append(String.format("\n\n \ucd1d  %d \uc815\uac70\uc7a5 \n \uc57d %d \ubd84", resList.size(), minute));
		final String sortest = sbShortest.toString();
		
		final String[] results = { minTr, sortest };
		
		// Indexed by page, like results; a count of 0 is what enables the arrival-alarm button on
		// that page.
		final int[] resultsTrans = { resultMintrans.getTransferCount(), resultShortest.getTransferCount() };

		final Button btns[]= {(Button)view.findViewById(R.id.Button01),(Button)view.findViewById(R.id.Button02) };
		final ViewPager viewpager=(ViewPager)view.findViewById(R.id.viewpager);
		// A limit of 3 is more than the 2 pages, so both pages stay built while swiping.
		viewpager.setOffscreenPageLimit(3);
		viewpager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public int getCount() {
				return 2;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View view = LayoutInflater.from(container.getContext()).inflate(R.layout.firstlastrow, null);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				textView.setText(results[position]);
				View btnAdd = view.findViewById(R.id.btnAdd);
				// The button only appears for city 0. Even then, a route with no transfers hides
				// it when the last stop's line has an empty lineCode entry.
				if (StationData.getData().getCity()!=0) {
					btnAdd.setVisibility(View.GONE);
				} else {
					btnAdd.setVisibility(View.VISIBLE);
					if (resultsTrans[position]==0) {
						ArrayList<Data> rd = (position == 0 ? resultMintrans : resultShortest).getRouteData();
						Data lastStop = rd.get(rd.size()-1);
						if (ArrivalStation.lineCode[lastStop.lineno].length()==0)
							btnAdd.setVisibility(View.GONE);
					}
				}
				btnAdd.setOnClickListener(new OnClickListener() {  

					@Override
					public void onClick(View v) {
						ViewUtil.onClick(v);
						
						// Routes with transfers get a toast instead of an arrival dialog.
						if (resultsTrans[position]==0)  {                            
							addArrival(position== 0 ? resultMintrans : resultShortest);
						}else{
							Toast.makeText(context,"\uc9c0\uae08\uc740 \uc0ac\uc6a9\ud560\uc218 \uc5c6\ub294 \uae30\ub2a5\uc785\ub2c8\ub2e4.\n\ud658\uc2b9\uc744 \ud558\uc9c0 \uc54a\ub294\uacbd\uc6b0\uc5d0 \uc54c\ub78c \ub4f1\ub85d\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4" , Toast.LENGTH_LONG).show();
						}
					}

					// Needs at least two stops, since the second stop gives the direction. Both
					// ends take the last stop's line as their active line, and the route dialog is
					// dismissed before the arrival dialog opens.
					private void addArrival(RouteResult routeResult) {
						ArrayList<Data> rd = routeResult.getRouteData();
						Data firstStop = rd.get(0);
						Data lastStop = rd.get(rd.size()-1);
						Station st1 = firstStop.getStation();
						Station st2 = lastStop.getStation();
						st1.linenoActive = lastStop.lineno;
						st2.linenoActive = lastStop.lineno;
						Station directionStn=rd.get(1).getStation();
						if (dialog!=null && dialog.isShowing()) {
							dialog.dismiss();
							dialog=null;
						}
						showArrivalInfo2(context, st1,st2,directionStn,routeResult.getMinutes());
					}  
				});
				
				container.addView(view);
				return view;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
				
			}
			
			// Runs after every pager update, so the tab highlight and the activity's selection
			// follow swipes as well as button taps.
			@Override
            public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				int pos = viewpager.getCurrentItem();
				for (int i=0; i< results.length; i++) {
					btns[i].setSelected(pos==i);
				}
				((IRouteActvity)context).setResultSelection(pos);
			}
		});
		// The dialog is stored in the static field before showing so addArrival can later dismiss
		// it.
		dialog = builder.create();
		dialog.show();
		View.OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any id other than the two buttons falls back to page 0.
				int index =0;
				switch(v.getId()) {
				case R.id.Button01: index=0; break;
				case R.id.Button02: index=1; break;
				default: break;
				}
				viewpager.setCurrentItem(index,true);
				
			}
		};
		btns[0].setOnClickListener(listener);
		btns[1].setOnClickListener(listener);
		// Opens on the caller's chosen summary, animated.
		viewpager.setCurrentItem(initalSelection,true);
	}	

	/**
	 * Each of the three sd.time entries must hold first and last times separated by a tab, or
	 * data[1] below throws. " / " separators become line breaks. For example, "05:30 /
	 * 05:40\t23:50" yields a first-train part "05:30<br/>05:40" and a last-train part "23:50".
	 */
	public static void showFirstEndInfo(final Activity context, SqlStation sd) {
		final String[] info = new String[3];
		String sSEPERATOR ="<br/><br/>";
		// From Jelly Bean on, section headings use <b> tags; older versions use "==" markers
		// instead.
		boolean isAvailBold = Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN;
		
		context.getResources().getStringArray(R.array.days);
		for (int i=0; i<3; i++) {
			StringBuilder sb=new StringBuilder();
			String[] data = sd.time[i].split("\t");
			data[0]=data[0].replaceAll(" / ", "<br/>").trim();
			data[1]=data[1].replaceAll(" / ", "<br/>").trim();
			if (isAvailBold)
				sb.append("<b> \uccab\ucc28 </b><br/>");
			else 
				sb.append("==  \uccab\ucc28  ==<br/>");
			sb.append(data[0]).append(sSEPERATOR);
			if (isAvailBold)
				sb.append("<b> \ub9c9\ucc28 </b><br/>");
			else 
				sb.append("==  \ub9c9\ucc28  ==<br/>");
			sb.append(data[1]);
			info[i]=sb.toString();
		}
		
		View view = context.getLayoutInflater().inflate(R.layout.firstendtable, null);

		final Button btns[]= {(Button)view.findViewById(R.id.Button01),(Button)view.findViewById(R.id.Button02), (Button)view.findViewById(R.id.Button03) };
		final ViewPager viewpager=(ViewPager)view.findViewById(R.id.viewpager);
		viewpager.setOffscreenPageLimit(3);
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View view = LayoutInflater.from(container.getContext()).inflate(R.layout.firstlastrow, null);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				// fromHtml turns the <br/> and <b> markup built above into styled text.
				textView.setText(Html.fromHtml(info[position]));
				View btnAdd = view.findViewById(R.id.btnAdd);
				// The shared row layout's button has no role here, so it is always hidden.
				btnAdd.setVisibility(View.GONE);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);

			}

			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				int pos = viewpager.getCurrentItem();
				// Highlights the tab matching the current page after every pager update.
				for (int i=0; i< 3; i++) {
					btns[i].setSelected(pos==i);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title shows the station name followed by its line in parentheses.
		builder.setTitle(String.format("%s(%s)", sd.name,sd.line)).setView(view)
		.setPositiveButton(android.R.string.ok, null).create().show();
		View.OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index =0;
				switch(v.getId()) {
				case R.id.Button01: index=0; break;
				case R.id.Button02: index=1; break;
				case R.id.Button03: index=2; break;
				default: break;
				}
				viewpager.setCurrentItem(index,true);

			}
		};
		btns[0].setOnClickListener(listener);
		btns[1].setOnClickListener(listener);
		btns[2].setOnClickListener(listener);
		Calendar c = Calendar.getInstance();
		int dayposition=0;
		// Sunday opens page 2, Saturday page 1, and weekdays page 0.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SUNDAY) {
			dayposition = 2;
		} else if (dayOfWeek == Calendar.SATURDAY) {
			dayposition = 1;
		}
		// Animates to the page picked from the current day of the week.
		viewpager.setCurrentItem(dayposition,true);
	}

	/**
	 * Builds the arrival popup for a station already resolved by the caller. The helper gets the
	 * popup view before the list adapters are attached and the dialog before it is shown.
	 */
	public static void showArrivalInfo(final Context context, final ArrivalStation arrInfo, final Station stnSrc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		View view = LayoutInflater.from(context).inflate(R.layout.arrival,null);
		ListView left = (ListView)view.findViewById(R.id.listView1);
		ListView right = (ListView)view.findViewById(R.id.listView2);
		final ArrivalInfoHelper helper = ArrivalInfoHelper.get(context, arrInfo, stnSrc);

		TextView textStn = (TextView)view.findViewById(R.id.textView0);
        textStn.setText(arrInfo.getStatnNm());

		helper.setPopupView(view);
		
		view.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    
			    ViewUtil.onClick(v);
			    
				// Reaches the popup root through two parent hops, so btn_reload must sit exactly
				// two levels below the view holding layout_arrival2.
				View popupView = (View)v.getParent().getParent();
				// 리로드 - 두번째 화면 다시 보여주기.
				popupView.findViewById(R.id.layout_arrival2).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.layout_arrival_noresult).setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the button's space in the layout while the
				// reload runs.
				popupView.findViewById(R.id.btn_reload).setVisibility(View.INVISIBLE);
				helper.reload();
			}
		});

		left.setAdapter(helper.getAdapterLeft());
		right.setAdapter(helper.getAdapterRight());

		builder.setView(view).setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		helper.setDialog(dialog);
		dialog.show();
	}

	/**
	 * Looks up arrival records for both end stations using stn1's active line for each. The end
	 * station's id is copied into stn2, and the end, direction and estimated minutes are attached
	 * to the start's record before the helper is created. The header joins the two station names.
	 */
	public static void showArrivalInfo2(final Context context, final Station stn1, final Station stn2, final Station directionStn, final int minutes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		View view = LayoutInflater.from(context).inflate(R.layout.arrival,null);
		ListView left = (ListView)view.findViewById(R.id.listView1);
		ListView right = (ListView)view.findViewById(R.id.listView2);
		final ArrivalStation arrStn=RouteActivity.getSqlData().findArrInfoStation(stn1, stn1.linenoActive);
		final ArrivalStation arrStn2=RouteActivity.getSqlData().findArrInfoStation(stn2, stn1.linenoActive);
		stn2.statnId= arrStn2.getStatnId();
		arrStn.setStn2(stn2);
		arrStn.setDirection(directionStn);
		arrStn.setEstimateMinute(minutes);
		final ArrivalInfoHelper helper = ArrivalInfoHelper.get(context, arrStn, stn1);
		TextView textStn = (TextView)view.findViewById(R.id.textView0);
        textStn.setText(stn1.name+" \u25B6 "+stn2.name);
		helper.setPopupView(view);
		
		view.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    
			    ViewUtil.onClick(v);
			    
				View popupView = (View)v.getParent().getParent();
				// 리로드 - 두번째 화면 다시 보여주기.
				popupView.findViewById(R.id.layout_arrival2).setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.layout_arrival_noresult).setVisibility(View.GONE);
				popupView.findViewById(R.id.btn_reload).setVisibility(View.INVISIBLE);
				helper.reload();
			}
		});

		left.setAdapter(helper.getAdapterLeft());
		right.setAdapter(helper.getAdapterRight());

		builder.setView(view).setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		helper.setDialog(dialog);
		dialog.show();
	}
	
	public static void showNotify(Context context,ArrivalInfo arrinfo,String mode) {
		// The extras mark the launch as coming from a notification. FLAG_UPDATE_CURRENT replaces
		// the extras on any existing matching PendingIntent.
		Intent viewIntent = new Intent(context, RouteActivity.class);
		viewIntent.putExtra("fromNotify", true);
		viewIntent.putExtra("extra_id", 11);
		PendingIntent viewPendingIntent =
                PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.wear)).getBitmap();
		Uri.parse("http://apps.example");
        Intent mapIntent = new Intent(context, RouteActivity.class);
        PendingIntent mapPendingIntent = PendingIntent.getActivity(context, 0, mapIntent, 0);
		new NotificationCompat.Action.Builder(R.drawable.ic_menu_info, "WEB ",mapPendingIntent).build();
		// Android reads the first value as a delay, then alternates vibrate and pause, so these 11
		// values give five 500 ms vibrations with 500 ms gaps.
		long[] vibPattern = new long[]{500,500,500,500,500,500,500,500,500,500,500};
		// The mode "dept" selects the arrival-at-stn1 text; any other mode, including null, uses
		// the current-station approach text.
		boolean isDept = "dept".equals(mode);
		String notifyTitle = isDept ?  "열차 도착중": (arrinfo.getCurrentStation().name+"역 접근중");
		String contentText = isDept ? "열차가 " + arrinfo.getStn1().name+"역에 곧 도착합니다" : "다음역에서 내려야 합니다";
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.icon)
		.setContentTitle(notifyTitle)
		.setContentText(contentText)
		.extend(new WearableExtender()
		        .setBackground(bitmap)
		)
		.setContentIntent(viewPendingIntent)
		.setVibrate(vibPattern)
		;

		// Get an instance of the NotificationManager service
		NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
		// Fixed id 100 shared with the other showNotify, so a new alert replaces any earlier one.
		notificationManager.notify(100, builder.build());
	}
	
	/**
	 * Tapping this notification opens ArrivalAlarmActivity. A wearable action opens RouteActivity.
	 * Flag 0 keeps the extras of any existing matching PendingIntent.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotify(Context context,ArrivalInfo arrinfo,final Station station) {
		
		
		
		Intent viewIntent = new Intent(context, ArrivalAlarmActivity.class);
		viewIntent.putExtra("extra_id", 11);
		PendingIntent viewPendingIntent =
				PendingIntent.getActivity(context, 0, viewIntent, 0);
		
		BitmapDrawable bdrawalbe = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon);
		Bitmap bitmap = bdrawalbe.getBitmap();
		Uri.parse("http://apps.example");
        Intent mapIntent = new Intent(context, RouteActivity.class);
        PendingIntent mapPendingIntent = PendingIntent.getActivity(context, 0, mapIntent, 0);
 		Action webAction = new NotificationCompat.Action.Builder(R.drawable.ic_menu_info, "WEB ",mapPendingIntent).build();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.icon)
		.setLargeIcon(bitmap)
		.setContentTitle(station.name+"역 접근중")
		.setContentText("다음역에서 내려야합니다")
		.extend(new WearableExtender()
				.addAction(webAction)
				)
				.setContentIntent(viewPendingIntent)
				.setVibrate(new long[]{500,500,500,500,500,500,500,500,500,500});
		// Posts under the same id 100 that clearNotification cancels.
		NotificationManagerCompat notificationManager =
				NotificationManagerCompat.from(context);
		notificationManager.notify(100, builder.build());
	}

	/**
	 * Cancels whichever notification either showNotify posted last, since both use id 100.
	 */
	public static void clearNotification(Context context) {
		NotificationManagerCompat mNotificationManager =
                NotificationManagerCompat.from(context);
				mNotificationManager.cancel(100);
	}

}
