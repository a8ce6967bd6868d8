/*
 * Shows a banner ad in a layout on the route screen, driven by messages posted to a handler bound
 * to the main looper. A what == 1 message picks between the ADX SDK path and a Google Mobile Ads
 * chain, and any other message hides and empties the ad layout. The AdMob chain walks the
 * comma-separated "adtype" preference by index and moves to the next index after each failure
 * until the index passes 5. An ADX banner error resets the preference to "admob" and posts message
 * 1 again. setAdLayout must run before messages arrive, because handleMessage reads adLayout and
 * context.
 */
package com.zalnetra.subway;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adxcorp.ads.ADXConfiguration;
import com.adxcorp.ads.ADXSdk;
import com.adxcorp.ads.BannerAd;
import com.adxcorp.ads.common.AdConstants;
import com.adxcorp.ads.nativeads.AdxCloseAdFactory;
import com.adxcorp.ads.nativeads.AdxNativeAdFactory;
import com.adxcorp.ads.nativeads.NativeAd;
import com.adxcorp.gdpr.ADXGDPR;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdHandler extends Handler {
    private static final String TAG = "AdHandler" ;

    /**
     * Static, so it is shared by every instance; setAdFailed adds each reported network name, and
     * a repeated name is stored once because this is a set.
     */
    private static Set<String> adFailedNetworks = new HashSet<String>() ;
    private RouteActivity context;
    private ViewGroup adLayout;
    private BannerAd adAdxBanner;
    /**
     * handleMessage honours a start request only while this is at most 5.
     */
    private int tryCount = 0 ;
    /**
     * Holds the most recently constructed instance; the static setAdFailed and
     * displayNextAd(String) call through it, so they throw NullPointerException if no AdHandler
     * has been created yet.
     */
    private static AdHandler handler;
    private int loadFailedCntAdmob = 0;
    /**
     * Filled in handleMessage by splitting the "adtype" preference on commas, e.g. "admob,adam"
     * becomes {"admob", "adam"}. displayNextAd indexes into it, so a start message must be handled
     * before the chain runs.
     */
    private String[] adtypes ;

    /**
     * True while the AdMob chain is showing or trying ads. It blocks a new start request, and it
     * is cleared by a non-1 message or when the chain passes index 5.
     */
    private boolean isAdRunning = false ;

    private static final String ADX_BANNER_KEY = "YOUR_ADX_BANNER_AD_UNIT_ID" ;
    private static final String ADX_CLOSEAD_KEY = "YOUR_ADX_CLOSE_AD_UNIT_ID" ;
    protected boolean isAdxBannerLoaded = false;
    protected boolean isAdmobInit = false ;

    /**
     * Binding to the main looper makes every message, and every ad view it creates, run on the UI
     * thread. The test device IDs are registered with Mobile Ads before any request is built.
     */
    public AdHandler() {
        super( Looper.getMainLooper());  // handler 를 UI thread 에서 처리하기 위한 looper

        List<String> testDeviceIds = Arrays.asList("235E50319A3A91C9ED5111338550CAE8", "B13C8F62AF10039F73CA3250C0551B6F");
        RequestConfiguration configuration =
                new RequestConfiguration
                        .Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        handler = this ;
    }

    /**
     * Asks the native-ad factory for an ad under the close-ad key; the result is non-null only
     * after displayADX has initialised and preloaded that ad.
     */
    protected boolean isAdxClosedLoaded() {
        NativeAd nad = AdxNativeAdFactory.getNativeAd(ADX_CLOSEAD_KEY) ;
        Log.d(TAG, "isAdxClosedLoaded: " + nad);
        return nad != null ;
    }


    public boolean isAdRunning() {
        return isAdRunning ;
    }

    /**
     * The cast throws ClassCastException if RouteActivity.context holds a different Context type.
     */
    public void setAdLayout(ViewGroup adLayout) {
        this.adLayout = adLayout ;
        this.context = (RouteActivity) RouteActivity.context ;
    }

    @Override
    public void handleMessage( Message msg) {
        // Initialises Mobile Ads lazily on the first message of any kind; a RuntimeException
        // leaves the flag false, so the next message tries again.
        if( ! isAdmobInit ) {
            try {
                MobileAds.initialize(this.context);
                isAdmobInit = true ;
            }catch(RuntimeException e){
                isAdmobInit = false ;
            }
        }
        // Only what == 1 starts ads; every other value, including the 0 posted ten minutes after
        // an AdMob start, falls through to the teardown below.
        if( msg.what == 1 ) {       // request start ad
            Log.d(TAG, "handleMessage : " + isAdRunning + " try : " + tryCount);
            synchronized (this) {
                if (!isAdRunning && tryCount <= 5) {
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.getResources().getString(R.string.app_name);
                    String adtype = context.prefs.getString("adtype", "admob");

                    adtypes = adtype.split(",");
                    Log.d(TAG, "### AD handleMessage : tryCount : " + tryCount + " adtypes : " + adtype);
                    // ADX is used unless an earlier banner error set adxOff; both ADX failure
                    // paths disable ADX on the activity and post message 1 again.
                    if (!context.adxOff && context.isUsingADX()) {
                        Log.d(TAG, "##: usingADX ");
                        displayADX();
                    } else {
                        Log.d(TAG, "##: usingADMOB ");
                        displayNextAd(0); // send 0 : first time
                        // Schedules a what == 0 message 600 * 1000 = 600,000 ms (ten minutes)
                        // later, which hides and clears the banner; only the AdMob branch
                        // schedules it.
                        sendEmptyMessageDelayed(0, 600 * 1000); // send message 10 minutes later
                    }
                }
            }
            return ;
        }
        // Teardown clears the running flag so a later what == 1 can start again; the null check
        // covers a message handled before setAdLayout.
        isAdRunning = false ;
        if( adLayout != null ) {
            adLayout.setVisibility(View.GONE);
            adLayout.removeAllViews() ;
            adLayout.invalidate();
        }
    }

    /**
     * Initialisation is asynchronous, so handleMessage returns before the banner exists, and this
     * path never sets isAdRunning.
     */
    private void displayADX() {
        Log.d(TAG, "displayADX: " );

        ADXConfiguration configuration =
                new ADXConfiguration.Builder()
                        .setAppId("YOUR_ADX_APP_ID")
                        // 광고 설정 (선택)
                        .setGdprType(ADXConfiguration.GdprType.DIRECT_NOT_REQUIRED)
                        .build();
        ADXSdk.getInstance().initialize(
                context,
                configuration,
                new ADXSdk.OnInitializedListener() {
                    @Override
                    public void onCompleted(boolean success, ADXGDPR.ADXConsentState state) {

                        Log.i(TAG, "ADX init : " + success);
                        Log.i(TAG, "ADX init : " + success);
                        Log.i(TAG, "ADX init : " + success);
                        // When init fails, ADX is switched off on the activity and a start request
                        // is posted again after 100 ms.
                        if( ! success ) {
                            context.setUsingADX(false);
                            sendEmptyMessageDelayed(1, 100);
                        } else {
                            // Destroys a banner left from an earlier init before a new one is
                            // created, so repeated start requests do not keep old banners alive.
                            procOnDestory();
                            adLayout.removeAllViews();
                            RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                            adAdxBanner = new BannerAd(context, ADX_BANNER_KEY, AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50 );
                            adLayout.addView(adAdxBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            adAdxBanner.setBannerListener(new BannerAd.BannerListener() {
                                @Override
                                public void onAdLoaded() {
                                    Log.d(TAG, "ADX onAdLoaded");
                                    isAdxBannerLoaded = true ;
                                }

                                // On any banner error, ADX is disabled for the session, the banner
                                // is detached and destroyed, "adtype" is stored as "admob",
                                // pending 0 and 1 messages are dropped, and a fresh start request
                                // hands over to the AdMob chain.
                                @Override
                                public void onAdError(int errorCode) {
                                    Log.d(TAG, "ADX onAdError : " + errorCode );
                                    context.setUsingADX(false);
                                    context.adxOff = true ;
                                    isAdxBannerLoaded = false ;
                                    if( adAdxBanner != null ) {
                                        adAdxBanner.setVisibility(View.INVISIBLE);
                                        adLayout.removeView(adAdxBanner);
                                        adAdxBanner.setBannerListener(null);
                                        adAdxBanner.destroy();
                                        adAdxBanner = null;
                                    }
                                    context.prefs.edit().putString("adtype", "admob").apply();
                                    // Dropping the queued messages first keeps an older retry or a
                                    // ten-minute teardown from running after the new start
                                    // request.
                                    removeMessages(1);
                                    removeMessages(0);
                                    sendEmptyMessage(1);
                                }

                                @Override
                                public void onAdClicked() {
                                    Log.d(TAG, "ADX onAdClicked");
                                }
                            });

                            // The listener is attached before loading starts, so the load's
                            // outcome reaches it.
                            adAdxBanner.loadAd();

                            // intialize adx close ads
                            AdxCloseAdFactory.init(context, ADX_CLOSEAD_KEY, "종료하시겠습니까?");
                            // Preloads the close-confirmation ad that isAdxClosedLoaded later
                            // looks up.
                            AdxCloseAdFactory.preloadAd();
                        }
                    }
                });
    }

    /**
     * Nulls the field after destroying, so a second call does nothing.
     */
    protected void procOnDestory() {
        if( adAdxBanner != null ) {
            adAdxBanner.destroy();
            adAdxBanner = null;
        }
    }



    /**
     * Shows the network at position index of adtypes, or "admob" once index passes the array's
     * end. Each failure calls this again with index + 1, and past 5 the chain stops. Example
     * without mediation: {"adam"} skips index 0, then tries AdMob at indexes 1 to 5, so at most
     * five loads.
     */
    private void displayNextAd (final int index) {

        if( index > 5 )  {
            isAdRunning = false ;
            return ;
        }

        String adtype = index < adtypes.length?adtypes[index]:"admob" ;
        // Set before the view is built, so a start request arriving meanwhile sees the chain as
        // busy.
        isAdRunning = true ;    // 다음광고 진행 중
        adLayout.setVisibility(View.VISIBLE);

        Log.d(TAG, "adtype : " + adtype + " " + index);
        // Each step replaces the previous step's view, so the layout holds at most one ad view.
        adLayout.removeAllViews();

        // Without mediation, only an "admob" entry with Play Services loaded creates a view; any
        // other type, including "adam", moves on to the next index at once.
        if (!RouteActivity.useAdmobMediation) {
            Log.d(TAG, "USE ADMOB MEDIATION false isLoadGooglePlay " + Subway.isLoadGooglePlayServices );
            Log.d(TAG, "USE ADMOB MEDIATION false isLoadGooglePlay " + Subway.isLoadGooglePlayServices );
            Log.d(TAG, "USE ADMOB MEDIATION false isLoadGooglePlay " + Subway.isLoadGooglePlayServices );
            if (adtype.equals("admob") && Subway.isLoadGooglePlayServices ) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adLayout.addView(adView, adParam);
                adLayout.invalidate();

                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        GAUtil.sendHitEvent(context, "adview", "onReceiveAd", "admob");
                        adLayout.invalidate();
                        System.out.println("onReceiveAd()" + "admob");
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        String msg = "admob.onAdFailedToLoad " + errorCode;
                        GAUtil.sendHitEvent(context, "adview", "onFailedToReceiveAd", msg);
                        Log.d(TAG, msg);
                        System.out.println(msg);
                        // A run of failures walks the list index by index until index 6 ends the
                        // chain.
                        displayNextAd(index + 1);
                    }
                });
            } else if (adtype.equals("adam")) {
                // 애드엄
                displayNextAd(index + 1);
            }
            else {
                displayNextAd(index + 1);
            }
        } else {
            Log.d(TAG, "USE ADMOB MEDIATION" );
            Log.d(TAG, "USE ADMOB MEDIATION" );
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Replaces the global configuration with defaults, which drops the test device IDs set
            // in the constructor for this and every later request.
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration
                            .Builder()
                            .build());

            final AdView adView = new AdView(RouteActivity.context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_ADMOB_MEDIATION_AD_UNIT_ID");
            adView.loadAd(adRequest);

            RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLayout.addView(adView, adParam);
            adLayout.invalidate();

            adView.setAdListener( new AdListener() {

                public void onAdFailedToLoad(int errorCode) {
                    GAUtil.sendHitEvent( context, "adview", "admob.fail", "" + errorCode);
                    Log.d(TAG, "ADMOB.onAdFailedToLoad " + errorCode);
                    if ("YOUR_ADMOB_MEDIATION_AD_UNIT_ID".equals("YOUR_ADMOB_ALT_AD_UNIT_ID")) {
                        loadFailedCntAdmob++;
                    }
                    // With mediation, adtypes is not consulted, so each failure requests the same
                    // unit again: indexes 0 to 5 give up to six attempts before the chain stops.
                    displayNextAd(index + 1);
                }


                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "ADMOB.onAdLoaded " + adView.getVisibility());
                    View p = (View) adView.getParent();
                    Log.d(TAG, "ADMOB.onAdLoaded.adlayout " + adLayout.getVisibility());
                    adLayout.invalidate();
                    // The layout was already made visible earlier in displayNextAd; this makes
                    // sure the ad view itself shows once an ad arrives.
                    adView.setVisibility(View.VISIBLE);
                    GAUtil.sendHitEvent(context, "adview", "admob.onAdLoaded", "");
                }
            });
        }
    }

    /**
     * Records the failed network's name and restarts the chain at index 0 on the last constructed
     * handler, which needs adtypes and adLayout already set.
     */
    public static void setAdFailed(String networkName) {
        adFailedNetworks.add(networkName);
        Log.d( TAG, "adFailed : " + networkName ) ;
        handler.displayNextAd(0);
    }

    /**
     * adtype is not used, and the chain always restarts at index 0.
     */
    public static void displayNextAd(String adtype) {
        handler.displayNextAd(0);
    }

}
