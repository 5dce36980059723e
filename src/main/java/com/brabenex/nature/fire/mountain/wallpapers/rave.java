package com.brabenex.nature.fire.mountain.wallpapers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The screen shown before an ad. It shows the "dhinanta" message and, after "passing"
 * milliseconds, returns RESULT_OK so that AdManager shows the ad. Leaving earlier keeps
 * RESULT_CANCELED, and no ad shows.
 */
public class rave extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(getIntent().getStringExtra("dhinanta"));
        setContentView(message);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, getIntent().getLongExtra("passing", 0));
    }
}
