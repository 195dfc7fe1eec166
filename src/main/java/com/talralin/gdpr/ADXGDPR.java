/*
 * Holds the consent answers; Unknown, at ordinal 0, is what ADXGdprManager returns when nothing is
 * stored.
 */
package com.talralin.gdpr;

public class ADXGDPR {

    /**
     * The user's GDPR answer. It is stored by ordinal, so the order stays.
     */
    public enum ADXConsentState {
        ADXConsentStateUnknown,
        ADXConsentStateConfirm,
        ADXConsentStateDenied
    }
}
