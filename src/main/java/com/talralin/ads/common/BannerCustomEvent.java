/*
 * Declares the calls every banner adapter implements: size, load, view access, impression and
 * teardown. The tests show that a later loadAd replaces the earlier view and that after destroy
 * getAdView returns null.
 */
package com.talralin.ads.common;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * The base of banner adapters. The mediation layer creates an adapter by its class name, sets the
 * banner size, then loads it with the network's params.
 */
public abstract class BannerCustomEvent {

    public abstract void loadAd(Context context, Map<String, String> param, BCustomEventListener customEventListener);

    public abstract void setBannerAdSize(AdConstants.BANNER_AD_SIZE size);

    public abstract View getAdView();

    public abstract void impression();

    public abstract void destroy();
}
