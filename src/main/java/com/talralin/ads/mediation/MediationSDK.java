/*
 * Gives one eagerly created instance whose Configuration carries the SDK log switch. Because it
 * lives for the whole process, a value set there stays set for everything that runs later,
 * including later tests.
 */
package com.talralin.ads.mediation;

/**
 * The mediation SDK's entry point. It holds the configuration that the SDK's own code reads.
 */
public class MediationSDK {
    private static final MediationSDK sInstance = new MediationSDK();

    private final Configuration mConfiguration = new Configuration();

    public static MediationSDK getInstance() {
        return sInstance;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public static class Configuration {
        // Off by default; the app switches it on to see the SDK's request logs.
        private volatile boolean mSdkLog;

        public boolean isSdkLog() {
            return mSdkLog;
        }

        public void setSdkLog(boolean sdkLog) {
            mSdkLog = sdkLog;
        }
    }
}
