/*
 * Puts one activity's window into full screen according to two per-bar modes fixed at
 * construction. Each apply call rebuilds the whole flag set and replaces any visibility flags set
 * before.
 */
package setup;

import android.app.Activity;
import android.view.View;

/** Shows a screen over the whole display, with the system bars hidden or drawn over. */
public class ActivityHelper {
    private final Activity activity;
    private final int statusBar, navigationBar;

    /** For each bar: 1 hidden, 2 drawn over by the screen, else shown. */
    public ActivityHelper(Activity activity, int statusBar, int navigationBar) {
        this.activity = activity;
        this.statusBar = statusBar;
        this.navigationBar = navigationBar;
    }

    /** The system may bring a hidden bar back (as with the keyboard), so screens apply it again. */
    public void apply() {
        // Sticky immersive lets a swipe reveal hidden bars briefly without clearing the flags.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (statusBar == 1) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Mode 1 adds both the hide and the draw-under flag, mode 2 only the draw-under flag;
        // status 2 with navigation 1 gives LAYOUT_FULLSCREEN plus both navigation flags.
        if (statusBar == 1 || statusBar == 2) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (navigationBar == 1) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (navigationBar == 1 || navigationBar == 2) flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
