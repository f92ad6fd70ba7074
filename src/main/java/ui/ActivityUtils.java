/*
 * Holds a static helper that finishes an activity only once, however many times it is called.
 */
package ui;

import android.app.Activity;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Closes the screen unless it is already closing. */
    public static void finishActivity(Activity activity) {
        if (!activity.isFinishing()) activity.finish();
    }
}
