/*
 * Checks the UnityAdsBanner adapter under Robolectric by recording each listener callback as a
 * short string in mEvents, so that whole sequences can be compared. Each test builds the adapter
 * by reflection through load(), then drains or steps the main looper, where the Unity Ads
 * initialization and banner load post their results. Consent is read back from the preferences
 * that MetaData.commit writes. The @Before hook clears UnityAds' static initialized flag so that
 * each test starts uninitialized.
 */
package com.talralin.ads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.talralin.ads.common.ADXGdprManager;
import com.talralin.ads.common.AdConstants;
import com.talralin.ads.common.BCustomEventListener;
import com.talralin.ads.common.BannerCustomEvent;
import com.talralin.gdpr.ADXGDPR;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsBannerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one string, so one assertEquals checks both which events fired and
     * their order; a paid event carries its eCPM, for example "paid 3.75".
     */
    private final List<String> mEvents = new ArrayList<>();
    private final BCustomEventListener mListener = new BCustomEventListener() {
        @Override public void onAdLoaded() { mEvents.add("loaded"); }
        @Override public void onAdError() { mEvents.add("error"); }
        @Override public void onAdClicked() { mEvents.add("clicked"); }
        @Override public void onAdImpression() { mEvents.add("impression"); }
        @Override public void onPaidEvent(double ecpm) { mEvents.add("paid " + ecpm); }
    };

    @Before
    public void uninitializeUnityAds() throws Exception {
        // The stand-in keeps its state in a static, which outlives a test here.
        Field initialized = UnityAds.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        // The field is static, so the instance argument is null; getDeclaredField throws if the
        // field is renamed.
        initialized.setBoolean(null, false);
    }

    /** Created by its class name, as the mediation layer does. */
    private BannerCustomEvent load(AdConstants.BANNER_AD_SIZE size, String... pairs) throws Exception {
        BannerCustomEvent banner = (BannerCustomEvent) Class.forName("com.talralin.ads.adapter.UnityAdsBanner")
                .getDeclaredConstructor().newInstance();
        Map<String, String> params = new HashMap<>();
        // pairs alternates key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // The size goes in before loadAd, in the mediation layer's order.
        banner.setBannerAdSize(size);
        banner.loadAd(mContext, params, mListener);
        return banner;
    }

    /**
     * null here means no gdpr.consent was ever committed.
     */
    private Object consentSent() {
        return mContext.getSharedPreferences(MetaData.PREFS, Context.MODE_PRIVATE).getAll().get("gdpr.consent");
    }

    @Test
    public void loadReportsTheBannerOfTheAskedSize() throws Exception {
        BannerCustomEvent banner = load(AdConstants.BANNER_AD_SIZE.AD_SIZE_728x90,
                "game_id", "1234", "placement_id", "banner", "ecpm", "2.5");
        // idleMainLooper also runs tasks posted while it runs, so both the init completion and the
        // banner load finish here.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("loaded"), mEvents);
        assertTrue(UnityAds.isInitialized());
        BannerView view = (BannerView) banner.getAdView();
        assertEquals(728, view.getSize().getWidth());
        assertEquals(90, view.getSize().getHeight());

        // Only the first result of a request is reported.
        view.getListener().onBannerFailedToLoad(view, new BannerErrorInfo("NO_FILL", "late"));
        assertEquals(List.of("loaded"), mEvents);

        // A new request on the same adapter destroys the previous view.
        banner.loadAd(mContext, Map.of("game_id", "1234", "placement_id", "banner"), mListener);
        // The old view's listener was cleared, so this click adds no clicked event; the second
        // loaded comes from the new view.
        view.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(view.getListener());
        assertEquals(List.of("loaded", "loaded"), mEvents);
    }

    @Test
    public void missingIdsAndInitFailureReportAnError() throws Exception {
        // A missing game_id, a missing placement_id with no zone_id, and a non-digit game id each
        // give one error; the last one fails inside initialization, so the SDK stays
        // uninitialized.
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "placement_id", "banner");
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "game_id", "1234", "ecpm", "1");
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "game_id", "not-a-game", "placement_id", "banner");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("error", "error", "error"), mEvents);
        assertFalse(UnityAds.isInitialized());

        // zone_id stands in for a missing placement_id
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_300x250, "game_id", "1234", "zone_id", "zone");
        ShadowLooper.idleMainLooper();
        // The index is 3 because the three errors were recorded first.
        assertEquals("loaded", mEvents.get(3));
    }

    @Test
    public void consentIsCommittedBeforeTheFirstInitialization() throws Exception {
        // Denied is stored before the first load, so the value committed before initialization is
        // gdpr.consent false.
        ADXGdprManager.setResultGDPR(mContext, ADXGDPR.ADXConsentState.ADXConsentStateDenied);
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "game_id", "1234", "placement_id", "banner");
        ShadowLooper.idleMainLooper();
        assertEquals(false, consentSent());

        // Once initialized, a later answer is not sent again.
        ADXGdprManager.setResultGDPR(mContext, ADXGDPR.ADXConsentState.ADXConsentStateConfirm);
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "game_id", "1234", "placement_id", "banner");
        assertEquals(false, consentSent());

        uninitializeUnityAds();
        ADXGdprManager.setResultGDPR(mContext, ADXGDPR.ADXConsentState.ADXConsentStateUnknown);
        // After the reset, Unknown commits true, so only Denied sends false. No looper idle comes
        // before the assertion, so the commit happens synchronously inside loadAd.
        load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "game_id", "1234", "placement_id", "banner");
        assertEquals(true, consentSent());
    }

    @Test
    public void bannerEventsReachTheListener() throws Exception {
        BannerCustomEvent banner = load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50,
                "game_id", "1234", "placement_id", "banner");
        // runOneTask runs only the init completion and leaves the banner's posted load queued. The
        // forced failure therefore comes first, and the later load is dropped as a second result.
        ShadowLooper.shadowMainLooper().runOneTask();
        BannerView view = (BannerView) banner.getAdView();
        view.getListener().onBannerFailedToLoad(view, new BannerErrorInfo("NO_FILL", "no ad"));
        ShadowLooper.idleMainLooper();
        view.performClick();
        // Attaching to an activity fires onBannerShown, which the adapter reports as an
        // impression.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);

        assertEquals(List.of("error", "clicked", "impression"), mEvents);
    }

    @Test
    public void impressionReportsThePaidEcpm() throws Exception {
        BannerCustomEvent banner = load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50,
                "game_id", "1234", "placement_id", "banner", "ecpm", "3.75");
        ShadowLooper.idleMainLooper();
        // impression reports an impression and then a paid event, with the ecpm param parsed as a
        // double.
        banner.impression();
        assertEquals(List.of("loaded", "impression", "paid 3.75"), mEvents);
    }

    @Test
    public void destroyStopsTheEventsAndEmptiesTheView() throws Exception {
        BannerCustomEvent banner = load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50,
                "game_id", "1234", "placement_id", "banner");
        ShadowLooper.idleMainLooper();
        BannerView view = (BannerView) banner.getAdView();
        BannerView.IListener bannerListener = view.getListener();
        // The child is added so that the zero count below shows destroy removes children.
        view.addView(new android.view.View(mContext));

        banner.destroy();
        // The listener held from before is called directly, so this checks that the adapter itself
        // ignores events after destroy, not only that the view dropped it.
        bannerListener.onBannerClick(view);
        bannerListener.onBannerShown(view);
        banner.impression();
        assertEquals(List.of("loaded"), mEvents);
        assertEquals(0, view.getChildCount());
        assertNull(view.getListener());
        assertNull(banner.getAdView());

        // Destroyed while the SDK is still initializing, it requests no banner.
        uninitializeUnityAds();
        banner = load(AdConstants.BANNER_AD_SIZE.AD_SIZE_320x50, "game_id", "1234", "placement_id", "banner");
        // destroy runs before the looper delivers the init completion, and getAdView staying null
        // shows that no view was created.
        banner.destroy();
        ShadowLooper.idleMainLooper();
        assertNull(banner.getAdView());
    }
}
