package io.realm;

import com.info.mymessenger.model.realms.User;

/** Accessors of the FireCall model's stored fields (its generated proxy interface). */
public interface x0_2 {
    String D1();

    void M0(String callId);

    boolean H1();

    void W0(boolean video);

    String a1();

    void d0(String phoneNumber);

    int g0();

    void T0(int callType);

    int U();

    void k1(int type);

    String M1();

    void f1(String channel);

    long realmGet$timestamp();

    void realmSet$timestamp(long timestamp);

    int realmGet$duration();

    void U0(int duration);

    User realmGet$user();

    void realmSet$user(User user);
}
