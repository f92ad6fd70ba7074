// Stand-in for akexorcist Localization (not served): the activity's language, applied to the app's configuration.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationActivityDelegate {
    private final Activity activity;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /** The language the app's resources are in. */
    public Locale getLanguage(Context context) {
        return context.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
    }

    public void setLanguage(Context context, String language) {
        setLanguage(context, new Locale(language));
    }

    /** Puts the app's and the activity's resources in the language, then recreates the activity. */
    public void setLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getApplicationContext().getResources(), activity.getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        activity.recreate();
    }
}
