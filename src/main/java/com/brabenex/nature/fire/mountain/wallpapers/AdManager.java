/*
 * Static, process-wide controller that loads and shows interstitial ads from Google Mobile Ads,
 * Facebook Audience Network or Unity Ads. The SDK is chosen by comparing the lowercased name
 * passed to setNetwork with network names that init reads from the "dominate" SharedPreferences
 * file. loadAd loads an ad and shows it through showAfterLoad as soon as it is ready.
 * loadAdWithSuffix only preloads an ad, which a later showAd displays, usually after isAdLoaded
 * has confirmed it. Both paths keep per-day, per-event impression and click counters in the same
 * preferences. When a nonzero "passing" value is given, the rave activity is started for a result
 * first, and onActivityResult shows the loaded ad on RESULT_OK; init and setNetwork must both run
 * before any load, because network and the stored names start out null.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

public class AdManager {
    /**
     * Game and placement ids from the latest loadAdWithSuffix Unity request. isAdLoaded and the
     * non-auto branch of showLoadedAd read them.
     */
    public static String unityGameIdOther = "";
    public static String unityPlacementIdOther = "";

    /**
     * Game and placement ids from the latest loadAd Unity request. The auto-show branch of
     * showLoadedAd reads them.
     */
    public static String unityGameId = "";
    public static String unityPlacementId = "";
    /**
     * Activity that made the latest load call. showAd compares its class name with the showing
     * activity, and the callbacks use it to show ads and to start rave.
     */
    private static Activity currentActivity;
    private static Activity lastActivity;
    /**
     * Ad slot filled by loadAdWithSuffix. loadAd uses the separate admobInterstitialLocal slot, so
     * a load on one path does not replace the other path's ad.
     */
    public static com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private static InterstitialAd fbInterstitialOther;
    private static String errorSuffix;
    private static AdRequest adRequest;
    private static String defaultNumber;
    private static SharedPreferences prefs;
    private static Context appContext;
    /**
     * The activity of the latest load call, used for toasts raised by load callbacks and as the
     * Intent context in showAfterLoad.
     */
    private static Context toastContext;
    private static String network;
    private static String adMobNetwork;
    private static com.google.android.gms.ads.InterstitialAd admobInterstitialLocal;
    private static String fbNetwork;
    private static InterstitialAd fbInterstitial;
    private static String unityNetwork;
    /**
     * Number of load calls since init first ran; isAdLoaded returns false while it is still zero.
     */
    private static int loadRequests;
    public static String lastEventSuffix;
    /**
     * Read when a click callback fires, not when its ad was loaded, so a later loadAd with a
     * different suffix changes which event an earlier ad's click is counted under.
     * eventSuffixOther plays the same role for loadAdWithSuffix.
     */
    public static String eventSuffix;
    public static String eventSuffixOther;
    public static String shownEventSuffix;

    private static String emptyString;
    /**
     * True after showAfterLoad and false after showAd. showLoadedAd uses it to choose between the
     * loadAd slot and the loadAdWithSuffix slot.
     */
    private static boolean autoShow;
    private static String dateSeparator;
    /**
     * Request code for starting rave; onActivityResult reacts only to this value.
     */
    private static int requestCode;

    public static void setNetwork(String n) {
        // Lowercased so it matches AdConfig.networkName; a null argument throws
        // NullPointerException.
        network = n.toLowerCase();
    }

    public static void init(final Activity activity) {
        // getString returns its non-null "" default for a missing key, so fbNetwork is non-null
        // after the first run. Later calls therefore skip the body and keep the first activity's
        // values.
        if (fbNetwork == null) {
            prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
            loadRequests = 0;
            emptyString = "";
            errorSuffix = prefs.getString("deemed", emptyString);
            defaultNumber = prefs.getString("fifa", emptyString);
            fbNetwork = prefs.getString("anbarasu", emptyString);
            adMobNetwork = prefs.getString("tits", emptyString);
            unityNetwork = prefs.getString("annotated", emptyString);

            // Integer.parseInt is not wrapped in a try here, so a stored value (or fallback) that
            // is not an integer throws out of init.
            requestCode = Integer.parseInt(prefs.getString("padmaj", defaultNumber));
            dateSeparator = "-";
            appContext = activity.getApplicationContext();
        }
    }

    public static long getImpressionCount(final Activity activity, String eventSuffix) {
        // java.sql.Date.toString yields yyyy-mm-dd, and removing the separator leaves an
        // eight-digit day. Counters therefore start again at 0 each day. The key matches the
        // "allies" keys written by showAd and showAfterLoad.
        String dateString = new Date(System.currentTimeMillis()).toString().replace(dateSeparator, emptyString);
        String key = "allies" + dateString + eventSuffix;

        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static long getClickCount(final Activity activity, String eventSuffix) {
        String dateString = new Date(System.currentTimeMillis()).toString().replace(dateSeparator, emptyString);
        // Uses the same day format as getImpressionCount, with the "peeyush" prefix that the click
        // callbacks write.
        String key = "peeyush" + dateString + eventSuffix;

        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    // Counts this load and tells whether an ad is due for the event
    public static Boolean shouldShow(final Activity activity, String eventSuffix, Long startingLimit, Long loadsBetween, Long maxCount) {
        // Loads are counted per event under "puff" plus the suffix, and the count rises on every
        // call, including calls that return false.
        String key = "puff" + eventSuffix;

        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Long loadCount = prefs.getLong(key, 0) + 1;
        editor.putLong(key, loadCount);
        editor.apply();

        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        // The cap is compared with a separate per-event counter under "dhiraj" plus the suffix,
        // not with the daily "allies" impression counters.
        Long showCount = prefs.getLong("dhiraj" + eventSuffix, 0);

        // With startingLimit 3 and loadsBetween 2, loads 1–3 return false, load 4 gives 0 % 2 == 0
        // and returns true, load 5 gives 1 and returns false, and load 6 returns true again, each
        // only while showCount < maxCount. A loadsBetween of 0 throws ArithmeticException, and any
        // null Long argument throws NullPointerException on unboxing.
        Long loadsAfterFirstAd = loadCount - startingLimit - 1;
        return (loadCount > startingLimit && loadsAfterFirstAd % loadsBetween == 0 && showCount < maxCount);
    }

    /**
     * Loads an ad into the auto-show slots (admobInterstitialLocal, fbInterstitial,
     * unityPlacementId), and each SDK's ready callback passes passing and the suffix to
     * showAfterLoad.
     */
    public static void loadAd(final String unitId, final Activity activity, final Long passing, final String _eventSuffix) {
        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        try {
            // These statics are shared with the callbacks, so a second load before the first ad
            // arrives redirects the first ad's show and click counting to the newer activity and
            // suffix.
            currentActivity = activity;
            toastContext = activity;
            eventSuffix = _eventSuffix;
            lastEventSuffix = _eventSuffix;
            loadRequests = loadRequests + 1;

            // If setNetwork was never called, network is null, and the resulting
            // NullPointerException is caught below and only printed (or toasted).
            if (network.equals(adMobNetwork)) {
                admobInterstitialLocal = new com.google.android.gms.ads.InterstitialAd(activity);
                admobInterstitialLocal.setAdUnitId(unitId);
                adRequest = new AdRequest.Builder().build();
                admobInterstitialLocal.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // destroyAd may have set the slot to null before loading finished; in that
                        // case the loaded ad is not shown.
                        if (admobInterstitialLocal != null) {
                            showAfterLoad(currentActivity, passing, _eventSuffix);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int nErrorCode) {
                        System.out.println(nErrorCode + errorSuffix);
                        // The stored "sociology" flag decides whether errors are also shown as
                        // long toasts; they are always printed.
                        if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, nErrorCode + errorSuffix, Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app through the ad counts as a click, both under today's key
                        // for this event and under a total key whose suffix comes from the "fool"
                        // preference.
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffix;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                        editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                        editor.apply();

                        // This reopens the same "dominate" file, so later reads use the same
                        // store.
                        prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                admobInterstitialLocal.loadAd(adRequest);
            } else if (network.equals(fbNetwork)) {
                fbInterstitial = new InterstitialAd(activity, unitId);
                fbInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Same guard as the AdMob path: if destroyAd runs first,
                        // fbInterstitial.destroy() is called but the reference remains, so this
                        // check still passes.
                        if (fbInterstitial != null) {
                            showAfterLoad(currentActivity, passing, _eventSuffix);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffix;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                        editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                fbInterstitial.loadAd();
            } else if (network.equals(unityNetwork)) {
                // Unit id holds "gameId#placementId"
                String[] array = unitId.split("#");
                unityGameId = "";
                unityPlacementId = "";
                if (array.length == 2) {
                    unityGameId = array[0];
                    unityPlacementId = array[1];
                    // If the placement is already ready, no listener is registered, so this call
                    // does not trigger a show.
                    if (!UnityAds.isReady(unityPlacementId)) {
                        UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String arg0) {
                                // Only readiness of the placement requested here triggers a show;
                                // other placements are ignored.
                                if (arg0.equals(unityPlacementId)) {
                                    showAfterLoad(currentActivity, passing, _eventSuffix);
                                }
                            }

                            @Override
                            public void onUnityAdsStart(String arg0) {

                            }

                            @Override
                            public void onUnityAdsFinish(String arg0, UnityAds.FinishState arg1) {

                                // Both a completed and an errored playback increment the click
                                // counters, while a skipped playback adds nothing.
                                if (arg1 == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();
                                    String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffix;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                                    editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                                } else if (arg1 == UnityAds.FinishState.SKIPPED) {

                                } else if (arg1 == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();
                                    String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffix;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                                    editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                                }

                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError arg0, String arg1) {
                                System.out.println(arg1);
                                if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, arg1, Toast.LENGTH_LONG).show(); }
                            }
                        }, prefs.getBoolean("sociology", false));
                    }
                } else {
                    // Shown only for a Unity unit id of the wrong form; for an unrecognised
                    // network, loadAd does nothing at all.
                    if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, prefs.getString("tune", emptyString), Toast.LENGTH_LONG).show(); }
                }
            }
        } catch (Exception er) {
            // Any exception from the SDK setup, including a null network, is handled here and is
            // not rethrown to the caller.
            System.out.println(er.getMessage());
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, er.getMessage(), Toast.LENGTH_LONG).show(); }
        }

    }

    /**
     * Preloads an ad into the slots that showAd and isAdLoaded use; its ready callbacks are empty,
     * so nothing is shown until showAd is called.
     */
    public static void loadAdWithSuffix(final String unitId, Activity activity, final String _eventSuffix) {
        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        try {
            currentActivity = activity;
            toastContext = activity;
            eventSuffixOther = _eventSuffix;
            lastEventSuffix = _eventSuffix;
            loadRequests = loadRequests + 1;

            // Each call creates a new AdMob object, so an ad preloaded earlier and not yet shown
            // is replaced.
            if (network.equals(adMobNetwork)) {
                admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
                admobInterstitial.setAdUnitId(unitId);
                adRequest = new AdRequest.Builder().build();
                admobInterstitial.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int nErrorCode) {
                        Log.e("teaspoon", nErrorCode + errorSuffix);
                        if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, nErrorCode + errorSuffix, Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        // Counts clicks under eventSuffixOther, which the next loadAdWithSuffix
                        // call overwrites.
                        String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffixOther;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                        editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                admobInterstitial.loadAd(adRequest);
            } else if (network.equals(fbNetwork)) {
                fbInterstitialOther = new InterstitialAd(activity, unitId);
                fbInterstitialOther.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("teaspoon", adError.getErrorMessage() + errorSuffix);
                        if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show(); }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffixOther;
                        editor.putLong(key, prefs.getLong(key, 0) + 1);
                        String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                        editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                        editor.apply();

                        prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                fbInterstitialOther.loadAd();
            } else if (network.equals(unityNetwork)) {
                // Unit id holds "gameId#placementId"
                String[] array = unitId.split("#");
                // Cleared first so that a malformed id leaves both values empty, and isAdLoaded
                // then reports not ready for the empty placement.
                unityGameIdOther = "";
                unityPlacementIdOther = "";
                if (array.length == 2) {
                    unityGameIdOther = array[0];
                    unityPlacementIdOther = array[1];
                    if (!UnityAds.isReady(unityPlacementIdOther)) {
                        UnityAds.initialize(currentActivity, unityGameIdOther, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String arg0) {

                            }

                            @Override
                            public void onUnityAdsStart(String arg0) {

                            }

                            @Override
                            public void onUnityAdsFinish(String arg0, UnityAds.FinishState arg1) {

                                if (arg1 == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();
                                    String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffixOther;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                                    editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                                } else if (arg1 == UnityAds.FinishState.SKIPPED) {

                                } else if (arg1 == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();
                                    String key = "peeyush" + dateString.replace(dateSeparator, emptyString) + eventSuffixOther;
                                    editor.putLong(key, prefs.getLong(key, 0) + 1);
                                    String totalKey = "peeyush" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                                    editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                                    editor.apply();

                                    prefs = currentActivity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                                }

                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError arg0, String arg1) {
                                System.out.println(arg1);
                                if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, arg1, Toast.LENGTH_LONG).show(); }
                            }
                        }, prefs.getBoolean("sociology", false));
                    }
                }
            } else {
                // Unlike loadAd, this path toasts for an unrecognised network, while a malformed
                // Unity id does nothing.
                if (prefs.getBoolean("sociology", false)) {
                    Toast.makeText(toastContext, toastContext.getSharedPreferences("dominate", Context.MODE_PRIVATE).getString("tune", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception er) {
            System.out.println(er.getMessage());
            Log.e("teaspoon", er.getMessage() + errorSuffix);
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, er.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Reports whether the loadAdWithSuffix ad is ready, and only for an activity of the same class
     * as the one that loaded it.
     */
    public static boolean isAdLoaded(Activity activity) {
        if (currentActivity == null) {
            return false;
        }
        if (activity == null) {
            return false;
        }

        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);

        // Only the local class names are compared, so a different instance of the same activity
        // class still matches.
        if (!currentActivity.getLocalClassName().equals(activity.getLocalClassName())) {
            return false;
        }

        try {
            if (loadRequests == 0) {
                return false;
            }

            if (network.equals(adMobNetwork)) {
                if (admobInterstitial == null) {
                    return false;
                }
                return admobInterstitial.isLoaded();
            } else if (network.equals(fbNetwork)) {
                if (fbInterstitialOther == null) {
                    return false;
                }
                return fbInterstitialOther.isAdLoaded();
            } else if (network.equals(unityNetwork)) {
                // This branch clears the loadAd Unity ids and then checks readiness of the
                // placement stored by loadAdWithSuffix.
                unityGameId = "";
                unityPlacementId = "";

                return UnityAds.isReady(unityPlacementIdOther);
            } else {
                if (prefs.getBoolean("sociology", false)) {
                    Toast.makeText(appContext, prefs.getString("tune", emptyString), Toast.LENGTH_LONG).show();
                }
                return false;
            }

        } catch (Exception er) {
            Log.e("teaspoon", er.getMessage() + errorSuffix);
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(appContext, er.getMessage(), Toast.LENGTH_LONG).show(); }
            return false;
        }
    }

    /**
     * Shows the preloaded ad, after first adding one to today's impression count for the event and
     * the total. If the showing activity's class differs from the loader's, it only toasts the
     * "terror" message and counts nothing.
     */
    public static void showAd(Activity activity, final long passing, final String _eventSuffix) {
        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        autoShow = false;
        try {
            lastActivity = activity;
            appContext = activity.getApplicationContext();

            // A null currentActivity (no load yet) throws NullPointerException here, which the
            // catch below absorbs.
            if (!currentActivity.getLocalClassName().equals(lastActivity.getLocalClassName())) {
                if (prefs.getBoolean("sociology", false)) {
                    Toast.makeText(appContext, prefs.getString("terror", emptyString), Toast.LENGTH_LONG).show();
                }
            } else {
                shownEventSuffix = _eventSuffix;
                SharedPreferences.Editor editor = prefs.edit();
                String dateString = new Date(System.currentTimeMillis()).toString();
                String key = "allies" + dateString.replace(dateSeparator, emptyString) + _eventSuffix;
                editor.putLong(key, prefs.getLong(key, 0) + 1);
                // The total key shares today's date with the per-event key but takes its suffix
                // from the "fool" preference, so one show raises two counters.
                String totalKey = "allies" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
                editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

                editor.apply();

                prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);

                // A nonzero passing value starts rave for a result and carries passing and the
                // "dhinanta" preference as extras, and the ad is shown only when onActivityResult
                // receives RESULT_OK. A value of 0 shows it right away.
                if (passing != 0) {
                    Intent intent = new Intent(appContext, rave.class);
                    intent.putExtra("passing", passing);
                    intent.putExtra("dhinanta", prefs.getString("dhinanta", emptyString));
                    lastActivity.startActivityForResult(intent, requestCode);
                } else {
                    showLoadedAd();
                }
            }

        } catch (Exception er) {
            Log.e("teaspoon", er.getMessage() + errorSuffix);
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(appContext, er.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * Called from the loadAd ready callbacks: it counts the impression as showAd does, without the
     * class check, and sets autoShow so that showLoadedAd uses the loadAd slots.
     */
    public static void showAfterLoad(Activity activity, final long passing, final String _eventSuffix) {
        prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        autoShow = true;
        try {
            shownEventSuffix = _eventSuffix;
            SharedPreferences.Editor editor = prefs.edit();
            String dateString = new Date(System.currentTimeMillis()).toString();
            String key = "allies" + dateString.replace(dateSeparator, emptyString) + _eventSuffix;
            editor.putLong(key, prefs.getLong(key, 0) + 1);
            String totalKey = "allies" + dateString.replace(dateSeparator, emptyString) + prefs.getString("fool", emptyString);
            editor.putLong(totalKey, prefs.getLong(totalKey, 0) + 1);

            editor.apply();

            prefs = activity.getSharedPreferences("dominate", Context.MODE_PRIVATE);

            if (passing != 0) {
                // Copies the "focused" preference into "chateau" before rave starts; showLoadedAd
                // later overwrites "chateau" with the "anandaanand" value just before showing.
                prefs.edit().putString("chateau", prefs.getString("focused", emptyString)).apply();
                Intent intent = new Intent(toastContext, rave.class);
                intent.putExtra("passing", passing);
                intent.putExtra("dhinanta", prefs.getString("dhinanta", emptyString));

                // The loading activity, not the argument, starts rave, so that activity must
                // forward its result to AdManager.onActivityResult.
                currentActivity.startActivityForResult(intent, requestCode);
            } else {
                showLoadedAd();
            }
        } catch (Exception er) {
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(toastContext, er.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * AdMob slots are only set to null, Facebook ads are destroyed but keep their references, and
     * Unity needs no cleanup. A null network is skipped quietly.
     */
    public static void destroyAd(final Activity activity) {
        try {
            if (network != null) {
                if (network.equals(adMobNetwork)) {
                    if (admobInterstitial != null) {
                        admobInterstitial = null;
                    }
                    if (admobInterstitialLocal != null) {
                        admobInterstitialLocal = null;
                    }
                } else if (network.equals(fbNetwork)) {
                    if (fbInterstitialOther != null) {
                        fbInterstitialOther.destroy();
                    }
                    if (fbInterstitial != null) {
                        fbInterstitial.destroy();
                    }
                } else if (!network.equals(unityNetwork)) {
                    // If an exception occurs before any load or show has set prefs, the toast
                    // check in the catch itself throws.
                    if (prefs.getBoolean("sociology", false)) { Toast.makeText(activity, prefs.getString("tune", emptyString), Toast.LENGTH_LONG).show(); }
                }
            }
        } catch (Exception exc) {
            Log.e("teaspoon", exc.getMessage());
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(activity, exc.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }

    /**
     * An activity's onActivityResult must forward here; only a matching request code together with
     * RESULT_OK leads to a show.
     */
    static void onActivityResult(int request, int result, Intent data) {
        if (request == requestCode) {
            if (result == Activity.RESULT_OK) {
                showLoadedAd();
            }
        }
    }

    /**
     * Shows whichever slot autoShow selects, using the static state left by the latest load and
     * show calls. "chateau" is written just before each show, and for AdMob and Facebook only when
     * the chosen slot is non-null.
     */
    static void showLoadedAd() {
        try {
            // Read before the branch so that every network writes the same value to "chateau".
            String defaultSubmission = prefs.getString("anandaanand", emptyString);
            if (network.equals(adMobNetwork)) {
                if (autoShow) {
                    if (admobInterstitialLocal != null) {
                        prefs.edit().putString("chateau", defaultSubmission).apply();
                        admobInterstitialLocal.show();
                    }
                } else {
                    if (admobInterstitial != null) {
                        prefs.edit().putString("chateau", defaultSubmission).apply();
                        admobInterstitial.show();
                    }
                }
            } else if (network.equals(fbNetwork)) {
                if (autoShow) {
                    if (fbInterstitial != null) {
                        prefs.edit().putString("chateau", defaultSubmission).apply();
                        fbInterstitial.show();
                    }
                } else {
                    if (fbInterstitialOther != null) {
                        prefs.edit().putString("chateau", defaultSubmission).apply();
                        fbInterstitialOther.show();
                    }
                }
            } else if (network.equals(unityNetwork)) {
                if (autoShow) {
                    prefs.edit().putString("chateau", defaultSubmission).apply();
                    // Unity shows through currentActivity, the latest loader, even when showAd was
                    // called with a different activity of the same class.
                    UnityAds.show(currentActivity, unityPlacementId);
                } else {
                    prefs.edit().putString("chateau", defaultSubmission).apply();
                    UnityAds.show(currentActivity, unityPlacementIdOther);
                }
            } else {
                if (prefs.getBoolean("sociology", false)) {
                    Toast.makeText(appContext, prefs.getString("tune", emptyString), Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex)   {
            // Errors, including a null network or prefs, are logged and optionally toasted, but
            // never rethrown to onActivityResult or the show callers.
            Log.e("teaspoon", ex.getMessage());
            if (prefs.getBoolean("sociology", false)) { Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show(); }
        }
    }
}
