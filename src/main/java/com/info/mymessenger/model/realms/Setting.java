package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.z1_2;

/**
 * getKeyText and getValueText read through c and I, which return key and value unchanged. Only s1
 * reads the enabled flag.
 */
public class Setting extends RealmObject implements z1_2 {
    @PrimaryKey
    private String messageId;

    private String value;

    private boolean enabled;

    public Setting() {
    }

    public Setting(String key, String value, boolean enabled) {
        b(key);
        E(value);
        r0(enabled);
    }

    public String getKeyText() {
        return c();
    }

    public String getValueText() {
        return I();
    }

    @Override
    public void E(String s) {
        this.value = s;
    }

    @Override
    public void b(String s) {
        this.messageId = s;
    }

    @Override
    public void r0(boolean b) {
        this.enabled = b;
    }

    @Override
    public String c() {
        return messageId;
    }

    @Override
    public String I() {
        return value;
    }

    @Override
    public boolean s1() {
        return enabled;
    }
}
