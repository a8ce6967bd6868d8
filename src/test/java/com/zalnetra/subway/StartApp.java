/*
 * Starts the app from its launcher activity against a StubServer and waits until the station data
 * is ready and the info label has text. It then draws the window's decor view into a bitmap, saves
 * it as target/screenshot.png and prints where it went. NATIVE graphics mode lets the drawing
 * produce real pixels.
 */
package com.zalnetra.subway;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): the app from its launcher activity in
 * Robolectric with the stub server up, and a screenshot of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		try (StubServer server = StubServer.start()) {
			SubwayActivity launcher = Robolectric.buildActivity(SubwayActivity.class).setup().get();
			Intent next = shadowOf(launcher).getNextStartedActivity();
			RouteActivity route = Robolectric.buildActivity(RouteActivity.class, next).setup().get();
			TextView info = route.findViewById(R.id.txtInfo);
			// The screenshot is taken only once the map data and its label exist.
			StubServer.waitUntil(() -> StationData.getData().isInit() && info.getText().length() > 0);

			View screen = route.getWindow().getDecorView();
			// The decor view must have a non-zero size, since createBitmap rejects a zero width or
			// height.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File file = new File("target/screenshot.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Reached " + route.getClass().getSimpleName() + " (" + info.getText() + "); screenshot: " + file);
		}
	}
}
