/*
 * A Realm-stored entry for a contact, group or broadcast list, keyed by uid. The two booleans tell
 * the three kinds apart: a group sets isGroupBool and a broadcast list sets isBroadcastBool. Group
 * membership lives in the linked Group. Equality and hashing follow the uid alone, so a fresh
 * instance equals a stored one with the same uid.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact, a group or a broadcast list, keyed by uid. Groups carry their members in
 * {@link #getGroup()}. Read from the server's users node as a bean.
 */
public class User extends RealmObject {
    @PrimaryKey
    private String uid;
    private String userName;
    private String phone;
    private String status;
    /**
     * The full photo, with the smaller thumbImg beside it.
     */
    private String photo;
    private String thumbImg;
    /**
     * The photo's path on this device.
     */
    private String userLocalPhoto;
    private String appVer;
    /**
     * Whether the person is in the device's contacts.
     */
    private boolean isStoredInContacts;
    private boolean isGroupBool;
    private boolean isBroadcastBool;
    private boolean isBlocked;
    private boolean lock;
    /**
     * When the photo was last fetched, as a timestamp.
     */
    private long lastTimeFetchedImage;
    /**
     * Set for groups, carrying the member list; ChatActivity skips group features while it is
     * null.
     */
    private Group group;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The name to show: the user name, or the phone number while the name is unknown. */
    public String getProperUserName() {
        // A null or empty name falls back to the phone number, which can itself be null. For
        // example, a name of "" with a stored phone shows the phone.
        return userName == null || userName.isEmpty() ? phone : userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUserLocalPhoto() {
        return userLocalPhoto;
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public boolean isStoredInContacts() {
        return isStoredInContacts;
    }

    public void setStoredInContacts(boolean storedInContacts) {
        isStoredInContacts = storedInContacts;
    }

    public boolean isGroupBool() {
        return isGroupBool;
    }

    public void setGroupBool(boolean groupBool) {
        isGroupBool = groupBool;
    }

    public boolean isBroadcastBool() {
        return isBroadcastBool;
    }

    public void setBroadcastBool(boolean broadcastBool) {
        isBroadcastBool = broadcastBool;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public long getLastTimeFetchedImage() {
        return lastTimeFetchedImage;
    }

    public void setLastTimeFetchedImage(long lastTimeFetchedImage) {
        this.lastTimeFetchedImage = lastTimeFetchedImage;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /** Users are the same user when their uids match. */
    @Override
    public boolean equals(Object obj) {
        // A user with a null uid is never equal to another. hashCode gives 0 for it, which still
        // agrees with equals.
        return obj instanceof User && uid != null && uid.equals(((User) obj).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
