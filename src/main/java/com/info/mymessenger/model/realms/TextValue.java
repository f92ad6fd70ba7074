package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.j1_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Wraps a single string as a Realm object so it can be stored and parcelled. The parcel carries
 * only the value.
 */
public class TextValue extends RealmObject implements Parcelable, j1_2 {
    private String value;
    @SuppressWarnings("unused")
    public TextValue() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @SuppressWarnings("unused")
    public TextValue(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        R(value);
    }

    protected TextValue(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        R(in.readString());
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
    public void R(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String b1() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(b1());
    }

    /**
     * @return false if param's type is anything other than {@link TextValue}
     */
    @Override
    public boolean equals(Object obj) {
        // This object's value must be non-null, or NullPointerException is thrown. A null value on
        // the other object just gives false.
        if (obj instanceof TextValue) {
            return b1().equals(((TextValue)obj).getValue());
        }
        return false;
    }

    public String getValue() {
        return b1();
    }
}
