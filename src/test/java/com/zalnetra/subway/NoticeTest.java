/*
 * Checks start-up notices without AppTest, so it clears the statics and runs its own StubServer.
 * Notices are fetched with checkNewNotice before the first start. The first notice links out and
 * is ticked off, and the second follows it. After a restart only the unticked one returns.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Waits for a dialog with this title to show and returns it.
	 */
	private static AlertDialog waitForNotice(String title) {
		StubServer.waitUntil(() -> App.dialog(title) != null);
		return App.dialog(title);
	}

	@Test
	public void activeNoticesShowInTurnAndATickedOneStaysAway() throws Exception {
		App.resetStatics();
		StubServer server = StubServer.start();
		// What the update check does; the notices are kept for the next start.
		NoticeManager.getNotifyManger().checkNewNotice();
		App app = App.start(server, true);

		AlertDialog first = waitForNotice("서비스 안내");
		ViewGroup content = (ViewGroup) shadowOf(first).getView();
		content.getChildAt(2).performClick();
		Intent link = shadowOf(app.route).getNextStartedActivity();
		assertEquals("http://apps.metro.example/notice/1", link.getDataString());
		((CheckBox) content.getChildAt(1)).setChecked(true);
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog second = waitForNotice("노선 데이터 업데이트");
		// Two children here, so there is no third child like the link on the first notice.
		assertEquals(2, ((ViewGroup) shadowOf(second).getView()).getChildCount());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitUntil(() -> !second.isShowing());
		assertNull(App.dialog("지난 공지"));
		app.stop();

		app = App.start(server, false);
		waitForNotice("노선 데이터 업데이트");
		// The notice ticked before the restart is not shown again.
		assertNull(App.dialog("서비스 안내"));
		app.close();
	}
}
