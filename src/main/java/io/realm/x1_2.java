package io.realm;

/** Accessors of the Tag model's stored fields (its generated proxy interface). */
public interface x1_2 {
    void E(String s);

    void b(String tagId);

    void S(int i);

    String c();

    String I();

    int p0();
}
