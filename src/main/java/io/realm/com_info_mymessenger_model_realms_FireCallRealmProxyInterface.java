/*
 * Declares the accessors of the stored FireCall model: a callId, a linked User, a phone number, a
 * channel, a video flag, a long timestamp, an int duration and two int codes.
 */
package io.realm;

import com.info.mymessenger.model.realms.User;

/** Accessors of the FireCall model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_FireCallRealmProxyInterface {
    String realmGet$callId();

    void realmSet$callId(String callId);

    boolean realmGet$video();

    void realmSet$video(boolean video);

    String realmGet$phoneNumber();

    void realmSet$phoneNumber(String phoneNumber);

    /**
     * callType and type are two separate stored ints; writing one leaves the other unchanged.
     */
    int realmGet$callType();

    void realmSet$callType(int callType);

    int realmGet$type();

    void realmSet$type(int type);

    String realmGet$channel();

    void realmSet$channel(String channel);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);

    int realmGet$duration();

    void realmSet$duration(int duration);

    User realmGet$user();

    void realmSet$user(User user);
}
