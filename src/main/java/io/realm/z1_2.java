package io.realm;

/** Accessors of the Setting model's stored fields (its generated proxy interface). */
public interface z1_2 {
    void E(String s);

    void b(String s);

    void r0(boolean b);

    String c();

    String I();

    boolean s1();
}
