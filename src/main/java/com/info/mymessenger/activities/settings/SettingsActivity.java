/*
 * Hosts the settings screens in a navigation graph and keeps the action bar title equal to the
 * current destination's label. It sends every activity result on to each hosted fragment and
 * treats the home button as back. Its static Companion provides bindSummaryToValue, which
 * preference fragments call to keep a preference's summary in step with its stored value through
 * one shared change listener.
 */
package com.info.mymessenger.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.my_messenger.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import chat.BaseChatActivity;

public final class SettingsActivity extends BaseChatActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * One listener instance serves every bound preference; it holds no per-preference state.
     */
    private static final Preference.OnPreferenceChangeListener summaryUpdater = (preference, value) -> updateSummary(preference,value);

    public static final Preference.OnPreferenceChangeListener getSummaryUpdater() {
        return summaryUpdater;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Installs the listener, then runs it once with the stored string, so the summary is right
         * before any change. A missing stored value gives "" as the default.
         */
        public final void bindSummaryToValue(Preference pref) {

            if (pref != null) {
                pref.setOnPreferenceChangeListener(getSummaryUpdater());
            }

            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(pref == null ? null : pref.getContext());

            String value = sp.getString(pref != null ? pref.getKey() : null, "");

            SettingsActivity.getSummaryUpdater().onPreferenceChange(pref, value);
        }
    }

    /**
     * Called on each destination change; the title is set only when an action bar exists.
     */
    private static final void updateTitleOnNavigate(
            SettingsActivity activity,
            NavController controller,
            NavDestination destination,
            Bundle arguments
    ) {

        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(destination, "destination");

        ActionBar supportActionBar = activity.getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setTitle(destination.getLabel());
        }
    }

    /**
     * A plain preference shows the value itself. A ListPreference shows the entry label at the
     * matching index, or no summary if the value is not in the list. For example, values {"0","1"}
     * with entries {"Off","On"} and a value of "1" give index 1, so the summary is "On". Returning
     * true lets the new value be saved.
     */
    private static final boolean updateSummary(Preference preference, Object value) {

        String stringValue = value.toString();
        CharSequence summary = stringValue;


        if (preference instanceof ListPreference) {

            ListPreference listPreference = (ListPreference) preference;

            int index = listPreference.findIndexOfValue(stringValue);
            summary = index >= 0 ? listPreference.getEntries()[index] : null;
        }


        preference.setSummary(summary);
        return true;
    }

    private final void enableHomeButton() {

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Tells BaseChatActivity that this screen does not need a session.
     */
    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hand the result on to every hosted fragment
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Each top-level fragment gets the same result and must filter it by request code, as
            // the notification and profile fragments do.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because findNavController looks up the nav host view
        // inside it.
        setContentView(R.layout.activity_settings);

        enableHomeButton();

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        Intrinsics.checkNotNullExpressionValue(
                navController,
                "findNavController(this, R.id.nav_host_fragment)"
        );

        navController.setGraph(R.navigation.nav_settings);
        // The listener is added after the graph is set, so the first destination's label also
        // becomes the title.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> updateTitleOnNavigate(this, controller, destination, arguments));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {

            // Up acts as back, so it pops the navigation stack or closes the activity; the
            // fragments only return true for home and rely on this.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
