/*
 * An immutable event about one audio item, named by id and position, that also carries the
 * duration. All fields are final and set once in the constructor.
 */
package events;

/** The audio of a message played to its end. */
public class AudioCompletedEvent {
    private final String id;
    private final int position;
    private final int duration;

    public AudioCompletedEvent(String id, int position, int duration) {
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
