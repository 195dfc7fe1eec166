/*
 * Runs the UnityAdsBanner adapter and NetworkServiceRetrofit once under Robolectric, taking every
 * input from system properties and printing each listener callback and request result. The log
 * switch and the stored consent answer are set first, so the consent is already stored when loadAd
 * commits it. The adapter is then built by reflection and loaded, and the main looper is drained
 * so that posted callbacks run. If a view exists, it is sized, attached and clicked before
 * impression and destroy are called. A GET and then a POST follow, and each result is awaited on a
 * handler thread for up to 15 seconds.
 */
package com.talralin.ads.example;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talralin.ads.common.ADXGdprManager;
import com.talralin.ads.common.AdConstants;
import com.talralin.ads.common.BCustomEventListener;
import com.talralin.ads.common.BannerCustomEvent;
import com.talralin.ads.mediation.MediationSDK;
import com.talralin.ads.mediation.network.apiclient.NetworkServiceRetrofit;
import com.talralin.gdpr.ADXGDPR;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does the mediation layer's part under Robolectric, with the inputs given as -D properties: see
 * the README. It prints each event and result it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the sdk_log property equals "true", ignoring case;
        // an absent property gives false.
        MediationSDK.getInstance().getConfiguration().setSdkLog(Boolean.getBoolean("sdk_log"));
        if (System.getProperty("gdpr") != null) {
            // valueOf throws IllegalArgumentException unless gdpr names a constant exactly, for
            // example ADXConsentStateDenied.
            ADXGdprManager.setResultGDPR(context, ADXGDPR.ADXConsentState.valueOf(System.getProperty("gdpr")));
        }

        Constructor<?> constructor = Class.forName("com.talralin.ads.adapter.UnityAdsBanner").getDeclaredConstructor();
        constructor.setAccessible(true);
        BannerCustomEvent banner = (BannerCustomEvent) constructor.newInstance();
        String size = System.getProperty("size");
        banner.setBannerAdSize(size == null ? null : AdConstants.BANNER_AD_SIZE.valueOf(size));
        Map<String, String> params = new HashMap<>();
        // Unset keys stay out of params instead of being mapped to null.
        for (String key : new String[] {"game_id", "placement_id", "zone_id", "ecpm"}) {
            if (System.getProperty(key) != null) {
                params.put(key, System.getProperty(key));
            }
        }
        banner.loadAd(context, params, new BCustomEventListener() {
            @Override public void onAdLoaded() { print("onAdLoaded"); }
            @Override public void onAdError() { print("onAdError"); }
            @Override public void onAdClicked() { print("onAdClicked"); }
            @Override public void onAdImpression() { print("onAdImpression"); }
            @Override public void onPaidEvent(double ecpm) { print("onPaidEvent " + ecpm); }
        });
        // Runs every queued main-looper task, including tasks posted meanwhile, so the init
        // completion and the banner load that follows it are printed here.
        ShadowLooper.idleMainLooper();

        BannerView view = (BannerView) banner.getAdView();
        if (view != null) {
            print("view " + view.getClass().getName() + " " + view.getSize().getWidth() + "x" + view.getSize().getHeight());
            print("gdpr.consent committed: "
                    + context.getSharedPreferences(MetaData.PREFS, Context.MODE_PRIVATE).getAll().get("gdpr.consent"));
            // Attaching fires the view's shown callback and the click fires its click callback;
            // they are printed as onAdImpression and onAdClicked.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
            view.performClick();
        }
        banner.impression();
        banner.destroy();
        print("destroyed, getAdView() = " + banner.getAdView());

        HandlerThread thread = new HandlerThread("results");
        thread.start();
        BlockingQueue<Message> results = new ArrayBlockingQueue<>(1);
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies msg, because the looper recycles the original once
                // handleMessage returns.
                results.add(Message.obtain(msg));
            }
        };
        NetworkServiceRetrofit service = new NetworkServiceRetrofit();
        service.get(System.getProperty("get_url", ""), handler);
        // poll gives null after 15 seconds without a result, and msg.what then throws
        // NullPointerException.
        Message msg = results.poll(15, TimeUnit.SECONDS);
        print("GET what=" + msg.what + " obj=" + msg.obj);
        service.post(System.getProperty("post_url", ""), System.getProperty("form"), handler);
        msg = results.poll(15, TimeUnit.SECONDS);
        print("POST what=" + msg.what + " obj=" + msg.obj);
        thread.quit();
    }
}
