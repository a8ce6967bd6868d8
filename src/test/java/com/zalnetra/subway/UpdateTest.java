/*
 * Tests the data and app-version update paths against a StubServer whose data file, settings and
 * availability each test changes. Helpers copy the bundled database into a temporary file that the
 * server serves, rewrite its verinfo row to fake a newer release, and reset the stored check time
 * so that a restart checks again. The outcome is reached through worker threads, so tests use
 * StubServer.waitUntil to wait for a dialog title, the version label or a toast.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Reads the version label from the route activity's txtInfo view, e.g. "데이터 v2 (20260801)".
	 */
	private static String label(App app) {
		return ((TextView) app.route.findViewById(R.id.txtInfo)).getText().toString();
	}

	/** As if the last update check was longer ago than its interval. */
	private static void checkIntervalPassed() {
		// Stores 0 as the last check time, the oldest possible. commit writes it synchronously,
		// unlike apply.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putLong("lastDataCheck", 0).commit();
	}

	/** Sets the data version and date in a data file. */
	private static void version(File data, int verint, String date) {
		// Edits the file the stub server was started with, in place. The UPDATE has no WHERE
		// clause, so every verinfo row gets the new values.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(data.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE verinfo SET verint = ?, date = ?", new Object[] { verint, date });
		db.close();
	}

	/** Starts the app against a server that serves a copy of the data file, which the test may change. */
	private static App startWithServerData(File data) throws Exception {
		// Overwrites the temp file with the bundled data, so the server starts with the same data
		// the app ships with, shown as v2 (20260801).
		Files.copy(new File("src/main/res/raw/subway").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return App.start(StubServer.start(data.getPath()), true);
	}

	/** After a first start, the server has newer data (v3) and the app starts again on a mobile network. */
	private static App newerDataOffered() throws Exception {
		File newer = File.createTempFile("subway", ".db");
		App first = startWithServerData(newer);
		assertEquals("데이터 v2 (20260801)", label(first));
		first.stop();

		// Version 3 with date "202612010000" appears on the label as "데이터 v3 (20261201)", using
		// the first eight digits of the date.
		version(newer, 3, "202612010000");
		checkIntervalPassed();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Makes the active network a connected mobile one before the second start, the case this
		// helper sets up.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

		// Restarts against the first server, whose file now holds v3, and returns only once the "새
		// 데이터" dialog is showing.
		App app = App.start(first.server, false);
		StubServer.waitUntil(() -> "새 데이터".equals(App.title()));
		return app;
	}

	@Test
	public void newerDataOnAMobileNetworkIsOfferedAndDownloaded() throws Exception {
		App app = newerDataOffered();
		// Accepts the offer. The label changes to v3 only after the download is installed.
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitUntil(() -> label(app).equals("데이터 v3 (20261201)"));
		assertEquals(app.route.getString(R.string.msgUpdateSuccess), ShadowToast.getTextOfLatestToast());
		app.close();
	}

	@Test
	public void aDownloadThatIsNotTheAnnouncedFileIsNotInstalled() throws Exception {
		File data = File.createTempFile("subway", ".db");
		App app = startWithServerData(data);
		version(data, 3, "202612150000");
		// The server announces an md5 that its file does not have.
		app.server.setting("md5", "0123456789abcdef0123456789abcdef");
		// Tapping the label starts a check at once, so this test does not call
		// checkIntervalPassed.
		app.route.findViewById(R.id.txtInfo).performClick();
		// Matches only the start of the toast text, because the failure message may have more text
		// after it.
		StubServer.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app.route.getString(R.string.msgConnectionFailed)));
		// The mismatched download leaves the v2 data in place.
		assertEquals("데이터 v2 (20260801)", label(app));
		app.close();
	}

	@Test
	public void aTapOnTheLabelInstallsDataPublishedAfterTheCheck() throws Exception {
		File data = File.createTempFile("subway", ".db");
		App app = startWithServerData(data);
		version(data, 3, "202612150000");
		app.route.findViewById(R.id.txtInfo).performClick();
		StubServer.waitUntil(() -> label(app).equals("데이터 v3 (20261215)"));
		assertEquals(app.route.getString(R.string.msgUpdateSuccess), ShadowToast.getTextOfLatestToast());
		app.close();
	}

	@Test
	public void newAppVersionOpensTheMarket() throws Exception {
		App first = App.start();
		first.stop();
		// Changes the server's minvcode setting to 99 while the app is stopped, then clears the
		// check time so the restart checks again.
		first.server.setting("minvcode", 99);
		checkIntervalPassed();

		App app = App.start(first.server, false);
		StubServer.waitUntil(() -> "새 버전".equals(App.title()));
		App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The market intent may be started after the click returns. peekNextStartedActivity does
		// not consume the intent, so getNextStartedActivity can still read it below.
		StubServer.waitUntil(() -> shadowOf(app.route).peekNextStartedActivity() != null);
		Intent market = shadowOf(app.route).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://apps.maker.example/subway/apps.php?src=tstore", market.getDataString());
		app.close();
	}

	@Test
	public void brokenDataFileIsRecoveredFromTheDownload() throws Exception {
		App first = App.start();
		first.stop();
		File data = new File(Subway.getAppDataDir(), "subway.db");
		// Replaces the installed data file with bytes that are not a database. After the restart,
		// 19 stations and a file larger than 100000 bytes show it was replaced from the download.
		Files.write(data.toPath(), "not a database".getBytes());

		App app = App.start(first.server, false);
		assertEquals(19, StationData.getData().getList().size());
		assertTrue(data.length() > 100000);
		app.close();
	}

	@Test
	public void serverDownKeepsTheInternalData() throws Exception {
		App.resetStatics();
		// The server is closed as soon as it starts. The proxy still points at its port, but
		// nothing listens there.
		StubServer down = StubServer.start();
		down.close();
		App app = App.start(down, false);
		// Waits for any toast, then checks that it is the connection-failure one. The station
		// count and the v2 label show the bundled data stayed in use.
		StubServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.route.getString(R.string.msgConnectionFailed)));
		assertEquals(19, StationData.getData().getList().size());
		assertEquals("데이터 v2 (20260801)", label(app));
		app.stop();
	}
}
