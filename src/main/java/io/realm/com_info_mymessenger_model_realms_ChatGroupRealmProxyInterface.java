/*
 * Declares the accessors through which code reads and writes a ChatGroup's id and its members list
 * in the database.
 */
package io.realm;

/** Accessors of the ChatGroup model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_ChatGroupRealmProxyInterface {
    String realmGet$id();

    RealmList realmGet$members();

    void realmSet$id(String id);

    void realmSet$members(RealmList members);
}
