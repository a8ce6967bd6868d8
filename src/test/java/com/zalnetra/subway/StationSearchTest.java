/*
 * Exercises the station search dialog under Robolectric. Each test opens it from the menu, types
 * into its text field and reads the result list. One test follows a picked match to the map, one
 * restarts the app to check the order of matches, and one checks the empty view when nothing
 * matches.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest extends AppTest {
	private ViewGroup searchView;

	/**
	 * Runs before every test, so each test starts with the search dialog open and searchView
	 * holding its content.
	 */
	@Before
	public void openSearch() {
		app.menu(R.id.menuSearch);
		assertEquals("역 검색", App.title());
		searchView = (ViewGroup) shadowOf(App.dialog()).getView();
	}

	/**
	 * Depends on the dialog's child order: child 0 is the text field and child 2 the result list.
	 * The list is returned straight after setText, without idling the looper.
	 */
	private ListView type(String text) {
		((EditText) searchView.getChildAt(0)).setText(text);
		return (ListView) searchView.getChildAt(2);
	}

	@Test
	public void pickedStationIsShownAndFocusedOnTheMap() {
		ListView list = type("시청");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("시청(2호선)", list.getAdapter().getItem(1));
		// Position 1 and id 1 pick the second entry, the 2호선 one checked above; no row view is
		// passed.
		list.performItemClick(null, 1, 1);

		assertEquals("시청 (2호선)", App.title());
		App.pick("노선도로 이동");
		app.assertCentredOn("시청");
	}

	@Test
	public void stationsPickedMostOftenComeFirstAfterARestart() throws Exception {
		// Closes the search dialog that openSearch left open, so the map can be tapped.
		App.dialog().dismiss();
		// Taps 을지로4가 twice and dismisses the dialog each tap opens; after the restart it is
		// expected ahead of 을지로입구.
		for (int i = 0; i < 2; i++) {
			app.tap(App.station("을지로4가"));
			App.dialog().dismiss();
		}
		app.stop();
		// Restarts against the same stub server, so searchView is read again from the new app's
		// dialog.
		app = App.start(app.server, false);
		app.menu(R.id.menuSearch);
		searchView = (ViewGroup) shadowOf(App.dialog()).getView();
		ListView list = type("을지로");
		assertEquals("을지로4가(2호선)", list.getAdapter().getItem(0));
		assertEquals("을지로입구(2호선)", list.getAdapter().getItem(1));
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
