/*
 * Static helpers for the route screen, grouped around ads, arrival notifications and small view
 * utilities. On quit, displayQuit shows the ADX close ad when the activity's adHandler reports it
 * loaded and otherwise falls back to displayQuitAdmob, whose dialog carries an AdMob
 * medium-rectangle ad only when Google Play services are available. The interstitial entry points
 * return false or do nothing. Both showNotify overloads post under notification id 100, the id
 * clearNotification cancels, so each new notification replaces the last.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.adxcorp.ads.nativeads.AdxCloseAdFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalnetra.subway.entity.ArrivalInfo;

import java.io.File;
import java.util.List;

public class ViewUtil
{
	final static String TAG = ViewUtil.class.getSimpleName();
	protected static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	protected static boolean interstitialAdTnk;
	// Read by RouteActivityCompat's Back handling; this version loads no interstitial, so it stays null.
	protected static Object interstitialAd;
	private static long lastShownInterstitialAd;
	private static boolean isEnabledInterstitial;
	private static boolean interstitialAdTnkLoaded;
	private static int interstitialAdTnkLoadedOrientation;
	static long lastTs;

	/**
	 * Logs each result's BSSID and SSID and returns the list itself as Object; it reads the last
	 * system scan and starts none.
	 */
	public static Object initWifi(RouteActivity activity) {

		WifiManager wifi = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wifi.getScanResults();
		for (ScanResult r : results) {
			Log.e("", r.BSSID + ", " + r.SSID);
		}

		return results;
	}

	/**
	 * Deletes children depth-first and stops at the first failure, returning false with the rest
	 * left in place; a plain file or empty directory is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	/**
	 * Disables clicks on the view for 350 ms after a tap so a quick second tap is dropped; a null
	 * view is ignored.
	 */
	public static void onClick(final View v) 
	{
		if (v == null)
			return;
		v.setClickable(false);
		v.postDelayed(new Runnable()
		{		
			@Override
			public void run()
			{
				v.setClickable(true);
			}
		}, 350);
	}
	
	public static void showToast(Context context, String msg, int length)
	{
		Toast.makeText(context, msg, length).show();
	}
	
	/**
	 * Exceptions from the ADX teardown are printed and swallowed so the caller's shutdown
	 * continues.
	 */
	public static void destroy(RouteActivity act) {
		// ADX-Android Destroy
		try {
			if (act.isUsingADX()) {
				// ADX Close Ad destroy
				AdxCloseAdFactory.destroy();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
		
	public  static boolean availableInterstitial() {
		return false;
	}
	
	private static void initTnkInterstitial(Activity act) {
		interstitialAdTnkLoaded = false;
	}

	public static void initInterstitialAd(final RouteActivity act) 
	{
		Log.d(TAG, "initInterstitialAd: **");
		initTnkInterstitial(act);
	}
	
	public static boolean displayQuit(final RouteActivity act) {
		
		// When the close ad is shown, the app's own quit dialog is skipped; its positive listener
		// finishes the activity and cancelling only logs.
		if(act.adHandler.isAdxClosedLoaded()) {
	      AdxCloseAdFactory.showCloseAd(act, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "onClick positive button");
						act.finish();
					}
				}, 
				 new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// X버튼 클릭시
						Log.d(TAG, "onCancel");
					}
				}
			);
			return true;
		}
		
		int orient = act.getResources().getConfiguration().orientation;
		// attempt admob
		return displayQuitAdmob(act);
		
	}
	
	// quit Dialog
	public static boolean displayQuitAdmob(final RouteActivity act) 
	{
		LayoutInflater inflater = act.getLayoutInflater();
		View view = inflater.inflate(R.layout.ad_quit, null);
		final ViewGroup adLayout = (ViewGroup)view.findViewById(R.id.adLayoutQuit);
		
		// The ad view is built only with Play services present; otherwise the header and ad area
		// are hidden and the dialog keeps its other content and buttons.
		if (Subway.isAvailableGooglePlayServices()) {
			AdView mAdView = new AdView(RouteActivity.context);
			mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			adLayout.addView(mAdView);
			adLayout.invalidate();
			
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The progress bar inside the ad area is hidden once the ad loads; on failure
					// nothing changes and it stays visible.
					adLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
					System.out.println("onAdLoaded");
				}
				
				public void onAdFailedToLoad(int errorcode) {
				}
			});
			
		} else {
			view.findViewById(R.id.layout_header).setVisibility(View.GONE);
			adLayout.setVisibility(View.GONE);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(act);
		
		// Not cancelable, so back or an outside touch can't dismiss it; Cancel just closes and OK
		// finishes the activity.
		builder.setView(view)
		.setCancelable(false)
		.setNegativeButton(android.R.string.cancel,  null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				act.finish();
			}
		});
		
		final AlertDialog dlg = builder.create();
		dlg.show();
		return true;
	}

	
	public  static boolean displayInterstitialAd() {
		return false;
	}
	
	public static void onConfigurationChanged(Activity act, View adView) {
	}
	
	public static void onResume(RouteActivity act) {
	}
	
	/**
	 * For action "dept" the text names stn1's station, for any other action the title names the
	 * current station; tapping opens RouteActivity with fromNotify set.
	 */
	public static void showNotify(Context context, ArrivalInfo arrivalInfo, String action) {
		
		Intent intent = new Intent(context, RouteActivity.class);
		intent.putExtra("fromNotify", true);
		intent.putExtra("extra_id", 11);
		
		PendingIntent contentIntent = null;
		// From Android S on a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
		// passed there and 0 on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		}
		
		Resources res = context.getResources();
		// The drawable is cast to BitmapDrawable, and its bitmap becomes the wearable background.
		Bitmap bm =((BitmapDrawable)res.getDrawable(R.drawable.wear)).getBitmap();
				
		Uri uri = Uri.parse("http://apps.example");
		Intent nextIntent = new Intent(context, RouteActivity.class);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(context, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, nextIntent, 0);
		}

		NotificationCompat.Action webAction = new NotificationCompat.Action.Builder(R.drawable.ic_menu_info, "WEB ", pendingIntent).build();

		// Eleven 500 ms values; Android reads the pattern as alternating wait and vibrate times,
		// starting with a wait.
		long[] vibrate = new long[] {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
		String title ="dept".equals(action)?"열차 도착중":arrivalInfo.getCurrentStation().name + "역 접근중";
		String message = "dept".equals(action)? "열차가 "+arrivalInfo.getStn1().name+"역에 곧 도착합니다" : "다음역에서 내려야 합니다";
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_icon)
			.setContentTitle(title)
			.setContentText(message)
			.extend(new NotificationCompat.WearableExtender().setBackground(bm))
			.setContentIntent(contentIntent)
			.setVibrate(vibrate);
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(100, builder.build());		
	}
	
	/**
	 * Tapping opens ArrivalAlarmActivity, the title names the given next station, and the web
	 * action, which opens RouteActivity, is added only to the wearable extension.
	 */
	public static void showNotify(Context context, ArrivalInfo arrivalInfo, Station next) {
		
		Intent intent = new Intent(context, ArrivalAlarmActivity.class);
		intent.putExtra("extra_id", 11);
		
		PendingIntent contentIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		}		
		
		Resources res = context.getResources();
		Bitmap bm =((BitmapDrawable)res.getDrawable(R.drawable.icon)).getBitmap();
				
		Uri uri = Uri.parse("http://apps.example");
		Intent nextIntent = new Intent(context, RouteActivity.class);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(context, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, nextIntent, 0);
		}
		NotificationCompat.Action webAction = new NotificationCompat.Action.Builder(R.drawable.ic_menu_info, "WEB ", pendingIntent).build();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_icon)
			.setLargeIcon(bm)
			.setContentTitle(next.name + "역 접근중")
			.setContentText("다음역에서 내려야합니다")
			.extend(new NotificationCompat.WearableExtender().addAction(webAction))
			.setContentIntent(contentIntent)
			.setVibrate(new long[] {500, 500, 500, 500, 500, 500, 500, 500, 500, 500});
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		
		notificationManager.notify(100, builder.build());		
	}
	
	public static void clearNotification(Context context) {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.cancel(100);
	}
	
	/**
	 * Scales by densityDpi / 160, the baseline density, e.g. 4 dp at 480 dpi gives 12 px.
	 */
	public static float convertDpToPixel(float dp, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	/**
	 * Inverse of convertDpToPixel, e.g. 12 px at 480 dpi gives 4 dp.
	 */
	public static float convertPixelsToDp(float px, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
}
