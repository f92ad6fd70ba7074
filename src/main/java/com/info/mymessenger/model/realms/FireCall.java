/*
 * Records one call for the Realm database: its id, a user, two int type codes, a timestamp, a
 * duration, a phone number, a video flag and a channel. The full constructor stores the timestamp
 * in milliseconds, and the public accessors route through realmGet$ and realmSet$ so that a
 * managed proxy persists them. toMap builds a map for the Firebase Realtime Database. That map
 * mixes this call's id, type, channel and user uid with the current session's uid, the phone
 * number from AppPrefs and a server-side timestamp.
 */
package com.info.mymessenger.model.realms;

import com.google.firebase.database.ServerValue;

import app.chat.AppPrefs;
import app.chat.TimeFormatter;

import app.status.AuthSession;

import calls.CallType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_info_mymessenger_model_realms_FireCallRealmProxyInterface;

import java.util.HashMap;
import java.util.Map;

public class FireCall extends RealmObject implements com_info_mymessenger_model_realms_FireCallRealmProxyInterface {

    /**
     * callId is the primary key, and toMap also sends it under the key callId.
     */
    @PrimaryKey
    private String callId;

    private User user;

    private int type;

    private long timestamp;

    private int duration;

    private String phoneNumber;
    private boolean video;
    /**
     * type and callType are separate ints. Only callType is compared with the CallType values in
     * isConference and sent in toMap.
     */
    private int callType;
    private String channel;

    public FireCall() {
    }

    /**
     * duration is not a parameter, so it stays 0 until setDuration runs. If
     * TimeFormatter.isInMillis reports the given timestamp as not in milliseconds, the value is
     * multiplied by 1000; for example, 1500 is stored as 1500000. Otherwise the timestamp is
     * stored as given.
     */
    public FireCall(String callId, User user, int type, long timestamp, String phoneNumber, boolean video, int callType, String channel) {
        realmSet$callId(callId);
        realmSet$user(user);
        realmSet$type(type);
        realmSet$phoneNumber(phoneNumber);
        realmSet$video(video);
        realmSet$callType(callType);
        realmSet$channel(channel);
        // timestamps given in seconds are stored as milliseconds
        realmSet$timestamp(!TimeFormatter.isInMillis(timestamp) ? (timestamp * 1000) : timestamp);
    }

    public String getCallId() {
        return realmGet$callId();
    }

    @Override
    public String realmGet$callId() {
        return callId;
    }

    @Override
    public void realmSet$callId(String callId) {
        this.callId = callId;
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }


    public int getType() {
        return realmGet$type();
    }


    public void setType(int type) {
        realmSet$type(type);
    }


    public long getTimestamp() {
        return realmGet$timestamp();
    }


    public void setDuration(int duration) {
        realmSet$duration(duration);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    @Override
    public boolean realmGet$video() {
        return video;
    }

    @Override
    public void realmSet$video(boolean video) {
        this.video = video;
    }


    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isConference() {
        // Returns true only when callType equals the value of CONFERENCE_VIDEO or of
        // CONFERENCE_VOICE; every other value gives false.
        return realmGet$callType() == CallType.CONFERENCE_VIDEO.getValue() || realmGet$callType() == CallType.CONFERENCE_VOICE.getValue();
    }

    public int getCallType() {
        return realmGet$callType();
    }

    @Override
    public int realmGet$callType() {
        return callType;
    }

    @Override
    public void realmSet$callType(int callType) {
        this.callType = callType;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    public String getChannel() {
        return realmGet$channel();
    }

    @Override
    public String realmGet$channel() {
        return channel;
    }

    @Override
    public void realmSet$channel(String channel) {
        this.channel = channel;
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

    /**
     * @return the duration
     */
    @Override
    public int realmGet$duration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    /**
     * @return the user
     */
    @Override
    public User realmGet$user() {
        return user;
    }

    /**
     * @param user the user to set
     */
    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }

    public boolean isVideo() {
        return realmGet$video();
    }

    public Map toMap() {
        Map map = new HashMap();
        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // clock on write, so this object's stored timestamp is not sent.
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("callType", realmGet$callType());
        map.put("callId", realmGet$callId());
        // The caller is the current session user, not a field of this call: the callee shows
        // this number while the caller is not stored there.
        map.put("callerId", AuthSession.getUid());
        // This is the phone number read from AppPrefs, not this object's phoneNumber field, which
        // toMap does not send.
        map.put("phoneNumber", AppPrefs.getPhoneNumber());
        // The user must already be set, because getUid is called on it without a null check.
        map.put("toId", realmGet$user().getUid());
        map.put("channel", realmGet$channel());
        return map;
    }

    @Override
    public String toString() {
        return "FireCall{" +
                "callId='" + realmGet$callId() + '\'' +
                ", user=" + realmGet$user() +
                ", type=" + realmGet$type() +
                ", timestamp=" + realmGet$timestamp() +
                ", duration=" + realmGet$duration() +
                ", phoneNumber='" + realmGet$phoneNumber() + '\'' +
                ", isVideo=" + realmGet$video() +
                '}';
    }
}
