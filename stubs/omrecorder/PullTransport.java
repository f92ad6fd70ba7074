// Stand-in for OmRecorder's PullTransport (not served): where a recorder reads audio from.
package omrecorder;

public interface PullTransport {
    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    /** Reads from AudioRecord with the config, telling the listener of each chunk read. */
    class Default implements PullTransport {
        final AudioRecordConfig config;
        final OnAudioChunkPulledListener listener;

        public Default(AudioRecordConfig config, OnAudioChunkPulledListener listener) {
            this.config = config;
            this.listener = listener;
        }
    }
}
