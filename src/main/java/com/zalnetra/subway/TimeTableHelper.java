/*
 * Shows a station's timetable in a dialog with three swipeable pages, one per day type, each a
 * ListView of hourly rows. display builds a PagerAdapter whose instantiateItem gives each page its
 * own TimeTableAdapter, set to that page's index and filled from the station, and scrolls the list
 * to the current hour. The three buttons move the ViewPager to their page, and finishUpdate marks
 * the button of the current page as selected. TimeTableAdapter splits the station's
 * "@@@@"-separated schedule strings into per-day row lists and hides the rows before the first
 * hour that has any text.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnetra.subway.entity.SqlStation;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeTableHelper {

	/**
	 * Always returns true, so the result carries no outcome; line is compared against a literal to
	 * pick the direction labels.
	 */
	public static boolean display(final Activity context, final SqlStation station, String line) {

		View timeView = context.getLayoutInflater().inflate(R.layout.timetable, null);
		
		final Button btn1 = (Button)timeView.findViewById(R.id.Button01);
		final Button btn2 = (Button)timeView.findViewById(R.id.Button02);
		final Button btn3 = (Button)timeView.findViewById(R.id.Button03);
		// Indexed by page number so finishUpdate can select button i when page i is current; the
		// order must match the ids mapped to 0, 1 and 2 in the click listener.
		final Button[] title_list =new Button[] {btn1, btn2, btn3};

		// Only in city 0 and for the line equal to this literal are the two direction labels
		// replaced; otherwise the layout's own labels stay.
		if (StationData.getData().getCity() == 0) {
			if (line.equals("2호선")) {
				((TextView)timeView.findViewById(R.id.textPrev)).setText("외선");
				((TextView)timeView.findViewById(R.id.textNext)).setText("내선");
			}
		}
		
		final ViewPager viewpager = (ViewPager)timeView.findViewById(R.id.viewpager);
		// With three pages, a limit of 3 keeps every page alive once created, so lists are not
		// rebuilt when swiping.
		viewpager.setOffscreenPageLimit(3);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ListView dailyTimeTable = new ListView(container.getContext());
				TimeTableAdapter adapterTime = new TimeTableAdapter(container.getContext());
				// setIndex may run before setData because nothing reads the lists until the
				// adapter is attached; timestart is read below, so setData must come first.
				adapterTime.setIndex(position);
				adapterTime.setData(station);
				
				// Row r of a page shows hour r + timestart, so subtracting timestart gives the row
				// for now, e.g. 14:00 with timestart 5 selects row 9; anything outside the list
				// falls back to row 0.
				int timeHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int selected = timeHour - adapterTime.timestart[position];
				if (selected <0 || selected >= adapterTime.getCount()) {
					selected = 0;
				}

				TextView lblNoData = new TextView(container.getContext());
				lblNoData.setText("시간표 정보가 없습니다!");
				lblNoData.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
				int padding = (int)ViewUtil.convertDpToPixel(4, context);
				lblNoData.setPadding(0, padding, 0, padding);
				lblNoData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				// Integer.MAX_VALUE read as ARGB is 0x7FFFFFFF, a semi-transparent white.
				lblNoData.setBackgroundColor(Integer.MAX_VALUE);

				// no data
				if(adapterTime.getCount() == 0) {
					// Added as a header before setAdapter, so an empty list still shows the
					// message.
					dailyTimeTable.addHeaderView(lblNoData);
				}

				dailyTimeTable.setAdapter(adapterTime);
				dailyTimeTable.setSelection(selected);
				dailyTimeTable.setCacheColorHint(Color.TRANSPARENT);
				// The returned ListView is the key that isViewFromObject compares and destroyItem
				// removes.
				container.addView(dailyTimeTable, 0);
				return dailyTimeTable;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);				
				// Runs after every pager update, from swipes and from setCurrentItem alike, so the
				// button highlight follows the current page.
				int pos = viewpager.getCurrentItem();
				for (int i=0;i<3;i++) {
					title_list[i].setSelected(pos == i);
				}
			}
		};
		
		viewpager.setAdapter(adapter);
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids that match no case leave idx at 0, the first page.
				int idx = 0;
				switch(v.getId()) {
				case R.id.Button01:
					break;
				case R.id.Button02:
					idx = 1;
					break;
				case R.id.Button03:
					idx = 2;
					break;
				}
				viewpager.setCurrentItem(idx, true);
			}
		};
		
		btn1.setOnClickListener(listener);
		btn2.setOnClickListener(listener);
		btn3.setOnClickListener(listener);

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setView(timeView)
		.setPositiveButton(android.R.string.ok, null)
		.create();

		dialog.show();
		
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int pos = 0;
		if (day == Calendar.SUNDAY )
			pos = 2;
		else if (day == Calendar.SATURDAY)
			pos = 1;
		viewpager.setCurrentItem(pos, true);
		
		return true;
	}
	
	/**
	 * Ignores ArrayAdapter's own item storage: getCount and getView read list[index] instead and
	 * inflate R.layout.timerow rows themselves.
	 */
	static class TimeTableAdapter extends ArrayAdapter {

		/**
		 * Set true only when the station flags express data; it adds a second column on each side
		 * of every row.
		 */
		private boolean hasExpress = false;
		/**
		 * Three row lists, one per day type; row m holds line m of each direction's schedule for
		 * that day.
		 */
		private ArrayList<TimeInfo>[] list;
		/**
		 * Per day type, the index of the first row with any text; getCount and getView skip the
		 * rows before it.
		 */
		protected int[] timestart;
		private int index;
		private Context context;

		public TimeTableAdapter(Context context) {
			super(context, R.layout.timerow);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Counts rows from timestart onward, e.g. 24 rows with timestart 5 give 19; list and
			// timestart are null until setData runs.
			return list[index].size() - timestart[index];
		}

		@Override
		public Object getItem(int position) {
			return list[index].get(position);
		}

		/**
		 * Caches the row's five TextViews in its tag so a recycled row skips findViewById.
		 */
		class Holder {
			TextView hour;
			TextView left1;
			TextView left2;
			TextView right1;
			TextView right2;
		}
		
		/**
		 * One row's text per column; a field stays null when its schedule has fewer lines than the
		 * row index.
		 */
		class TimeInfo {
			String n_prev;
			String n_next;
			String e_prev;
			String e_next;
		}

		/**
		 * When all four trimmed strings are empty it returns false, but the lists and timestart
		 * are already reset to empty and zero, so getCount gives 0 and the no-data header shows.
		 */
		public boolean setData(SqlStation station) {

			list = new ArrayList[3];
			list[0] = new ArrayList<TimeInfo>();
			list[1] = new ArrayList<TimeInfo>();
			list[2] = new ArrayList<TimeInfo>();
			timestart = new int[3];
			timestart[0] = timestart[1] = timestart[2] = 0;

			String n_prev = station.time_n_prev.trim();
			String n_next = station.time_n_next.trim();
			String e_prev = station.time_e_prev.trim();
			String e_next = station.time_e_next.trim();

			if ((n_next + n_prev + e_prev + e_next).length() == 0)
				return false;

			// "@@@@" 로 구분된 3개의 시간표 (평일, 토요일, 휴일)
			String[] xn_prev = station.time_n_prev.split("@@@@");
			String[] xn_next = station.time_n_next.split("@@@@");
			String[] xe_prev = null;
			String[] xe_next = null;

			// Express strings are split only when the station flags express; otherwise xe_prev and
			// xe_next stay null and no express text is read.
			if (station.hasExpress) {
				hasExpress = true;
				xe_prev = station.time_e_prev.split("@@@@");
				xe_next = station.time_e_next.split("@@@@");
			}

			// With fewer than three sections the whole direction becomes three empty strings, each
			// splitting to one empty line, so that direction shows no text on any day.
			if (xn_prev.length < 3) {
				xn_prev = new String[] { "", "", "" };
			}
			if (xn_next.length < 3) {
				xn_next = new String[] { "", "", "" };
			}

			// the row count only grows from one day type to the next
			int timeMax = 0;
			// pos is reset to -1 for every day type so timestart[i] records that day's own first
			// row with text.
			for (int i=0, pos=-1; i< 3; i++, pos=-1) {

				String[] np=null, nn = null, ep = null, en = null;

				np = xn_prev[i].split("\n");
				nn = xn_next[i].split("\n");

				// Example: 24 weekday lines and 20 Saturday lines give Saturday 24 rows, the last
				// 4 with null fields.
				if (timeMax < np.length)
					timeMax = np.length;
				if (timeMax < nn.length)
					timeMax = nn.length;
				if (hasExpress && xe_prev != null && xe_prev.length > i) {
					ep = xe_prev[i].split("\n");
					if (timeMax < ep.length)
						timeMax = ep.length;
				}
				if (hasExpress && xe_next!= null && xe_next.length > i) {
					en = xe_next[i].split("\n");
					if (timeMax < en.length)
						timeMax = en.length;
				}

				for (int m = 0; m < timeMax; m++) {
					TimeInfo ti = new TimeInfo();

					int count = 0;
					// 하나도 없는지 check
					if (np != null && np.length > m) {
						ti.n_prev = np[m];
						count += ti.n_prev.length();
					}
					if (nn != null && nn.length > m) {
						ti.n_next = nn[m];
						count += ti.n_next.length();
					}
					// Express texts are set only when both directions have a section for this day;
					// if either is missing, neither is filled.
					if (hasExpress && ep != null && en != null) {
						if (ep.length > m) {
							ti.e_prev = ep[m];
							count += ti.e_prev.length();
						}
						if (en.length > m) {
							ti.e_next = en[m];
							count += ti.e_next.length();
						}
						
					}
					// count is the total text length of this row; the first row with nonzero count
					// sets timestart, and if no row has text timestart stays 0.
					if (pos < 0 && count > 0) {
						timestart[i] = pos = m;
					}
					list[i].add(ti);
				}
			}
			return true;
		}

		/**
		 * Picks which day list the adapter exposes and tells attached lists to drop their current
		 * views.
		 */
		public void setIndex(int index) {
			this.index = index;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(context).inflate(R.layout.timerow, null);
				Holder holder = new Holder();
				holder.hour = (TextView)row.findViewById(R.id.textHour);
				holder.left1 = (TextView)row.findViewById(R.id.textLeft1);
				holder.left2 = (TextView)row.findViewById(R.id.textLeft2);
				holder.right1 = (TextView)row.findViewById(R.id.textRight1);
				holder.right2 = (TextView)row.findViewById(R.id.textRight2);
				row.setTag(holder);
			}			

			Holder holder = (Holder)row.getTag();

			// position counts from the first non-empty row, so adding timestart gives the
			// full-list index, which is also the hour label, e.g. position 0 with timestart 5
			// shows 5.
			int pos =  position + timestart[index];
			TimeInfo ti = list[index].get(pos);

			holder.hour.setText(String.valueOf(pos));
			holder.left1.setText(ti.n_prev);
			holder.right1.setText(ti.n_next);

			if (hasExpress) {
				holder.left2.setText(ti.e_prev);
				holder.right2.setText(ti.e_next);
			}

			// Without express the two express views are hidden, so stale text on a recycled row
			// stays invisible.
			holder.left2.setVisibility(hasExpress?View.VISIBLE:View.GONE);
			holder.right2.setVisibility(hasExpress?View.VISIBLE:View.GONE);
			
			return row;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored rather than passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public void moveSelection() {
		}

	}
}
