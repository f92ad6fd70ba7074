/*
 * Maps a stored theme mode to its display name; any mode other than 1 or 2, including 0, gives the
 * system-theme name.
 */
package theme;

import android.content.Context;

import com.my_messenger.R;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** The name of a theme mode as AppPrefs keeps it: 1 dark, 2 light, else the system's. */
    public static CharSequence getThemeName(Context context, int mode) {
        return context.getString(mode == 1 ? R.string.theme_dark : mode == 2 ? R.string.theme_light : R.string.theme_system);
    }
}
