package app.chat.view;

import android.view.View;
import android.widget.TextView;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;

public final class DownloadButtonBinder {

    /**
     * Forwards to applyState.
     */
    public static final void bindState(DownloadButtonProgress progressButton, TextView tvProgressText, int downloadStatus) {
        applyState(progressButton, tvProgressText, downloadStatus);
    }

    /**
     * Does nothing without a button or for states other than 1 to 4. The size label is hidden in
     * states 1 and 2 and shown in 3 and 4.
     */
    private static final void applyState(DownloadButtonProgress progressButton, TextView tvProgressText, int state) {
        if (progressButton != null) {
            switch (state) {
                case 1:
                    progressButton.setVisibility(View.VISIBLE);
                    if (tvProgressText != null) {
                        tvProgressText.setVisibility(View.GONE);
                    }
                    progressButton.setDeterminate();
                    break;
                case 2:
                    // In state 2 the button is hidden after setFinish() runs, so the button shows nothing
                    // in that state.
                    progressButton.setFinish();
                    progressButton.setVisibility(View.GONE);
                    if (tvProgressText != null) {
                        tvProgressText.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                case 4:
                    progressButton.setVisibility(View.VISIBLE);
                    if (tvProgressText != null) {
                        tvProgressText.setVisibility(View.VISIBLE);
                    }
                    progressButton.setIdle();
            }
        }

    }
}
