/*
 * Thin wrappers over android.util.Log's debug and error calls; adapter events share one fixed tag.
 */
package com.talralin.util;

import android.util.Log;

/**
 * The SDK's log lines, written to android.util.Log.
 */
public class ADXLogUtil {
    private static final String TAG = "ADXLogUtil";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        // String.valueOf gives "null" for a null throwable rather than throwing.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * One line for an adapter's event, naming the ad network and the ad type.
     */
    public static void logAdapterEvent(String network, String adType, String event) {
        // For example, network UnityAds, type banner and event loaded give "[UnityAds][banner]
        // loaded".
        Log.d(TAG, "[" + network + "][" + adType + "] " + event);
    }
}
