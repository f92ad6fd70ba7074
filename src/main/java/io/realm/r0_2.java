package io.realm;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;

/** Accessors of the Chat model's stored fields (its generated proxy interface). */
public interface r0_2 {
    void e(boolean privacyMode);

    int O();

    void c1(int unreadCount);

    boolean u1();

    void m0(boolean muted);

    String o();

    void k(String chatId);

    String Q();

    void P(String lastMessageTimestamp);

    RealmList y0();

    void w0(RealmList messages);

    boolean f();

    String b0();

    void z0(String firstUnreadMessageId);

    int x0();

    void z1(int notificationId);

    User realmGet$user();

    void realmSet$user(User user);

    Message R0();

    void S0(Message lastMessage);
}
