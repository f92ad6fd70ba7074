/*
 * Realm row keyed by message id that holds one string value and a boolean flag. Besides the Realm
 * accessors, getters expose the id and the value.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_SettingRealmProxyInterface;

/**
 * A voice message's seen state waiting to be sent: the message, its chat and whether the chat is
 * one-to-one.
 */
public class Setting extends RealmObject implements com_info_mymessenger_model_realms_SettingRealmProxyInterface {
    /**
     * As the primary key, messageId allows at most one row per message in Realm.
     */
    @PrimaryKey
    private String messageId;

    /**
     * When pending rows are resent after a reconnect, getValue supplies this as the second
     * argument, next to the message id.
     */
    private String value;

    private boolean enabled;

    public Setting() {
    }

    public Setting(String messageId, String value, boolean enabled) {
        realmSet$messageId(messageId);
        realmSet$value(value);
        realmSet$enabled(enabled);
    }

    public String getMessageId() {
        return realmGet$messageId();
    }

    public String getValue() {
        return realmGet$value();
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }
}
