/*
 * Application class that, at startup, records whether Google Play services reported itself
 * available or updating, keeps itself in a static field for global access, and keeps one key per
 * day in the private "appRun" preferences, trimming old ones. Other code reads the Play flag
 * through isAvailableGooglePlayServices, which lets the build's market name override it.
 */
package com.zalnetra.subway;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalnetra.subway.config.BuildConfigFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class Subway extends MultiDexApplication {
	/**
	 * Stays false until onCreate has run.
	 */
	static boolean isLoadGooglePlayServices = false;

	@Override
	public void onCreate() {
		super.onCreate();
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		Log.d("Subway", "result isGooglePlayServicesAvailable : " + result);
		Log.d("Subway", "result isGooglePlayServicesAvailable : " + result);

		// An update in progress still counts as available.
		if (result == ConnectionResult.SUCCESS || result == ConnectionResult.SERVICE_UPDATING) {
			isLoadGooglePlayServices = true;
		}

		instance = this;

		SharedPreferences runRecPref = getSharedPreferences("appRun", Context.MODE_PRIVATE);
		// This snapshot is taken before today's key is added, so a key added just below is not
		// part of the count or the trim.
		Map<String, ?> runRecMap = runRecPref.getAll();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String curDate = sdf.format(Calendar.getInstance().getTime());

		if (!runRecPref.contains(curDate)) {
			runRecPref.edit().putInt(curDate, 0).apply();
		}

		// The yyyyMMdd keys sort as text in the same order as by date, so the first ones are the
		// oldest. With 11 keys, n = 4 and the four oldest go, leaving 7.
		if (runRecMap.keySet().size() > 10) { // 10일 이상 쌓이면 최신 7일만 남기고 삭제
			TreeSet<String> keys = new TreeSet<>(runRecMap.keySet());
			ArrayList<String> keyArray = new ArrayList<>(keys);
			SharedPreferences.Editor editor = runRecPref.edit();
			for (int i = 0, n = keys.size() - 7; i < n; i++) {
				editor.remove(keyArray.get(i));
			}
			editor.apply();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static boolean isAvailableGooglePlayServices() {
		String marketName = BuildConfigFactory.getInstance().getMarketName();

		// These two market names report false whatever the Play check found.
		if ("yes24".equals(marketName) || "bb".equals(marketName)) {
			return false;
		}

		return isLoadGooglePlayServices;
	}

	public static Subway getInstance() {
		return instance;
	}

	private static Subway instance;

	/**
	 * Depends on instance having been set in onCreate.
	 */
	public static File getAppDataDir() {
		return instance.getFilesDir();
	}
}
