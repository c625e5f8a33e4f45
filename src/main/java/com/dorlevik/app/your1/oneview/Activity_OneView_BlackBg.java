/*
 * Forwards to the home screen and closes itself, passing on an optional tab choice.
 */
package com.dorlevik.app.your1.oneview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The hub every screen returns to: opens Activity_OneViewHome, passing "tabTo" on, and finishes. */
public class Activity_OneView_BlackBg extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CLEAR_TOP with SINGLE_TOP reuses a home instance already on the back stack and removes
        // the screens above it, instead of stacking a new copy.
        Intent home = new Intent(this, Activity_OneViewHome.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String tabTo = getIntent().getStringExtra("tabTo");
        if (tabTo != null) home.putExtra("tabTo", tabTo);
        startActivity(home);
        // Finishing keeps this pass-through screen off the back stack.
        finish();
    }
}
