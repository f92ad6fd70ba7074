package io.realm;

/** Accessors of the Group model's stored fields (its generated proxy interface). */
public interface b1_2 {
    RealmList q0();

    void I1(RealmList tags);

    String t();

    void x(String name);

    String A();

    void d(String groupId);

    boolean e0();

    void P0(boolean active);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);

    String C0();

    void W(String description);

    RealmList u();

    void F(RealmList users);

    boolean g1();

    void C1(boolean muted);
}
