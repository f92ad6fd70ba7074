/*
 * Immutable fields: id and position name the item, time gives the progress, and waveform holds the
 * current samples.
 */
package events;

/** Playback progress of a message, with the current waveform. */
public class AudioProgressEvent {
    private final String id;
    private final int position;
    private final int time;
    private final byte[] waveform;

    public AudioProgressEvent(String id, int position, int time, byte[] waveform) {
        this.id = id;
        this.position = position;
        this.time = time;
        this.waveform = waveform;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getTime() {
        return time;
    }

    /**
     * Returns the very array given to the constructor, not a copy, so a change to it is seen by
     * every holder.
     */
    public byte[] getWaveform() {
        return waveform;
    }
}
