package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.t0_2;

/**
 * Maps a user id to a phone number. The id is read through getUid; the phone only through
 * realmGet$phone.
 */
public class PhoneContact extends RealmObject implements t0_2 {
    private String userId;
    private String phoneNumber;

    public PhoneContact() {
    }

    /**
     * Both values are stored as given, without checks.
     */
    public PhoneContact(String userId, String phoneNumber) {
        realmSet$uid(userId);
        realmSet$phone(phoneNumber);
    }

    public String getUid() {
        return realmGet$uid();
    }

    @Override
    public String realmGet$phone() {
        return phoneNumber;
    }

    @Override
    public String realmGet$uid() {
        return userId;
    }

    @Override
    public void realmSet$phone(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$uid(String userId) {
        this.userId = userId;
    }
}
