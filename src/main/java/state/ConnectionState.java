/*
 * UNKNOWN is 0, so an int field that was never assigned reads as UNKNOWN.
 */
package state;

/** The presence last reported to the server. */
public final class ConnectionState {
    public static final int UNKNOWN = 0;
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;

    private ConnectionState() {
    }
}
