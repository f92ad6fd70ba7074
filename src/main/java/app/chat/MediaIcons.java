package app.chat;

import com.my_messenger.R;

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
}
