package com.dorlevik.app.your1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Only logs "triggered" under TIME_03 for each broadcast it receives. It has no other effect.
 */
public class TimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This method is called when the BroadcastReceiver is receiving an Intent broadcast.

        Log.i("TIME_03", "triggered");

    }
}
