// Stand-in for akexorcist Localization (not served): the activity's language, applied to the app's configuration
// and kept in the library's preferences, where LocalizationApplicationDelegate finds it at the next start.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationActivityDelegate {
    private final Activity activity;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Where the chosen language is kept, as a language tag under "language". */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("localization", Context.MODE_PRIVATE);
    }

    /** Puts the resources in the language. */
    static void apply(Resources resources, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The language the app's resources are in. */
    public Locale getLanguage(Context context) {
        return context.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
    }

    public void setLanguage(Context context, String language) {
        setLanguage(context, new Locale(language));
    }

    /** Keeps the language, puts the app's and the activity's resources in it, then recreates the activity. */
    public void setLanguage(Context context, Locale locale) {
        preferences(context).edit().putString("language", locale.toLanguageTag()).apply();
        apply(context.getApplicationContext().getResources(), locale);
        apply(activity.getResources(), locale);
        activity.recreate();
    }
}
