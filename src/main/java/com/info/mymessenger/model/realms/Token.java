/*
 * Keeps one string in a Realm object whose only field, messageId, is also the primary key, so
 * Realm stores each value at most once. The only way to read it back is realmGet$messageId.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_TokenRealmProxyInterface;

/**
 * Holds a single token string, stored through realmSet$messageId by the one-argument constructor.
 */
public class Token extends RealmObject implements com_info_mymessenger_model_realms_TokenRealmProxyInterface {
    @PrimaryKey
    private String messageId;

    /**
     * Leaves messageId null.
     */
    public Token() {
    }

    public Token(String token) {
        realmSet$messageId(token);
    }


    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }
}
