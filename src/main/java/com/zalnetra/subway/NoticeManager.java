/*
 * Keeps the server's notices and the user's dismissals in the private "notice" preferences, which
 * all three public methods share. checkNewNotice blocks the calling thread while it downloads a
 * JSON object and stores its "notices" array as JSON text. getActiveNotifyItems parses that text
 * back and keeps each notice whose date range holds today and whose rawkey is not in the
 * "deactive" set, which switchToDeactive adds to. Before any successful fetch the stored text
 * defaults to "[]", so no notice is active.
 */
package com.zalnetra.subway;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's notices, kept for the next start. A notice's rawkey reads "A-yyyyMMdd-yyyyMMdd-…":
 * it is active from the first date to the second, unless the user switched it off.
 */
public class NoticeManager {
	private static final String TAG = "NoticeManager";
	private static final String URL_NOTICE = "notice.php";
	private static NoticeManager manager;

	public static class NotifyItem {
		public String rawkey;
		public String title;
		public String text;
		public String link;
	}

	/**
	 * Creates the single instance on first call; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized NoticeManager getNotifyManger() {
		if (manager == null) manager = new NoticeManager();
		return manager;
	}

	private SharedPreferences prefs() {
		return Subway.getInstance().getSharedPreferences("notice", Context.MODE_PRIVATE);
	}

	/** Fetches the notices from the server and keeps them; on failure the kept ones stay. */
	public void checkNewNotice() {
		String url = SubwayDataSource.SERVERS[SubwayDataSource.serverIdx] + SubwayDataSource.URL_PREFIX + URL_NOTICE;
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
			// A non-2xx status becomes an IOException so it takes the same logging path as a
			// network failure, leaving the stored notices as they were.
			if (!response.isSuccessful()) throw new IOException("Result " + response.code());
			// The body must be an object holding a "notices" array, otherwise a JSONException
			// skips the store below.
			JSONArray notices = new JSONObject(response.body().string()).getJSONArray("notices");
			// Stored as JSON text because preferences cannot hold an array.
			prefs().edit().putString("notices", notices.toString()).apply();
		} catch (IOException | JSONException e) {
			Log.d(TAG, "checkNewNotice: " + e);
		}
	}

	public List<NotifyItem> getActiveNotifyItems() {
		List<NotifyItem> items = new ArrayList<NotifyItem>();
		// Locale.US keeps the digits ASCII, so today and the rawkey dates are equal-width digit
		// strings that compare in date order as plain strings.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// The set returned by getStringSet must not be modified, which is why switchToDeactive
		// copies it.
		Set<String> off = prefs().getStringSet("deactive", new HashSet<String>());
		try {
			JSONArray notices = new JSONArray(prefs().getString("notices", "[]"));
			for (int i = 0; i < notices.length(); i++) {
				JSONObject notice = notices.getJSONObject(i);
				NotifyItem item = new NotifyItem();
				// A notice without rawkey throws, ending the loop in the catch: it and all later
				// notices are dropped, earlier matches are still returned.
				item.rawkey = notice.getString("rawkey");
				item.title = notice.optString("title");
				item.text = notice.optString("text");
				item.link = notice.optString("link");
				String[] parts = item.rawkey.split("-");
				// Both ends are inclusive: a notice from S to E shows on S, on E and every day
				// between; a key with fewer than three parts never shows.
				if (parts.length > 2 && parts[1].compareTo(today) <= 0 && today.compareTo(parts[2]) <= 0
						&& !off.contains(item.rawkey)) {
					items.add(item);
				}
			}
		} catch (JSONException e) {
			Log.d(TAG, "getActiveNotifyItems: " + e);
		}
		return items;
	}

	public void switchToDeactive(String rawkey) {
		Set<String> off = new HashSet<String>(prefs().getStringSet("deactive", new HashSet<String>()));
		off.add(rawkey);
		prefs().edit().putStringSet("deactive", off).apply();
	}
}
