package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {
	private App app;
	private ViewGroup searchView;

	@Before
	public void start() throws Exception {
		app = App.start();
		app.menu(R.id.menuSearch);
		assertEquals("역 검색", App.title());
		searchView = (ViewGroup) shadowOf(App.dialog()).getView();
	}

	@After
	public void close() {
		app.close();
	}

	private ListView type(String text) {
		((EditText) searchView.getChildAt(0)).setText(text);
		return (ListView) searchView.getChildAt(2);
	}

	@Test
	public void pickedStationIsShownAndFocusedOnTheMap() {
		ListView list = type("시청");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("시청(2호선)", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);

		assertEquals("시청 (2호선)", App.title());
		App.pick("노선도로 이동");
		Station cityHall = App.station("시청");
		SubwayViewV3 map = app.route.view;
		assertEquals(1.25, map.getScale(), 0.001);
		assertEquals(cityHall.posx * 1.25, map.getScrollX() + map.getWidth() / 2.0, 1);
		assertEquals(cityHall.posy * 1.25, map.getScrollY() + map.getHeight() / 2.0, 1);
	}

	@Test
	public void noMatchSaysSo() {
		ListView list = type("없는역");
		assertEquals(0, list.getAdapter().getCount());
		TextView empty = (TextView) list.getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(empty.getText().toString().contains("검색 결과가 없습니다"));
	}
}
