// Stand-in for OmRecorder's Recorder (not served): records from AudioRecord on a thread into a WAV file.
package omrecorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Recorder {
    private final PullTransport.Default transport;
    private final File file;
    private volatile boolean recording;
    private Thread thread;

    Recorder(PullTransport transport, File file) {
        // Only PullTransport.Default works here, and any other transport fails this cast with
        // ClassCastException, while OmRecorder also accepts its other transports, such as Noise.
        this.transport = (PullTransport.Default) transport;
        this.file = file;
    }

    @SuppressLint("MissingPermission")
    public void startRecording() {
        AudioRecordConfig c = transport.config;
        int mask = c.channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int size = Math.max(AudioRecord.getMinBufferSize(c.sampleRate, mask, c.encoding), 4096);
        AudioRecord record = new AudioRecord(c.source, c.sampleRate, mask, c.encoding, size);
        record.startRecording();
        recording = true;
        thread = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[44]);
                byte[] buffer = new byte[size];
                long start = System.nanoTime(), written = 0;
                while (recording) {
                    int read = record.read(buffer, 0, size);
                    if (read <= 0) continue;
                    out.write(buffer, 0, read);
                    transport.listener.onAudioChunkPulled(new AudioChunk(Arrays.copyOf(buffer, read)));
                    // Never ahead of the clock, even if a source hands audio faster than it is recorded.
                    written += read;
                    Thread.sleep(Math.max(0, written * 1000 / (c.sampleRate * 2L * c.channels) - (System.nanoTime() - start) / 1_000_000));
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                record.release();
            }
        });
        thread.start();
    }

    /** Stops, and writes the WAV header once the last audio is in the file. */
    public void stopRecording() {
        recording = false;
        AudioRecordConfig c = transport.config;
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            thread.join();
            int data = (int) wav.length() - 44, frame = c.channels * 2;
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) c.channels).putInt(c.sampleRate).putInt(c.sampleRate * frame)
                    .putShort((short) frame).putShort((short) 16).put("data".getBytes()).putInt(data);
            wav.write(h.array());
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
    }
}
