/*
 * Declares the accessors of the stored PhoneContact model, which pairs a phone number with a user
 * id, both Strings.
 */
package io.realm;

/** Accessors of the PhoneContact model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_PhoneContactRealmProxyInterface {
    String realmGet$phoneNumber();

    String realmGet$userId();

    void realmSet$phoneNumber(String phoneNumber);

    void realmSet$userId(String userId);
}
