/*
 * Immutable: carries only the item's id and position, with no error detail, both fixed at
 * construction.
 */
package events;

/** The audio of a message could not be played. */
public class AudioErrorEvent {
    private final String id;
    private final int position;

    public AudioErrorEvent(String id, int position) {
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
