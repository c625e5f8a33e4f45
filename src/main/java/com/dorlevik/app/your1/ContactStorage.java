/*
 * Saves and loads string lists in the default shared preferences, under a key the caller gives. A
 * list is joined into one string with a fixed separator on save and split back on load.
 */
package com.dorlevik.app.your1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ContactStorage {

    private SharedPreferences preferences;

    public ContactStorage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Throws NullPointerException for a null key. Only putStringList calls it.
     */
    public void validateKey(String key) {
        Objects.requireNonNull(key);
    }

    // Lists are stored as a single string joined with a separator unlikely to occur in entries
    public ArrayList<String> getStringList(String key) {

        // A missing key reads as "", which TextUtils.split turns into an empty list. An entry that
        // contains the separator comes back as two entries.
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), "‚‗‚")));
    }

    public void putStringList(String key, ArrayList<String> stringList) {
        validateKey(key);
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        // apply writes to disk in the background, but getStringList sees the new value at once.
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }
}
