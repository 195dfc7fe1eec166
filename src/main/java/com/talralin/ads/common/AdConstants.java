/*
 * Holds the three banner sizes, each named width by height.
 */
package com.talralin.ads.common;

public class AdConstants {

    public enum BANNER_AD_SIZE {
        AD_SIZE_320x50,
        AD_SIZE_728x90,
        AD_SIZE_300x250
    }
}
