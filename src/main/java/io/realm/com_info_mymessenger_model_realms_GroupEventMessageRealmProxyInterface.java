/*
 * Declares the accessors of the stored GroupEventMessage model: the group's id, a linked
 * GroupEvent and an int type that reads 0 until set.
 */
package io.realm;

import com.info.mymessenger.model.realms.GroupEvent;

/** Accessors of the GroupEventMessage model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_GroupEventMessageRealmProxyInterface {
    String realmGet$groupId();

    GroupEvent realmGet$event();

    void realmSet$type(int type);

    void realmSet$groupId(String groupId);

    void realmSet$event(GroupEvent event);

    int realmGet$type();
}
