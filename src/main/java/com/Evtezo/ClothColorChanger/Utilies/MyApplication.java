/*
 * Opens the private SharedPreferences named after the package once in onCreate, and exposes static
 * helpers that read and write strings in it.
 */
package com.Evtezo.ClothColorChanger.Utilies;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: keeps the preferences that the guided tours store their flags in.
 */
public class MyApplication extends Application {
    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    public static String readStringPref(String key) {
        // A key that was never set reads as an empty string.
        return preferences.getString(key, "");
    }

    public static void writeStringPref(String key, String value) {
        // apply writes to disk in the background, but readStringPref sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
