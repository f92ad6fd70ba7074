package com.info.mymessenger.model.realms;

import com.google.firebase.database.ServerValue;

import app.chat.AppPrefs;
import app.chat.TimeFormatter;

import app.status.AuthSession;

import calls.CallType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.x0_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Call log entry. Duration is not part of the constructor and stays 0 until setDuration is called.
 */
public class FireCall extends RealmObject implements x0_2 {

    @PrimaryKey
    private String callId;

    private User user;

    private int type;

    private long timestamp;

    private int duration;

    private String phoneNumber;
    private boolean video;
    private int callType;
    private String channel;

    public FireCall() {
    }

    public FireCall(String callId, User user, int type, long timestamp, String phoneNumber, boolean video, int callType, String channel) {
        M0(callId);
        realmSet$user(user);
        k1(type);
        d0(phoneNumber);
        W0(video);
        T0(callType);
        f1(channel);
        // timestamps given in seconds are stored as milliseconds
        realmSet$timestamp(!TimeFormatter.isInMillis(timestamp) ? (timestamp * 1000) : timestamp);
    }

    public String getCallId() {
        return D1();
    }

    @Override
    public String D1() {
        return callId;
    }

    @Override
    public void M0(String callId) {
        this.callId = callId;
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }


    public int getType() {
        return U();
    }


    public void setType(int type) {
        k1(type);
    }


    public long getTimestamp() {
        return realmGet$timestamp();
    }


    public void setDuration(int duration) {
        U0(duration);
    }

    public String getPhoneNumber() {
        return a1();
    }

    @Override
    public boolean H1() {
        return video;
    }

    @Override
    public void W0(boolean video) {
        this.video = video;
    }


    @Override
    public String a1() {
        return phoneNumber;
    }

    @Override
    public void d0(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * True for both conference kinds, video and voice; other call types give false.
     */
    public boolean isConference() {
        return g0() == CallType.CONFERENCE_VIDEO.getValue() || g0() == CallType.CONFERENCE_VOICE.getValue();
    }

    public int getCallType() {
        return g0();
    }

    @Override
    public int g0() {
        return callType;
    }

    @Override
    public void T0(int callType) {
        this.callType = callType;
    }

    @Override
    public int U() {
        return type;
    }

    @Override
    public void k1(int type) {
        this.type = type;
    }

    public String getChannel() {
        return M1();
    }

    @Override
    public String M1() {
        return channel;
    }

    @Override
    public void f1(String channel) {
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
    public void U0(int duration) {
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
        return H1();
    }

    /**
     * Builds the record sent for a new call. The timestamp is the server placeholder, so the
     * stored local timestamp is never sent.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("callType", g0());
        map.put("callId", D1());
        // The caller is the current session user, not a field of this call: the callee shows
        // this number while the caller is not stored there.
        map.put("callerId", AuthSession.getUid());
        map.put("phoneNumber", AppPrefs.getPhoneNumber());
        // Dereferences the user, so a call without a user throws here.
        map.put("toId", realmGet$user().getUid());
        // Type, duration and the video flag are not included.
        map.put("channel", M1());
        return map;
    }

    @Override
    public String toString() {
        // Call type and channel are left out.
        return "FireCall{" +
                "callId='" + D1() + '\'' +
                ", user=" + realmGet$user() +
                ", type=" + U() +
                ", timestamp=" + realmGet$timestamp() +
                ", duration=" + realmGet$duration() +
                ", phoneNumber='" + a1() + '\'' +
                ", isVideo=" + H1() +
                '}';
    }
}
