/*
 * Exercises live train arrivals end to end on the app and stub server that AppTest starts. A
 * station is selected on the map, the arrivals item is picked from its dialog, and the popup is
 * read once its reload button is visible. Besides the plain lookup, the tests cover a reload and
 * an answer that arrives after another station was chosen. They also cover a line without trains,
 * a closed server, and alarms saved in the singleton ArrivalInfoStore and refreshed from the
 * server. The last tests cover the notification raised by ArrivalService and the ETA of an alarm
 * that has a destination.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zalnetra.subway.entity.ArrivalInfo;
import com.zalnetra.subway.entity.ArrivalInfoStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArrivalTest extends AppTest {

	/** Opens the station's live arrivals and waits for the answer. */
	private View arrivals(String name, int line) {
		app.select(name, line);
		App.pick("도착정보 보기");
		View popup = shadowOf(App.dialog()).getView();
		// The popup view is taken before waiting so the condition keeps watching this dialog; the
		// tests treat a visible reload button as the end of the lookup and read the lists only
		// after it.
		StubServer.waitUntil(() -> popup.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);
		return popup;
	}

	private static int count(View popup, int list) {
		return ((ListView) popup.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void arrivalsInBothDirectionsAndReload() {
		View popup = arrivals("종각", 1);
		assertEquals("종각", ((TextView) popup.findViewById(R.id.textView0)).getText().toString());
		assertEquals(2, count(popup, R.id.listView1));
		assertEquals(2, count(popup, R.id.listView2));
		assertEquals(View.GONE, popup.findViewById(R.id.layout_arrival_noresult).getVisibility());

		popup.findViewById(R.id.btn_reload).performClick();
		// Checked straight after the click, before any answer, then waited on until hidden again;
		// the stub answers with the same two up trains.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_arrival2).getVisibility());
		StubServer.waitUntil(() -> popup.findViewById(R.id.layout_arrival2).getVisibility() == View.GONE);
		assertEquals(2, count(popup, R.id.listView2));
	}

	@Test
	public void aLateAnswerForTheLastStationIsNotShownForTheNext() throws Exception {
		View first = arrivals("시청", 2);
		// Choosing 종각 before the reload makes 종각 the current station while 시청's second answer is
		// still to come.
		app.select("종각", 1);
		// 시청 is asked again; its answer waits on the main thread while the server goes down.
		first.findViewById(R.id.btn_reload).performClick();
		Thread.sleep(1000);
		// With the server closed the 종각 lookup cannot get trains of its own, so any rows in the
		// new popup could only come from the late 시청 answer; a sum of zero shows none were shown.
		app.server.close();
		App.pick("도착정보 보기");
		View popup = shadowOf(App.dialog()).getView();
		StubServer.waitUntil(() -> popup.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);
		assertEquals(0, count(popup, R.id.listView1) + count(popup, R.id.listView2));
	}

	@Test
	public void lineWithoutTrainsShowsTheNoResultPanel() {
		View popup = arrivals("종로3가", 3);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_arrival_noresult).getVisibility());
	}

	@Test
	public void serverDownFailsTheLookup() {
		// The server is closed before the station is chosen, so the lookup's failure shows up as a
		// toast.
		app.server.close();
		app.select("종각", 1);
		App.pick("도착정보 보기");
		StubServer.waitUntil(() -> "데이터 조회 실패".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alarmIsKeptAcrossRestartsAndCanBeRemoved() throws Exception {
		View popup = arrivals("종각", 1);
		ListView trains = popup.findViewById(R.id.listView2);
		// A train not yet pulling in (the first up train is then 240 s to 270 s away).
		if (((JSONObject) trains.getAdapter().getItem(0)).optInt("bArvlTm") <= 30) trains = popup.findViewById(R.id.listView1);
		// Builds row 0 of the chosen list straight from its adapter and presses its add button,
		// which starts ArrivalAlarmActivity from the route activity.
		trains.getAdapter().getView(0, null, trains).findViewById(R.id.btnAdd).performClick();
		Intent intent = shadowOf(app.route).getNextStartedActivity();
		assertEquals(ArrivalAlarmActivity.class.getName(), intent.getComponent().getClassName());

		// An alarm screen built from that intent lists the one new alarm and starts
		// ArrivalService; it is then torn down so the later screen is a fresh activity.
		ActivityController<ArrivalAlarmActivity> alarms = Robolectric.buildActivity(ArrivalAlarmActivity.class, intent).setup();
		assertEquals(1, alarms.get().getAdapter().getCount());
		assertEquals(ArrivalService.class.getName(), shadowOf(alarms.get()).getNextStartedService().getComponent().getClassName());
		alarms.pause().stop().destroy();
		// A popup for another station, kept so the refresh below can be checked not to touch its
		// trains.
		View other = arrivals("시청", 2);

		App.newAlarmStore();
		List<ArrivalInfo> kept = ArrivalInfoStore.getInstance().getList();
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).toPrettyString().contains("\"statnNm\": \"종각\""));
		assertEquals("종각", kept.get(0).getStn1().name);
		app.controller.pause().resume();
		assertTrue(((Toolbar) app.route.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuAlarm).isVisible());

		alarms = Robolectric.buildActivity(ArrivalAlarmActivity.class).setup();
		ListView list = alarms.get().findViewById(R.id.listview);
		TextView status = alarms.get().findViewById(R.id.textView2);
		// ETA and update time are taken before the refresh so the wait below can tell when the
		// alarm's row has been fetched again.
		long eta = kept.get(0).eta.getTimeInMillis(), updated = kept.get(0).getLastUpdated();
		((ViewGroup) status.getParent()).getChildAt(1).performClick();
		assertTrue(status.getText().toString().startsWith(" 마지막 업데이트 : "));
		// The alarm follows its own train's row; the open dialog keeps its own station's trains.
		StubServer.waitUntil(() -> kept.get(0).getLastUpdated() != updated);
		assertEquals(eta, kept.get(0).eta.getTimeInMillis(), 2000.0);
		assertEquals("시청", ((JSONObject) ((ListView) other.findViewById(R.id.listView1)).getAdapter().getItem(0)).optString("statnNm"));
		// Removing the only alarm empties the adapter and makes the list's sibling, the second
		// child of its parent, visible.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRemove).performClick();
		assertEquals(0, list.getAdapter().getCount());
		View empty = ((ViewGroup) list.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, empty.getVisibility());
		alarms.pause().stop().destroy();
	}

	@Test
	public void serviceNotifiesATrainArrivingWithin90Seconds() throws Exception {
		// Two stored alarms: 종각 with its train 60 seconds away and 시청 at 200 seconds; only the
		// first is inside the 90-second window, so exactly one notification is expected.
		ArrivalInfo alarm = new ArrivalInfo(new JSONObject("{\"statnNm\":\"종각\",\"bArvlTm\":\"60\",\"statnId\":\"1001000103\","
				+ "\"subwayId\":\"1001\",\"bTrainNo\":\"10012\",\"trainLineNm\":\"신설동행 - 종로3가방면\"}"));
		alarm.setStn1(App.station("종각"));
		ArrivalInfo later = new ArrivalInfo(new JSONObject("{\"statnNm\":\"시청\",\"bArvlTm\":\"200\"}"));
		later.setStn1(App.station("시청"));
		ArrivalInfoStore.getInstance().getList().add(alarm);
		ArrivalInfoStore.getInstance().getList().add(later);
		Robolectric.buildService(ArrivalService.class).create().startCommand(0, 1);
		StubServer.waitUntil(() -> true);

		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("열차 도착중", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("열차가 종각역에 곧 도착합니다", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void alarmWithADestinationWaitsForTheTravelTimeAfterDeparture() throws Exception {
		ArrivalInfo alarm = new ArrivalInfo(new JSONObject("{\"statnNm\":\"종각\",\"bArvlTm\":\"-120\",\"statnId\":\"1001000103\","
				+ "\"subwayId\":\"1001\",\"bTrainNo\":\"10012\"}"));
		alarm.setStn1(App.station("종각"));
		alarm.setStn2(App.station("종로5가"));
		alarm.setEstmatedMinute(4);
		// The train left 종각 two minutes ago: that is departure, not the end of the alarm.
		assertFalse(alarm.isDone());
		assertTrue(alarm.isDeptDone());
		assertFalse(alarm.isDone());

		// No answer for 종로5가 comes: the ETA is the travel time from departure, and stays.
		alarm.reload();
		long eta = alarm.eta.getTimeInMillis();
		// With no answer for the destination, the ETA is now plus 4 × 60 × 1000 = 240,000 ms,
		// allowing 2 s of drift.
		assertEquals(System.currentTimeMillis() + 4 * 60 * 1000, eta, 2000.0);
		// After the short sleep a recomputed now-plus-travel ETA would differ, so the exact match
		// below shows the ETA was kept.
		Thread.sleep(20);
		alarm.reload();
		assertEquals(eta, alarm.eta.getTimeInMillis());
	}

	@Test
	public void routePageShowsOnlyTrainsTowardTheDestination() {
		app.search("종각", 1, "종로5가", 1);
		ViewPager pager = App.dialog().findViewById(R.id.viewpager);
		pager.getChildAt(0).findViewById(R.id.btnAdd).performClick();

		View popup = shadowOf(App.dialog()).getView();
		StubServer.waitUntil(() -> popup.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);
		assertEquals("종각 ▶ 종로5가", ((TextView) popup.findViewById(R.id.textView0)).getText().toString());
		// Only the list toward 종로5가 has trains; the other direction is left empty.
		assertEquals(0, count(popup, R.id.listView1));
		assertEquals(2, count(popup, R.id.listView2));
	}
}
