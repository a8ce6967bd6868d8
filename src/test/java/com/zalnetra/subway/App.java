package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalnetra.subway.entity.ArrivalInfoStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Drives the app the way a user does: start it, tap the map, pick dialog items. */
final class App {
	final StubServer server;
	final ActivityController<RouteActivity> controller;
	final RouteActivity route;

	private App(StubServer server, boolean firstStart) {
		this.server = server;
		controller = Robolectric.buildActivity(RouteActivity.class).setup();
		route = controller.get();
		// A first start installs the internal data file, then updates it from the server.
		StubServer.waitUntil(() -> StationData.getData().isInit() && route.view.getScale() == 0.5
				&& (!firstStart || ShadowToast.showedToast(route.getString(R.string.msgUpdateSuccess))));
	}

	/** Starts the app with the stub server up and waits until its first start is done. */
	static App start() throws Exception {
		resetStatics();
		return new App(StubServer.start(), true);
	}

	/** Starts the app in a new process against the given server; firstStart waits for the update. */
	static App start(StubServer server, boolean firstStart) throws Exception {
		resetStatics();
		return new App(server, firstStart);
	}

	/** A new process: the app keeps its loaded data and last routes in static fields. */
	static void resetStatics() throws Exception {
		for (String name : new String[] { "sqlData", "context", "lastResultMintransfer", "lastResultShortest", "menu" })
			set(RouteActivity.class, null, name, null);
		set(RouteActivity.class, null, "lastResultSelecton", 0);
		set(RouteActivitySupport.class, null, "support", null);
		set(ArrivalInfoStore.class, null, "instance", null);
		set(ArrivalInfoHelper.class, null, "helper", null);
		StationData data = StationData.getData();
		set(StationData.class, data, "init", false);
		set(StationData.class, data, "frequency", null);
		data.city = 0;
	}

	/** A new alarm store, as in a new process: it reads the alarms kept in its file. */
	static void newAlarmStore() throws Exception {
		set(ArrivalInfoStore.class, null, "instance", null);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	static Station station(String name) {
		for (Station s : StationData.getData().getList()) if (s.name.equals(name)) return s;
		throw new AssertionError("no station " + name);
	}

	/** A finger tap on the map where the station is drawn. */
	void tap(Station s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SubwayViewV3 map = route.view;
		float x = (float) (s.posx * map.getScale() - map.getScrollX());
		float y = (float) (s.posy * map.getScale() - map.getScrollY());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		StubServer.waitUntil(() -> true);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	/** The showing dialog with this title, or null. */
	static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	static List<CharSequence> items() {
		return Arrays.asList(shadowOf(dialog()).getItems());
	}

	/** Picks the list item of the latest dialog that reads text. */
	static void pick(String text) {
		int index = items().indexOf(text);
		if (index < 0) throw new AssertionError(text + " not in " + items());
		shadowOf(dialog()).clickOnItem(index);
		StubServer.waitUntil(() -> true);
	}

	/** Taps the station and picks its line from the chooser when it has more than one. */
	void select(String name, int line) {
		Station s = station(name);
		tap(s);
		if (s.lineno.length > 1) pick(name + "(" + line + "호선)");
	}

	/** Start and end station picked on the map; returns the route drawn once the route dialog shows. */
	RouteResult search(String from, int fromLine, String to, int toLine) {
		select(from, fromLine);
		pick("출발역으로 지정");
		select(to, toLine);
		pick("도착역으로 지정(경로 검색)");
		StubServer.waitUntil(() -> dialog().findViewById(R.id.viewpager) != null);
		return RouteActivity.getLastResult();
	}

	/** The map is zoomed to 1.25 with the station in the middle. */
	void assertCentredOn(String name) {
		Station s = station(name);
		SubwayViewV3 map = route.view;
		assertEquals(1.25, map.getScale(), 0.001);
		assertEquals(s.posx * 1.25, map.getScrollX() + map.getWidth() / 2.0, 1);
		assertEquals(s.posy * 1.25, map.getScrollY() + map.getHeight() / 2.0, 1);
	}

	/** Picks an item of the toolbar's menu. */
	void menu(int id) {
		((Toolbar) route.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		StubServer.waitUntil(() -> true);
	}

	/** Leaves the app (its process ends with the next start). */
	void stop() {
		controller.pause().stop().destroy();
	}

	void close() {
		stop();
		server.close();
	}
}
