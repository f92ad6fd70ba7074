/*
 * Holds, as a Realm object keyed by the user's id, one user's statuses together with the user, the
 * time of the newest status and a flag for whether all were seen. The setters change fields in
 * place, so on a managed object they have to run inside a Realm write transaction.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import app.chat.TimeFormatter;
import io.realm.annotations.PrimaryKey;

/** A user's current statuses, with the time of the newest and whether all were seen. */
public class UserStatuses extends RealmObject {
    @PrimaryKey
    private String userId;
    private long lastStatusTimestamp;
    private User user;
    private RealmList<Status> statuses;
    /**
     * Stays false until setAreAllSeen is called, because the full constructor never sets it.
     */
    private boolean areAllSeen;

    public UserStatuses() {
    }

    public UserStatuses(String userId, long lastStatusTimestamp, User user, RealmList<Status> statuses) {
        this.userId = userId;
        this.lastStatusTimestamp = lastStatusTimestamp;
        this.user = user;
        this.statuses = statuses;
    }

    public RealmList<Status> getStatuses() {
        return statuses;
    }

    public void setLastStatusTimestamp(long lastStatusTimestamp) {
        this.lastStatusTimestamp = lastStatusTimestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAreAllSeen(boolean areAllSeen) {
        this.areAllSeen = areAllSeen;
    }

    public String getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }

    public boolean isAreAllSeen() {
        return areAllSeen;
    }

    /** The statuses of the last 24 hours, oldest first. */
    public RealmResults<Status> getFilteredStatuses() {
        // The filtering runs as a Realm query on the list. Only statuses whose timestamp is
        // strictly greater than the cutoff are kept, and they are sorted ascending. The result is
        // a live RealmResults, not a copied list.
        return statuses.where().greaterThan("timestamp", TimeFormatter.getStatusCutoffTime()).sort("timestamp").findAll();
    }
}
