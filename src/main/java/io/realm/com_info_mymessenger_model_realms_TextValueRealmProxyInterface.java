/*
 * Declares the accessors of the stored TextValue model, whose one field is a String value.
 */
package io.realm;

/** Accessors of the TextValue model's stored fields (its generated proxy interface). */
public interface com_info_mymessenger_model_realms_TextValueRealmProxyInterface {
    void realmSet$value(String value);

    String realmGet$value();
}
