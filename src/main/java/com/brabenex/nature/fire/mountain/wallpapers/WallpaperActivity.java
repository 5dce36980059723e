/*
 * Shows a gallery of bundled wallpaper thumbnails with a full-size preview, and lets the user set,
 * share or save the selected image, while a cached feed of settings decides when AdManager loads
 * or shows ads. onCreate first has loadConfig decode a raw resource into "key","value" pairs in
 * the "dominate" preferences, then reads most of its string fields from those preferences. The
 * feed is cached as JSON under "stuffed" with its version under "endpoint". When the device is
 * online and Play services are present, a version number read from Firebase decides whether that
 * cache is used as is or first refreshed by fetchFeedData, and applyFeedData then acts on it.
 * Selection changes start a WallpaperTask that decodes the full bitmap off the UI thread and hands
 * it to the preview.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class WallpaperActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    FirebaseDatabase   mFeedDatabase;
    /**
     * localFeed holds the cached feed and its version as read in onCreate; remoteFeed is set from
     * the database snapshot in fetchFeedData.
     */
    FeedNode localFeed, remoteFeed;
    FeedNode spareFeed;
    DatabaseReference  loremFeedDbRef;

    /**
     * Version of the cached feed, 0 when nothing is cached; onCreate compares it with
     * loremAdFrequencyViews and with the remote version.
     */
    Long feedVersionLocal;
    /**
     * Version read from the database; null until the listener runs, and replaced by
     * loremAdFrequencyViews when the database holds none.
     */
    Long feedVersionRemote;

    /**
     * Last parse of the "stuffed" JSON; onResume reads convert22 from it without parsing again, so
     * it depends on an earlier parse by applyFeedData, showScrollInterstitial or getView.
     */
    Feed feed;
    Feed feedRemote;
    Feed mLocalConfig;

    /**
     * The "dominate" preferences; every method re-fetches this handle after writing through the
     * editor.
     */
    SharedPreferences prefs;
    /**
     * Shared editor; some methods take a fresh one from prefs.edit() before writing, others reuse
     * the current one.
     */
    SharedPreferences.Editor loremPrefsEditor;

    boolean spareFlag;
    boolean remoteChecked;
    boolean suppressLoad;

    /**
     * Default for every preference lookup in this class, and the value onCreate compares the
     * cached JSON against to detect that no feed is stored.
     */
    String undef;
    String spareText;
    /**
     * These strings are filled in onCreate from the decoded config, and several are later
     * concatenated into file names, MediaStore column names, database paths and AdManager slot
     * keys.
     */
    String defaultNumber, totalsValue, nineValue, peteKey, lancashireKey, chateauValue, divisionsKey, bransonKey;
    String ericssonValue, tracksKey, pfizerKey, maseratiValue, natlKey, meetsKey, databaseRoot, anandaValue;
    String focusedValue, debugMode, defaultMode, deemedValue, mediaType, cacheFolderName, sahajValue, numberValue;
    String bharadwajValue, pathSeparator, shareFileSuffix, downloadFileSuffix, activateValue, dateColumn, mimeColumn;
    String sufferedValue, resourceType, chooserTitle;
    String downloadName;

    /**
     * Parsed from "lagoon"; used as the version that saveLocalFeedData and saveRemoteFeedData
     * write, and as the minimum local version onCreate requires before applying the feed without a
     * remote check.
     */
    long loremAdFrequencyViews;
    long loremCounterMax;
    /**
     * Also parsed from "lagoon"; it bounds every Random draw, and Random.nextInt needs it above
     * zero or onCreate throws.
     */
    int lagoonLimit;
    /**
     * One draw per onCreate in the range 1 to lagoonLimit; applyFeedData compares it with the
     * feed's dalajit.
     */
    long random;

    /**
     * Counts onResume calls since onCreate; the first call follows launch and does nothing, later
     * calls reload an ad.
     */
    long onresumectr;
    /**
     * Number of scroll interstitial checks that passed; zero selects the first-time threshold in
     * getView.
     */
    long scrollAdCount;
    /**
     * Number of getView calls since the last interstitial check passed.
     */
    int scrollCtr = 0;

    /**
     * Remembers which button asked for storage permission, 1 for save and 2 for share, so
     * onRequestPermissionsResult can replay it.
     */
    int pendingAction;
    /**
     * Request code for the permission dialog; it holds the int default 0 here, and
     * onRequestPermissionsResult relies on pendingAction instead of the code.
     */
    int storageRequestCode;

    /**
     * The decode in flight; onPostExecute clears it through setLoadTask, and onItemSelected and
     * onDestroy cancel it if unfinished.
     */
    private WallpaperTask mLoadTask;

    /**
     * Bitmap now shown in the preview; it is recycled when a newer decode replaces it.
     */
    private Bitmap      currentBitmap;
    private Gallery     gallery;
    private ImageView   preview;

    /**
     * Thumbnail ids, one per gallery position; mWallpapers holds the full-size ids at the same
     * positions, so both lists must stay the same length and order.
     */
    private ArrayList<Integer> mImages;
    private ArrayList<Integer> mWallpapers;

    /**
     * loadConfig must run before the preference reads, since they read the keys it writes;
     * setupViews runs before the feed branch so the gallery exists even when the feed callbacks
     * never arrive.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        int curVersion=0;
        onresumectr = 0;
        scrollAdCount = 0;
        prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
        loremPrefsEditor = prefs.edit();

        // apply() updates the in-memory preferences at once, so the reads that follow already see
        // the decoded keys.
        loadConfig();

        undef = "";
        defaultNumber = prefs.getString("fifa", undef);
        totalsValue = prefs.getString("totals", undef);
        nineValue = prefs.getString("nine", undef);
        peteKey = prefs.getString("pete", undef);
        lancashireKey = prefs.getString("lancashire", undef);
        chateauValue = prefs.getString("warrior", undef);
        divisionsKey = prefs.getString("divisions", undef);
        bransonKey = prefs.getString("branson", undef);
        ericssonValue = prefs.getString("ericsson", undef);
        tracksKey = prefs.getString("tracks", undef);
        pfizerKey = prefs.getString("pfizer", undef);
        maseratiValue = prefs.getString("maserati", undef);
        natlKey = prefs.getString("natl", undef);
        meetsKey = prefs.getString("meets", undef);
        // database root name
        databaseRoot = prefs.getString("controller", undef);
        anandaValue = prefs.getString("anandaanand", undef);
        focusedValue = prefs.getString("focused", undef);
        debugMode = prefs.getString("devabrata", undef);
        defaultMode = prefs.getString("patriots", undef);
        deemedValue = prefs.getString("deemed", undef);
        mediaType = prefs.getString("breakfast", undef);
        cacheFolderName = prefs.getString("complies", undef);

        sahajValue = prefs.getString("sahaj", undef);

        numberValue = prefs.getString("number", undef);

        bharadwajValue = prefs.getString("bharadwaj", undef);

        pathSeparator = prefs.getString("somebody", undef);
        shareFileSuffix = prefs.getString("toggle", undef);
        downloadFileSuffix = prefs.getString("canned", undef);
        activateValue = prefs.getString("activate", undef);
        dateColumn = prefs.getString("eats", undef);
        mimeColumn = prefs.getString("credited", undef);
        totalsValue = prefs.getString("totals", undef);

        sufferedValue = prefs.getString("suffered", undef);
        resourceType = prefs.getString("respecting", undef);
        chooserTitle = prefs.getString("zambia", undef);

        // Both counts fall back to the "fifa" value when their own key is absent, and parse errors
        // throw NumberFormatException out of onCreate.
        loremAdFrequencyViews = Long.parseLong(prefs.getString("lagoon", defaultNumber));
        loremCounterMax = Long.parseLong(prefs.getString("lanes", defaultNumber));
        lagoonLimit = Integer.parseInt(prefs.getString("lagoon", defaultNumber));
        lagoonLimit = Integer.parseInt(prefs.getString("lagoon", defaultNumber));

        // A NameNotFoundException for the app's own package is only printed; curVersion then stays
        // 0.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        scrollCtr =0;
        // Initialised before any feed branch, since applyFeedData calls AdManager on both the
        // offline and the online path.
        AdManager.init(this);
        // nextInt returns 0 to lagoonLimit - 1, so adding one gives 1 to lagoonLimit inclusive;
        // for a limit of 100 that is 1..100.
        random = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor = prefs.edit();
        // Counters are reset and "template" is set back to true on every launch. applyFeedData
        // may then clear "template" or set "sociology" for this run.
        loremPrefsEditor.putString("chateau", chateauValue);
        // "bisujaksha" counts launches across runs, while "source", "satrijit" and "vessels" start
        // from 0 each launch; finishWithResult and finishWithDownload increment the first two.
        loremPrefsEditor.putLong("bisujaksha", prefs.getLong("bisujaksha", 0) + 1);
        loremPrefsEditor.putLong("source", 0);
        loremPrefsEditor.putLong("satrijit", 0);
        loremPrefsEditor.putLong("vessels", 0);

        // Each AdManager slot key gets its own fresh draw in 1 to lagoonLimit, stored under
        // "dhiraj" plus that key.
        int leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + peteKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + lancashireKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + divisionsKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + bransonKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + tracksKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + pfizerKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + natlKey, leSec);
        leSec = new Random().nextInt(lagoonLimit) + 1;
        loremPrefsEditor.putLong("dhiraj" + meetsKey, leSec);

        loremPrefsEditor.putBoolean("template", true);
        loremPrefsEditor.putBoolean("sociology", false);
        // Copies the "pratt" value into "dhinanta" on each launch.
        loremPrefsEditor.putString("dhinanta", prefs.getString("pratt",undef));
        loremPrefsEditor.apply();
        prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);

        setupViews();
        String jsonData;
        Gson gson = new Gson();
        // An empty result means no feed has been cached, so localFeed stays empty and its version
        // stays 0.
        jsonData = prefs.getString("stuffed", undef);
        localFeed = new FeedNode();
        feedVersionLocal = 0L;
        if (!jsonData.equals(undef)) {
            localFeed.qaeda = gson.fromJson(jsonData, Feed.class);
            feedVersionLocal  = prefs.getLong("endpoint", 0);
            localFeed.abuses = feedVersionLocal;
        }

        // First run: write the default feed with version loremAdFrequencyViews so applyFeedData
        // has JSON to parse. With "lagoon" at 100, both the cache and feedVersionLocal become 100,
        // and the offline check 100 >= 100 passes.
        if (feedVersionLocal.equals(0L)) {
            saveLocalFeedData();
            feedVersionLocal=loremAdFrequencyViews;
        }
        // Offline, the cached feed is applied only when its version reaches loremAdFrequencyViews;
        // otherwise no ad is loaded this launch.
        if (!isNetworkConnected()) {

            if (feedVersionLocal >= loremAdFrequencyViews){
                applyFeedData();}

        } else {
            try {
                if (isPlayServicesAvailable(this)){

                    feedVersionRemote = null;

                    mFeedDatabase        = FirebaseDatabase.getInstance();
                    // The database node lives at databaseRoot plus the "newport" value, and its
                    // "abuses" child holds the feed version.
                    loremFeedDbRef  = mFeedDatabase.getReference(databaseRoot + prefs.getString("newport", undef)).child("abuses");
                    remoteChecked=false;

                    mFeedDatabase.getReference(databaseRoot + prefs.getString("newport", undef)).child("abuses").addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Remote null writes a default node and takes its version;
                                    // equal versions apply the cache; remote 999 with a local
                                    // version at the threshold applies the cache without fetching;
                                    // anything else fetches. Example: local 100, remote 101 leads
                                    // to fetchFeedData.
                                    remoteChecked=true;
                                    feedVersionRemote=dataSnapshot.getValue(Long.class);
                                    if (feedVersionRemote == null) {
                                        saveRemoteFeedData();
                                        feedVersionRemote = loremAdFrequencyViews;
                                    }
                                    // Long.equals compares values, so two equal versions match
                                    // even as separate Long objects.
                                    if (feedVersionRemote.equals(feedVersionLocal)) {
                                        applyFeedData();
                                    } else {
                                        // Comparing with 999 unboxes feedVersionRemote, which is
                                        // non-null here after the check above.
                                        if (feedVersionRemote == 999 && feedVersionLocal >= loremAdFrequencyViews) {
                                            applyFeedData();
                                        } else
                                            {fetchFeedData();
                                            }
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    remoteChecked=true;
                                    // Error toasts appear only while "sociology" is true, which
                                    // applyFeedData sets when the feed's jaganmay equals
                                    // debugMode.
                                    if (getSharedPreferences("dominate", Context.MODE_PRIVATE).getBoolean("sociology", false)) {Toast.makeText(WallpaperActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();}
                                    if (feedVersionLocal >= loremAdFrequencyViews) {
                                        applyFeedData();  }

                                }

                            }
                    );

                } else {
                    // Without Play services the database is skipped, and the cached feed is
                    // handled as in the offline case.
                    if (getSharedPreferences("dominate", Context.MODE_PRIVATE).getBoolean("sociology", false)) { Toast.makeText(WallpaperActivity.this, "preceded", Toast.LENGTH_LONG).show();}
                    if (feedVersionLocal >= loremAdFrequencyViews) {
                        applyFeedData();
                    }

                }

            } catch (Exception ioe) {
                // Any exception while setting up the database read falls back to the same offline
                // handling.
                if (getSharedPreferences("dominate", Context.MODE_PRIVATE).getBoolean("sociology", false)) { Toast.makeText(WallpaperActivity.this, ioe.getMessage(), Toast.LENGTH_LONG).show();}
                if (feedVersionLocal >= loremAdFrequencyViews) {
                    applyFeedData(); }

            }
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult, where pendingAction chooses what to
     * replay.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(WallpaperActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
    }

    /**
     * Builds the default Feed from config keys and writes a whole node, version
     * loremAdFrequencyViews under "abuses" and the feed under "qaeda", so the next launch finds a
     * remote version. Empty convert slots give AdConfig empty strings, and a non-numeric value in
     * a numeric key throws NumberFormatException.
     */
    private void saveRemoteFeedData() {
        feedRemote = new Feed();
        feedRemote.dalajit = Long.parseLong(prefs.getString("upamanyu", undef));
        feedRemote.predicted = Long.parseLong("0");
        feedRemote.expert = Long.parseLong(prefs.getString("repair", undef));
        feedRemote.tack = Long.parseLong(prefs.getString("copenhagen", undef));
        feedRemote.cognition = Long.parseLong(prefs.getString("blur", undef));
        feedRemote.shortcut = prefs.getString("breathe", undef);
        feedRemote.tweak = prefs.getString("batter", undef);
        feedRemote.entire = prefs.getString("malawi", undef);
        feedRemote.jaganmay = defaultMode;
        feedRemote.convert11 = undef;
        feedRemote.convert12 = undef;
        feedRemote.convert21 = undef;
        feedRemote.convert22 = undef;
        feedRemote.convert31 = undef;
        feedRemote.convert32 = undef;
        feedRemote.convert41 = undef;
        feedRemote.convert42 = undef;
        FeedNode fd = new FeedNode();
        fd.abuses = loremAdFrequencyViews;
        fd.qaeda = feedRemote;
        mFeedDatabase.getReference(databaseRoot + prefs.getString("newport", undef)).setValue(fd);
    }

    /**
     * Caches the default feed as JSON under "stuffed", with its version under "endpoint".
     * applyFeedData later reads both.
     */
    private void saveLocalFeedData() {
        feedRemote = new Feed();
        feedRemote.dalajit = Long.parseLong(prefs.getString("upamanyu", undef));
        feedRemote.predicted = Long.parseLong("0");
        feedRemote.expert = Long.parseLong(prefs.getString("repair", undef));
        feedRemote.tack = Long.parseLong(prefs.getString("copenhagen", undef));
        feedRemote.cognition = Long.parseLong(prefs.getString("blur", undef));
        feedRemote.shortcut = prefs.getString("breathe", undef);
        feedRemote.tweak = prefs.getString("batter", undef);
        feedRemote.entire = prefs.getString("malawi", undef);
        feedRemote.jaganmay = defaultMode;
        feedRemote.convert11 = undef;
        feedRemote.convert12 = undef;
        feedRemote.convert21 = undef;
        feedRemote.convert22 = undef;
        feedRemote.convert31 = undef;
        feedRemote.convert32 = undef;
        feedRemote.convert41 = undef;
        feedRemote.convert42 = undef;
        // The Feed fields match saveRemoteFeedData; only the destination differs, JSON in
        // preferences rather than a database node.
        Gson gso = new Gson();
        String curFeedJson = gso.toJson(feedRemote);
        loremPrefsEditor.putLong("endpoint", loremAdFrequencyViews);
        loremPrefsEditor.putString("stuffed", curFeedJson);
        loremPrefsEditor.apply();
        prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
    }

    /**
     * Reads the whole node as a FeedNode; on success it overwrites the cached JSON and version,
     * then applies them. A null snapshot applies nothing this launch, and a cancelled read only
     * shows a fixed toast.
     */
    private void fetchFeedData() {

        mFeedDatabase.getReference(databaseRoot + prefs.getString("newport", undef)).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        remoteFeed = null;
                        remoteFeed = dataSnapshot.getValue(FeedNode.class);
                        if (remoteFeed != null ){
                            // A fresh editor, because this callback runs after onCreate has
                            // already applied its own.
                            loremPrefsEditor = prefs.edit();
                            Gson gso = new Gson();
                            String curFeedJson = gso.toJson(remoteFeed.qaeda);
                            loremPrefsEditor.putString("stuffed", curFeedJson);
                            loremPrefsEditor.putLong("endpoint", remoteFeed.abuses);
                            loremPrefsEditor.apply();
                            prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
                            applyFeedData();}
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(WallpaperActivity.this, "punita", Toast.LENGTH_LONG).show();
                    }
                }
        );

    }

    /**
     * Parses the cache and applies it in two steps: random above dalajit clears "template" for
     * this launch, and the ad slots below require it true. With lagoonLimit 100 and dalajit 30,
     * draws 31 to 100 clear it, so about 70 of 100 launches load no ads here.
     */
    private void applyFeedData() {
        Gson gso = new Gson();
        feed =    gso.fromJson(prefs.getString("stuffed",undef), Feed.class);
        if (random > feed.dalajit) {
            loremPrefsEditor.putBoolean("template", false);
            loremPrefsEditor.apply();
            prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
        }
        // A feed whose jaganmay equals debugMode turns on the error toasts and skips both ad slots
        // in this call.
        if (feed.jaganmay.equals(debugMode) ) {
            loremPrefsEditor.putBoolean("sociology", true);
            loremPrefsEditor.apply();
            prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
        } else {
            // A missing entry is replaced with an empty string before it is handed to AdConfig.
            if (feed.convert21 == null) {feed.convert21 = "";}
            // The divisionsKey slot loads only while its impression and click counts stay below
            // weightA and weightB, "upstream" is below 1, "template" is true and shouldShow
            // accepts threshold, divisor and maxCount.
            AdConfig cd = new AdConfig(feed.convert21);
            if (AdManager.getImpressionCount(this, divisionsKey) < cd.weightA && AdManager.getClickCount(this, divisionsKey) < cd.weightB && prefs.getLong("upstream", 0) < 1 && prefs.getBoolean("template", false)
                    && AdManager.shouldShow(this, divisionsKey, cd.threshold, cd.divisor,cd.maxCount)) {
                AdManager.setNetwork(cd.networkName);
                AdManager.loadAd(cd.adUnit, this,cd.weightC,divisionsKey );
            }
            if (feed.convert22 == null) {
                feed.convert22 = "";
            }
            // The bransonKey slot uses the same caps but without shouldShow; it preloads the ad
            // that showScrollInterstitial and onResume later show or replace.
            AdConfig cd2 = new AdConfig(feed.convert22);

            if (AdManager.getImpressionCount(this, bransonKey) < cd2.weightA && AdManager.getClickCount(this, bransonKey) < cd2.weightB && prefs.getLong("upstream", 0) < 1 && prefs.getBoolean("template", false)) {
                AdManager.setNetwork(cd2.networkName);
                AdManager.loadAdWithSuffix(cd2.adUnit, this,bransonKey);
            }
        }

    }
    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; onClick uses this as the gate for share and save on
     * Android M and above.
     */
    public boolean hasStoragePermission() {
        int storagePermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (storagePermissionStatus == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Static setters through which WallpaperTask writes the activity's preview bitmap and current
     * task.
     */
    static void setPreviewBitmap(WallpaperActivity wallpaperList, Bitmap b) {
        wallpaperList.currentBitmap = b;
    }

    static void setLoadTask(WallpaperActivity wallpaperList, WallpaperTask task) {
        wallpaperList.mLoadTask = task;
    }

    /**
     * Streams the raw resource into Activity.setWallpaper, then finishWithResult opens the next
     * screen; an IOException is logged, and neither the result nor the next screen is set.
     */
    private void applyWallpaper(int position) {
        try (InputStream stream = getResources().openRawResource(this.mWallpapers.get(position))) {
            setWallpaper(stream);
            setResult(RESULT_OK);
            finishWithResult();

        } catch (IOException e) {
            Log.e("overlap", e.getMessage());
        }
    }

    // interstitial shown while scrolling through the gallery
    private void showScrollInterstitial() {
        // Parsed again on each call so a feed refreshed by fetchFeedData is seen; this method only
        // shows an ad already loaded and never loads one.
        feed =    new Gson().fromJson(prefs.getString("stuffed", undef), Feed.class);

        if (feed.convert22 == null) {
            feed.convert22 = "";
        }
        AdConfig cd = new AdConfig(feed.convert22);
        if (AdManager.getImpressionCount(this, bransonKey) < cd.weightA && AdManager.getClickCount(this, bransonKey) < cd.weightB && prefs.getLong("upstream", 0) < 1 && prefs.getBoolean("template", false)
                && AdManager.shouldShow(this, bransonKey, cd.threshold, cd.divisor, cd.maxCount) && AdManager.isAdLoaded(this)) {
            AdManager.showAd(this, cd.weightC, bransonKey);
        }

    }

    /**
     * Names in arrayId resolve to full-size ids and names in imagesArrayId to thumbnails; names
     * that getIdentifier cannot find return 0 and are skipped, which shifts every later position.
     * If the third name is missing, position 2 holds the fourth name's id.
     */
    private void addResIds(Resources resources, String pkg, int arrayId, int imagesArrayId) {
        String[] extras = resources.getStringArray(arrayId);
        for (String extra : extras) {
            int res = resources.getIdentifier(extra, resourceType, pkg);
            if (res != 0) {
                mWallpapers.add(res);
            }
        }
        extras = resources.getStringArray(imagesArrayId);
        for (String extra : extras) {
            int res = resources.getIdentifier(extra, resourceType, pkg);
            if (res != 0) {
                mImages.add(res);
            }
        }
    }

    private void loadResourceIds() {
        // 24 is only the starting capacity; the lists grow past it.
        mImages = new ArrayList<Integer>(24);
        mWallpapers = new ArrayList<Integer>(24);

        addResIds(getResources(), getApplication().getPackageName(), R.array.injured, R.array.bizarre);

    }

    /**
     * Records "bhagaditya" into "nikhilesh", bumps "source", which resets each launch, and
     * "creation", which keeps counting across launches, then starts china; this activity is not
     * finished here.
     */
    public void finishWithResult() {
        loremPrefsEditor = prefs.edit();
        loremPrefsEditor.putString("nikhilesh", prefs.getString("bhagaditya", undef));
        loremPrefsEditor.putLong("source", prefs.getLong("source", 0) + 1);
        loremPrefsEditor.putLong("creation", prefs.getLong("creation", 0) + 1);
        loremPrefsEditor.apply();
        prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
        startActivity(new Intent(this, china.class));

    }

    /**
     * Must run after saveWallpaperToDownloads, which sets downloadName; the recorded path is
     * "neighbour" plus "booking" plus numberValue, downloadName, sahajValue and
     * downloadFileSuffix. "satrijit" resets each launch while "panoramic" keeps counting.
     */
    public void finishWithDownload() {
        loremPrefsEditor = prefs.edit();
        String path = prefs.getString("neighbour", undef) + prefs.getString("booking", undef) + numberValue + downloadName + sahajValue + downloadFileSuffix;

        loremPrefsEditor.putString("nikhilesh", path);
        loremPrefsEditor.putLong("satrijit", prefs.getLong("satrijit", 0) + 1);
        loremPrefsEditor.putLong("panoramic", prefs.getLong("panoramic", 0) + 1);
        loremPrefsEditor.apply();
        prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);
        startActivity(new Intent(this, china.class));

    }

    /**
     * classy shares, earrings sets the wallpaper and lumber saves. On Android M and above, a
     * missing storage permission records pendingAction and asks for it, and the action resumes in
     * onRequestPermissionsResult; older versions grant it at install.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classy:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        int position = gallery.getSelectedItemPosition();
                        shareImage(position);
                        return;
                    } else {
                        pendingAction = 2;
                         requestStoragePermission();
                    }
                } else {
                    int position = gallery.getSelectedItemPosition();
                    shareImage(position);
                }
                break;
            case R.id.earrings:
                applyWallpaper(gallery.getSelectedItemPosition());
                break;
            case R.id.lumber:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        int position = gallery.getSelectedItemPosition();

                        if (saveWallpaperToDownloads(position)) {
                            finishWithDownload();
                        }

                    } else {
                        pendingAction = 1;
                        requestStoragePermission();
                    }
                } else {
                    int position = gallery.getSelectedItemPosition();

                    if (saveWallpaperToDownloads(position)) {
                        finishWithDownload();
                    }
                }

                break;

        }
    }

    /**
     * Writes the image as PNG under a fixed cache file name, so each share overwrites the last,
     * then sends a FileProvider URI whose authority must match the provider declared for this
     * package. PNG ignores the quality argument, and a failed write is only printed while the
     * share still goes ahead.
     */
    private void shareImage(int position) {
        try (InputStream raw = getResources().openRawResource(this.mWallpapers.get(position))) {
            Bitmap mBitmap = BitmapFactory.decodeStream(raw);
            File ext = new File(getCacheDir(), cacheFolderName);
            ext.mkdirs();
            // This path is built by concatenation while the one below uses File(parent, child);
            // they name the same file only when pathSeparator is the file separator.
            FileOutputStream fos = new FileOutputStream(ext + pathSeparator + mediaType + sahajValue + shareFileSuffix);
            mBitmap.compress(Bitmap.CompressFormat.PNG, lagoonLimit, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File privateRootDir = new File(getCacheDir(), cacheFolderName);
        File mediaFile = new File(privateRootDir,mediaType+ sahajValue + shareFileSuffix);
        Uri   uri      = FileProvider.getUriForFile(this, "com.brabenex.nature.fire.mountain.wallpapers", mediaFile);

        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the URI without storage permission of its
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, this.chooserTitle));
        }
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it, and false only when
     * creation fails.
     */
    public static boolean ensureDirectory(String fullPath) {
        boolean ret = true;

        File file = new File(fullPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("ehimay :: ", "diamonds");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * One item per thumbnail; getItem and getItemId both return the position itself.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        WallpaperActivity wallpaperList;

        ImageAdapter(WallpaperActivity wallpaperList) {
            this.wallpaperList = wallpaperList;
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = wallpaperList.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return wallpaperList.mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This counts getView calls, not distinct images, so every re-bind while scrolling
            // adds one. With expert 10 the first check passes on call 16, since 16 - 5 = 11 > 10;
            // after that, with tack 8, each check passes when the counter reaches 9.
            scrollCtr += 1;
            // Gson returns null for an empty string, so no interstitial check runs until a feed is
            // cached.
            feed =   new Gson().fromJson(prefs.getString("stuffed", undef), Feed.class);

            if (feed != null) {
                if (scrollAdCount == 0) {
                    // scroll count before the first interstitial
                    if (wallpaperList.scrollCtr - 5 > feed.expert) {
                        wallpaperList.showScrollInterstitial();
                        wallpaperList.scrollCtr = 0;
                        scrollAdCount = scrollAdCount + 1;
                    }
                } else if (wallpaperList.scrollCtr > feed.tack) {
                    wallpaperList.showScrollInterstitial();
                    wallpaperList.scrollCtr = 0;
                    scrollAdCount = scrollAdCount + 1;
                }
            }

            final ImageView image;
            // A recycled view is reused instead of inflating a new one.
            if (convertView == null) {
                image = (ImageView) mInflater.inflate(R.layout.hiking, parent, false);
            } else {
                image = (ImageView) convertView;
            }

            int thumbRes = wallpaperList.mImages.get(position);
            image.setImageResource(thumbRes);
            Drawable thumbDrawable = image.getDrawable();
            if (thumbDrawable != null) {
                thumbDrawable.setDither(true);
            } else {
                Log.e("aired", String.format("animalsex", thumbRes,position));
            }

            return image;
        }
    }

    /**
     * Cancelling an unfinished AsyncTask makes it call onCancelled rather than onPostExecute, so
     * no late bitmap reaches the destroyed preview.
     */
    @Override
    protected void onDestroy() {
        AdManager.destroyAd(this);
        super.onDestroy();
        if (mLoadTask != null && mLoadTask.getStatus() != WallpaperTask.Status.FINISHED) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    /**
     * The previous decode is aborted first, so only the latest selection reaches the preview; with
     * setCallbackDuringFling off this fires once a fling settles.
     */
    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        if (mLoadTask != null && mLoadTask.getStatus() != WallpaperTask.Status.FINISHED) {
            mLoadTask.cancelDecode();
        }

        if (!suppressLoad) {
            mLoadTask = (WallpaperTask) new WallpaperTask(this).execute(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * The first resume follows onCreate and does nothing; from the second on, the bransonKey ad is
     * loaded again under the same caps as applyFeedData.
     */
    @Override
    protected void onResume() {
        super.onResume();

        prefs = getSharedPreferences("dominate", Context.MODE_PRIVATE);

        onresumectr=onresumectr+1;
        if (     prefs   .getString("chateau", undef).equals(nineValue)) {
        }

        if (onresumectr >1){

            boolean intcall=false;
            if (onresumectr==2 ){
                if(!prefs.getString("chateau", undef).equals(focusedValue) )  {
                    prefs.getString("chateau", undef).equals(focusedValue);
                }

                intcall=true;

            }

            if (onresumectr>2){
                intcall=true;
            }

            // A loaded ad tagged with another slot is destroyed and replaced by a bransonKey ad;
            // with no ad loaded, one is requested.
            if (intcall) {

                if (feed.convert22 == null) {
                    feed.convert22 = "";}
                AdConfig cd = new AdConfig(feed.convert22);
                if (AdManager.getImpressionCount(this, bransonKey) < cd.weightA && AdManager.getClickCount(this, bransonKey) < cd.weightB && prefs.getLong("upstream", 0) < 1 && prefs.getBoolean("template", false)) {
                    if (AdManager.isAdLoaded(this)) {
                        // When AdManager.lastEventSuffix already equals bransonKey, the calls under this check
                        // are skipped.
                        if (!AdManager.lastEventSuffix.equals(bransonKey)) {
                            AdManager.destroyAd(this);
                            AdManager.setNetwork(cd.networkName);
                            AdManager.loadAdWithSuffix(cd.adUnit, this,bransonKey);
                        }}else {
                        AdManager.setNetwork(cd.networkName);
                        AdManager.loadAdWithSuffix(cd.adUnit, this,bransonKey);}
                }}

            if (!(intcall)){finish();}

        }

    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as the first permission
     * requested; on denial nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (pendingAction==1)
            {
                {
                    int position = gallery.getSelectedItemPosition();

                    if (saveWallpaperToDownloads(position)) {
                        finishWithDownload();
                    }
                }
            }
            if (pendingAction==2)
            {
                int position = gallery.getSelectedItemPosition();
                shareImage(position);
            }

        }
    }

    /**
     * Decodes the full-size wallpaper for the position passed to execute on a background thread,
     * as ARGB_8888 without dithering.
     */
    class WallpaperTask extends AsyncTask<Integer, Void, Bitmap> {
        WallpaperActivity wallpaperList;
        BitmapFactory.Options mOptions;

        WallpaperTask(WallpaperActivity wallpaperList) {
            this.wallpaperList=wallpaperList;

            mOptions = new BitmapFactory.Options();
            mOptions.inDither = false;
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * requestCancelDecode asks a decode in progress to stop, and mCancel then reads true,
         * which onPostExecute checks.
         */
        void cancelDecode() {
            mOptions.requestCancelDecode();
            super.cancel(true);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Checked before decoding so a task cancelled before it starts does no work.
            if (isCancelled()) return null;
            try {
                return BitmapFactory.decodeResource(this.wallpaperList.getResources(),
                        this.wallpaperList.mWallpapers.get(params[0]), mOptions);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (b == null) return;

            // A result from a cancelled task is recycled rather than shown, so a slow earlier
            // decode cannot overwrite a newer selection.
            if (!isCancelled() && !mOptions.mCancel) {
                // Help the GC
                if (this.wallpaperList.currentBitmap != null) {
                    this.wallpaperList.currentBitmap.recycle();
                }
                final ImageView view = wallpaperList.preview;
                view.setImageBitmap(b);

                WallpaperActivity.setPreviewBitmap(wallpaperList,b);
                final Drawable drawable = view.getDrawable();
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                view.postInvalidate();
                // Clearing the task lets the next selection skip cancelling a decode that is done.
                WallpaperActivity.setLoadTask(this.wallpaperList,null);
            } else {
                // Help the GC
                b.recycle();
            }
        }
    }

    /**
     * Results are handed to AdManager only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AdManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The full image is copied byte for byte from the raw resource, not re-encoded. The file name
     * comes from R.array.injured at the same position, which matches mWallpapers only if every
     * name in that array resolved. Returns false when the copy fails.
     */
    private boolean saveWallpaperToDownloads(int pos) {

        try (InputStream raw = getResources().openRawResource(this.mWallpapers.get(pos))) {
            BitmapFactory.decodeStream(raw);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The name is taken from R.array.injured at the gallery position, and its id is looked up
        // again below by that name.
        this.downloadName = getResources().getStringArray(R.array.injured)[pos];

        String newneighbour = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+
                pathSeparator+prefs.getString("booking",undef)+
        numberValue+downloadName+sahajValue+downloadFileSuffix;
        File mFile = new File( newneighbour);

        // Copy failures are only logged, and the caller then records no download.
        try (InputStream stream = getResources().openRawResource(getResources()
                .getIdentifier(downloadName, resourceType, getPackageName()))) {
            copyToFile(stream, mFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Creates the parent folders and the file, copies everything, then registers the result with
     * MediaStore. An existing file of the same name is overwritten.
     */
    public void copyToFile(InputStream in, File dst) throws IOException {
        // Opening the stream below truncates an existing file, so createNewFile returning false
        // for an existing file is harmless.
        dst.getParentFile().mkdirs();
        dst.createNewFile();

        try (FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop stops there; it returns 0 only for an
            // empty buffer, which the 1024 buffer never is.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // This also closes the caller's stream; the caller's try-with-resources closes it
            // again, which Closeable makes a no-op.
            in.close();
        }

        registerInMediaStore(dst);
    }

    /**
     * The column names come from config strings; the row is inserted into the external images
     * table so the file shows in galleries.
     */
    private void registerInMediaStore(File file) {
        ContentValues image = new ContentValues();
        image.put(numberValue+activateValue, file.getAbsolutePath());
        image.put(mimeColumn, mediaType + "/*");
        image.put(dateColumn, System.currentTimeMillis());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /**
     * XORs each character with the key character at the same index, the key being doubled until
     * long enough, and writes each result as at least two lowercase hex digits. Example: 'a'
     * (0x61) with key 'b' (0x62) gives 0x03, written "03".
     */
    private static String   xorEncode(String aid, String capo) {
        String output = "";
        while (capo.length() < aid.length()) {
            capo = capo + capo;
        }
        for (int i = 0; i < aid.length(); i++) {
            String hex = Integer.toHexString(
                    Integer.valueOf(aid.charAt(i)) ^ Integer.valueOf(capo.charAt(i)));
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            output = output + hex;
        }
        return output;
    }
    /**
     * Only SUCCESS returns true; every other code, listed or not, falls through to false.
     */
    public boolean isPlayServicesAvailable(Context context) {
        int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                return true;
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
            case ConnectionResult.SERVICE_UPDATING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            default:
                return false;
        }
    }

    // Decodes the bundled raw config and stores its "key","value" lines in the preferences.
    private String loadConfig() {
        BufferedReader reader = null;
        try {
            InputStream  is = getResources().openRawResource(R.raw.martin);
            reader = new BufferedReader(new InputStreamReader(is));
            // The buffer is sized from available() and filled by a single read, so the whole
            // resource is expected in one call.
            char[] buffer = new char[is.available()];
            reader.read(buffer);
            reader.close();
            String ttString = new String(buffer);

            // The decode key is derived rather than stored: the hex output of xorEncode over two
            // fixed strings becomes the key string for xorDecode.
            String decrypted = xorDecode(ttString,xorEncode("com.brabenex.nature.fire.mountain.wallpapers"+"google",
                    "srepapllaw.niatnuom.erif.erutan.repapllawonaclov.moc"));
            loremPrefsEditor = prefs.edit();

            String[] tttString = decrypted.split("\n");
            for (int z = 0; z < tttString.length; z++){
                // Splitting on double quotes turns a line "a","b" into "", a, a comma and b, so
                // parts 1 and 3 are the key and value; lines with fewer than four parts are
                // skipped.
                String[] line = tttString[z].split("\"");
                if(line.length > 3) {
                String prefKey = line[1];
                String prefValue = line[3];
                loremPrefsEditor.putString(prefKey, prefValue);
            }}
            loremPrefsEditor.apply();
            prefs =getSharedPreferences("dominate", Context.MODE_PRIVATE);

        } catch (IOException e) {
            Log.e("ContentValues",e.getMessage());
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e("ContentValues",e.getMessage());
            }
        }
// Always returns an empty string, and onCreate ignores the result.
return "";
    }

    /**
     * Reverses xorEncode: each pair of hex digits is parsed and XORed with the key character at
     * the pair's index. Example: "03" with key 'b' (0x62) gives 0x61, 'a'. The key is doubled
     * until it covers half the input length, and an odd-length input makes substring throw.
     */
    private static String xorDecode(String aid, String capo) {
        StringBuilder output = new StringBuilder();

        while (capo.length() < aid.length() / 2) {
            capo = capo + capo;
        }

        for (int i = 0; i < aid.length(); i += 2) {
            String str = aid.substring(i, i + 2);
            output.append((char) (Integer.parseInt(str, 16) ^ capo.charAt(i / 2)));
        }

        return output.toString();
    }

    /**
     * The resource lists are filled before the adapter is created, since getCount reads mImages.
     */
    private void setupViews() {
      scrollCtr=  0;

        setContentView(R.layout.pottery);
        loadResourceIds();
        setContentView(R.layout.pottery);
        gallery = findViewById(R.id.glenn);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // With fling callbacks off, onItemSelected fires only when the gallery stops rather than
        // for each image it passes, which avoids a decode per image.
        gallery.setCallbackDuringFling(false);

        findViewById(R.id.earrings).setOnClickListener(this);
        findViewById(R.id.lumber).setOnClickListener(this);
        findViewById(R.id.classy).setOnClickListener(this);

        preview = findViewById(R.id.seiko);

    }
    /**
     * No active network yields null, which counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

}
