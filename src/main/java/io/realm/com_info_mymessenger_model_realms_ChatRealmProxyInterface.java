/*
 * Declares the getter and setter pairs that the stored Chat model is read and written through:
 * identity, counters, flags, the linked user and last message, and the message list. Primitive
 * fields can't hold null, so a count or flag that was never set reads 0 or false.
 */
package io.realm;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;

/** Accessors of the Chat model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_ChatRealmProxyInterface {
    void realmSet$privacyMode(boolean privacyMode);

    int realmGet$unReadCount();

    void realmSet$unReadCount(int unreadCount);

    boolean realmGet$isMuted();

    void realmSet$isMuted(boolean muted);

    String realmGet$chatId();

    void realmSet$chatId(String chatId);

    /**
     * The last message time is kept as a String, so sorting chats on it compares text, not
     * numbers.
     */
    String realmGet$lastMessageTimestamp();

    void realmSet$lastMessageTimestamp(String lastMessageTimestamp);

    RealmList realmGet$messages();

    void realmSet$messages(RealmList messages);

    boolean realmGet$privacyMode();

    String realmGet$firstUnreadMessageId();

    void realmSet$firstUnreadMessageId(String firstUnreadMessageId);

    int realmGet$notificationId();

    void realmSet$notificationId(int notificationId);

    User realmGet$user();

    void realmSet$user(User user);

    Message realmGet$lastMessage();

    void realmSet$lastMessage(Message lastMessage);
}
