package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.h1_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm record that ties a group id and a type code to a GroupEvent. It does not override equals,
 * so two instances are equal only if they are the same object.
 */
public class GroupEventMessage extends RealmObject implements h1_2 {
    private int type;
    @PrimaryKey
    private String groupId;
    private GroupEvent event;
    public GroupEventMessage() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets values through the accessors rather than the fields, so a RealmObjectProxy subclass
     * that overrides them receives the values.
     */
    public GroupEventMessage(String groupId, int type, GroupEvent event) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        d(groupId);
        realmSet$type(type);
        N1(event);
    }

    public String getGroupIdValue() {
        return A();
    }

    public GroupEvent getEventValue() {
        return E0();
    }

    public int getType() {
        return realmGet$type();
    }

    @Override
    public String A() {
        return groupId;
    }

    @Override
    public GroupEvent E0() {
        return event;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void d(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void N1(GroupEvent event) {
        this.event = event;
    }

    @Override
    public int realmGet$type() {
        return type;
    }
}
