package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.n1_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Members are held as a RealmList of TextValue; getMembersMap flattens them into a map from value
 * to true.
 */
public class ChatGroup extends RealmObject implements Parcelable, n1_2{
    private String id;

    private RealmList<TextValue> members;

    public ChatGroup() {
    }

    /**
     * The given members are copied into a fresh RealmList, so adding to or removing from the
     * passed ArrayList later does not change this group.
     */
    public ChatGroup(String id, ArrayList<TextValue> members) {
        p(id);
        B0(new RealmList<>());
        getMembers().addAll(members);
    }

    /**
     * Reads in the same order writeToParcel writes: the id first, then the typed member list.
     */
    protected ChatGroup(Parcel in) {
        p(in.readString());
        B0(new RealmList<>());
        getMembers().addAll(in.createTypedArrayList(TextValue.CREATOR));
    }

    public static final Creator<ChatGroup> CREATOR = new Creator<ChatGroup>() {
        @Override
        public ChatGroup createFromParcel(Parcel in) {
            return new ChatGroup(in);
        }

        @Override
        public ChatGroup[] newArray(int size) {
            return new ChatGroup[size];
        }
    };

    public String getId() {
        return L();
    }

    /** The shared contact's name, which the id holds. */
    public String getAddressText() {
        return getId();
    }

    public RealmList<TextValue> getMembers() {
        return T();
    }

    /**
     * Duplicate member values collapse to one key, and an empty list gives an empty map.
     */
    public HashMap<String, Boolean> getMembersMap() {
        HashMap<String,Boolean> membersMap = new HashMap<>();
        for (TextValue memberId : getMembers()){
            membersMap.put(memberId.getValue(), true);
        }
        return membersMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getId());
        parcel.writeTypedList(getMembers());
    }

    @Override
    public String L() {
        return id;
    }

    @Override
    public RealmList T() {
        return members;
    }

    @Override
    public void p(String s) {
        this.id = s;

    }

    @Override
    public void B0(RealmList list) {
        this.members = list;

    }
}
