/*
 * Callbacks through which an adapter reports load, error, click, impression and the paid eCPM.
 */
package com.talralin.ads.common;

/**
 * Handed in by the mediation layer to each banner adapter, which reports its ad's events here.
 */
public interface BCustomEventListener {
    void onAdLoaded();

    void onAdError();

    void onAdClicked();

    void onAdImpression();

    void onPaidEvent(double ecpm);
}
