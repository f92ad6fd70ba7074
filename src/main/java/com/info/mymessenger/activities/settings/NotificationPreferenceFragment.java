/*
 * Lets the user choose the sound for new-message notifications and set how battery optimization is
 * treated, from a preference screen built from the notification preference XML. A click on the
 * ringtone preference is routed by API level: on Android 8.0 and later it opens the system
 * settings for one notification channel, and on older versions it opens the ringtone picker. The
 * picker's result comes back through onActivityResult under the same request code and is written
 * to AppPrefs and to the preference summary. The battery preference opens a dialog whose callbacks
 * open system settings or store the choice in AppPrefs.
 */
package com.info.mymessenger.activities.settings;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.my_messenger.R;

import app.chat.AppPrefs;
import helpers.ToastUtils;
import app.chat.UriPathResolver;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import dialogs.BatteryOptimizationDialog;

@SuppressWarnings("ConstantConditions")
public final class NotificationPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * This one key is used to find the ringtone preference, to bind its summary and to recognise
     * its clicks, so all three must agree.
     */
    private static final String NEW_MESSAGE_RINGTONE_KEY = "notifications_new_message_ringtone";

    static {
        new Companion(null);
    }

    private Preference ringtonePreference;

    /**
     * On Android 8.0 and later the sound belongs to the notification channel named here, so the
     * user picks it in system settings and this app stores nothing.
     */
    private final void openChannelSettings() {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Messages_Notifications_ID");
        startActivity(intent);
    }

    /**
     * Used only before Android 8.0; the chosen URI arrives later in onActivityResult.
     */
    private final void openRingtonePicker() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        // Only notification sounds are listed.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        // The picker shows a "default" entry but no "silent" entry, so a choice always names a
        // sound.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;

        intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                uri
        );
        // An empty stored value is passed as a null existing URI, so the picker opens with nothing
        // preselected instead of parsing an empty string.
        String ringtone = AppPrefs.getRingtone().toString();

        Intrinsics.checkNotNullExpressionValue(ringtone, "getRingtone().toString()");

        boolean noRingtone = ringtone.length() == 0;
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                noRingtone ? null : Uri.parse(ringtone)
        );

        // onActivityResult accepts a result only when it carries this same request code.
        startActivityForResult(intent, 0x1E5);
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Intrinsics.checkNotNullParameter(preference, "preference");

        // Only the ringtone preference is handled here; returning true consumes the click, and
        // every other preference goes to the base class.
        if (Intrinsics.areEqual(preference.getKey(), NEW_MESSAGE_RINGTONE_KEY)) {

            // API 26 (O) is the first level with notification channels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                openChannelSettings();
            } else {
                openRingtonePicker();
            }

            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_notification);
        setHasOptionsMenu(true);

        // Kept in a field so onActivityResult can update the summary later without another lookup.
        this.ringtonePreference = findPreference(NEW_MESSAGE_RINGTONE_KEY);
        // Installs the shared summary listener and shows the stored value as the summary straight
        // away.
        SettingsActivity.Companion.bindSummaryToValue(findPreference(NEW_MESSAGE_RINGTONE_KEY));

        Preference preference =
                findPreference("ignore_battery");

        if (preference != null) {
            // The preference is null-checked because the layout may not contain it; clicks are
            // handled by handleIgnoreBatteryClick.
            preference.setOnPreferenceClickListener((clickedPreference) ->
                    handleIgnoreBatteryClick(this, clickedPreference)
            );
        }


        // This must run after bindSummaryToValue, since that call has just set the summary that is
        // cleared here.
        if (ToastUtils.shouldHideSummary()) {
            if (ringtonePreference != null) {
                ringtonePreference.setSummary(null);
            }
        }
    }


    /**
     * Builds a BatteryOptimizationDialog on each click. Returning false leaves the click
     * unconsumed, so any default handling of the preference still runs.
     */
    private static final boolean handleIgnoreBatteryClick(
            NotificationPreferenceFragment fragment,
            Preference preference
    ) {
        BatteryOptimizationDialog dialog =
                new BatteryOptimizationDialog(fragment.requireActivity());

        dialog.setListener(new BatteryOptimizationDialog.Listener() {

            @Override
            public void onOpenSettings() {
                // If no activity can handle the battery-optimization settings action, the
                // exception is dropped and the dialog's button does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setAction(
                            Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    );
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onIgnoreChanged(boolean isIgnored) {
                // The dialog's choice is stored as given; this fragment does not read the setting
                // back.
                AppPrefs.setIgnoreBatteryOptimization(isIgnored);
            }
        });

        dialog.show();
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no data, go to the base class unchanged.
        if (requestCode != 0x1E5 || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

        // A picked URI is stored only when UriPathResolver yields a path for it (null when it has
        // none). Otherwise the old ringtone and summary stay.
        if (uri != null && UriPathResolver.getPathAndDuration(requireActivity(), uri) != null) {
            if (ringtonePreference != null) {
                ringtonePreference.setSummary(uri.toString());
            }
            AppPrefs.setRingtone(uri.toString());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        // SettingsActivity answers home with onBackPressed; here it is only marked handled.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds no state; the static block creates one instance and discards it.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
