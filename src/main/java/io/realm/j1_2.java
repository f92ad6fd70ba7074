package io.realm;

/** Accessors of the TextValue model's stored fields (its generated proxy interface). */
public interface j1_2 {
    void R(String value);

    String b1();
}
