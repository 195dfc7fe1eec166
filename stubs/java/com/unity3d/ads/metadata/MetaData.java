// Stand-in for the Unity Ads SDK: not the real service, only what UnityAdsBanner calls.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs sent to the SDK. commit() stores them in the context's SharedPreferences named PREFS,
 * where they can be read back.
 */
public class MetaData {
    public static final String PREFS = "unityads-metadata";

    private final Context mContext;
    private final Map<String, Boolean> mValues = new HashMap<>();

    public MetaData(Context context) {
        mContext = context;
    }

    /**
     * This stub accepts only booleans; the real MetaData.set takes any Object.
     */
    public void set(String key, boolean value) {
        mValues.put(key, value);
    }

    public void commit() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Boolean> entry : mValues.entrySet()) {
            editor.putBoolean(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
