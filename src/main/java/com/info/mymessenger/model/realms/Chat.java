package com.info.mymessenger.model.realms;

import app.chat.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.r0_2;

/**
 * Chat record. Public getters and setters forward to the interface accessors, which alone touch
 * the fields.
 */
public class Chat extends RealmObject implements r0_2 {

    private RealmList<Message> messages;
    @PrimaryKey
    private String chatId;
    private String lastMessageTimestamp;
    private boolean isMuted;
    private int unReadCount;
    private boolean privacyMode;
    private String  firstUnreadMessageId;
    private int notificationId;
    private User user;
    private Message lastMessage;
    private boolean pinned;

    public Chat() {
        // The first-unread id starts as an empty string, not null; every other field keeps its
        // Java default.
        z0("");
    }

    public String getChatId() {
        return o();
    }

    public void setChatId(String chatId) {
        k(chatId);
    }

    public String getLastMessageTimestamp() {
        return Q();
    }

    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        P(lastMessageTimestamp);
    }

    public Message getLastMessage() {
        return R0();
    }

    public void setLastMessage(Message lastMessage) {
        S0(lastMessage);
    }

    /**
     * Nothing here creates the list, so on a new instance this returns null until w0 assigns one.
     * There is no public setter.
     */
    public RealmList<Message> getMessages() {
        return y0();
    }

    public boolean isMuted() {
        return u1();
    }

    public void setMuted(boolean muted) {
        m0(muted);
    }

    public int getUnreadCount() {
        return O();
    }

    public void setUnreadCount(int unreadCount) {
        c1(unreadCount);
    }

    /**
     * Two chats are equal when their chat ids match, whatever the other fields hold. The
     * argument's id is dereferenced, so a null id on it throws.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Chat && ((Chat) obj).getChatId().equals(o());
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPrivacyMode() {
        return f();
    }

    public void setPrivacyMode(boolean privacyMode) {
        e(privacyMode);
    }

    public String getFirstUnreadMessageId() {
        return b0();
    }

    public void setFirstUnreadMessageId(String firstUnreadMessageId) {
        z0(firstUnreadMessageId);
    }

    public int getNotificationId() {
        return x0();
    }

    public void setNotificationId(int notificationId) {
        z1(notificationId);
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    @Override
    public void e(boolean privacyMode) {
        this.privacyMode = privacyMode;
    }

    /**
     * The timestamp is kept as a string and handed to formatChatTime unparsed.
     */
    public String getFormattedLastMessageTimestamp() {
        return TimeFormatter.formatChatTime(getLastMessageTimestamp());
    }

    @Override
    public int O() {
        return unReadCount;
    }

    @Override
    public void c1(int unreadCount) {
        this.unReadCount = unreadCount;
    }

    @Override
    public boolean u1() {
        return isMuted;
    }

    @Override
    public void m0(boolean muted) {
        this.isMuted = muted;
    }


    @Override
    public String o() {
        return chatId;
    }

    @Override
    public void k(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public String Q() {
        return lastMessageTimestamp;
    }

    @Override
    public void P(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    @Override
    public RealmList y0() {
        return messages;
    }

    @Override
    public void w0(RealmList messages) {
        this.messages = messages;
    }

    @Override
    public boolean f() {
        return privacyMode;
    }

    @Override
    public String b0() {
        return firstUnreadMessageId;
    }

    @Override
    public void z0(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    @Override
    public int x0() {
        return notificationId;
    }

    @Override
    public void z1(int notificationId) {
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
    public Message R0() {
        return lastMessage;
    }

    @Override
    public void S0(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String toString() {
        // Leaves out the message list and the last message, so printing a chat never prints its
        // messages.
        return "Chat{" +
                "chatId='" + o() + '\'' +
                ", lastMessageTimestamp='" + Q() + '\'' +
                ", isMuted=" + u1() +
                ", unReadCount=" + O() +
                ",privacy_mode=" + f() +
                ", firstUnreadMessageId='" + b0() + '\'' +
                ", notificationId='" + x0() + '\'' +
                ", user=" + realmGet$user() +
                '}';
    }
}
