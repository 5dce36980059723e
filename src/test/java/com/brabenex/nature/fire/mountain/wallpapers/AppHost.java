package com.brabenex.nature.fire.mountain.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;


import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.unity3d.ads.UnityAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

/** The host's part in the tests: a fresh process state, launches, and the stored settings. */
final class AppHost {

    private AppHost() {
    }

    /** What a new process has: no ad state, an empty database and no Unity placements. */
    static void newProcess() throws Exception {
        for (Field field : AdManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == String.class && field.getName().startsWith("unity") ? ""
                        : field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? (Object) false : null);
            }
        }
        ((Set<?>) ReflectionHelpers.getStaticField(UnityAds.class, "asked")).clear();
        ((Set<?>) ReflectionHelpers.getStaticField(UnityAds.class, "ready")).clear();
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        // Each test has its own data folder; the provider's roots are found anew, as in a new process.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Wallpapers decode on the calling thread; the result still posts to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the gallery as the launcher does and lets posted work run. */
    static ActivityController<WallpaperActivity> launch() {
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dominate", Context.MODE_PRIVATE);
    }

    static String pref(String key) {
        return prefs().getString(key, "");
    }

    static long number(String key) {
        return Long.parseLong(pref(key));
    }

    static Feed cachedFeed() {
        return new Gson().fromJson(pref("stuffed"), Feed.class);
    }

    static void cacheFeed(Feed feed, long version) {
        prefs().edit().putString("stuffed", new Gson().toJson(feed)).putLong("endpoint", version).commit();
    }

    /** An ad trigger of the feed: generous caps, the given delay and frequency, on a network named in the config. */
    static String trigger(String networkKey, String unit, long delay, long threshold, long divisor) {
        return "10,10," + delay + "," + threshold + "," + divisor + ",1000," + pref(networkKey) + "," + unit;
    }
}
