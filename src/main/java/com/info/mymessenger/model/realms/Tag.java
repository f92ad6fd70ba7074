package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.x1_2;

public class Tag extends RealmObject implements x1_2 {
    @PrimaryKey
    private String messageId;

    private String tagName;

    private int tagCount;


    public Tag() {
    }

    /** A state update waiting to be sent: the message, the user it is sent as, and the state. */
    public Tag(String messageId, String tagName, int tagCount) {
        b(messageId);
        E(tagName);
        S(tagCount);
    }

    public String getTagName() {
        return I();
    }

    @Override
    public void E(String s) {
        this.tagName = s;
    }

    public String getTagId() {
        return c();
    }

    @Override
    public void b(String tagId) {
        this.messageId = tagId;
    }

    public int getTagCount() {
        return p0();
    }

    @Override
    public void S(int i) {
        this.tagCount = i;
    }

    @Override
    public String c() {
        return messageId;
    }

    @Override
    public String I() {
        return tagName;
    }

    @Override
    public int p0() {
        return tagCount;
    }
}
