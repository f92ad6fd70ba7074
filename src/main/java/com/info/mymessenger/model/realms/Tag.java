/*
 * Realm row keyed by message id that holds a name string and an integer count, with getters over
 * the realmGet$ accessors. These rows are read back as pending state updates and resent with their
 * name and count once the connection returns.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_TagRealmProxyInterface;

public class Tag extends RealmObject implements com_info_mymessenger_model_realms_TagRealmProxyInterface {
    /**
     * As the primary key, this allows at most one row per message id.
     */
    @PrimaryKey
    private String messageId;

    private String tagName;

    /**
     * This is a plain int, so a row built by the no-argument constructor reads 0 until it is set.
     */
    private int tagCount;


    public Tag() {
    }

    /** A state update waiting to be sent: the message, the user it is sent as, and the state. */
    public Tag(String messageId, String tagName, int tagCount) {
        realmSet$messageId(messageId);
        realmSet$tagName(tagName);
        realmSet$tagCount(tagCount);
    }

    public String getTagName() {
        return realmGet$tagName();
    }

    @Override
    public void realmSet$tagName(String tagName) {
        this.tagName = tagName;
    }

    public String getMessageId() {
        return realmGet$messageId();
    }

    @Override
    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    public int getTagCount() {
        return realmGet$tagCount();
    }

    @Override
    public void realmSet$tagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public String realmGet$tagName() {
        return tagName;
    }

    @Override
    public int realmGet$tagCount() {
        return tagCount;
    }
}
