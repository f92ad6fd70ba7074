/*
 * Declares the accessors of the stored Config model: a String id, an int jobId and a boolean flag,
 * the last two reading 0 and false until set.
 */
package io.realm;

/** Accessors of the Config model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_ConfigRealmProxyInterface {
    String realmGet$id();

    void realmSet$id(String id);

    int realmGet$jobId();

    void realmSet$jobId(int jobId);

    boolean realmGet$isVoiceMessage();

    void realmSet$isVoiceMessage(boolean isVoiceMessage);
}
