/*
 * Stores the consent state as its ordinal int under result_gdpr in the adx_gdpr preferences and
 * reads it back, giving Unknown's ordinal 0 when nothing is stored yet.
 */
package com.talralin.ads.common;

import android.content.Context;

import com.talralin.gdpr.ADXGDPR;

/**
 * Keeps the user's GDPR answer in the app's SharedPreferences, as the state's ordinal.
 */
public class ADXGdprManager {
    private static final String PREFS = "adx_gdpr";
    private static final String KEY_RESULT = "result_gdpr";

    public static int getResultGDPR(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_RESULT, ADXGDPR.ADXConsentState.ADXConsentStateUnknown.ordinal());
    }

    public static void setResultGDPR(Context context, ADXGDPR.ADXConsentState state) {
        // apply writes to disk later but updates the in-memory preferences at once, so a following
        // getResultGDPR already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_RESULT, state.ordinal()).apply();
    }
}
