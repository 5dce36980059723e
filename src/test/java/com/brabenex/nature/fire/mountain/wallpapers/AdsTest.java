/*
 * Drives AdManager's static API on the three networks named by config keys, and reads the ad
 * objects and UnityAds fields by reflection to see what was loaded and shown. Each test starts
 * from a reset process and a launched gallery. A load is followed by idling the main looper so
 * that posted callbacks run before the assertions. The tests cover impression and click counts,
 * frequency limits, per-screen preloads, the rave pre-ad screen, debug-mode error toasts, and the
 * gallery's scroll and resume interstitials.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/** AdManager on its three networks, the pre-ad screen, and the gallery's two interstitials. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The config keys that name the three networks. */
    private static final String[] NETWORKS = {"tits", "anbarasu", "annotated"};

    /**
     * The gallery under test; galleryWithPreload replaces it with a fresh launch.
     */
    private WallpaperActivity activity;

    @Before
    public void start() throws Exception {
        // Static AdManager fields and the UnityAds sets survive between tests, so they are cleared
        // before each launch.
        AppHost.newProcess();
        activity = AppHost.launch().get();
    }

    private static String unit(String network) {
        // A Unity unit is a game id and a placement joined by '#'. nanoTime makes each placement
        // unique, so a placement stored by an earlier loop cannot match. The other networks get
        // "unit-" plus the key.
        return network.equals("annotated") ? "game-1#placement-" + System.nanoTime() : "unit-" + network;
    }

    private static Object auto(String network) {
        // Only called for "tits" or "anbarasu": "tits" maps to the AdMob auto-show field, and any
        // other key to the Facebook one.
        return ReflectionHelpers.getStaticField(AdManager.class, network.equals("tits") ? "admobInterstitialLocal" : "fbInterstitial");
    }

    private static Object preloaded(String network) {
        return ReflectionHelpers.getStaticField(AdManager.class, network.equals("tits") ? "admobInterstitial" : "fbInterstitialOther");
    }

    /** Whether the network has shown the ad: the stand-in's record of a show. */
    private static boolean shown(String network, boolean autoShow) {
        // Unity keeps no ad object, so a show is detected by comparing the placement stored in
        // AdManager with the one UnityAds last recorded as shown.
        if (network.equals("annotated")) {
            String placement = autoShow ? AdManager.unityPlacementId : AdManager.unityPlacementIdOther;
            return placement.equals(ReflectionHelpers.getStaticField(UnityAds.class, "shown"));
        }
        return ReflectionHelpers.getField(autoShow ? auto(network) : preloaded(network), "shown");
    }

    private long clicks(String event) {
        return AdManager.getClickCount(activity, event);
    }

    /**
     * For each network, loadAd with zero delay counts one impression under its own event, shows at
     * once, and leaves "chateau" holding the value of "anandaanand".
     */
    @Test
    public void loadAndShowCountsTheImpressionThenShowsOnEachNetwork() {
        for (String network : NETWORKS) {
            String event = "load-" + network;
            // setNetwork takes the network name stored under the key, not the key itself.
            AdManager.setNetwork(AppHost.pref(network));
            AdManager.loadAd(unit(network), activity, 0L, event);
            ShadowLooper.idleMainLooper();
            assertEquals(network, 1, AdManager.getImpressionCount(activity, event));
            assertTrue(network, shown(network, true));
            assertEquals(AppHost.pref("anandaanand"), AppHost.pref("chateau"));
        }
        // The "fool" counter is a running total across events: one impression per network gives 3.
        assertEquals(NETWORKS.length, AdManager.getImpressionCount(activity, AppHost.pref("fool")));
    }

    @Test
    public void aPreloadedAdIsReadyOnlyForItsScreenAndShowsOnEachNetwork() {
        // rave serves only as a second screen: a preload belongs to the activity that requested
        // it.
        Activity otherScreen = Robolectric.buildActivity(rave.class).create().get();
        for (String network : NETWORKS) {
            String event = "preload-" + network;
            AdManager.setNetwork(AppHost.pref(network));
            AdManager.loadAdWithSuffix(unit(network), activity, event);
            ShadowLooper.idleMainLooper();
            assertFalse(network, AdManager.isAdLoaded(otherScreen));
            assertTrue(network, AdManager.isAdLoaded(activity));
            // Preloading does not show the ad; only the showAd call below does, and that is when
            // the impression is counted.
            assertFalse(network, shown(network, false));

            AdManager.showAd(activity, 0, event);
            assertEquals(network, 1, AdManager.getImpressionCount(activity, event));
            assertTrue(network, shown(network, false));
        }
    }

    @Test
    public void tapsAndUnityFinishesCountClicksButASkipDoesNot() {
        String event = "clicks";
        String total = AppHost.pref("fool");
        AdManager.setNetwork(AppHost.pref("tits"));
        AdManager.loadAd(unit("tits"), activity, 0L, event);
        ShadowLooper.idleMainLooper();
        ((AdListener) ReflectionHelpers.getField(auto("tits"), "listener")).onAdLeftApplication();
        assertEquals(1, clicks(event));

        AdManager.setNetwork(AppHost.pref("anbarasu"));
        AdManager.loadAdWithSuffix(unit("anbarasu"), activity, event);
        ShadowLooper.idleMainLooper();
        ((InterstitialAdListener) ReflectionHelpers.getField(preloaded("anbarasu"), "listener")).onAdClicked(null);
        assertEquals(2, clicks(event));

        AdManager.setNetwork(AppHost.pref("annotated"));
        AdManager.loadAd(unit("annotated"), activity, 0L, event);
        ShadowLooper.idleMainLooper();
        IUnityAdsListener unity = ReflectionHelpers.getStaticField(UnityAds.class, "listener");
        // A skipped Unity finish adds nothing, while COMPLETED and ERROR each add one, taking the
        // count from 2 to 4.
        unity.onUnityAdsFinish(AdManager.unityPlacementId, UnityAds.FinishState.SKIPPED);
        assertEquals(2, clicks(event));
        unity.onUnityAdsFinish(AdManager.unityPlacementId, UnityAds.FinishState.COMPLETED);
        unity.onUnityAdsFinish(AdManager.unityPlacementId, UnityAds.FinishState.ERROR);
        assertEquals(4, clicks(event));
        // The total starts empty in the reset process and every click here used one event, so it
        // matches the event count of 4.
        assertEquals(4, clicks(total));
    }

    @Test
    public void aPreloadedUnityAdCountsItsFinishesUnderItsOwnEvent() {
        AdManager.setNetwork(AppHost.pref("annotated"));
        AdManager.loadAd(unit("annotated"), activity, 0L, "shown");
        ShadowLooper.idleMainLooper();
        AdManager.loadAdWithSuffix(unit("annotated"), activity, "preloaded");
        ShadowLooper.idleMainLooper();
        AdManager.showAd(activity, 0, "preloaded");
        IUnityAdsListener unity = ReflectionHelpers.getStaticField(UnityAds.class, "listener");
        unity.onUnityAdsFinish(AdManager.unityPlacementIdOther, UnityAds.FinishState.COMPLETED);
        unity.onUnityAdsFinish(AdManager.unityPlacementIdOther, UnityAds.FinishState.ERROR);
        assertEquals(2, clicks("preloaded"));
        assertEquals(0, clicks("shown"));
    }

    @Test
    public void anAdIsDueOnTheLoadAfterTheThresholdThenEveryDivisorLoadsUnderTheMax() {
        String event = "frequency";
        // The stored count under "dhiraj" plus the event starts at 0. The due loads above do not
        // raise it, since loads 6 and 9 still pass.
        AppHost.prefs().edit().putLong("dhiraj" + event, 0).commit();
        StringBuilder due = new StringBuilder();
        for (int load = 1; load <= 9; load++) {
            if (AdManager.shouldShow(activity, event, 2L, 3L, 1L)) {
                due.append(load);
            }
        }
        assertEquals("369", due.toString());

        // With the stored count at 1, no longer under the maximum of 1, the two calls reach load
        // 12. The 3-step pattern would make that load due, but it is refused.
        AppHost.prefs().edit().putLong("dhiraj" + event, 1).commit();
        AdManager.shouldShow(activity, event, 2L, 3L, 1L);
        AdManager.shouldShow(activity, event, 2L, 3L, 1L);
        assertFalse(AdManager.shouldShow(activity, event, 2L, 3L, 1L));
    }

    @Test
    public void destroyAdDropsThePreloadedAd() {
        // Only the AdMob and Facebook preloads are checked; destroyAd leaves the screen with
        // nothing loaded.
        for (String network : new String[] {"tits", "anbarasu"}) {
            AdManager.setNetwork(AppHost.pref(network));
            AdManager.loadAdWithSuffix(unit(network), activity, "destroy");
            ShadowLooper.idleMainLooper();
            assertTrue(network, AdManager.isAdLoaded(activity));
            AdManager.destroyAd(activity);
            assertFalse(network, AdManager.isAdLoaded(activity));
        }
    }

    @Test
    public void badUnitsAndUnknownNetworksLoadNothingAndErrorsToastOnlyInDebugMode() {
        AdManager.setNetwork(AppHost.pref("tits"));
        // With debug mode off, an empty unit fails without any toast.
        AdManager.loadAd("", activity, 0L, "errors");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());

        // Setting "sociology" turns on debug mode, so the same failure now toasts a message ending
        // in the "deemed" text and counts no impression.
        AppHost.prefs().edit().putBoolean("sociology", true).commit();
        AdManager.loadAd("", activity, 0L, "errors");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(AppHost.pref("deemed")));
        assertEquals(0, AdManager.getImpressionCount(activity, "errors"));

        AdManager.setNetwork(AppHost.pref("annotated"));
        // A Unity unit with three '#' parts is rejected before UnityAds is asked for any
        // placement, and it toasts the "tune" text.
        AdManager.loadAd("game-1#placement-1#extra", activity, 0L, "errors");
        ShadowLooper.idleMainLooper();
        assertTrue(((Set<?>) ReflectionHelpers.getStaticField(UnityAds.class, "asked")).isEmpty());
        assertEquals(AppHost.pref("tune"), ShadowToast.getTextOfLatestToast());

        AdManager.setNetwork("no-such-network");
        AdManager.loadAdWithSuffix("unit-1", activity, "errors");
        ShadowLooper.idleMainLooper();
        assertNull(AdManager.admobInterstitial);
        assertEquals(AppHost.pref("tune"), ShadowToast.getTextOfLatestToast());
        // Three toasts in all, one for each debug-mode failure after "sociology" was set.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void inDebugModeReturningToTheGalleryWithAnUnknownNetworkToasts() {
        Feed feed = AppHost.cachedFeed();
        // A mode equal to "devabrata" puts the app in debug mode, and convert22 names a network
        // that AdManager does not know.
        feed.jaganmay = AppHost.pref("devabrata");
        feed.convert22 = "10,10,0,0,1,1000,no-such-network,unit";
        AppHost.cacheFeed(feed, AppHost.prefs().getLong("endpoint", 0));
        // Setup resumes once and then the gallery resumes twice more. Each resume tries the
        // convert22 trigger, so three toasts appear.
        AppHost.launch().pause().resume().pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(AppHost.pref("tune"), ShadowToast.getTextOfLatestToast());
    }

    private rave preAdScreen() {
        // Given a delay, loadAd starts rave for a result instead of showing the ad.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(rave.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(rave.class, started.intent).setup().get();
    }

    @Test
    public void aDelayShowsThePreAdScreenAndTheAdFollowsOnlyItsOkResult() {
        AdManager.setNetwork(AppHost.pref("tits"));
        AdManager.loadAd(unit("tits"), activity, 300L, "delayed");
        ShadowLooper.idleMainLooper();
        // Opening the pre-ad screen sets "chateau" to the value of "focused".
        assertEquals(AppHost.pref("focused"), AppHost.pref("chateau"));
        rave screen = preAdScreen();
        TextView message = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppHost.pref("pratt"), message.getText().toString());

        assertFalse(screen.isFinishing());
        // Advancing 300 ms runs rave's delayed task, which sets RESULT_OK. The ad still waits
        // until the gallery receives that result.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(shown("tits", true));
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        assertTrue(shown("tits", true));

        AdManager.loadAd(unit("tits"), activity, 300L, "delayed");
        ShadowLooper.idleMainLooper();
        screen = preAdScreen();
        // Backing out finishes rave early. Its delayed task then sees the activity finishing, the
        // result stays canceled, and the gallery shows nothing.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        assertFalse(shown("tits", true));
    }

    /** Starts the gallery again with a feed whose convert22 preloads an AdMob ad for the gallery. */
    private ActivityController<WallpaperActivity> galleryWithPreload() {
        Feed feed = AppHost.cachedFeed();
        // A delay of 0, a threshold of 0 and a divisor of 1 make the preload due on every load.
        feed.convert22 = AppHost.trigger("tits", "unit-gallery", 0, 0, 1);
        AppHost.cacheFeed(feed, AppHost.prefs().getLong("endpoint", 0));
        ActivityController<WallpaperActivity> controller = AppHost.launch();
        activity = controller.get();
        return controller;
    }

    @Test
    public void scrollingPastExpertThenTackShowsThePreloadedAd() {
        galleryWithPreload();
        String gallery = AppHost.pref("branson");
        Gallery view = activity.findViewById(R.id.glenn);
        Feed feed = AppHost.cachedFeed();

        // Each getView call advances scrollCtr. The loop stops once scrollCtr minus 5 first
        // reaches expert, and no ad has shown up to that point.
        while (activity.scrollCtr - 5 < feed.expert) {
            view.getAdapter().getView(0, null, view);
        }
        assertEquals(0, AdManager.getImpressionCount(activity, gallery));
        // The next view shows the preloaded gallery ad and counts its first impression.
        view.getAdapter().getView(0, null, view);
        assertEquals(1, AdManager.getImpressionCount(activity, gallery));
        assertTrue(shown("tits", false));

        // The shown ad was used up, so a new one is preloaded under the gallery event. After that,
        // tack further views pass without an ad and the one after them shows the second.
        AdManager.loadAdWithSuffix("unit-gallery", activity, gallery);
        ShadowLooper.idleMainLooper();
        for (long call = 0; call < feed.tack; call++) {
            view.getAdapter().getView(0, null, view);
        }
        assertEquals(1, AdManager.getImpressionCount(activity, gallery));
        view.getAdapter().getView(0, null, view);
        assertEquals(2, AdManager.getImpressionCount(activity, gallery));
    }

    @Test
    public void returningToTheGalleryPreloadsOrReplacesItsAd() {
        ActivityController<WallpaperActivity> controller = galleryWithPreload();
        String gallery = AppHost.pref("branson");
        // Showing the preload leaves the gallery with nothing loaded until it is resumed.
        AdManager.showAd(activity, 0, gallery);
        assertFalse(AdManager.isAdLoaded(activity));

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.isAdLoaded(activity));

        // A preload under another event replaces the gallery's. Resuming then reloads under the
        // gallery event, which is seen through lastEventSuffix.
        AdManager.loadAdWithSuffix("unit-other", activity, "other");
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(gallery, AdManager.lastEventSuffix);
        assertTrue(AdManager.isAdLoaded(activity));
    }
}
