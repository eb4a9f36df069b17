package com.torreto.vedfloatapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Writes "show_popup", "popup_vibrate" and "keep_screen_awake" to the default shared preferences,
 * which ClipboardService, FreeStreamIconsService and FullScreenStreamingService read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
