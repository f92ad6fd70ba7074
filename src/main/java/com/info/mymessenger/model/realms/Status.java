package com.info.mymessenger.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** One status (story) posted by a user, with who has seen it. */
public class Status extends RealmObject {
    @PrimaryKey
    private String statusId;
    private String userId;
    private long timestamp;
    private String localPath;
    private boolean seen;
    private int seenCount;
    private boolean seenCountSent;
    private RealmList<UserPresence> seenBy = new RealmList<>();

    public Status() {
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public void setSeenCountSent(boolean seenCountSent) {
        this.seenCountSent = seenCountSent;
    }

    public RealmList<UserPresence> getSeenBy() {
        return seenBy;
    }

    /** Statuses are the same status when their ids match. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Status && statusId != null && statusId.equals(((Status) obj).statusId);
    }

    @Override
    public int hashCode() {
        return statusId == null ? 0 : statusId.hashCode();
    }

    @Override
    public String toString() {
        return "Status{statusId='" + statusId + "', userId='" + userId + "', timestamp=" + timestamp + '}';
    }
}
