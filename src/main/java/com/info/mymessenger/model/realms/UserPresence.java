package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.t1_2;

import java.util.Objects;

public class UserPresence extends RealmObject implements t1_2 {
    private User user;

    private long seenAt;

    /**
     * The no-arg constructor leaves user null and lastSeen at 0.
     */
    public UserPresence() {
        this(null, 0L);
    }

    public UserPresence(User user, long lastSeen) {
        realmSet$user(user);
        l0(lastSeen);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the user's uid and ignores lastSeen. Two presences whose users
        // are both null count as equal.
        return obj instanceof UserPresence && Objects.equals(realmGet$user() == null ? null : realmGet$user().getUid(), ((UserPresence) obj).realmGet$user() == null ? null : ((UserPresence) obj).realmGet$user().getUid());
    }

    public final User getUser() {
        return realmGet$user();
    }

    public final long getLastSeenTime() {
        return x1();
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
    public long x1() {
        return seenAt;
    }

    @Override
    public void l0(long lastSeen) {
        this.seenAt = lastSeen;
    }
}
