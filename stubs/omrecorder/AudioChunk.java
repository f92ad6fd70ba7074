// Stand-in for OmRecorder's AudioChunk (not served): one buffer of recorded audio.
package omrecorder;

public final class AudioChunk {
    public final byte[] bytes;

    AudioChunk(byte[] bytes) {
        this.bytes = bytes;
    }
}
