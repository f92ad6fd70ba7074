/*
 * Holds the one recording configuration for voice notes; the class has no instances, and getConfig
 * builds a new AudioRecordConfig on every call.
 */
package helpers;

import android.media.MediaRecorder;

import omrecorder.AudioRecordConfig;

public final class AudioConfigProvider {
    private AudioConfigProvider() {
    }

    /** Voice notes: the microphone, mono at 44.1 kHz. */
    public static AudioRecordConfig getConfig() {
        return new AudioRecordConfig(MediaRecorder.AudioSource.MIC, 1, 44100);
    }
}
