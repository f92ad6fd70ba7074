/*
 * Picks the palette for a theme setting. Light always yields LightPalette and Dark always yields
 * DarkPalette. Automatic follows the night-mode bits of the context's configuration and chooses
 * dark only when they say night is on; a null context leaves Automatic on the light palette.
 */
package theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.NoWhenBranchMatchedException;

public enum ThemeMode {
    Automatic("automatic"),
    Light("light"),
    Dark("dark");

    ThemeMode(String code) {
    }

    public final ThemePalette resolvePalette(Context context) {
        // Stays null when no context is given, and Automatic then treats it as not night.
        Integer uiNightMode;
        if (context != null) {
            Resources resources = context.getResources();
            // night-mode bits of the current configuration
            uiNightMode = Integer.valueOf(resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        } else {
            uiNightMode = null;
        }
        switch (this) {
            case Light:
                break;
            case Automatic:
                // Example: masked bits equal to UI_MODE_NIGHT_YES return the dark palette, while
                // NIGHT_NO, NIGHT_UNDEFINED, any other value or null break out to the light
                // palette below.
                if (uiNightMode != null && uiNightMode.intValue() == Configuration.UI_MODE_NIGHT_NO) {
                    break;
                } else {
                    if (uiNightMode != null && uiNightMode.intValue() == Configuration.UI_MODE_NIGHT_YES) {
                        return DarkPalette.INSTANCE;
                    }
                    if (uiNightMode != null && uiNightMode.intValue() == Configuration.UI_MODE_NIGHT_UNDEFINED) {
                        break;
                    }
                    break;
                }
            case Dark:
                return DarkPalette.INSTANCE;
            default:
                // Cannot be reached with the three constants; a constant added without its own
                // branch would end up here.
                throw new NoWhenBranchMatchedException();
        }
        return LightPalette.INSTANCE;
    }
}
