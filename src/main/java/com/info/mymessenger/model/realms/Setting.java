package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_SettingRealmProxyInterface;

/**
 * getKeyText and getValueText read through realmGet$messageId and realmGet$value, which return
 * key and value unchanged. Only realmGet$enabled reads the enabled flag.
 */
public class Setting extends RealmObject implements com_info_mymessenger_model_realms_SettingRealmProxyInterface {
    @PrimaryKey
    private String messageId;

    private String value;

    private boolean enabled;

    public Setting() {
    }

    public Setting(String key, String value, boolean enabled) {
        realmSet$messageId(key);
        realmSet$value(value);
        realmSet$enabled(enabled);
    }

    public String getKeyText() {
        return realmGet$messageId();
    }

    public String getValueText() {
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
