// Stand-in for OmRecorder (not served): records the device's audio into a WAV file through AudioRecord.
package omrecorder;

import java.io.File;

public final class OmRecorder {
    private OmRecorder() {
    }

    /** A recorder that writes what the transport pulls into file as WAV. */
    public static Recorder wav(PullTransport transport, File file) {
        return new Recorder(transport, file);
    }
}
