/*
 * Wraps a single string so it can be stored as a Realm object and passed between Android
 * components as a Parcelable. Two instances are equal when their strings are equal.
 */
package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_TextValueRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TextValue extends RealmObject implements Parcelable, com_info_mymessenger_model_realms_TextValueRealmProxyInterface {
    private String value;
    @SuppressWarnings("unused")
    public TextValue() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets the value through realmSet$value so a managed proxy would write it to the database.
     */
    @SuppressWarnings("unused")
    public TextValue(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(value);
    }

    /**
     * Reads back the one string that writeToParcel writes. A null value round-trips as null.
     */
    protected TextValue(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(in.readString());
    }

    public static final Creator<TextValue> CREATOR = new Creator<TextValue>() {
        @Override
        public TextValue createFromParcel(Parcel in) {
            return new TextValue(in);
        }

        @Override
        public TextValue[] newArray(int size) {
            return new TextValue[size];
        }
    };

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$value());
    }

    /**
     * @return false if param's type is anything other than {@link TextValue}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextValue) {
            // Compares through the getters. A null value on this instance throws a
            // NullPointerException, and a null value on the other one gives false.
            return realmGet$value().equals(((TextValue)obj).getValue());
        }
        return false;
    }

    public String getValue() {
        return realmGet$value();
    }
}
