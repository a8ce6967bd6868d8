/*
 * Lets the Google mediation custom-event banner flow serve a banner from the MobileAdView SDK.
 * requestBannerAd creates the view, registers a listener that turns the SDK's result code into the
 * mediation listener's success or failure call, and starts loading. Each request overwrites
 * bannerListener and adView, so destroy releases only the most recent view.
 */
package com.zalnetra.admob.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.zalnetra.subway.GAUtil;
import com.nbpcorp.mobilead.sdk.MobileAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdView;

// 네이버광고 적용 
public class AdpostAd implements CustomEventBanner {

    /** Static variables */
    private final static String TAG = "AdpostAd";

    /** Member variables */
    private CustomEventBannerListener bannerListener;
    private MobileAdView adView; // 광고 보기 공간

    /**
     * Of the arguments, only listener and activity are used; the banner's size comes from
     * wrap-content layout params, not adSize.
     */
    @Override
    public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {

        // 광고 초기화
        bannerListener = listener;
        adView = new MobileAdView(activity);
        adView.setChannelID("YOUR_ADPOST_CHANNEL_ID"); // 네이버 체널id

        // 광고 리스너 등록
        adView.setListener(new MobileAdListener() {

            @Override
            public void onReceive(final int errorCode) {
                Log.i(TAG, "NAVER - onReceive() : " + errorCode);
                // Only code 0 counts as success; any other value is reported as a plain failure,
                // and the code itself appears only in the log.
                if (errorCode == 0) {
                    // An analytics hit is sent before the view is handed to the mediation
                    // listener.
                    GAUtil.sendHitEvent(adView.getContext(), TAG, "adview", "onReceiveAd");
                    bannerListener.onReceivedAd(adView);
                } else {
                    bannerListener.onFailedToReceiveAd();
                }
            }
        });

        // 필요하다면, 광고 크기 설정
        final ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(param);

        // 광고 시작
        adView.start();
    }

    /*
     * (non-Javadoc)
     * @see com.google.ads.mediation.customevent.CustomEventBanner#destroy()
     */
    @Override
    public void destroy() {
        // Guards against destroy being called before any request created a view.
        if (adView != null) {
            adView.destroy();
        }
    }
}
