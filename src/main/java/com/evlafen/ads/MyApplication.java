/*
 * Initializes AppPreferences with the application context at process start, and holds a static
 * adsDisabled flag.
 */
package com.evlafen.ads;

import android.app.Application;

import prefs.AppPreferences;

public class MyApplication extends Application {
    public static boolean adsDisabled;

    @Override
    public void onCreate() {

        super.onCreate();




        AppPreferences.init(getApplicationContext());

    }
}
