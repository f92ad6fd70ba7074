package com.info.mymessenger.model.realms;

import app.chat.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.b1_2;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Group record whose constructor fills every field except the group id with a non-null default.
 */
public class Group extends RealmObject implements b1_2 {

    private RealmList<User> users;
    private RealmList<String> tags;
    private String name;
    @PrimaryKey
    private String groupId;

    private String description;

    private boolean isActive;

    private boolean muted;
    private long timestamp;

    /**
     * Defaults: inactive, unmuted, empty name and description, timestamp 0 and empty user and tag
     * lists, so getters return no null lists on a new group.
     */
    public Group() {
        // managed proxies get their Realm context injected here, before the setters below run
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        P0(false);
        x("");
        realmSet$timestamp(0);
        F(new RealmList<>());
        I1(new RealmList<>());
        C1(false);
        W("");
    }

    public RealmList<String> getTags() {
        return q0();
    }

    public void setTags(RealmList<String> tags) {
        I1(tags);
    }

    public String getName() {
        return t();
    }

    public void setName(String name) {
        x(name);
    }

    public String getDescription() {
        return C0();
    }

    public void setDescription(String description) {
        W(description);
    }


    public String getGroupId() {
        return A();
    }

    public void setGroupId(String groupId) {
        d(groupId);
    }

    public RealmList<User> getUsers() {
        return u();
    }

    /**
     * Copies the users into a fresh list, so later changes to the caller's list do not reach the
     * group. A null argument throws on addAll.
     */
    public void setUsers(List<User> users) {
        F(new RealmList<>());
        u().addAll(users);
    }

    public boolean isMuted() {
        return g1();
    }

    public void setMuted(boolean muted) {
        C1(muted);
    }
    public boolean isActive() {
        return e0();
    }


    public void setActive(boolean active) {
        P0(active);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    @Override
    public String toString() {
        // Lists only id, active flag and users.
        return "Group{" +
                "groupId='" + A() + '\'' +
                ", isActive=" + e0() +
                ", users=" + u() +
                '}';
    }

    /**
     * A group whose timestamp was never set formats 0.
     */
    public String getFormattedTimestamp() {
        return TimeFormatter.formatTime(realmGet$timestamp());
    }
    @Override
    public RealmList q0() {
        return tags;
    }

    @Override
    public void I1(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public String t() {
        return name;
    }

    @Override
    public void x(String name) {
        this.name = name;
    }

    @Override
    public String A() {
        return groupId;
    }

    @Override
    public void d(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean e0() {
        return isActive;
    }

    @Override
    public void P0(boolean active) {
        this.isActive = active;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String C0() {
        return description;
    }

    @Override
    public void W(String description) {
        this.description = description;
    }

    @Override
    public RealmList u() {
        return users;
    }

    @Override
    public void F(RealmList users) {
        this.users = users;
    }

    @Override
    public boolean g1() {
        return muted;
    }

    @Override
    public void C1(boolean muted) {
        this.muted = muted;
    }
}
