package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.v0_2;

/**
 * Holds a single token string, stored through b by the one-argument constructor.
 */
public class Token extends RealmObject implements v0_2 {
    @PrimaryKey
    private String messageId;

    public Token() {
    }

    public Token(String token) {
        b(token);
    }


    @Override
    public String c() {
        return messageId;
    }

    @Override
    public void b(String token) {
        this.messageId = token;
    }
}
