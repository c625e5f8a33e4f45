package com.dorlevik.app.your1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The safety timers' start time (epoch seconds, 0 = no timer running), kept in the app's default
 * preferences so a restarted timer service can work out how much time is left.
 */
public class PrefUtils {
    private static final String STARTED_TIME = "startedTime";

    private final SharedPreferences prefs;

    public PrefUtils(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getStartedTime() {
        return prefs.getInt(STARTED_TIME, 0);
    }

    public void setStartedTime(int startedTime) {
        prefs.edit().putInt(STARTED_TIME, startedTime).apply();
    }
}
