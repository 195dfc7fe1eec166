// Stand-in for the Unity Ads SDK: not the real service, only what UnityAdsBanner calls.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Completes later on the main thread through the listener. A game id that is not all digits
     * fails, and the SDK stays uninitialized.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // Ignores context and testMode and makes no network request, unlike the real SDK's
        // initialization.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gameId == null || !gameId.matches("[0-9]+")) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Invalid game id: " + gameId);
                return;
            }
            sInitialized = true;
            listener.onInitializationComplete();
        });
    }
}
