/*
 * Watches the layout of an activity's content view and calls the listener only when the keyboard's
 * open state changes. Listeners stay in a static map until unregisterAll removes every one of
 * them.
 */
package app.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/** Tells screens when the soft keyboard opens or closes. */
public final class KeyboardVisibilityDetector {
    public interface Listener {
        void onVisibilityChanged(boolean open);
    }

    /**
     * Static and keyed by content view, so each registered view is held until unregisterAll is
     * called.
     */
    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> registered = new HashMap<>();

    private KeyboardVisibilityDetector() {
    }

    /** The keyboard counts as open while it covers more than 15% of the window. */
    public static void register(Activity activity, Listener listener) {
        View root = activity.findViewById(android.R.id.content);
        // A one-element array so the lambda can keep and update the last reported state.
        boolean[] open = {false};
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            // Example: a window 2000 px tall with a visible frame of 1200 px is covered by 800 px,
            // which is more than 300, so the keyboard counts as open.
            boolean nowOpen = height - visible.height() > height * 0.15;
            // The listener fires only on a change, so repeated layouts in the same state stay
            // silent.
            if (nowOpen != open[0]) listener.onVisibilityChanged(open[0] = nowOpen);
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        registered.put(root, layoutListener);
    }

    public static void unregisterAll() {
        for (Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> e : registered.entrySet())
            e.getKey().getViewTreeObserver().removeOnGlobalLayoutListener(e.getValue());
        registered.clear();
    }
}
