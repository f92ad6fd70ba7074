package io.realm;

/** Accessors of the ChatGroup model's stored fields (its generated proxy interface). */
public interface n1_2 {
    String L();

    RealmList T();

    void p(String s);

    void B0(RealmList list);
}
