/*
 * Holds only string constants, and the private constructor keeps the class from being
 * instantiated. Changing a value renames the key, so data written under the old name would no
 * longer be found under the new one.
 */
package app.constants;

/** Names of the stored message and chat fields, also used as keys of the server's message nodes. */
public final class DBConstants {
    public static final String CHAT_ID = "chatId";
    public static final String MESSAGE_ID = "messageId";
    public static final String FROM_ID = "fromId";
    public static final String MESSAGE_STAT = "messageStat";
    public static final String TYPE = "type";
    public static final String DOWNLOAD_UPLOAD_STAT = "downloadUploadStat";
    public static final String TIMESTAMP = "timestamp";
    public static final String CONTENT = "content";
    public static final String STATE_FLAG = "voiceMessageSeen";
    public static final String LAST_MESSAGE_TIMESTAMP = "lastMessageTimestamp";
    /** The group id of an entry in the server's new-groups queue. */
    public static final String GROUP_ID = "groupId";
    /** The sender's phone number on a message sent to the server. */
    public static final String PHONE = "phone";

    private DBConstants() {
    }
}
