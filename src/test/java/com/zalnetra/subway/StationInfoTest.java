/*
 * Tests the station dialogs for timetables, extra information and first and last trains on the
 * running app, including rows the data leaves empty or lacks. data() edits the installed subway.db
 * with one SQL statement before a station is selected, and the tests expect the dialog opened
 * afterwards to show the change. A station absent from the table makes the app send a report that
 * the stub server records.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StationInfoTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Changes the installed data file, as a data update would. */
	private static void data(String sql, Object... args) {
		// Opened read-write on the same file the app uses; execSQL binds args to the ? marks in
		// order, and the database is closed before the app reads it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Subway.getAppDataDir(), "subway.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	@Test
	public void timetableHasOnePagePerDayFromTheFirstHourAndOpensOnToday() {
		app.select("시청", 2);
		App.pick("시간표 보기");
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		assertEquals("외선", text(pager.getRootView(), R.id.textPrev));
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// The opening page follows today: Sunday opens page 2, Saturday page 1 and any other day
		// page 0, so on a Wednesday the pager starts at 0.
		assertEquals(day == Calendar.SUNDAY ? 2 : day == Calendar.SATURDAY ? 1 : 0, pager.getCurrentItem());

		Set<String> firstRows = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			ListView page = (ListView) pager.getChildAt(i);
			// 19 rows from hour 5 means hours 5 to 23 on each page.
			assertEquals(19, page.getAdapter().getCount());
			View first = page.getAdapter().getView(0, null, page);
			assertEquals("5", text(first, R.id.textHour));
			firstRows.add(text(first, R.id.textLeft1));
		}
		// Three different first rows show that each page carries its own day's times.
		assertEquals(new HashSet<>(Arrays.asList("31 37 43 49 55", "33 41 49 57", "31 41 51")), firstRows);
	}

	@Test
	public void timetableWithTrainsInHourZeroStartsThere() {
		data("UPDATE stninfo2 SET time_n_prev = '00 20' || time_n_prev WHERE name = ? AND line = ?", "시청", "2호선");
		app.select("시청", 2);
		App.pick("시간표 보기");
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		Set<String> firstRows = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			ListView page = (ListView) pager.getChildAt(i);
			View first = page.getAdapter().getView(0, null, page);
			firstRows.add(page.getAdapter().getCount() + " " + text(first, R.id.textHour) + " " + text(first, R.id.textLeft1));
		}
		// One page must now start at hour 0 with 24 rows, hours 0 to 23, and its first row must
		// show the added 00 20.
		assertTrue(firstRows.toString(), firstRows.contains("24 0 00 20"));
	}

	@Test
	public void stationRowWithoutFirstLastTrainsOrOfficeStillOpens() {
		// Clears timeinfo and stores info with its last field empty after the final slash.
		data("UPDATE stninfo2 SET timeinfo = NULL, info = ? WHERE name = ?", "섬식/3번 출구/개찰구 안/오른쪽/불가/", "종각");
		app.select("종각", 1);
		App.pick("시간표 보기");
		assertEquals(3, ((ViewPager) App.dialog().findViewById(R.id.viewpager)).getChildCount());
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		app.select("종각", 1);
		App.pick("추가 정보 보기");
		// The fifth field fills its label and the label after it is left empty.
		assertTrue(text(shadowOf(App.dialog()).getView(), R.id.textInfo).endsWith("반대편 연결 : 불가\n현장사무소 : "));
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		app.select("종각", 1);
		App.pick("첫차/막차 정보");
		// With timeinfo NULL the first/last item gives the no-data toast instead of a dialog.
		assertEquals(app.route.getString(R.string.msgNoData), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stationWithoutTimetableRowsSaysSo() {
		app.select("동대입구", 3);
		App.pick("시간표 보기");
		ListView page = (ListView) ((ViewPager) App.dialog().findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals(1, page.getHeaderViewsCount());
		// The only row is a header view carrying the message, so adapter position 0 is the header.
		assertEquals("시간표 정보가 없습니다!", ((TextView) page.getAdapter().getView(0, null, page)).getText().toString());
	}

	@Test
	public void stationMissingFromTheTableOffersAReport() throws Exception {
		app.select("신당", 2);
		App.pick("시간표 보기");
		assertEquals("검색 실패!", App.title());
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls the stub server's recorded reports; the lambda cannot throw the checked exception,
		// so it is rethrown as AssertionError to fail the test.
		StubServer.waitUntil(() -> {
			try {
				return app.server.reports().contains("not found station name 신당 2호선");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void extraInfoShowsPhoneAddressAndFacilities() {
		app.select("종각", 1);
		App.pick("추가 정보 보기");
		assertEquals("종각", App.title());
		View info = shadowOf(App.dialog()).getView();
		assertEquals("전화번호 : 02-6110-1003", text(info, R.id.textTel));
		assertEquals("주소 : 서울특별시 종각(1호선)", text(info, R.id.textAddr));
		assertTrue(text(info, R.id.textInfo).startsWith("플랫홈 : 섬식\n만남의 장소 : 3번 출구\n화장실 : 개찰구 안"));
		assertEquals(View.GONE, info.findViewById(R.id.layout_convenience).getVisibility());
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Seoul line 2: the convenience section with the data's rows; none for a station without rows.
		app.select("시청", 2);
		App.pick("추가 정보 보기");
		info = shadowOf(App.dialog()).getView();
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_convenience).getVisibility());
		assertEquals("1호선: 1-1, 10-4 | 서울광장 공영주차장: 5번 출구 방면", columns(info, R.id.layout_conv_fasttrans));
		assertEquals("외선 2-3, 8-1 | 내선 3-2, 9-4", columns(info, R.id.layout_conv_stairs));
		assertEquals("외선 4-1 | 내선 7-4", columns(info, R.id.layout_conv_escalator));
		assertEquals("외선 5-2 (1번 출구 방면) | 내선 6-3 (12번 출구 방면)", columns(info, R.id.layout_conv_elevator));
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.select("을지로4가", 2);
		App.pick("추가 정보 보기");
		assertEquals("을지로4가", App.title());
		// 을지로4가 has no convenience rows, so the section stays hidden.
		assertEquals(View.GONE, shadowOf(App.dialog()).getView().findViewById(R.id.layout_convenience).getVisibility());
	}

	/**
	 * Joins the texts of the row's first and third children with " | "; the second child is
	 * skipped.
	 */
	private static String columns(View info, int id) {
		ViewGroup row = info.findViewById(id);
		return ((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(2)).getText();
	}

	@Test
	public void firstAndLastTrains() {
		app.select("시청", 1);
		App.pick("첫차/막차 정보");
		assertEquals("시청(1호선)", App.title());
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		String page = text(pager.getChildAt(0), R.id.textView);
		// First trains, then last trains, each with its time and a station in brackets.
		assertTrue(page, page.startsWith("첫차 \n05:32 (신설동)\n05:32 (서울역)\n\n막차 \n23:32 (신설동)"));
	}
}
