/*
 * Pairs a user id with a phone number as a Realm object that has no primary key, so nothing here
 * stops two records from holding the same id or number. The no-argument constructor leaves both
 * fields null.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_PhoneContactRealmProxyInterface;

/**
 * Maps a user id to a phone number. The id is read through getUid; the phone only through
 * realmGet$phoneNumber.
 */
public class PhoneContact extends RealmObject implements com_info_mymessenger_model_realms_PhoneContactRealmProxyInterface {
    private String userId;
    private String phoneNumber;

    public PhoneContact() {
    }

    /**
     * Both values go through realmSet$, so a managed proxy persists them.
     */
    public PhoneContact(String userId, String phoneNumber) {
        realmSet$userId(userId);
        realmSet$phoneNumber(phoneNumber);
    }

    public String getUid() {
        return realmGet$userId();
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
