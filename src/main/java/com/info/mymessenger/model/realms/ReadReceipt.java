package com.info.mymessenger.model.realms;

import app.chat.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.p0_2;

/**
 * Receipt record with users, title, content and a timestamp. Public setters write through the
 * interface accessors rather than the fields, so each column has one write path.
 */
public class ReadReceipt extends RealmObject implements p0_2 {

    private RealmList<User> users;

    private String title;

    @PrimaryKey
    private String broadcastId;

    private long timestamp;

    public ReadReceipt() {
    }

    public RealmList<User> getUsers() {
        return u();
    }

    public void setUsers(RealmList<User> users) {
        F(users);
    }

    public void setTitle(String title) {
        x(title);
    }

    public void setContent(String content) {
        J1(content);
    }


    @Override
    public String t() {
        return title;
    }

    @Override
    public void x(String title) {
        this.title = title;
    }

    @Override
    public RealmList u() {
        return users;
    }

    @Override
    public void F(RealmList users) {
        this.users = users;
    }

    /**
     * @return the message
     */
    @Override
    public String Y() {
        return broadcastId;
    }

    /**
     * @param content the message to set
     */
    @Override
    public void J1(String content) {
        this.broadcastId = content;
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }


    /**
     * The stored value is formatted as is; unlike FireCall, nothing here converts seconds to
     * milliseconds.
     */
    public String getFormattedTimestamp() {
        return TimeFormatter.formatTime(realmGet$timestamp());
    }


    /**
     * @return the timestamp
     */
    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
