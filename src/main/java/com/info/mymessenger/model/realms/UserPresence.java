/*
 * Realm record linking a User to a long timestamp. Two records count as the same by the user's
 * uid, not by the timestamp.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_UserPresenceRealmProxyInterface;

import java.util.Objects;

public class UserPresence extends RealmObject implements com_info_mymessenger_model_realms_UserPresenceRealmProxyInterface {
    private User user;

    private long seenAt;

    /**
     * Defaults to no user and a time of 0.
     */
    public UserPresence() {
        this(null, 0L);
    }

    public UserPresence(User user, long lastSeen) {
        realmSet$user(user);
        realmSet$seenAt(lastSeen);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the users' uids, treating a missing user as a null uid. Two presences with
        // the same uid but different times are equal, and so are two presences with no user.
        return obj instanceof UserPresence && Objects.equals(realmGet$user() == null ? null : realmGet$user().getUid(), ((UserPresence) obj).realmGet$user() == null ? null : ((UserPresence) obj).realmGet$user().getUid());
    }

    public final User getUser() {
        return realmGet$user();
    }

    public final long getLastSeenTime() {
        return realmGet$seenAt();
    }

    @Override
    public User realmGet$user() {
        return this.user;
    }

    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }

    @Override
    public long realmGet$seenAt() {
        return seenAt;
    }

    @Override
    public void realmSet$seenAt(long seenAt) {
        this.seenAt = seenAt;
    }
}
