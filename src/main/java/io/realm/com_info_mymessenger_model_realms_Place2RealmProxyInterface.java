/*
 * Declares the accessors of the stored Place2 model: a name, an address, and a latitude and
 * longitude kept as doubles, which read 0 until set.
 */
package io.realm;

/** Accessors of the Place2 model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_Place2RealmProxyInterface {
    void realmSet$name(String name);

    void realmSet$address(String address);

    void realmSet$latitude(double latitude);

    void realmSet$longitude(double longitude);

    double realmGet$latitude();

    double realmGet$longitude();

    String realmGet$address();

    String realmGet$name();
}
