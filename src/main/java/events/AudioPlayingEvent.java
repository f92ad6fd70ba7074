/*
 * Immutable: carries the item's id, position and duration, all final and set at construction; it
 * has the same shape as the prepared and completed events.
 */
package events;

/** The audio of a message started or resumed playing. */
public class AudioPlayingEvent {
    private final String id;
    private final int position;
    private final int duration;

    public AudioPlayingEvent(String id, int position, int duration) {
        this.id = id;
        this.position = position;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
