package io.realm;

/** Accessors of the Token model's stored fields (its generated proxy interface). */
public interface v0_2 {
    String c();

    void b(String token);
}
