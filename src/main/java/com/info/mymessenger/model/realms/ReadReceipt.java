/*
 * Keeps a list of users together with a title, a timestamp and a string primary key named
 * broadcastId. The public setters route through realmSet$ so that managed proxies persist the
 * values, and getFormattedTimestamp passes the stored timestamp to TimeFormatter for display.
 */
package com.info.mymessenger.model.realms;

import app.chat.TimeFormatter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_ReadReceiptRealmProxyInterface;

public class ReadReceipt extends RealmObject implements com_info_mymessenger_model_realms_ReadReceiptRealmProxyInterface {

    private RealmList<User> users;

    private String title;

    @PrimaryKey
    private String broadcastId;

    private long timestamp;

    /**
     * Sets nothing, so users, title and broadcastId start as null and the timestamp starts at 0.
     */
    public ReadReceipt() {
    }

    public RealmList<User> getUsers() {
        return realmGet$users();
    }

    public void setUsers(RealmList<User> users) {
        // Hands the given list to realmSet$users as is, without copying it first.
        realmSet$users(users);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setContent(String content) {
        // The value passed here becomes broadcastId, the primary key. Apart from
        // realmSet$broadcastId, no other setter in the class fills that field.
        realmSet$broadcastId(content);
    }


    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public RealmList realmGet$users() {
        return users;
    }

    @Override
    public void realmSet$users(RealmList users) {
        this.users = users;
    }

    /**
     * @return the broadcast id
     */
    @Override
    public String realmGet$broadcastId() {
        return broadcastId;
    }

    /**
     * @param broadcastId the broadcast id to set
     */
    @Override
    public void realmSet$broadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }


    public String getFormattedTimestamp() {
        // Formats again on every call; the result is based on 0 until setTimestamp runs.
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
