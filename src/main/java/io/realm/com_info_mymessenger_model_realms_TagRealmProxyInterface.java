/*
 * Declares the accessors of the stored Tag model: a tagName, a messageId, and an int tagCount that
 * reads 0 until set.
 */
package io.realm;

/** Accessors of the Tag model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_TagRealmProxyInterface {
    void realmSet$tagName(String tagName);

    void realmSet$messageId(String messageId);

    void realmSet$tagCount(int tagCount);

    String realmGet$messageId();

    String realmGet$tagName();

    int realmGet$tagCount();
}
