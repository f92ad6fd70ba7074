/*
 * Realm-stored record that pairs a string id with a list of TextValue members and can be passed
 * between Android components as a Parcelable. Constructors and public getters all go through the
 * realmGet$/realmSet$ accessors rather than the fields. The Parcel form is the id followed by the
 * typed member list, and it is read back in that order.
 */
package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_ChatGroupRealmProxyInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatGroup extends RealmObject implements Parcelable, com_info_mymessenger_model_realms_ChatGroupRealmProxyInterface{
    private String id;

    private RealmList<TextValue> members;

    public ChatGroup() {
    }

    /**
     * The members field starts out null, so a fresh RealmList is set before the given members are
     * copied in. The caller's ArrayList itself is not kept.
     */
    public ChatGroup(String id, ArrayList<TextValue> members) {
        realmSet$id(id);
        realmSet$members(new RealmList<>());
        getMembers().addAll(members);
    }

    /**
     * Reads the values in the order writeToParcel wrote them: the id string, then the TextValue
     * list.
     */
    protected ChatGroup(Parcel in) {
        realmSet$id(in.readString());
        realmSet$members(new RealmList<>());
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
        return realmGet$id();
    }

    /** The shared contact's name, which the id holds. */
    public String getAddressText() {
        return getId();
    }

    public RealmList<TextValue> getMembers() {
        return realmGet$members();
    }

    /**
     * Builds a lookup keyed by each member's value, with every entry mapped to true. Duplicate
     * values collapse into one key, and a group with no members gives an empty map. Example:
     * members "a", "b", "a" give {a=true, b=true}.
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
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$members() {
        return members;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;

    }

    @Override
    public void realmSet$members(RealmList members) {
        this.members = members;

    }
}
