/*
 * Answers questions about integer type codes with a comparison or a switch, keeping no state. Only
 * the listed codes give true; any other value, including a negative or unknown code, gives false.
 */
package app.constants;

/** Checks on message type codes. */
public final class MessageTypes {
    /**
     * These two are the only deleted codes, and isSentType counts neither as sent.
     */
    public static final int SENT_DELETED = 30;
    public static final int RECEIVED_DELETED = 31;

    private MessageTypes() {
    }

    /** A message deleted by its sender: 30 on the sender's side, 31 on the receiver's. */
    public static boolean isDeletedType(int type) {
        return type == SENT_DELETED || type == RECEIVED_DELETED;
    }

    /**
     * Types of the sender's copy: text 1, image 2, video 5, file 9, voice 11, audio 13, contact 16
     * and location 18. The receiver's copy has the partner type (3, 4, 6, 10, 12, 14, 17, 19).
     */
    public static boolean isSentType(int type) {
        switch (type) {
            case 1: case 2: case 5: case 9: case 11: case 13: case 16: case 18:
                return true;
            default:
                return false;
        }
    }
}
