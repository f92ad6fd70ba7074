/*
 * Maps a message's download status code to the visibility and mode of the transfer button and its
 * size label. A null button leaves both views untouched.
 */
package app.chat.view;

import android.view.View;
import android.widget.TextView;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;

public final class DownloadButtonBinder {

    /**
     * Called from ChatMessageViewHolder.bind on every bind, with the message's status.
     */
    public static final void bindState(DownloadButtonProgress progressButton, TextView sizeView, int downloadStatus) {
        applyState(progressButton, sizeView, downloadStatus);
    }

    private static final void applyState(DownloadButtonProgress progressButton, TextView sizeView, int state) {
        if (progressButton != null) {
            // Status 1 shows a determinate button and hides the size. Statuses 3 and 4 show the
            // idle button with the size. Any other value changes nothing, so both views keep their
            // earlier state.
            switch (state) {
                case 1:
                    progressButton.setVisibility(View.VISIBLE);
                    if (sizeView != null) {
                        sizeView.setVisibility(View.GONE);
                    }
                    progressButton.setDeterminate();
                    break;
                case 2:
                    // In state 2 the button is hidden after setFinish() runs, so the button shows nothing
                    // in that state.
                    progressButton.setFinish();
                    progressButton.setVisibility(View.GONE);
                    if (sizeView != null) {
                        sizeView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                case 4:
                    progressButton.setVisibility(View.VISIBLE);
                    if (sizeView != null) {
                        sizeView.setVisibility(View.VISIBLE);
                    }
                    progressButton.setIdle();
            }
        }

    }
}
