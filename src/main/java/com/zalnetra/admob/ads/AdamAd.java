/*
 * Bridges a Daum Adam banner into Google mediation as a custom banner event. requestBannerAd
 * builds the Adam view inside a container, reads its refresh interval from preferences, and
 * forwards Adam's fail, will-load, loaded, clicked and closed callbacks to the mediation listener
 * and to GAUtil analytics events. Failures also notify AdHandler, and a static counter tracks
 * no-ad errors across every instance. onDestroy releases the view made by requestBannerAd, so it
 * needs a request to have run first.
 */
package com.zalnetra.admob.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.zalnetra.subway.AdHandler;
import com.zalnetra.subway.GAUtil;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class AdamAd implements CustomEventBanner {

	private CustomEventBannerListener bannerListener;
	private AdView adView;

	private static final String ADID = "YOUR_ADAM_CLIENT_ID";

	private static final String TAG = "AdamAd";

	/**
	 * Shared by all instances; counts only AD_DOWNLOAD_ERROR_NOAD failures and is reset to 0
	 * whenever any Adam view is about to load.
	 */
	public static int loadFailedCnt = 0;

	@Override
	public void requestBannerAd(final Context context, CustomEventBannerListener listener, String label, AdSize adSize,
			MediationAdRequest mediationAdRequest, Bundle bundle) {

		this.bannerListener = listener;
		Log.d(TAG, "**Adam Ad requestBannerAd **");
		Log.d(TAG, "**Adam Ad requestBannerAd **");
		Log.d(TAG, "**Adam Ad requestBannerAd **");

		adView = new AdView(context);
		RelativeLayout	container = new RelativeLayout(context);

		adView.setClientId(ADID);
		adView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams ad_lp = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		ad_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The Adam view spans the container's width and is pinned to its bottom edge.
		container.addView(adView,ad_lp);

		//새로고침 주기 (기본 30초)
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to 30 when the preference key is absent.
		int interval =  sp.getInt("ads.adam.interval", 30);
		adView.setRequestInterval(interval);

		adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {

			@Override
			public void OnAdFailed(AdError error, String msg) {
				if( error == AdError.AD_DOWNLOAD_ERROR_NOAD ){
					loadFailedCnt++;
				}
				Log.d(TAG, "**Adam Ad Fail** " + msg );
				// Every Adam error reaches mediation as no-fill, whatever its type.
				bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);

				// For example, three no-ad errors with no will-load between them give a count of
				// 3, so the analytics message gets a "!!" suffix.
				if( loadFailedCnt > 2 ){
					msg += "!!";
				}

				GAUtil.sendHitEvent(context, "adview", "adam.fail", msg);
				AdHandler.setAdFailed(TAG);
			}
		});

		//실제 요청
		adView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener(){
			@Override
			public void OnAdWillLoad(String url) {
				loadFailedCnt = 0;
				Log.d(TAG, "**Adam Ad View will load **" + url);

				GAUtil.sendHitEvent(context, "adview", "adam.load", "");
			}
		});

		//광고 노출
		adView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
				Log.d(TAG, "**Adam Ad View loaded **");
				Log.d(TAG, "**Adam Ad View loaded **");
				Log.d(TAG, "**Adam Ad View loaded **");
				bannerListener.onAdOpened();
			}
		});

		adView.setOnAdClickedListener(new AdView.OnAdClickedListener() {
			@Override
			public void OnAdClicked() {
				bannerListener.onAdClicked();
			}
		});

		adView.setOnAdClosedListener(new AdView.OnAdClosedListener() {
			@Override
			public void OnAdClosed() {
				bannerListener.onAdClosed();
			}
		});

		// The container is reported as loaded at once, before any Adam callback, so a later
		// failure still follows this call.
		this.bannerListener.onAdLoaded(container);
	}



	@Override
	public void onDestroy() {
		// adView is only assigned in requestBannerAd.
		adView.destroy();
	}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

}
