/*
 * Tests how WallpaperActivity's start syncs the feed with a Firebase node, whose path joins the
 * "controller" and "newport" values, and then applies the cached feed. The baseline is the
 * "lagoon" number left by the first start. A debug-mode feed makes an applied cache visible as
 * "sociology" being true. A fetch is only possible online and with a package named
 * com.google.android.gms installed.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Remote feed sync and feed application, through WallpaperActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private long baseline;

    @Before
    public void firstStart() throws Exception {
        AppHost.newProcess();
        AppHost.launch();
        baseline = AppHost.number("lagoon");
    }

    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static DatabaseReference node() {
        return FirebaseDatabase.getInstance().getReference(AppHost.pref("controller") + AppHost.pref("newport"));
    }

    /**
     * The node holds the version in abuses and the feed in qaeda.
     */
    private static void publish(Feed feed, long version) {
        FeedNode remote = new FeedNode();
        remote.abuses = version;
        remote.qaeda = feed;
        node().setValue(remote);
    }

    private static FeedNode readNode() {
        // The one-element array lets the anonymous listener hand back its result. Idling the
        // looper delivers the callback before read[0] is returned.
        final FeedNode[] read = new FeedNode[1];
        node().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot.getValue(FeedNode.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        ShadowLooper.idleMainLooper();
        return read[0];
    }

    /** A feed whose application shows: its mode is the debug mode, so "sociology" is set. */
    private static Feed debugFeed() {
        Feed feed = AppHost.cachedFeed();
        feed.jaganmay = AppHost.pref("devabrata");
        return feed;
    }

    private static boolean applied() {
        return AppHost.prefs().getBoolean("sociology", false);
    }

    @Test
    public void offlineOrWithoutPlayServicesTheCacheAppliesOnlyFromTheBaseline() {
        AppHost.cacheFeed(debugFeed(), baseline);
        AppHost.launch();
        assertTrue(applied());

        AppHost.cacheFeed(debugFeed(), baseline - 1);
        AppHost.launch();
        assertFalse(applied());

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        installPlayServices();
        AppHost.launch();
        assertFalse(applied());
        AppHost.cacheFeed(debugFeed(), baseline);
        AppHost.launch();
        assertTrue(applied());
    }

    /**
     * An empty node is seeded with the default feed at the baseline version. Because that version
     * matches the cache, the local debug feed is applied and kept, here and on the next launch.
     */
    @Test
    public void emptyNodeIsSeededWithTheDefaultFeedAndTheSameVersionAppliesTheCache() {
        Feed defaults = AppHost.cachedFeed();
        String cached = new Gson().toJson(debugFeed());
        AppHost.cacheFeed(debugFeed(), baseline);
        installPlayServices();
        AppHost.launch();

        FeedNode seeded = readNode();
        assertEquals(baseline, seeded.abuses);
        assertEquals(new Gson().toJson(defaults), new Gson().toJson(seeded.qaeda));
        assertTrue(applied());
        assertEquals(cached, AppHost.pref("stuffed"));

        AppHost.launch();
        assertTrue(applied());
        assertEquals(cached, AppHost.pref("stuffed"));
    }

    @Test
    public void anotherVersionIsFetchedCachedAndApplied() {
        Feed remote = debugFeed();
        remote.tweak = "remote";
        publish(remote, baseline + 5);
        installPlayServices();
        AppHost.launch();

        assertEquals(new Gson().toJson(remote), AppHost.pref("stuffed"));
        assertEquals(baseline + 5, AppHost.prefs().getLong("endpoint", 0));
        assertTrue(applied());
    }

    @Test
    public void version999KeepsACacheFromTheBaselineAndFetchesOverAnOlderOne() {
        Feed remote = AppHost.cachedFeed();
        publish(remote, 999);
        installPlayServices();
        AppHost.cacheFeed(debugFeed(), baseline);
        AppHost.launch();
        assertTrue(applied());
        assertEquals(baseline, AppHost.prefs().getLong("endpoint", 0));

        AppHost.cacheFeed(debugFeed(), baseline - 1);
        AppHost.launch();
        assertFalse(applied());
        assertEquals(999, AppHost.prefs().getLong("endpoint", 0));
        assertEquals(new Gson().toJson(remote), AppHost.pref("stuffed"));
    }

    @Test
    public void aDrawAboveDalajitClearsTemplate() {
        Feed feed = AppHost.cachedFeed();
        feed.dalajit = 0;
        AppHost.cacheFeed(feed, baseline);
        AppHost.launch();
        assertFalse(AppHost.prefs().getBoolean("template", true));

        feed.dalajit = AppHost.number("lagoon");
        AppHost.cacheFeed(feed, baseline);
        AppHost.launch();
        assertTrue(AppHost.prefs().getBoolean("template", false));
    }

    @Test
    public void feedTriggersLoadAndShowThenPreloadUnlessInDebugMode() {
        Feed feed = debugFeed();
        feed.convert21 = AppHost.trigger("tits", "unit-show", 0, 0, 1);
        feed.convert22 = AppHost.trigger("tits", "unit-preload", 0, 0, 1);
        AppHost.cacheFeed(feed, baseline);
        WallpaperActivity activity = AppHost.launch().get();
        assertEquals(0, AdManager.getImpressionCount(activity, AppHost.pref("divisions")));
        assertFalse(AdManager.isAdLoaded(activity));

        feed.jaganmay = AppHost.pref("patriots");
        AppHost.cacheFeed(feed, baseline);
        activity = AppHost.launch().get();
        assertEquals(1, AdManager.getImpressionCount(activity, AppHost.pref("divisions")));
        assertTrue(AdManager.isAdLoaded(activity));
        assertEquals(AppHost.pref("branson"), AdManager.lastEventSuffix);
    }
}
