/*
 * Declares the accessors of the stored Group model: name, id, description, a long timestamp, two
 * flags, and two list fields, tags and users.
 */
package io.realm;

/** Accessors of the Group model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_GroupRealmProxyInterface {
    /**
     * The lists are declared here as raw RealmList, so their element class is fixed only by the
     * model's own field declarations.
     */
    RealmList realmGet$tags();

    void realmSet$tags(RealmList tags);

    String realmGet$name();

    void realmSet$name(String name);

    String realmGet$groupId();

    void realmSet$groupId(String groupId);

    boolean realmGet$isActive();

    void realmSet$isActive(boolean active);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);

    String realmGet$description();

    void realmSet$description(String description);

    RealmList realmGet$users();

    void realmSet$users(RealmList users);

    boolean realmGet$muted();

    void realmSet$muted(boolean muted);
}
