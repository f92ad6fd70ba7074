// Stand-in for OmRecorder's AudioRecordConfig (not served): what AudioRecord records.
package omrecorder;

public class AudioRecordConfig {
    final int source, encoding, channels, sampleRate;

    /** A MediaRecorder.AudioSource, and 16-bit PCM with 1 or 2 channels at the sample rate. */
    public AudioRecordConfig(int source, int channels, int sampleRate) {
        this.source = source;
        // Encoding is fixed here; OmRecorder's config takes it as argument.
        this.encoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
        this.channels = channels;
        this.sampleRate = sampleRate;
    }
}
