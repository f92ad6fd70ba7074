/*
 * Declares the accessors of the stored Token model, whose one field is a messageId String.
 */
package io.realm;

/** Accessors of the Token model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_TokenRealmProxyInterface {
    String realmGet$messageId();

    void realmSet$messageId(String messageId);
}
