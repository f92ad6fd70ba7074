package io.realm;

/** Accessors of the ReadReceipt model's stored fields (its generated proxy interface). */
public interface p0_2 {
    String t();

    void x(String title);

    RealmList u();

    void F(RealmList users);

    String Y();

    void J1(String content);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);
}
