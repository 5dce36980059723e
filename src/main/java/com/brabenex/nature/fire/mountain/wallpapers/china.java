/*
 * Runs a screen with two labelled buttons, an exit button and a rating bar, all filled from
 * strings in the "dominate" preferences, and drives interstitial ads through AdManager. onCreate
 * reads those strings and counters and parses the Feed JSON stored under "stuffed". From the
 * AdConfig built on its convert31 and convert32 fields it decides whether to show the rating bar,
 * whether to center a single button, and which ads to load. Click listeners store a marker under
 * "chateau" before leaving the screen, and onResume reads it on each return to either reload an ad
 * or finish.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.List;

public class china extends Activity {
    Button chileButton;
    Button tabletopButton;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private InterstitialAd interstitialAd;
    String oracleValue;
    Feed config;

    /**
     * Each is set once in onCreate from the preference key with the same stem and is never reread.
     * They serve as "chateau" marker values, ad-count keys and URI prefixes, so a changed
     * preference takes effect only on the next onCreate.
     */
    String tracksValue;
    String precinctValue;
    String emptyString;
    String tastyValue;
    String sufferedValue;
    String statutoryValue;
    String deemedValue;
    String breakfastValue;
    String sahajValue;
    String bharadwajValue;
    String anandaanandValue;
    String clevelandValue;
    String foolValue;
    String pfizerValue;
    String focusedValue;
    String ericssonValue;
    String somebodyValue;
    String toggleValue;
    String cannedValue;
    String widestValue;
    String malignantValue;
    String nowhereValue;
    String totalsValue;
    /**
     * Intent flags for the launch in TabletopClickListener, parsed in onCreate from "revise".
     */
    int flags;
    /**
     * Counts onResume calls since the last onCreate; onResume does its work only from the second
     * call on.
     */
    long resumeCount=0;
    /**
     * Stored counters read in onCreate. upstreamCount and vesselsCount are also bumped in memory
     * next to their stored values, so later checks in this same instance see the new numbers.
     */
    long sourceCount;
    long satrijitCount;
    long creationCount;
    long panoramicCount;
    long bisujakshaCount;
    long upstreamCount;
    long vesselsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here makes the first onResume after every (re)creation a no-op, because that
        // call only raises the count to 1.
        resumeCount = 0;
        config = new Feed();

        // Every preference read and write in this class uses this one file, so the listeners and
        // lifecycle methods see each other's values.
        prefs = this.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        ericssonValue = prefs.getString("ericsson","");
        tracksValue = prefs.getString("tracks","");
        pfizerValue = prefs.getString("pfizer","");
        focusedValue = prefs.getString("focused","");
        anandaanandValue = prefs.getString("anandaanand","");
        clevelandValue = prefs.getString("cleveland","");
        foolValue = prefs.getString("fool","");
        nowhereValue = prefs.getString("nowhere","");
        statutoryValue = prefs.getString("statutory","");
        precinctValue = prefs.getString("precinct","");
        emptyString = "";
        deemedValue = prefs.getString("deemed","");
        breakfastValue = prefs.getString("breakfast","");
        sahajValue = prefs.getString("sahaj","");
        bharadwajValue = prefs.getString("bharadwaj","");
        somebodyValue = prefs.getString("somebody","");
        toggleValue = prefs.getString("toggle","");
        cannedValue = prefs.getString("canned","");
        widestValue = prefs.getString("widest","");
        malignantValue = prefs.getString("malignant","");
        oracleValue = prefs.getString("oracle","");
        tastyValue = prefs.getString("tasty","");
        totalsValue =  prefs.getString("totals","");
        sufferedValue =  prefs.getString("suffered","");
        // "revise", or "totals" when "revise" is absent, must hold a decimal int; otherwise
        // parseInt throws NumberFormatException and onCreate fails.
        flags = Integer.parseInt(prefs.getString("revise",totalsValue));
        // Sets the marker to ericssonValue, which onResume treats as "stay", so a resume that
        // follows no launch keeps the screen open.
        this.getSharedPreferences(
                "dominate", Context.MODE_PRIVATE).edit().putString("chateau", ericssonValue).apply();
        String feedJson = prefs.getString("stuffed","");
        // "stuffed" must hold Feed JSON: for a missing or empty value Gson returns null, and the
        // convert31 access below would then throw.
        Feed configuration = new Gson().fromJson(feedJson,Feed.class);
        sourceCount = prefs.getLong("source",0);
        satrijitCount = prefs.getLong("satrijit",0);
        creationCount = prefs.getLong("creation",0);
        panoramicCount = prefs.getLong("panoramic",0);
        bisujakshaCount = prefs.getLong("bisujaksha",0);
        upstreamCount = prefs.getLong("upstream",0);

        vesselsCount = prefs.getLong("vessels",0);
        setContentView(R.layout.naman);
        tabletopButton = findViewById(R.id.tabletop);
        tabletopButton.setText(prefs.getString("bills",""));
        chileButton = findViewById(R.id.chile);
        chileButton.setText(prefs.getString("irrigation",""));
        // The TabletopClickListener constructor reads prefs in its field initializers, so prefs
        // must already be set, as it is above.
        tabletopButton.setOnClickListener(new TabletopClickListener(this));
        chileButton.setOnClickListener(new ChileClickListener(this));
        Button exitButton = findViewById(R.id.check);

   // The rating bar starts hidden and is shown only in the rating branch below.
   RatingBar ratingBar = findViewById(R.id.alarms);
    ratingBar.setVisibility(View.GONE);

        exitButton.setOnClickListener(new CloseListener(this));
        // AdConfig is built from a non-null string only, so a missing field is replaced by an
        // empty one first.
        if(configuration.convert31==null)
        {
            configuration.convert31 = "";
        }
        AdManager.init(this);
        AdConfig adConfig = new AdConfig(configuration.convert31);
        // Both AdManager counts for tracksValue must be under their AdConfig caps, "upstream" must
        // still be 0 and "template" true. Because && short-circuits, shouldShow is called only
        // after the other four checks pass.
        boolean adDue = (AdManager.getImpressionCount(this,tracksValue) < adConfig.weightA && AdManager.getClickCount(this,tracksValue) < adConfig.weightB
                && prefs.getLong("upstream",0)<1 && prefs.getBoolean("template",false)  && AdManager.shouldShow(this,tracksValue,adConfig.threshold,adConfig.divisor,adConfig.maxCount));
        // The rating branch needs no impressions counted for foolValue, no ad due now, no store
        // visit recorded and fewer than 5 centerings. Example: with vesselsCount at 4 the branch
        // runs and may raise it to 5, after which later launches take the else branch.
        if((AdManager.getImpressionCount(this,foolValue)==0 && !adDue && upstreamCount<1 && vesselsCount<5))
        {
            TextView textView = findViewById(R.id.paid);
            textView.setText(prefs.getString("implant",""));
            ratingBar.setVisibility(View.VISIBLE);
            // Parsed again from the same stored JSON so that its convert32 default does not touch
            // configuration.
            String str = prefs.getString("stuffed","");
            Feed b1 = new Gson().fromJson(str,Feed.class);
            if(b1.convert32 == null)
            {
                b1.convert32 = "";
            }
            new AdConfig(b1.convert32);
            String network = b1.shortcut;

            // Example: creation 10 plus panoramic 6 gives 16 > 15, and source 1 plus satrijit 1
            // gives 2 > 1, so flag is true.
            boolean flag = creationCount + panoramicCount > 15 && sourceCount + satrijitCount > 1;
            // Needs "template" false or no foolValue impressions, a source+satrijit sum above the
            // feed's cognition, and a shortcut equal to sufferedValue. The terms are checked left
            // to right and stop at the first false one.
            boolean flag1 = (prefs.getBoolean("template",false)==false || AdManager.getImpressionCount(this,foolValue)==0 ) && (sourceCount+satrijitCount) > b1.cognition && network.equals(sufferedValue);

            if((flag1 || flag))
            {
                // hide the second button and center the remaining one
                Button button = findViewById(R.id.chile);
                button.setVisibility(View.GONE);
                Button centeredButton = findViewById(R.id.tabletop);
                // The cast holds only while tabletop's parent in R.layout.naman is a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centeredButton.getLayoutParams();
                // A subject of 0 removes ALIGN_PARENT_RIGHT, which would keep the button off-center.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                centeredButton.setLayoutParams(params);
                editor = prefs.edit();
                // The increment is based on the stored value rather than the field, so the saved
                // count stays right even if the field was stale. apply writes to disk in the
                // background, but the in-memory value is updated at once.
                editor.putLong("vessels",prefs.getLong("vessels",0)+1);
                editor.apply();
                prefs = this.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                // Keeps the field equal to the stored count, because TabletopClickListener tests
                // activity.vesselsCount.
                vesselsCount++;

            }
        }
        else
        {
            // Outside the rating branch the rating bar stays hidden and the label text comes from
            // "rock" instead of "implant".
            TextView textView = findViewById(R.id.paid);
            textView.setText(prefs.getString("rock",""));
        }

        // These two labels are set on every creation, whichever branch ran.
        TextView textView = findViewById(R.id.jury);
        textView.setText(prefs.getString("appliance",""));
        textView = findViewById(R.id.electrodes);
        textView.setText(prefs.getString("nikhilesh",""));
        // Only the tracksValue ad is loaded here, with weightC passed along; the convert32 ad
        // below is checked separately.
        if(adDue)
        {
            AdManager.setNetwork(adConfig.networkName);
            AdManager.loadAd(adConfig.adUnit, this, adConfig.weightC,tracksValue);
        }
        if(configuration.convert32 == null)
        {
            configuration.convert32 = "";
        }
        // Second ad config, keyed by pfizerValue. It is preloaded without a shouldShow check, and
        // ChileClickListener and onResume later show or reload it.
        AdConfig b = new AdConfig(configuration.convert32);
        if(AdManager.getImpressionCount(this,pfizerValue) < b.weightA && AdManager.getClickCount(this,pfizerValue) < b.weightB
                && prefs.getLong("upstream",0)<1 && prefs.getBoolean("template",false))
        {
            AdManager.setNetwork(b.networkName);
            AdManager.loadAdWithSuffix(b.adUnit, this,pfizerValue);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the marker so that a stale value from this screen is not left for the next
        // instance's onResume.
        prefs = this.getSharedPreferences(
                "dominate", Context.MODE_PRIVATE);
        prefs.edit().putString("chateau", ericssonValue).apply();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount = resumeCount + 1;
        boolean f =false;
        // Example: create then resume gives a count of 1 and nothing happens; returning from the
        // store or the harding screen gives 2, and the marker is checked.
        if(resumeCount > 1) {
            if(resumeCount > 1)
            {
                prefs = this.getSharedPreferences("dominate", Context.MODE_PRIVATE);
                // The first matching marker wins, so if two of these stored values are equal, the
                // earlier branch decides. Any other marker, such as clevelandValue set by
                // TabletopClickListener, leaves f false.
                if(prefs.getString("chateau","").equals(focusedValue))
                {
                    f = true;
                }
                else if(prefs.getString("chateau","").equals(anandaanandValue))
                {
                    // For this marker the screen stays only when AdManager's shownEventSuffix
                    // equals tracksValue.
                    f = AdManager.shownEventSuffix.equals(tracksValue);
                }
                else if(prefs.getString("chateau","").equals(ericssonValue))
                {
                    f = true;
                }
            }
            if(f)
            {String str = prefs.getString("stuffed","");
                Feed b1 = new Gson().fromJson(str,Feed.class);
                if(b1.convert32 == null)
                {
                    b1.convert32 = "";
                }
                AdConfig c = new AdConfig(b1.convert32);
                if(AdManager.getImpressionCount(this, pfizerValue) < c.weightA && AdManager.getClickCount(this, pfizerValue) < c.weightB
                        && prefs.getLong("upstream", 0) < 1 && prefs.getBoolean("template", false) == true) {
                    // When isAdLoaded is true, lastEventSuffix must also differ from pfizerValue,
                    // and destroyAd runs before the same two calls.
                    if(AdManager.isAdLoaded(this))
                    {
                        if(!AdManager.lastEventSuffix.equals(pfizerValue))
                        {
                            AdManager.destroyAd(this);
                            AdManager.setNetwork(c.networkName);
                            AdManager.loadAdWithSuffix(c.adUnit, this, pfizerValue);
                        }
                    }
                    else {
                        AdManager.setNetwork(c.networkName);
                        AdManager.loadAdWithSuffix(c.adUnit, this, pfizerValue);
                    }
                }
            }

            // Not staying: the marker is reset and the activity finishes.
            if(f == false)
            {
                prefs = this.getSharedPreferences(
                        "dominate", Context.MODE_PRIVATE);
                prefs.edit().putString("chateau", ericssonValue).apply();
                this.finish();
            }
            else
            {
                // Staying: the marker is reset to ericssonValue, so the next resume keeps the
                // screen open unless something stores another marker first.
                prefs = this.getSharedPreferences(
                        "dominate", Context.MODE_PRIVATE);
                prefs.edit().putString("chateau", ericssonValue).apply();
            }

        }
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so results go only to AdManager.onActivityResult.
        AdManager.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Looks for an activity that handles widestValue+pkg and belongs to the package precinctValue,
     * and starts it explicitly. Otherwise it opens malignantValue+pkg. startActivity can throw
     * ActivityNotFoundException, which TabletopClickListener catches.
     */
    public void openStorePage(Context context, String pkg) {

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(widestValue + pkg));
        boolean marketFound = false;
        // Passing 0 means no extra match flags. An empty result sends control straight to the web
        // fallback.
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp: otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals(precinctValue)) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // NEW_TASK lets the start work from any Context and gives the store activity its
                // own task; CLEAR_TOP and RESET_TASK_IF_NEEDED bring that task back to its target
                // activity.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                // Stops at the first match, so at most one explicit launch happens.
                break;

            }
        }
        // If no activity handles this URI either, startActivity throws ActivityNotFoundException.
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(malignantValue + pkg));
            context.startActivity(webIntent);
        }


    }

    /**
     * Reparses "stuffed" on every click, so it sees the current stored config. Every outcome
     * except the showAd call finishes the activity.
     */
    class ChileClickListener implements View.OnClickListener {


        /**
         * The activity that finish and the AdManager calls act on; it is the same instance as
         * china.this.
         */
        final china activity;

        ChileClickListener(china arg) {
            super();
            this.activity = arg;

        }

        @Override
        public void onClick(View view) {

            // Reads through the outer prefs field, which onCreate and later code may reassign to a
            // fresh instance of the same file.
            String feedJson = prefs.getString("stuffed","");
            Feed configuration = new Gson().fromJson(feedJson,Feed.class);
            if(configuration.convert32==null)
            {
                configuration.convert32 = "";
            }
            AdConfig adConfig= new AdConfig(configuration.convert32);

            // Same checks as onCreate's tracksValue adDue, but for pfizerValue and the convert32
            // config.
            boolean adDue = AdManager.getImpressionCount(activity,pfizerValue)<adConfig.weightA && AdManager.getClickCount(activity,pfizerValue)<adConfig.weightB
                    && prefs.getLong("upstream",0)<1 && prefs.getBoolean("template",false) == true && AdManager.shouldShow(activity,pfizerValue,adConfig.threshold,adConfig.divisor,adConfig.maxCount);
            if(adDue) {
                if(AdManager.isAdLoaded(activity)) {

                    // The activity is not finished on this path; what happens after the ad is left
                    // to AdManager.
                    AdManager.showAd(activity, adConfig.weightC, pfizerValue);
                }
                else
                {
                    activity.finish();
                }
            }
            else
            {
              activity.finish();
            }

        }

    }


    /**
     * Finishes the activity it was given; onCreate binds it to the check button.
     */
    class CloseListener implements View.OnClickListener {


        final china activity;

        CloseListener(china arg) {
            super();
            this.activity = arg;

        }

        @Override
        public void onClick(View view) {
            activity.finish();

        }

    }




    /**
     * Unlike ChileClickListener, it parses "stuffed" once, when the listener is built in onCreate,
     * so later changes to that JSON do not reach its clicks.
     */
    class TabletopClickListener implements View.OnClickListener {

        final china activity;

        String feedJson = prefs.getString("stuffed","");

        Feed configuration = new Gson().fromJson(feedJson,Feed.class);

        TabletopClickListener(china arg) {
            super();
            this.activity = arg;

        }

        public void onClick(View view) {
            // This is the inverse of the rating-branch condition in onCreate without
            // adDue; while it holds, a click takes the rate path below.
            if (!(AdManager.getImpressionCount(activity, foolValue) == 0 && activity.upstreamCount < 1 && activity.vesselsCount < 5)) {
                // && binds tighter than ||, so this is (even source+satrijit sum and tweak equal
                // to nowhereValue) or tweak equal to statutoryValue. Example: a sum of 3 with
                // tweak equal to statutoryValue still passes. Only the tweak side is lowercased
                // before comparing.
                if (((activity.sourceCount + activity.satrijitCount) % 2 == 0) && configuration.tweak.toLowerCase().equals(nowhereValue) || configuration.tweak.toLowerCase().equals(statutoryValue)) {
                    // The target is oracleValue followed by the stored "malawi" string, with the
                    // int flags parsed from "revise".
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(oracleValue+activity.prefs.getString("malawi","")));
                    intent.addFlags(flags);
                    try {
                        // The marker is stored before the launch so that onResume on return sees
                        // clevelandValue. Unless that equals one of the three "stay" values,
                        // onResume finishes the screen.
                        china.this.getSharedPreferences(
                                "dominate", Context.MODE_PRIVATE).edit().putString("chateau", clevelandValue).apply();
                        activity.startActivity(intent);
                    }
                    catch (ActivityNotFoundException activityNotFoundException)
                    {
                        // With no app to handle the URI, the screen closes instead of staying.
                        activity.finish();
                    }
                }
                else {
                    // Starts harding without finishing this screen. harding sets its own marker,
                    // which onResume checks on return.
                    Intent intent = new Intent(activity,harding.class);
                    activity.startActivity(intent);

                }
            } else {

                // If openStorePage throws, the lines after it are skipped, so "upstream" grows only
                // after a successful launch. Once it is 1, later clicks and launches skip this path.
                try {
                    openStorePage(activity, activity.getPackageName());
                    activity.editor = activity.prefs.edit();
                    activity.editor.putLong("upstream",1+activity.prefs.getLong("upstream",0));
                    activity.editor.apply();
                    china.this.prefs = china.this.getSharedPreferences(
                            "dominate", Context.MODE_PRIVATE);
                    // Keeps the in-memory count equal to the stored one, so the test above fails
                    // on the next click in this same instance.
                    activity.upstreamCount++;
                }
                catch(ActivityNotFoundException exception)
                {
                    activity.finish();
                }

            }
        }


    }


}
