/*
 * Reads user options from the app's default shared preferences. The key is public so other code
 * can use the same name, and isWifiOnlyDownload returns false until that key has been stored.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's preferences, in the default shared preferences.
 */
public final class Preferences {

    public static final String WIFI_ONLY_DOWNLOAD = "wifi_only_download";

    private final SharedPreferences preferences;

    Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isWifiOnlyDownload() {
        return preferences.getBoolean(WIFI_ONLY_DOWNLOAD, false);
    }
}
