package io.realm;

/** Accessors of the PhoneContact model's stored fields (its generated proxy interface). */
public interface t0_2 {
    String realmGet$phone();

    String realmGet$uid();

    void realmSet$phone(String phoneNumber);

    void realmSet$uid(String userId);
}
