package io.realm;

import com.info.mymessenger.model.realms.User;

/** Accessors of the UserPresence model's stored fields (its generated proxy interface). */
public interface t1_2 {
    User realmGet$user();

    void realmSet$user(User user);

    long x1();

    void l0(long lastSeen);
}
