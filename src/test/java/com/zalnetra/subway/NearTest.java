/*
 * Tests the nearest-station button and the area map of a station. deviceAt sets the GPS last known
 * location through the LocationManager shadow. nearestStation presses the third child of the info
 * label's parent, accepts the permission rationale dialog, grants fine location and calls
 * onRequestPermissionsResult itself, then runs the main looper two seconds ahead. The tests check
 * that the map is centred on 종각, that coarse permission given before start skips the dialog, the
 * toast when nothing is in reach, and which screen the area map opens.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NearTest extends AppTest {

	/** The device's location, as its location providers report it now. */
	private static void deviceAt(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time, as a fix taken just now.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The nearest-station button, with location permission asked for and granted on the way. */
	private void nearestStation() {
		((ViewGroup) app.route.findViewById(R.id.txtInfo).getParent()).getChildAt(2).performClick();
		StubServer.waitUntil(() -> true);
		assertEquals("가까운 역 표시 기능을 이용하려면, 위치 권한이 필요합니다.", String.valueOf(shadowOf(App.dialog()).getMessage()));
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitUntil(() -> shadowOf(app.route).getLastRequestedPermission() != null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Robolectric records a permission request without answering it, so the test grants the
		// permission and delivers the result itself.
		app.route.onRequestPermissionsResult(11, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// Runs main-looper tasks posted with delays of up to two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StubServer.waitUntil(() -> true);
	}

	@Test
	public void nearestStationIsCentredAfterThePermissionIsGranted() {
		deviceAt(37.5703, 126.9831);
		nearestStation();
		app.assertCentredOn("종각");
	}

	@Test
	public void approximateLocationIsEnough() throws Exception {
		app.stop();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Coarse permission is granted before this start on the same server, so the button below
		// needs no rationale dialog.
		app = App.start(app.server, false);
		deviceAt(37.5703, 126.9831);
		((ViewGroup) app.route.findViewById(R.id.txtInfo).getParent()).getChildAt(2).performClick();
		StubServer.waitUntil(() -> true);
		app.assertCentredOn("종각");
	}

	@Test
	public void noStationInReach() {
		// About 0.17° south and 0.28° west of the point used for 종각.
		deviceAt(37.4, 126.7);
		nearestStation();
		assertEquals("근처에 있는 역을 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void areaMapOfAStationWithAWebMapLink() {
		app.select("종각", 1);
		App.pick("역주변 지도 보기");
		Intent web = shadowOf(app.route).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://apps.subway.example/api/nmap2.php?lat=37570161&lng=126982923", web.getStringExtra("url"));
	}

	@Test
	public void areaMapOfOtherStationsOnTheMap() {
		app.select("종로3가", 3);
		App.pick("역주변 지도 보기");
		Intent map = shadowOf(app.route).getNextStartedActivity();
		assertEquals(SubwayMapActvity.class.getName(), map.getComponent().getClassName());
		assertEquals("종로3가", map.getStringExtra("stnName"));
		assertEquals(37571607, map.getIntExtra("lat", 0));
		assertEquals(126991806, map.getIntExtra("lng", 0));
		assertEquals("종로3가", Robolectric.buildActivity(SubwayMapActvity.class, map).setup().get().getTitle());
	}
}
