/*
 * Keeps string settings in the app's default SharedPreferences through static helpers. init must
 * get a non-null context first; until then getString returns null and setString does nothing.
 */
package com.alrilia.printama;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

class Pref {
    static final String SAVED_DEVICE = "bonded_device";
    private static SharedPreferences sharedPreferences;

    private Pref() {
    }

    static void init(Context context) {
        if (context == null) return;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static String getString(String key) {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(key, "");
    }

    static void setString(String key, String value) {
        if (sharedPreferences == null) return;
        // Null is stored as an empty string, the same value getString returns for a missing key.
        String eval = (value == null) ? "" : value;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, eval);
        editor.apply();
    }

}
