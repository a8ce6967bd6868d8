/*
 * Tests the map screen on the app that AppTest starts: the first install of subway.db and the city
 * data, taps on stations, on transfer stations and on empty space, unopened stations near a tap,
 * and what still works after a trip to settings and back. Taps go through app.tap with a Station's
 * posx and posy, so a bare Station with only coordinates tests a tap where no station is.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

	@Test
	public void firstStartInstallsTheDataAndLoadsTheCity() {
		assertTrue(new File(Subway.getAppDataDir(), "subway.db").exists());
		assertEquals(19, StationData.getData().getList().size());
		TextView label = app.route.findViewById(R.id.txtInfo);
		assertEquals("데이터 v2 (20260801)", label.getText().toString());

		// The label runs the update again.
		int toasts = ShadowToast.shownToastCount();
		label.performClick();
		StubServer.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(app.route.getString(R.string.msgUpdateSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOnAStationOpensItsDialogAndEmptyMapDoesNothing() {
		Station empty = new Station();
		empty.posx = 1000;
		empty.posy = 1400;
		AlertDialog before = App.dialog();
		app.tap(empty);
		// The same dialog object afterwards means the empty tap opened nothing.
		assertSame(before, App.dialog());

		app.tap(App.station("종각"));
		assertEquals("종각 (1호선)", App.title());
		assertEquals("출발역으로 지정", App.items().get(0));
	}

	@Test
	public void tapOnATransferStationOffersItsLines() {
		app.tap(App.station("서울역"));
		assertEquals("역을 선택해주세요", App.title());
		assertEquals(Arrays.asList("서울역(1호선)", "서울역(4호선)"), App.items());
		App.pick("서울역(4호선)");
		assertEquals("서울역 (4호선)", App.title());
	}

	@Test
	public void unopenedStationsNearTheTapAreLeftOut() {
		Station planned = new Station();
		planned.no = 99;
		planned.name = "+신역";
		planned.lineno = new int[] { 2 };
		// A station whose name starts with '+', put first in the list; near 종각 or 시청 it must not
		// add a line choice or a row of its own.
		StationData.getData().getList().add(0, planned);
		Station jonggak = App.station("종각"), cityHall = App.station("시청");

		planned.posx = jonggak.posx + 10;
		planned.posy = jonggak.posy;
		app.tap(jonggak);
		assertEquals("종각 (1호선)", App.title());

		planned.posx = cityHall.posx + 10;
		planned.posy = cityHall.posy;
		app.tap(cityHall);
		// Only 시청's two lines are offered, not the planned station 10 units away.
		assertEquals(Arrays.asList("시청(1호선)", "시청(2호선)"), App.items());
		App.pick("시청(2호선)");
		assertEquals("시청 (2호선)", App.title());
	}

	@Test
	public void comingBackToTheMapKeepsArrivalsAndFirstLastTrains() {
		app.menu(R.id.menuSettings);
		// Settings, then a full stop and restart of the route activity, before the station and
		// route dialogs are used again.
		app.controller.pause().stop().restart().resume();

		app.select("시청", 2);
		assertTrue(App.items().toString(), App.items().containsAll(Arrays.asList("도착정보 보기", "첫차/막차 정보")));
		App.pick("첫차/막차 정보");
		assertEquals("시청(2호선)", App.title());

		app.search("종각", 1, "종로5가", 1);
		int toasts = ShadowToast.shownToastCount();
		((ViewPager) App.dialog().findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.btnAdd).performClick();
		View popup = shadowOf(App.dialog()).getView();
		StubServer.waitUntil(() -> popup.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);
		// No toast during the lookup and trains in listView2 show that arrivals still work after
		// coming back.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNotEquals(0, ((ListView) popup.findViewById(R.id.listView2)).getAdapter().getCount());
	}
}
