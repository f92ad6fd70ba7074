package io.realm;

import com.info.mymessenger.model.realms.GroupEvent;

/** Accessors of the GroupEventMessage model's stored fields (its generated proxy interface). */
public interface h1_2 {
    String A();

    GroupEvent E0();

    void realmSet$type(int type);

    void d(String groupId);

    void N1(GroupEvent event);

    int realmGet$type();
}
