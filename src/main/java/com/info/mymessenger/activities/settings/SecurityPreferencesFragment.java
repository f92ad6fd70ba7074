/*
 * Inflates the security settings screen from pref_security. The preference library saves each
 * value under its key in the default shared preferences, and nothing in this fragment listens for
 * changes.
 */
package com.info.mymessenger.activities.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.my_messenger.R;

/**
 * The app lock: on or off (app_lock), and the minutes in the background after which the app locks
 * (lock_duration); AppPrefs reads both for the chat screens' lock.
 */
public class SecurityPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_security);
    }
}
