/*
 * Declares the accessors of the stored MessageRecord model. It carries the core fields of Message,
 * such as ids, content, type, thumb, metadata, contact and location, plus a linked Status, but has
 * no media, local path, seen or timestamp fields.
 */
package io.realm;

import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Place2;
import com.info.mymessenger.model.realms.Status;

/** Accessors of the MessageRecord model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_MessageRecordRealmProxyInterface {
    void realmSet$thumb(String thumb);

    String realmGet$metadata();

    String realmGet$fromId();

    ChatGroup realmGet$contact();

    void realmSet$mediaDuration(String mediaDuration);

    boolean realmGet$sentByMe();

    void realmSet$sentByMe(boolean sentByMe);

    String realmGet$mediaDuration();

    void realmSet$fromId(String fromId);

    String realmGet$fileSize();

    String realmGet$toId();

    Place2 realmGet$location();

    void realmSet$metadata(String metadata);

    void realmSet$contact(ChatGroup contact);

    void realmSet$fromPhone(String fromPhone);

    void realmSet$location(Place2 location);

    String realmGet$content();

    int realmGet$type();

    void realmSet$content(String content);

    void realmSet$type(int type);

    void realmSet$toId(String toId);

    void realmSet$messageId(String messageId);

    void realmSet$fileSize(String fileSize);

    void realmSet$status(Status status);

    String realmGet$messageId();

    String realmGet$fromPhone();

    /**
     * status is a link to another object, so it reads null when none was set.
     */
    Status realmGet$status();

    String realmGet$thumb();
}
