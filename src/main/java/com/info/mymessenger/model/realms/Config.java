package com.info.mymessenger.model.realms;

import app.chat.ChatRepository;

import io.realm.RealmObject;
import io.realm.d1_2;

/**
 * Named flag with a level. The no-argument constructor leaves name null, level 0 and enabled
 * false.
 */
public class Config extends RealmObject implements d1_2 {
    private String id;
    private int jobId;
    private boolean isVoiceMessage;

    public Config() {
    }

    public Config(String name, boolean enabled) {
        A1(name);
        // The level is not passed in; it is taken from ChatRepository's nextJobId, so each
        // construction calls into that repository.
        c0(ChatRepository.getInstance().nextJobId());
        Q0(enabled);
    }

    public String getName() {
        return v1();
    }

    public int getLevel() {
        return G0();
    }

    @Override
    public String v1() {
        return id;
    }

    @Override
    public void A1(String name) {
        this.id = name;
    }

    @Override
    public int G0() {
        return jobId;
    }

    @Override
    public void c0(int level) {
        this.jobId = level;
    }

    @Override
    public boolean I0() {
        return isVoiceMessage;
    }

    @Override
    public void Q0(boolean enabled) {
        this.isVoiceMessage = enabled;
    }
}
