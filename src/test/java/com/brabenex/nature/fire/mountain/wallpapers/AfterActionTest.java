/*
 * Tests the two screens reached after an action: china, opened by setting a wallpaper, and
 * harding, the more-apps list. setWallpaperAndOpenChina clicks the gallery's set button and builds
 * china from the intent the gallery started. Repeating it counts further actions, which changes
 * china's texts and buttons. Store links are checked both without and with an installed app that
 * handles the store scheme. Feed fields are edited in the cache through useFeed before a screen
 * opens.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The after-action screens: china, opened after setting a wallpaper, and harding, the more-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class AfterActionTest {

    private WallpaperActivity gallery;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        // The gallery is kept because china is always built from the intent it started.
        gallery = AppHost.launch().get();
    }

    /** Sets the selected wallpaper and opens the screen that the gallery started. */
    private ActivityController<china> setWallpaperAndOpenChina() {
        // Wallpapers decode on the calling thread but post their result, so the looper is idled
        // after building china.
        gallery.findViewById(R.id.earrings).performClick();
        ActivityController<china> controller = Robolectric.buildActivity(china.class, shadowOf(gallery).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Registers an activity in the "precinct" package that views URIs with the scheme of the
     * "widest" prefix, so store intents can resolve to an app.
     */
    private static void installStoreApp() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName(AppHost.pref("precinct"), "Store");
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(Uri.parse(AppHost.pref("widest")).getScheme());
        packages.addIntentFilterForActivity(store, filter);
    }

    /** The store page started for the package: in the store app when it is there, else on the web. */
    private static void assertStorePage(Intent started, String pkg, boolean storeApp) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store app gets the "widest" prefix and an explicit component in its package. The web
        // page gets the "malignant" prefix and no component.
        assertEquals(AppHost.pref(storeApp ? "widest" : "malignant") + pkg, started.getDataString());
        assertEquals(storeApp ? AppHost.pref("precinct") : null, started.getComponent() == null ? null : started.getComponent().getPackageName());
    }

    /**
     * Sets one public String field of the cached feed by reflection, then caches it again under
     * the stored version.
     */
    private static void useFeed(String field, String value) throws Exception {
        Feed feed = AppHost.cachedFeed();
        Feed.class.getField(field).set(feed, value);
        AppHost.cacheFeed(feed, AppHost.prefs().getLong("endpoint", 0));
    }

    @Test
    public void chinaShowsItsTextsAndTheRatingPromptCentresTheFirstButtonAfterEnoughActions() {
        china screen = setWallpaperAndOpenChina().get();
        assertEquals(AppHost.pref("implant"), text(screen, R.id.paid));
        assertEquals(AppHost.pref("appliance"), text(screen, R.id.jury));
        assertEquals(AppHost.pref("bhagaditya"), text(screen, R.id.electrodes));
        assertEquals(AppHost.pref("bills"), text(screen, R.id.tabletop));
        assertEquals(AppHost.pref("irrigation"), text(screen, R.id.chile));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarms).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chile).getVisibility());
        assertEquals(0, AppHost.prefs().getLong("vessels", 0));

        screen = setWallpaperAndOpenChina().get();
        assertEquals(View.GONE, screen.findViewById(R.id.chile).getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) screen.findViewById(R.id.tabletop).getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(1, AppHost.prefs().getLong("vessels", 0));
    }

    @Test
    public void theFirstButtonRatesInTheStoreThenOpensMoreAppsOrTheLinkThatClosesOnReturn() throws Exception {
        china screen = setWallpaperAndOpenChina().get();
        // Without a store app, rating opens the web store page for this package and sets
        // "upstream" to 1.
        screen.findViewById(R.id.tabletop).performClick();
        assertStorePage(shadowOf(screen).getNextStartedActivity(), screen.getPackageName(), false);
        assertEquals(1, AppHost.prefs().getLong("upstream", 0));

        // Once rated, the same button opens harding instead.
        screen.findViewById(R.id.tabletop).performClick();
        assertEquals(harding.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = setWallpaperAndOpenChina().get();
        // After rating, china shows the "rock" text and hides the alarms view.
        assertEquals(AppHost.pref("rock"), text(screen, R.id.paid));
        assertEquals(View.GONE, screen.findViewById(R.id.alarms).getVisibility());

        // A tweak equal to the "statutory" value in upper case still switches the first button to
        // opening the "oracle" plus "malawi" link.
        useFeed("tweak", AppHost.pref("statutory").toUpperCase());
        ActivityController<china> controller = setWallpaperAndOpenChina();
        controller.get().findViewById(R.id.tabletop).performClick();
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AppHost.pref("oracle") + AppHost.pref("malawi"), link.getDataString());
        // Opening that link sets "chateau" to the "cleveland" value, and china finishes when it is
        // resumed.
        assertEquals(AppHost.pref("cleveland"), AppHost.pref("chateau"));
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rateOpensTheStoreAppWhenItIsThere() {
        installStoreApp();
        china screen = setWallpaperAndOpenChina().get();
        screen.findViewById(R.id.tabletop).performClick();
        assertStorePage(shadowOf(screen).getNextStartedActivity(), screen.getPackageName(), true);
    }

    @Test
    public void theSecondButtonShowsThePreloadedAdOrCloses() throws Exception {
        china screen = setWallpaperAndOpenChina().get();
        // With no preloaded ad, the second button just closes china.
        screen.findViewById(R.id.chile).performClick();
        assertTrue(screen.isFinishing());

        // Once convert32 preloads an ad that is due on every load, the same button shows that ad
        // under the "pfizer" event, and china stays open.
        useFeed("convert32", AppHost.trigger("tits", "unit-result", 0, 0, 1));
        screen = setWallpaperAndOpenChina().get();
        screen.findViewById(R.id.chile).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(1, AdManager.getImpressionCount(screen, AppHost.pref("pfizer")));
    }

    @Test
    public void closeAndReturnsKeepOrCloseChinaByTheMarker() {
        ActivityController<china> controller = setWallpaperAndOpenChina();
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
        // A "chateau" of "focused", the value the pre-ad screen sets, still keeps china open on
        // return. Only the close button finishes it.
        AppHost.prefs().edit().putString("chateau", AppHost.pref("focused")).commit();
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());

        controller.get().findViewById(R.id.check).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void hardingShowsItsEntriesAndEachIconOpensItsPackageInTheStore() {
        harding screen = Robolectric.buildActivity(harding.class).setup().get();
        assertEquals(AppHost.pref("orgy"), text(screen, R.id.benton));
        // Each row holds a label, the icon that opens the store, and a third text. The two arrays
        // below give the pref keys for each row's label and package.
        int[][] entries = {
            {R.id.akalmash, R.id.mcgraw, R.id.from}, {R.id.matte, R.id.foremost, R.id.pogo},
            {R.id.capitals, R.id.firms, R.id.watchdog}, {R.id.katherine, R.id.neptune, R.id.mayen},
            {R.id.shoreline, R.id.nadu, R.id.straight}, {R.id.maker, R.id.pumping, R.id.adoption},
            {R.id.bryant, R.id.profile, R.id.feather}, {R.id.jeeves, R.id.crab, R.id.thesis}};
        String[] labels = {"mold", "custodian", "cheapest", "bhargyaraj", "saturation", "spoon", "scenic", "jacques"};
        String[] packages = {"exception", "neer", "sushobhan", "technics", "alberto", "mudvayne", "networked", "swarovski"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(AppHost.pref(labels[i]), text(screen, entries[i][0]));
            assertEquals(AppHost.pref("nate"), text(screen, entries[i][2]));
            // The store app is installed from the fifth entry on, so entries 0 to 3 open web pages
            // and 4 to 7 open the store app.
            if (i == 4) {
                installStoreApp();
            }
            screen.findViewById(entries[i][1]).performClick();
            assertStorePage(shadowOf(screen).getNextStartedActivity(), AppHost.pref(packages[i]), i >= 4);
        }
    }

    @Test
    public void hardingSharesTheAppAndItsExitButtonCloses() {
        harding screen = Robolectric.buildActivity(harding.class).setup().get();
        assertEquals(screen.getString(R.string.exit), ((Button) screen.findViewById(R.id.tell)).getText().toString());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_share));
        Intent share = shadowOf(screen).getNextStartedActivity();
        // Sharing sends the "malignant" web link for this package, with the type taken from
        // "forwarded".
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppHost.pref("forwarded"), share.getType());
        assertEquals(AppHost.pref("malignant") + screen.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.tell).performClick();
        assertTrue(screen.isFinishing());
        harding other = Robolectric.buildActivity(harding.class).setup().get();
        // Calling exits directly has the same effect as clicking the exit button.
        other.exits(other.findViewById(R.id.tell));
        assertTrue(other.isFinishing());
    }

    @Test
    public void hardingLoadsItsAdOnOpenWhenTheFeedAllows() throws Exception {
        // With no convert41 trigger, opening harding loads no ad. The count is read through the
        // gallery, since it is looked up by event.
        Robolectric.buildActivity(harding.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AdManager.getImpressionCount(gallery, AppHost.pref("natl")));

        useFeed("convert41", AppHost.trigger("tits", "unit-more", 0, 0, 1));
        Robolectric.buildActivity(harding.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AdManager.getImpressionCount(gallery, AppHost.pref("natl")));
    }
}
