/*
 * An immutable event: the group id and the joined flag are fixed in the constructor and only read
 * afterwards.
 */
package app.events;

/** The current user joined (active) or left a group. */
public class GroupActiveEvent {
    private final String groupId;
    private final boolean active;

    public GroupActiveEvent(String groupId, boolean active) {
        this.groupId = groupId;
        this.active = active;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isActive() {
        return active;
    }
}
