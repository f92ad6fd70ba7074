// Stand-in for akexorcist Localization (not served): at the app's start, once the host has set its
// configuration on the app's resources, the language kept by LocalizationActivityDelegate is applied to them.
package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    /** Puts the app's resources in the kept language (leaves them as they are without one). */
    public void onConfigurationChanged(Context context) {
        String language = LocalizationActivityDelegate.preferences(context).getString("language", null);
        if (language != null) LocalizationActivityDelegate.apply(context.getResources(), Locale.forLanguageTag(language));
    }
}
