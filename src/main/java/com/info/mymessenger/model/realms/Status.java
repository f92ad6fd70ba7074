/*
 * A Realm-stored status keyed by statusId, which also carries the viewer's seen flags. toMap
 * flattens it, together with any TextStatus, into the map stored on the server. statusToMessage
 * wraps it as a Message so a reply can quote it. Equality follows the id alone.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.Map;

/** One status (story) posted by a user, with who has seen it. */
public class Status extends RealmObject {
    @PrimaryKey
    private String statusId;
    /**
     * The uid of the status's owner.
     */
    private String userId;
    private long timestamp;
    /** 1 image, 2 video, 3 text. */
    private int type;
    /** The image's download URL or the video's storage path. */
    private String content;
    /** The numbers of the contacts the status is shown to. */
    private RealmList<String> phoneNumbers = new RealmList<>();
    /**
     * Set only for a text status; toMap copies its fields beside the status's own.
     */
    private TextStatus textStatus;
    /**
     * Where the media is stored on this device.
     */
    private String localPath;
    /** A small picture of an image or video status, as a data URL. */
    private String thumbImg;
    /** How long a video status plays, in ms. */
    private long duration;
    /**
     * Whether this device's user has viewed the status.
     */
    private boolean seen;
    /**
     * How many views the owner has counted.
     */
    private int seenCount;
    /**
     * Whether the seen count has already been sent to the server.
     */
    private boolean seenCountSent;
    /**
     * The viewers of one's own status.
     */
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RealmList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public TextStatus getTextStatus() {
        return textStatus;
    }

    public void setTextStatus(TextStatus textStatus) {
        this.textStatus = textStatus;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public boolean isSeenCountSent() {
        return seenCountSent;
    }

    public void setSeenCountSent(boolean seenCountSent) {
        this.seenCountSent = seenCountSent;
    }

    public RealmList<UserPresence> getSeenBy() {
        return seenBy;
    }

    /**
     * The status as stored on the server under its owner and id: what a contact reads back, with
     * a text status's text, colour and font beside the status fields.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("timestamp", timestamp);
        map.put("content", content);
        // The RealmList is put into the map as it is, not copied.
        map.put("phoneNumbers", phoneNumbers);
        map.put("thumbImg", thumbImg);
        map.put("duration", duration);
        // A text status adds text, backgroundColor and fontName. Other statuses leave those keys
        // out instead of storing nulls.
        if (textStatus != null) {
            map.put("text", textStatus.getText());
            map.put("backgroundColor", textStatus.getBackgroundColor());
            map.put("fontName", textStatus.getFontName());
        }
        return map;
    }

    /**
     * The status as the message a reply quotes: from its owner uid, with the status's id, its text
     * or picture, and the status itself.
     */
    public static Message statusToMessage(Status status, String uid) {
        Message message = new Message();
        message.setMessageId(status.getStatusId());
        message.setFromId(uid);
        // Type 3 becomes message type 1 and type 2 becomes message type 5. Every other value,
        // including 1, becomes message type 2.
        message.setType(status.getType() == 3 ? 1 : status.getType() == 2 ? 5 : 2);
        // Content is filled only for a text status; image and video statuses give null content and
        // rely on the thumbnail.
        message.setContent(status.getTextStatus() == null ? null : status.getTextStatus().getText());
        message.setThumb(status.getThumbImg());
        message.setStatus(status);
        return message;
    }

    /** Statuses are the same status when their ids match. */
    @Override
    public boolean equals(Object obj) {
        // Two statuses with null ids are never equal.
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
