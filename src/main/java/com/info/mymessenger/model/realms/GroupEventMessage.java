/*
 * Stores one group event in Realm, keyed by group id, along with an integer type and the related
 * GroupEvent object. The two-argument constructor fills the fields through the realmSet$ methods.
 * The read-only getters go through the realmGet$ methods, so a managed proxy can answer them from
 * the database.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_GroupEventMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class GroupEventMessage extends RealmObject implements com_info_mymessenger_model_realms_GroupEventMessageRealmProxyInterface {
    private int type;
    /**
     * Realm allows at most one stored GroupEventMessage per groupId, so a second object saved with
     * the same id replaces or conflicts with the first instead of adding a row.
     */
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
     * Writes go through the realmSet$ methods, not the fields, so the same code also works on a
     * managed proxy, whose overrides write to the database.
     */
    public GroupEventMessage(String groupId, int type, GroupEvent event) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$groupId(groupId);
        realmSet$type(type);
        realmSet$event(event);
    }

    public String getGroupIdValue() {
        return realmGet$groupId();
    }

    public GroupEvent getEventValue() {
        return realmGet$event();
    }

    public int getType() {
        return realmGet$type();
    }

    @Override
    public String realmGet$groupId() {
        return groupId;
    }

    @Override
    public GroupEvent realmGet$event() {
        return event;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$groupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void realmSet$event(GroupEvent event) {
        this.event = event;
    }

    @Override
    public int realmGet$type() {
        return type;
    }
}
