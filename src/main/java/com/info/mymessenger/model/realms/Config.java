package com.info.mymessenger.model.realms;

import app.chat.ChatRepository;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_ConfigRealmProxyInterface;

/**
 * A scheduled job's record: the id of the item it works on, its job id and whether it updates a
 * voice message's state. The no-argument constructor leaves id null, job id 0 and the flag false.
 */
public class Config extends RealmObject implements com_info_mymessenger_model_realms_ConfigRealmProxyInterface {
    private String id;
    private int jobId;
    private boolean isVoiceMessage;

    public Config() {
    }

    public Config(String id, boolean isVoiceMessage) {
        realmSet$id(id);
        // The job id is not passed in; it is taken from ChatRepository's nextJobId, so each
        // construction calls into that repository.
        realmSet$jobId(ChatRepository.getInstance().nextJobId());
        realmSet$isVoiceMessage(isVoiceMessage);
    }

    public String getId() {
        return realmGet$id();
    }

    public int getJobId() {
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
