// Stand-in for the Unity Ads SDK: not the real service, only what UnityAdsBanner calls.
package com.unity3d.services.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner for one placement. load() reports a load on the main thread; a click on the view and its
 * attachment to a window are reported as a click and as shown.
 */
public class BannerView extends FrameLayout {

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);

        void onBannerShown(BannerView bannerView);
    }

    private final UnityBannerSize mSize;
    private IListener mListener;

    public BannerView(Context context, String placementId, UnityBannerSize size) {
        super(context);
        mSize = size;
        setOnClickListener(v -> {
            if (mListener != null) mListener.onBannerClick(this);
        });
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public IListener getListener() {
        return mListener;
    }

    public UnityBannerSize getSize() {
        return mSize;
    }

    /**
     * This stub always reports loaded; the real BannerView fetches an ad and can fail.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onBannerLoaded(this);
        });
    }

    /**
     * This stub only clears the listener; the real destroy also releases the ad.
     */
    public void destroy() {
        mListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) mListener.onBannerShown(this);
    }
}
