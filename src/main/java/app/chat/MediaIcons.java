/*
 * Maps playback, voice-heard and delivery states to the drawables shown in chat rows.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.my_messenger.R;

import app.ui.ViewUtils;

/** Icons that media rows show for a state. */
public final class MediaIcons {
    private MediaIcons() {
    }

    /** Pause while the audio plays, play otherwise. */
    public static int getPlayIcon(boolean playing) {
        return playing ? R.drawable.ic_pause : R.drawable.ic_play_arrow;
    }

    /** A voice message's mark: heard by the recipient or not yet. */
    public static int getStatusIcon(boolean seen) {
        return seen ? R.drawable.ic_voice_seen : R.drawable.ic_voice_not_seen;
    }

    /** A sent message's tick: waiting (0), sent (1), delivered (2) or read (3, in blue). */
    public static Drawable getStatusDrawable(Context context, int messageStat) {
        // 0 gives a clock, 1 a single tick, and any other value a double tick. mutate() gives this
        // drawable its own state, so the tint below doesn't recolour other uses of the same
        // resource.
        Drawable tick = AppCompatResources.getDrawable(context, messageStat == 0 ? R.drawable.ic_access_time
                : messageStat == 1 ? R.drawable.ic_done : R.drawable.ic_done_all).mutate();
        // Only 3 is tinted blue; 2 gets the same double tick in the description colour.
        ViewUtils.tintDrawable(tick, context, messageStat == 3 ? R.color.colorBlue : R.color.colorTextDesc);
        return tick;
    }
}
