/*
 * Declares the accessors of the stored Setting model: a String value, a messageId, and an enabled
 * flag that reads false until set.
 */
package io.realm;

/** Accessors of the Setting model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_SettingRealmProxyInterface {
    void realmSet$value(String value);

    void realmSet$messageId(String messageId);

    void realmSet$enabled(boolean enabled);

    String realmGet$messageId();

    String realmGet$value();

    boolean realmGet$enabled();
}
