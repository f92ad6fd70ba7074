package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.v0_2;

/**
 * Holds a single token string, stored through b by the one-argument constructor.
 */
public class Token extends RealmObject implements v0_2 {
    private String token;

    public Token() {
    }

    public Token(String token) {
        b(token);
    }


    @Override
    public String c() {
        return token;
    }

    @Override
    public void b(String token) {
        this.token = token;
    }
}
