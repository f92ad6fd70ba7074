package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/** A change in a group: who (contextStart) did what (eventType) to whom (contextEnd). */
public class GroupEvent extends RealmObject implements Parcelable {
    private String contextStart;
    private int eventType;
    private String contextEnd;

    public GroupEvent() {
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    protected GroupEvent(Parcel in) {
        this(in.readString(), in.readInt(), in.readString());
    }

    public static final Creator<GroupEvent> CREATOR = new Creator<GroupEvent>() {
        @Override
        public GroupEvent createFromParcel(Parcel in) {
            return new GroupEvent(in);
        }

        @Override
        public GroupEvent[] newArray(int size) {
            return new GroupEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(contextStart);
        parcel.writeInt(eventType);
        parcel.writeString(contextEnd);
    }

    public String getContextStart() {
        return contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }
}
