package io.realm;

/** Accessors of the Config model's stored fields (its generated proxy interface). */
public interface d1_2 {
    String v1();

    void A1(String name);

    int G0();

    void c0(int level);

    boolean I0();

    void Q0(boolean enabled);
}
