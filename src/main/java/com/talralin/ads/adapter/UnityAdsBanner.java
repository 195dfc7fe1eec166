/*
 * Wraps a Unity Ads banner as a BannerCustomEvent for the mediation layer. loadAd reads the game
 * id, placement and eCPM from the parameter map and reports a missing id through onAdError. If the
 * Unity SDK is not yet initialized, it writes GDPR consent metadata and initializes the SDK before
 * requesting; otherwise it requests at once. requestAd builds a fresh BannerView sized from
 * setBannerAdSize, so the size has to be set before loading, and forwards the view's callbacks to
 * the listener. destroy clears the listener, context and view.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talralin.ads.common.ADXGdprManager;
import com.talralin.ads.common.AdConstants;
import com.talralin.ads.common.BCustomEventListener;
import com.talralin.ads.common.BannerCustomEvent;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Map;

class UnityAdsBanner extends BannerCustomEvent {
    private static final String TAG = "UnityAdsBanner";

    private Context mContext;
    private String mGameId;
    private String mAdUnitId;
    private double mEcpm;
    private BannerView mBannerView;
    private BCustomEventListener mCustomEventListener;

    private AdConstants.BANNER_AD_SIZE mBannerAdSize;
    private boolean mIsLoaded;

    /**
     * Maps the stored consent result to Unity's gdpr.consent flag. Only the Denied state sends
     * false; every other state, including an unanswered one, sends true. The stored value is used
     * as an index into values(), so it must lie within that enum's range.
     */
    private void initGdpr(Context context) {
        MetaData gdprMetaData = new MetaData(context);
        ADXGDPR.ADXConsentState  state =  ADXGDPR.ADXConsentState.values()[ADXGdprManager.getResultGDPR(context)];

        if (state == ADXGDPR.ADXConsentState.ADXConsentStateDenied) {
            gdprMetaData.set("gdpr.consent", false);
        } else {
            gdprMetaData.set("gdpr.consent", true);
        }

        gdprMetaData.commit();
    }

    /**
     * Switches on mBannerAdSize, so a size must already be set. Each of the three known sizes
     * keeps its own numbers, e.g. AD_SIZE_728x90 gives 728 by 90, and any other value falls back
     * to 320 by 50.
     */
    private UnityBannerSize toUnityBannerSize() {
        switch (mBannerAdSize) {
            case AD_SIZE_320x50:
                return new UnityBannerSize(320, 50);
            case AD_SIZE_728x90:
                return new UnityBannerSize(728, 90);
            case AD_SIZE_300x250:
                return new UnityBannerSize(300, 250);
            default:
                return new UnityBannerSize(320, 50);
        }
    }

    /**
     * Runs from loadAd directly, or from the initialization callback once the SDK is ready.
     */
    private void requestAd() {
        ADXLogUtil.logAdapterEvent("UnityAds", "Banner", "Load");

        // Each request builds a new view, and getAdView returns that view. The previous view is
        // destroyed first, so its late callbacks cannot flip this request's flag.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
        mBannerView = new BannerView(mContext, mAdUnitId, toUnityBannerSize());

        final BannerView.IListener bannerListener = new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                // Only the first load result of a request is reported
                if(mIsLoaded) return;
                mIsLoaded = true;

                ADXLogUtil.logAdapterEvent("UnityAds", "Banner", "Success");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
                ADXLogUtil.logAdapterEvent("UnityAds", "Banner", "Click");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                if(mIsLoaded) return;
                mIsLoaded = true;

                ADXLogUtil.logAdapterEvent("UnityAds", "Banner", "Failure" + ", " + errorInfo.errorCode + "(" + errorInfo.errorMessage + ")");

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
            }

            @Override
            public void onBannerShown(BannerView bannerView) {
                // Shown is not guarded by mIsLoaded, so every show is reported. impression() also
                // calls onAdImpression but adds the paid event.
                ADXLogUtil.logAdapterEvent("UnityAds", "Banner", "Impression");
                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdImpression();
                }
            }
        };

        mBannerView.setListener(bannerListener);
        // The flag is cleared after the old view is destroyed and before load starts, so the first
        // callback of this new view is the one reported.
        mIsLoaded = false;
        mBannerView.load();
    }

    @Override
    public void loadAd(Context context, Map<String, String> param, BCustomEventListener customEventListener) {
        ADXLogUtil.d(TAG, ":::loadAd:::" + param);
        mCustomEventListener = customEventListener;
        mContext = context;

        // placement_id takes precedence over zone_id. With neither key, mAdUnitId keeps the value
        // from an earlier call, which is null on first use and is then rejected below.
        mGameId = param.get("game_id");
        if (param.containsKey("placement_id")) {
            mAdUnitId = param.get("placement_id");
        } else if (param.containsKey("zone_id")) {
            mAdUnitId = param.get("zone_id");
        }

        try {
            // A missing or unparsable ecpm throws here, since parseDouble(null) gives a
            // NullPointerException. mEcpm then keeps its previous value, 0.0 initially. The string
            // "1.25" yields 1.25, which is later passed to onPaidEvent.
            mEcpm = Double.parseDouble(param.get("ecpm"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mGameId)) {
            Log.d(TAG, "The game id cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            if (mCustomEventListener != null) {
                mCustomEventListener.onAdError();
            }
            return;
        }

        // GDPR metadata is only written on the path that initializes the SDK; once it is
        // initialized, later loads go straight to requestAd.
        if (!UnityAds.isInitialized()) {
            initGdpr(context);

            UnityAds.initialize(
                    mContext.getApplicationContext(),
                    mGameId,
                    false,
                    new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            Log.d(TAG, "onInitializationComplete");
                            // destroy() drops the context; a banner is not requested after it.
                            if (mContext == null) return;
                            requestAd();
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String errorMsg) {
                            // No banner is requested on failure. The error is reported unless
                            // destroy has already cleared the listener.
                            Log.d(TAG, "onInitializationFailed : "+errorMsg);
                            if (mCustomEventListener != null) {
                                mCustomEventListener.onAdError();
                            }
                        }
                    }
            );
        } else {
            requestAd();
        }
    }

    @Override
    public void setBannerAdSize(AdConstants.BANNER_AD_SIZE size) {
        mBannerAdSize = size;
    }

    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void impression() {
        if (mCustomEventListener != null) {
            mCustomEventListener.onAdImpression();
            mCustomEventListener.onPaidEvent(mEcpm);
        }
    }

    @Override
    public void destroy() {
        // Clearing the listener and context first means a later SDK callback reports nothing and a
        // pending initialization requests no banner. The view is emptied, destroyed and dropped,
        // so getAdView returns null afterwards.
        ADXLogUtil.d(TAG, ":::destroy:::");
        mCustomEventListener = null;
        mContext = null;

        if (mBannerView != null) {
            mBannerView.removeAllViews();
            mBannerView.destroy();
            mBannerView = null;
        }
    }
}
