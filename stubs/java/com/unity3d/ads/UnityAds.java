// Stand-in for the Unity Ads SDK: not the real service, only what UnityAdsBanner calls.
package com.unity3d.ads;

import android.content.Context;

public final class UnityAds {

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Completes at once through the listener. A game id that is not all digits fails, and the SDK
     * stays uninitialized.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (gameId == null || !gameId.matches("[0-9]+")) {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Invalid game id: " + gameId);
            return;
        }
        sInitialized = true;
        listener.onInitializationComplete();
    }
}
