/* Stand-in for MusicWave (not served): a waveform view that keeps the last waveform it was given. */
package ak.sh.ay.musicwave;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MusicWave extends View {
    private byte[] waveform;

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub only stores the bytes and has no onDraw, while the library's view draws them as a
     * waveform.
     */
    public void updateVisualizer(byte[] bytes) {
        waveform = bytes;
        invalidate();
    }
}
