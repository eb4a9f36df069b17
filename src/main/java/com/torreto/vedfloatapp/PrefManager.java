/*
 * Wraps a private SharedPreferences file holding two boolean flags, and offers two static checks
 * that need only a Context. The first-launch flag reads true until it is set to false, and the
 * rated flag reads false until it is set to true. Both setters commit, which writes to disk before
 * returning.
 */
package com.torreto.vedfloatapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's own flags (first launch, rated) and two checks: a connected network, and that the
 * running package is this app.
 */
public class PrefManager {

    private static final String PREF_NAME = "vedfloatapp";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_RATED_APP = "IsRatedApp";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // commit blocks the calling thread until the write finishes and returns whether it
        // succeeded; that result is ignored here.
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).commit();
    }

    public boolean isRatedApp() {
        return pref.getBoolean(IS_RATED_APP, false);
    }

    public void setRatedApp(boolean isRated) {
        pref.edit().putBoolean(IS_RATED_APP, isRated).commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable, and so does a network that
        // exists but is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isThisPackage(Context context) {
        // Compares the running package name with a fixed string, so the same code running under
        // any other package name gets false.
        return "com.torreto.vedfloatapp".equals(context.getPackageName());
    }
}
