// Stand-in for akexorcist Localization (not served): at the app's start, the language kept by
// LocalizationActivityDelegate is applied to the app's resources.
package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    /** The app's base context, its resources in the kept language (as they are without one). */
    public Context attachBaseContext(Context context) {
        String language = LocalizationActivityDelegate.preferences(context).getString("language", null);
        if (language != null) LocalizationActivityDelegate.apply(context.getResources(), Locale.forLanguageTag(language));
        return context;
    }
}
