/*
 * Immutable: reports the item's id and position together with its duration. All three fields are
 * final and set once in the constructor.
 */
package events;

/** The audio of a message is ready to play. */
public class AudioPreparedEvent {
    private final String id;
    private final int position;
    private final int duration;

    public AudioPreparedEvent(String id, int position, int duration) {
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
