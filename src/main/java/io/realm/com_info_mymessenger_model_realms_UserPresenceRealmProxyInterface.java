/*
 * Declares the accessors of the stored UserPresence model: a linked User and a long seenAt, which
 * reads 0 until set.
 */
package io.realm;

import com.info.mymessenger.model.realms.User;

/** Accessors of the UserPresence model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_UserPresenceRealmProxyInterface {
    User realmGet$user();

    void realmSet$user(User user);

    long realmGet$seenAt();

    void realmSet$seenAt(long seenAt);
}
