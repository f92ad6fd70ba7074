/*
 * Swaps the host's floating button icon and builds the spin that goes with it: createRotation sets
 * the icon at once and returns the Animation for the caller to play.
 */
package utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/** The home screen's button turning as it takes the icon of another tab. */
public class FabRotation {
    /** The screen that owns the button. */
    public interface Host {
        void setFabIcon(int icon);
    }

    private final Host host;

    public FabRotation(Host host) {
        this.host = host;
    }

    /** Gives the button the icon, and returns the turn to play on it. */
    public Animation createRotation(int icon) {
        // A full 0-to-360 turn about the view's centre (0.5 of its own width and height), lasting
        // 300 ms.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(300);
        host.setFabIcon(icon);
        return rotation;
    }
}
