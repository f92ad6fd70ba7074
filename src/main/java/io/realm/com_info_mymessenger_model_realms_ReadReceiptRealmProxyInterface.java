/*
 * Declares the accessors of the stored ReadReceipt model: a title, a broadcastId, a long timestamp
 * and a users list declared as a raw RealmList.
 */
package io.realm;

/** Accessors of the ReadReceipt model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_ReadReceiptRealmProxyInterface {
    String realmGet$title();

    void realmSet$title(String title);

    RealmList realmGet$users();

    void realmSet$users(RealmList users);

    String realmGet$broadcastId();

    void realmSet$broadcastId(String broadcastId);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);
}
