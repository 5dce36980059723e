/*
 * Shows a screen of eight entries, each a title and a shared caption read from the "dominate"
 * preferences, with an image that opens a store page for a package name stored under its own key.
 * onCreate stores maseratiValue as the "chateau" marker, which china.onResume later reads when the
 * user returns. It loads an ad keyed by natlValue under the convert41 config, using the same cap
 * checks as china. A menu item shares a text built from malignantValue and this app's package
 * name.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

public class harding extends Activity {

    SharedPreferences.Editor editor;
    /**
     * Set once in onCreate from the preference key with the same stem; openStorePage and the share
     * item build URIs and the share type from them.
     */
    String maseratiValue,natlValue,widestValue,malignantValue,oracleValue,precinctValue,numberValue,forwardedValue;
    String emptyString;
    String tastyValue;
    SharedPreferences prefs;
    /**
     * Has the public void (View) signature that a layout's android:onClick attribute needs; it
     * just finishes the activity.
     */
    public void exits(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sampling);

        // The tell button closes this screen, and the user lands back on whatever started it.
        Button exitButton = findViewById(R.id.tell);

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

            }
        });
        // Every read and write here uses the same "dominate" file that china uses, so markers and
        // counters are shared between the two screens.
        prefs = this.getSharedPreferences("dominate", Context.MODE_PRIVATE);
        emptyString = "";
        maseratiValue = prefs.getString("maserati",emptyString);

        natlValue = prefs.getString("natl",emptyString);
        widestValue = prefs.getString("widest",emptyString);
        malignantValue = prefs.getString("malignant",emptyString);
        oracleValue = prefs.getString("oracle",emptyString);
        tastyValue = prefs.getString("tasty",emptyString);
        precinctValue = prefs.getString("precinct",emptyString);
        forwardedValue = prefs.getString("forwarded",emptyString);
        numberValue = prefs.getString("number",emptyString);

        // Example of the round trip: china started this screen without finishing, so on return
        // china.onResume reads maseratiValue. It keeps china open only if that value equals
        // focusedValue or ericssonValue, or equals anandaanandValue while AdManager's suffix
        // matches tracksValue.
        getSharedPreferences("dominate", Context.MODE_PRIVATE).edit().putString("chateau", maseratiValue).apply();

        // Each of the eight blocks below follows one pattern: a title from its own key, a caption
        // from the shared "nate" key, and a click on the image opening the store page for another
        // key.
        TextView textView = findViewById(R.id.benton);
        textView.setText(prefs.getString("orgy",emptyString));
        textView = findViewById(R.id.akalmash);
        textView.setText(prefs.getString("mold",emptyString));
        // The image is looked up before the caption view so that its listener can be attached
        // after the caption is set.
        ImageView imageView = findViewById(R.id.mcgraw);
        textView = findViewById(R.id.from);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package key is read when the user clicks, not in onCreate, so a value stored
                // after creation is still used.
                openStorePage(harding.this, prefs.getString("exception", emptyString));
            }
        });
        textView = findViewById(R.id.matte);
        textView.setText(prefs.getString("custodian",emptyString));
        imageView = findViewById(R.id.foremost);
        textView = findViewById(R.id.pogo);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("neer", emptyString));
            }
        });
        textView = findViewById(R.id.capitals);
        textView.setText(prefs.getString("cheapest",emptyString));
        imageView = findViewById(R.id.firms);
        textView = findViewById(R.id.watchdog);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("sushobhan", emptyString));
            }
        });

        textView = findViewById(R.id.katherine);
        textView.setText(prefs.getString("bhargyaraj",emptyString));
        imageView = findViewById(R.id.neptune);
        textView = findViewById(R.id.mayen);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("technics", emptyString));
            }
        });
        textView = findViewById(R.id.shoreline);
        textView.setText(prefs.getString("saturation",emptyString));
        imageView = findViewById(R.id.nadu);
        textView = findViewById(R.id.straight);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("alberto", emptyString));
            }
        });

        textView = findViewById(R.id.maker);
        textView.setText(prefs.getString("spoon",emptyString));
        imageView = findViewById(R.id.pumping);
        textView = findViewById(R.id.adoption);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("mudvayne", emptyString));
            }
        });

        textView = findViewById(R.id.bryant);
        textView.setText(prefs.getString("scenic",emptyString));
        imageView = findViewById(R.id.profile);
        textView = findViewById(R.id.feather);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("networked", emptyString));
            }
        });

        textView = findViewById(R.id.jeeves);
        textView.setText(prefs.getString("jacques",emptyString));
        imageView = findViewById(R.id.crab);
        textView = findViewById(R.id.thesis);
        textView.setText(prefs.getString("nate",emptyString));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(harding.this, prefs.getString("swarovski", emptyString));
            }
        });
        // mainLL's background is set to black in code, whatever the layout gives it.
        RelativeLayout relativeLayout = findViewById(R.id.mainLL);
        relativeLayout.setBackgroundColor(Color.BLACK);

        String feedJson = prefs.getString("stuffed",emptyString);
        // As in china, "stuffed" must hold Feed JSON, since Gson returns null for a missing value
        // and the convert41 access would then throw.
        Feed configuration = new Gson().fromJson(feedJson,Feed.class);
        // AdConfig is built only from a non-null string, so a missing convert41 becomes empty
        // first.
        if(configuration.convert41==null)
        {
            configuration.convert41 = "";
        }
        AdManager.init(this);
        AdConfig adConfig = new AdConfig(configuration.convert41);
        // Both counts for natlValue must be under their caps, "upstream" must still be 0 and
        // "template" true, and shouldShow runs last because && short-circuits. A recorded store
        // visit in china therefore stops this load too.
        if(AdManager.getImpressionCount(this,natlValue) < adConfig.weightA && AdManager.getClickCount(this,natlValue) < adConfig.weightB
                && prefs.getLong("upstream",0)<1 && prefs.getBoolean("template",false)  && AdManager.shouldShow(this,natlValue,adConfig.threshold,adConfig.divisor,adConfig.maxCount)) {
            AdManager.setNetwork(adConfig.networkName);
            AdManager.loadAd(adConfig.adUnit, this, adConfig.weightC, natlValue);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.sushil, which must contain action_share for the share branch below to be
        // reachable.
        getMenuInflater().inflate(R.menu.sushil, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is malignantValue followed by this app's package name, the same form
            // openStorePage uses for its web fallback.
            sendIntent.putExtra(Intent.EXTRA_TEXT, malignantValue + getPackageName());
            // The MIME type comes from the stored "forwarded" string. The intent is started
            // directly, without a chooser, and startActivity throws ActivityNotFoundException if
            // no app accepts it.
            sendIntent.setType(forwardedValue);
            startActivity(sendIntent);
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPause() {

        // Only passes to super: unlike china, this screen does no marker or ad work on pause or
        // resume.
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Same lookup as china.openStorePage: explicit start in precinctValue's app when it resolves,
     * web address otherwise. It throws ActivityNotFoundException if neither resolves; the callers here
     * do not catch it.
     */
    public void openStorePage(Context context, String pkg) {

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(widestValue + pkg));
        boolean marketFound = false;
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
            // Only the first activity from precinctValue's package is started.
            break;

            }
        }

        // fall back to the web address when the expected app isn't found
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(malignantValue + pkg));
            context.startActivity(webIntent);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so results go only to AdManager.onActivityResult.
        AdManager.onActivityResult(requestCode,resultCode,data);
    }
}
