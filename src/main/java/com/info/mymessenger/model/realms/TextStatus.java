/*
 * A Realm-stored, parcelable text status: its text, background colour and font name, keyed by
 * statusId. Status.toMap reads its three display fields into the server map. The Parcel
 * constructor and writeToParcel keep the same four-string order.
 */
package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A text status: its text on a background colour ("#RRGGBB") in a font from assets/fonts. */
public class TextStatus extends RealmObject implements Parcelable {
    @PrimaryKey
    private String statusId;
    private String text;
    private String backgroundColor;
    private String fontName;

    public TextStatus() {
    }

    /**
     * Realm objects also need the no-argument constructor above.
     */
    public TextStatus(String text, String backgroundColor, String fontName) {
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.fontName = fontName;
    }

    private TextStatus(Parcel in) {
        // Read in the same order writeToParcel writes: statusId, text, backgroundColor, fontName.
        statusId = in.readString();
        text = in.readString();
        backgroundColor = in.readString();
        fontName = in.readString();
    }

    public static final Creator<TextStatus> CREATOR = new Creator<TextStatus>() {
        @Override
        public TextStatus createFromParcel(Parcel in) {
            return new TextStatus(in);
        }

        @Override
        public TextStatus[] newArray(int size) {
            return new TextStatus[size];
        }
    };

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusId);
        dest.writeString(text);
        dest.writeString(backgroundColor);
        dest.writeString(fontName);
    }
}
