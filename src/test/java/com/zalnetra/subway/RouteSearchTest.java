/*
 * Route search through the running app: app.search returns a RouteResult and leaves a dialog whose
 * ViewPager holds one page per route kind. page() reads back each page's text, which lists
 * boarding and transfer stations, the stop count and the minutes.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest extends AppTest {

	/**
	 * The index is the pager child's, which the tests treat as the page order.
	 */
	private static String page(ViewPager pager, int index) {
		return ((TextView) pager.getChildAt(index).findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void routeWithTransferIsListed() {
		RouteResult route = app.search("종각", 1, "을지로입구", 2);
		assertEquals(1, route.getTransferCount());
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		assertEquals("종각(1호선)\n시청(2호선)\n을지로입구(2호선)\n\n 총  3 정거장 \n 약 7 분", page(pager, 0));
	}

	@Test
	public void fewestTransfersAndShortestDifferAndPagesPickTheDrawnRoute() {
		RouteResult fewest = app.search("서울역", 4, "신설동", 1);
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		assertEquals("서울역(1호선)\n신설동(1호선)\n\n 총  7 정거장 \n 약 14 분", page(pager, 0));
		// Page 0 is the direct route, 14 minutes with no transfer; page 1 is the 10-minute route
		// with one transfer.
		assertEquals("서울역(4호선)\n동대문(1호선)\n신설동(1호선)\n\n 총  7 정거장 \n 약 10 분", page(pager, 1));

		pager.setCurrentItem(1);
		// Turning to page 1 makes its route the last result; the new-route menu then clears it.
		RouteResult shortest = RouteActivity.getLastResult();
		assertEquals(1, shortest.getTransferCount());
		assertEquals(0, fewest.getTransferCount());

		App.dialog().dismiss();
		app.menu(R.id.menuNewRoute);
		assertNull(RouteActivity.getLastResult());
	}

	@Test
	public void eachPageHasTheBestRouteOfItsKind() {
		app.search("신설동", 1, "동대문역사문화공원", 2);
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("신설동(1호선)\n동대문(4호선)\n동대문역사문화공원(4호선)\n\n 총  3 정거장 \n 약 6 분", page(pager, 0));

		App.dialog().dismiss();
		app.menu(R.id.menuNewRoute);
		app.search("신설동", 1, "서울역", 1);
		pager = App.dialog().findViewById(R.id.viewpager);
		assertEquals("신설동(1호선)\n동대문(4호선)\n서울역(4호선)\n\n 총  7 정거장 \n 약 10 분", page(pager, 1));
	}

	@Test
	public void sameStationTwice() {
		app.select("시청", 2);
		App.pick("출발역으로 지정");
		app.select("시청", 2);
		App.pick("도착역으로 지정(경로 검색)");
		// The same station as start and destination gives a toast instead of a search.
		assertEquals("같은역입니다", ShadowToast.getTextOfLatestToast());
	}
}
