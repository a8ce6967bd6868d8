/*
 * Tests the settings screen, the quit dialog and the ad chain on the running route activity.
 * settings() opens the screen from the menu by building SettingsActivity from the intent the route
 * activity started for a result, and stores its list in rows. row() inflates a new view from the
 * adapter each time, so a row read after a change shows the change.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
	/**
	 * Set by settings(); row() must not be called before it.
	 */
	private ListView rows;

	private SettingsActivity settings() {
		app.menu(R.id.menuSettings);
		Intent intent = shadowOf(app.route).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		rows = settings.findViewById(R.id.listview);
		return settings;
	}

	private View row(int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void cityChosenInSettingsRebuildsTheMap() {
		settings();
		assertEquals("서울", text(row(0), R.id.summary));
		rows.performItemClick(row(0), 0, 0);
		assertEquals("도시선택", App.title());
		// Index 4 of the city dialog is picked. The data then reports city 4, a station 52 from
		// the new city, and a map width of MapSize[8] times the view's scale, within half a pixel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);

		assertEquals(4, StationData.getData().getCity());
		assertEquals("서면", StationData.getData().findByNumber(52).name);
		assertEquals(StationData.MapSize[8] * app.route.view.getScale(), app.route.view.getScaledWidth(), 0.5);
		assertEquals("부산", text(row(0), R.id.summary));
	}

	@Test
	public void appInformationNamesTheAppAndItsVersion() {
		settings();
		rows.performItemClick(row(2), 2, 2);
		assertEquals("지하철 노선도 정보", App.title());
		assertTrue(shadowOf(App.dialog()).getMessage().toString().startsWith("지하철 노선도\n\t(ver 1.0"));
	}

	@Test
	public void quitPopupOptionIsLockedForTwoWeeksAfterTheFirstRun() {
		settings();
		// 0 if the preference is absent; the unlock date is 14 days on, formatted in the default
		// locale and time zone like the summary.
		long firstRun = PreferenceManager.getDefaultSharedPreferences(app.route).getLong("firstRunDate", 0);
		String unlock = new SimpleDateFormat("MM월dd일").format(new Date(firstRun + TimeUnit.DAYS.toMillis(14)));
		View option = row(1);
		assertEquals("종료 팝업 안띄우기", text(option, R.id.title));
		assertEquals("이 옵션은 " + unlock + " 이후 사용할 수 있습니다.", text(option, R.id.summary));
		CheckBox box = option.findViewById(R.id.checkBox1);
		assertFalse(box.isEnabled());

		rows.performItemClick(option, 1, 1);
		assertFalse(box.isChecked());
		// The default given is true, so reading false shows that a false value is stored and the
		// locked click changed nothing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app.route).getBoolean("pref_supress_quit_popup2", true));
	}

	@Test
	public void backShowsTheQuitDialogWhoseOkFinishes() {
		app.route.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StubServer.waitUntil(() -> true);
		assertEquals(View.VISIBLE, App.dialog().findViewById(R.id.adLayoutQuit).getVisibility());
		// The negative button closes the dialog and leaves the activity running; the positive one
		// below finishes it.
		App.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServer.waitUntil(() -> true);
		assertFalse(app.route.isFinishing());

		app.route.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitUntil(() -> app.route.isFinishing());
	}

	@Test
	public void adChainFallsBackFromAdxToAdmobAndEnds() {
		app.route.setAdType("ADX,admob");
		assertTrue(app.route.isUsingADX());
		// Five seconds of main-looper time pass, after which ADX is no longer in use, no ad is
		// running and the ad layout still shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(app.route.isUsingADX());
		assertFalse(app.route.adHandler.isAdRunning());
		assertEquals(View.VISIBLE, app.route.findViewById(R.id.adLayout).getVisibility());
		assertTrue("the banner area leaves the map its room", app.route.view.getHeight() > 300);
	}
}
