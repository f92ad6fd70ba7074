/*
 * Stores a group for the Realm database: an id, a name, a description, member users, string tags,
 * active and muted flags and a timestamp. The constructor gives every field except groupId a
 * non-null default, so a new group has empty lists and strings rather than nulls. The getters and
 * setters go through realmGet$ and realmSet$ so that a managed proxy reads and writes the
 * database. getFormattedTimestamp passes the numeric timestamp to TimeFormatter.
 */
package com.info.mymessenger.model.realms;

import app.chat.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_GroupRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class Group extends RealmObject implements com_info_mymessenger_model_realms_GroupRealmProxyInterface {

    private RealmList<User> users;
    private RealmList<String> tags;
    private String name;
    /**
     * The constructor gives groupId no default, so it stays null until setGroupId is called.
     */
    @PrimaryKey
    private String groupId;

    private String description;

    private boolean isActive;

    private boolean muted;
    private long timestamp;

    public Group() {
        // managed proxies get their Realm context injected here, before the setters below run
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Because every default is set here, getTags, getUsers, getName and getDescription do not
        // return null on a new unmanaged instance unless a setter later passes null.
        realmSet$isActive(false);
        realmSet$name("");
        realmSet$timestamp(0);
        realmSet$users(new RealmList<>());
        realmSet$tags(new RealmList<>());
        realmSet$muted(false);
        realmSet$description("");
    }

    public RealmList<String> getTags() {
        return realmGet$tags();
    }

    /**
     * Unlike setUsers, this method hands the given list straight to realmSet$tags without building
     * a new list first.
     */
    public void setTags(RealmList<String> tags) {
        realmSet$tags(tags);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }


    public String getGroupId() {
        return realmGet$groupId();
    }

    public void setGroupId(String groupId) {
        realmSet$groupId(groupId);
    }

    public RealmList<User> getUsers() {
        return realmGet$users();
    }

    public void setUsers(List<User> users) {
        // Starts from a new RealmList and copies the given users into it, so later changes to the
        // caller's list do not reach the group. Passing an empty list leaves the group with no
        // users.
        realmSet$users(new RealmList<>());
        realmGet$users().addAll(users);
    }

    public boolean isMuted() {
        return realmGet$muted();
    }

    public void setMuted(boolean muted) {
        realmSet$muted(muted);
    }
    public boolean isActive() {
        return realmGet$isActive();
    }


    public void setActive(boolean active) {
        realmSet$isActive(active);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    @Override
    public String toString() {
        // Shows only groupId, isActive and users; name, description, tags, muted and timestamp are
        // left out.
        return "Group{" +
                "groupId='" + realmGet$groupId() + '\'' +
                ", isActive=" + realmGet$isActive() +
                ", users=" + realmGet$users() +
                '}';
    }

    public String getFormattedTimestamp() {
        // Formats the long timestamp, which is 0 on a new group until setTimestamp is called.
        return TimeFormatter.formatTime(realmGet$timestamp());
    }
    @Override
    public RealmList realmGet$tags() {
        return tags;
    }

    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$groupId() {
        return groupId;
    }

    @Override
    public void realmSet$groupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public void realmSet$isActive(boolean active) {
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
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public RealmList realmGet$users() {
        return users;
    }

    @Override
    public void realmSet$users(RealmList users) {
        this.users = users;
    }

    @Override
    public boolean realmGet$muted() {
        return muted;
    }

    @Override
    public void realmSet$muted(boolean muted) {
        this.muted = muted;
    }
}
