/*
 * Declares the getter and setter pairs for every stored field of the Message model: sender and
 * receiver ids, content, media paths and sizes, int status codes, flags, and links to a contact, a
 * location and a quoted message. Realm's generated proxy implements these pairs, so a field added
 * to the model shows up here as a new pair.
 */
package io.realm;

import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.MessageRecord;
import com.info.mymessenger.model.realms.Place2;

/** Accessors of the Message model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_MessageRealmProxyInterface {
    void realmSet$thumb(String thumb);

    String realmGet$metadata();

    String realmGet$fromId();

    void realmSet$media(String media);

    ChatGroup realmGet$contact();

    void realmSet$mediaDuration(String mediaDuration);

    boolean realmGet$sentByMe();

    void realmSet$sentByMe(boolean sentByMe);

    String realmGet$videoThumb();

    int realmGet$downloadUploadStat();

    String realmGet$mediaDuration();

    void realmSet$fromId(String fromId);

    /**
     * A quote links to a MessageRecord, a separate model with the core message fields plus a
     * Status, not to another Message.
     */
    MessageRecord realmGet$quotedMessage();

    void realmSet$group(boolean group);

    void realmSet$forwarded(boolean forwarded);

    void realmSet$messageId(String messageId);

    String realmGet$messageId();

    void realmSet$isPrivacyMode(boolean privacyMode);

    boolean realmGet$isPrivacyMode();

    /**
     * fileSize and mediaDuration are Strings too, so any arithmetic on them needs parsing first.
     */
    String realmGet$fileSize();

    String realmGet$toId();

    boolean realmGet$group();

    void realmSet$quotedMessage(MessageRecord quotedMessage);

    Place2 realmGet$location();

    String realmGet$media();

    void realmSet$chatId(String chatId);

    void realmSet$metadata(String metadata);

    void realmSet$voiceMessageSeen(boolean voiceMessageSeen);

    void realmSet$contact(ChatGroup contact);

    String realmGet$chatId();

    boolean realmGet$voiceMessageSeen();

    /**
     * messageStat and downloadUploadStat are primitive ints, so a message that never had one set
     * reads 0.
     */
    int realmGet$messageStat();

    void realmSet$fromPhone(String fromPhone);

    void realmSet$location(Place2 location);

    String realmGet$content();

    boolean realmGet$seen();

    String realmGet$localPath();

    /**
     * The timestamp is a String, so ordering messages by it compares text, not numbers.
     */
    String realmGet$timestamp();

    int realmGet$type();

    void realmSet$content(String content);

    void realmSet$seen(boolean seen);

    void realmSet$localPath(String localPath);

    void realmSet$timestamp(String timestamp);

    void realmSet$type(int type);

    void realmSet$downloadUploadStat(int downloadUploadStat);

    void realmSet$videoThumb(String videoThumb);

    String realmGet$fromPhone();

    boolean realmGet$forwarded();

    String realmGet$thumb();

    void realmSet$toId(String toId);

    void realmSet$messageStat(int messageStat);

    void realmSet$fileSize(String fileSize);

}
