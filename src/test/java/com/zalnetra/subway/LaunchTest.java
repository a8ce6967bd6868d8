/*
 * Follows the launch path without AppTest or a stub server: the launcher activity must start
 * RouteActivity, and that activity, built from the captured intent, must show the map title and a
 * SubwayViewV3 as the first child of its content layout.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensRouteScreen() throws Exception {
		// Statics are cleared by hand here, since this class does not extend AppTest.
		App.resetStatics();
		SubwayActivity launcher = Robolectric.buildActivity(SubwayActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, next).setup().get();
		assertEquals("지하철 노선도", route.getSupportActionBar().getTitle());
		assertTrue(((ViewGroup) route.findViewById(R.id.layout_content)).getChildAt(0) instanceof SubwayViewV3);
	}
}
