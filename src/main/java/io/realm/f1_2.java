package io.realm;

import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.MessageRecord;
import com.info.mymessenger.model.realms.Place2;

/** Accessors of the Message model's stored fields (its generated proxy interface). */
public interface f1_2 {
    void B(String thumb);

    String C();

    String D();

    void D0(String media);

    ChatGroup G();

    void H(String mediaDuration);

    boolean J();

    void K(boolean sentByMe);

    String L0();

    int L1();

    String M();

    void N(String fromId);

    MessageRecord V();

    void Z0(boolean group);

    void a0(boolean forwarded);

    void b(String messageId);

    String c();

    void e(boolean privacyMode);

    boolean f();

    String h();

    String i();

    boolean i0();

    void i1(MessageRecord quotedMessage);

    Place2 j();

    String j0();

    void k(String chatId);

    void l(String metadata);

    void l1(boolean voiceMessageSeen);

    void n(ChatGroup contact);

    String o();

    boolean o0();

    int p1();

    void q(String fromPhone);

    void r(Place2 location);

    String realmGet$content();

    boolean realmGet$isSeen();

    String realmGet$localPath();

    String realmGet$timestamp();

    int realmGet$type();

    void realmSet$content(String content);

    void realmSet$isSeen(boolean seen);

    void realmSet$localPath(String localPath);

    void realmSet$timestamp(String timestamp);

    void realmSet$type(int type);

    void t0(int downloadUploadStat);

    void u0(String videoThumb);

    String v();

    boolean v0();

    String w();

    void y(String toId);

    void y1(int messageStat);

    void z(String fileSize);

}
