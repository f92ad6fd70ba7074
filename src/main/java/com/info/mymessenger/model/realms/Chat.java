/*
 * Stores one chat's state for the Realm database: its message list, last message and that
 * message's timestamp, mute, privacy and pin flags, an unread count with the id of the first
 * unread message, a notification id and a user. Except for setPinned, the public getters and
 * setters go through the realmGet$ and realmSet$ methods rather than the fields, because a managed
 * Realm proxy overrides those methods to read and write the database. On an unmanaged instance,
 * those methods only touch the fields below. getFormattedLastMessageTimestamp hands the stored
 * timestamp string to TimeFormatter for display.
 */
package com.info.mymessenger.model.realms;

import app.chat.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_ChatRealmProxyInterface;

public class Chat extends RealmObject implements com_info_mymessenger_model_realms_ChatRealmProxyInterface {

    private RealmList<Message> messages;
    /**
     * chatId is the primary key, so Realm stores at most one Chat per id, and equals below
     * compares instances by this value alone.
     */
    @PrimaryKey
    private String chatId;
    /**
     * The timestamp is kept as a String, not a number, and is passed unchanged to
     * TimeFormatter.formatChatTime.
     */
    private String lastMessageTimestamp;
    private boolean isMuted;
    private int unReadCount;
    private boolean privacyMode;
    /**
     * This starts as an empty string from the constructor rather than null, so a new Chat reports
     * "" until a message id is set.
     */
    private String  firstUnreadMessageId;
    private int notificationId;
    private User user;
    private Message lastMessage;
    private boolean pinned;

    public Chat() {
        // This is the only default the constructor sets; every other field keeps the Java default
        // of null, 0 or false.
        realmSet$firstUnreadMessageId("");
    }

    public String getChatId() {
        return realmGet$chatId();
    }

    public void setChatId(String chatId) {
        realmSet$chatId(chatId);
    }

    public String getLastMessageTimestamp() {
        return realmGet$lastMessageTimestamp();
    }

    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        realmSet$lastMessageTimestamp(lastMessageTimestamp);
    }

    public Message getLastMessage() {
        return realmGet$lastMessage();
    }

    public void setLastMessage(Message lastMessage) {
        realmSet$lastMessage(lastMessage);
    }

    /**
     * Nothing here creates the list, so on a new instance this returns null until realmSet$messages assigns one.
     * There is no public setter.
     */
    public RealmList<Message> getMessages() {
        return realmGet$messages();
    }

    public boolean isMuted() {
        return realmGet$isMuted();
    }

    public void setMuted(boolean muted) {
        realmSet$isMuted(muted);
    }

    /**
     * The getter and setter are spelled Unread, while the field and its realm accessors are
     * spelled unReadCount; both names refer to the same stored int.
     */
    public int getUnreadCount() {
        return realmGet$unReadCount();
    }

    public void setUnreadCount(int unreadCount) {
        realmSet$unReadCount(unreadCount);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on chatId: two Chat objects with the same id are equal even when
        // every other field differs. Anything that is not a Chat, including null, gives false.
        return obj instanceof Chat && ((Chat) obj).getChatId().equals(realmGet$chatId());
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPrivacyMode() {
        return realmGet$privacyMode();
    }

    public void setPrivacyMode(boolean privacyMode) {
        realmSet$privacyMode(privacyMode);
    }

    public String getFirstUnreadMessageId() {
        return realmGet$firstUnreadMessageId();
    }

    public void setFirstUnreadMessageId(String firstUnreadMessageId) {
        realmSet$firstUnreadMessageId(firstUnreadMessageId);
    }

    public int getNotificationId() {
        return realmGet$notificationId();
    }

    public void setNotificationId(int notificationId) {
        realmSet$notificationId(notificationId);
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    @Override
    public void realmSet$privacyMode(boolean privacyMode) {
        this.privacyMode = privacyMode;
    }

    public String getFormattedLastMessageTimestamp() {
        // The string is formatted again on each call and nothing is cached, so a timestamp set
        // through setLastMessageTimestamp shows up at once.
        return TimeFormatter.formatChatTime(getLastMessageTimestamp());
    }

    @Override
    public int realmGet$unReadCount() {
        return unReadCount;
    }

    @Override
    public void realmSet$unReadCount(int unreadCount) {
        this.unReadCount = unreadCount;
    }

    @Override
    public boolean realmGet$isMuted() {
        return isMuted;
    }

    @Override
    public void realmSet$isMuted(boolean muted) {
        this.isMuted = muted;
    }


    @Override
    public String realmGet$chatId() {
        return chatId;
    }

    @Override
    public void realmSet$chatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public String realmGet$lastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    @Override
    public void realmSet$lastMessageTimestamp(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    @Override
    public RealmList realmGet$messages() {
        return messages;
    }

    @Override
    public void realmSet$messages(RealmList messages) {
        this.messages = messages;
    }

    @Override
    public boolean realmGet$privacyMode() {
        return privacyMode;
    }

    @Override
    public String realmGet$firstUnreadMessageId() {
        return firstUnreadMessageId;
    }

    @Override
    public void realmSet$firstUnreadMessageId(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    @Override
    public int realmGet$notificationId() {
        return notificationId;
    }

    @Override
    public void realmSet$notificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public User realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }

    @Override
    public Message realmGet$lastMessage() {
        return lastMessage;
    }

    @Override
    public void realmSet$lastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String toString() {
        // Lists the scalar fields and the user; the message list, lastMessage and pinned are not
        // included in the output.
        return "Chat{" +
                "chatId='" + realmGet$chatId() + '\'' +
                ", lastMessageTimestamp='" + realmGet$lastMessageTimestamp() + '\'' +
                ", isMuted=" + realmGet$isMuted() +
                ", unReadCount=" + realmGet$unReadCount() +
                ",privacy_mode=" + realmGet$privacyMode() +
                ", firstUnreadMessageId='" + realmGet$firstUnreadMessageId() + '\'' +
                ", notificationId='" + realmGet$notificationId() + '\'' +
                ", user=" + realmGet$user() +
                '}';
    }
}
