package com.info.mymessenger.model.realms;

import app.chat.ChatRepository;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_ConfigRealmProxyInterface;

/**
 * Named flag with a level. The no-argument constructor leaves name null, level 0 and enabled
 * false.
 */
public class Config extends RealmObject implements com_info_mymessenger_model_realms_ConfigRealmProxyInterface {
    private String id;
    private int jobId;
    private boolean isVoiceMessage;

    public Config() {
    }

    public Config(String name, boolean enabled) {
        realmSet$id(name);
        // The level is not passed in; it is taken from ChatRepository's nextJobId, so each
        // construction calls into that repository.
        realmSet$jobId(ChatRepository.getInstance().nextJobId());
        realmSet$isVoiceMessage(enabled);
    }

    public String getName() {
        return realmGet$id();
    }

    public int getLevel() {
        return realmGet$jobId();
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public int realmGet$jobId() {
        return jobId;
    }

    @Override
    public void realmSet$jobId(int jobId) {
        this.jobId = jobId;
    }

    @Override
    public boolean realmGet$isVoiceMessage() {
        return isVoiceMessage;
    }

    @Override
    public void realmSet$isVoiceMessage(boolean isVoiceMessage) {
        this.isVoiceMessage = isVoiceMessage;
    }
}
