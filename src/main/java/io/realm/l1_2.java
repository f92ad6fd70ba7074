package io.realm;

import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Place2;
import com.info.mymessenger.model.realms.Status;

/** Accessors of the MessageRecord model's stored fields (its generated proxy interface). */
public interface l1_2 {
    void B(String thumb);

    String C();

    String D();

    ChatGroup G();

    void H(String mediaDuration);

    boolean J();

    void K(boolean sentByMe);

    String M();

    void N(String fromId);

    String h();

    String i();

    Place2 j();

    void l(String metadata);

    void n(ChatGroup contact);

    void q(String fromPhone);

    void r(Place2 location);

    String realmGet$content();

    int realmGet$type();

    void realmSet$content(String content);

    void realmSet$type(int type);

    void y(String toId);

    void b(String messageId);

    void z(String fileSize);

    void q1(Status status);

    String c();

    String v();

    Status realmGet$status();

    String w();
}
