/*
 * Immutable: carries only the item's id and position, both fixed at construction, with no playback
 * time.
 */
package events;

/** The audio of a message was paused or stopped. */
public class AudioPausedEvent {
    private final String id;
    private final int position;

    public AudioPausedEvent(String id, int position) {
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }
}
