/*
 * A Realm-stored, parcelable record of one group change, plus helpers that turn a group message's
 * comma-separated content into a sentence. extractString parses "start,type,end", looks up display
 * names through nameOf, and picks a string resource for the event type. The Parcel constructor and
 * writeToParcel must keep the same field order: string, int, string, long.
 */
package com.info.mymessenger.model.realms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.chat.ChatRepository;
import app.chat.UserListUtils;
import app.status.AuthSession;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import io.realm.RealmObject;

import java.util.List;

/** A change in a group: who (contextStart) did what (eventType) to whom (contextEnd). */
public class GroupEvent extends RealmObject implements Parcelable {
    /** Event types: the group was created, a member was added, removed, left, made an admin, dismissed as admin. */
    public static final int CREATED = 1, ADDED = 2, REMOVED = 3, LEFT = 4, ADMIN = 5, DISMISSED = 6;

    /**
     * The uid of the member who made the change.
     */
    private String contextStart;
    private int eventType;
    /**
     * The uid of the member the change was made to. For CREATED or LEFT it may equal contextStart.
     */
    private String contextEnd;
    /** When it happened: its message's time (ms), 0 for a change made here now. */
    private long timestamp;

    /**
     * Realm needs a public no-argument constructor to build stored objects.
     */
    public GroupEvent() {
    }

    /**
     * Leaves timestamp at 0.
     */
    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd, long timestamp) {
        this(contextStart, eventType, contextEnd);
        this.timestamp = timestamp;
    }

    protected GroupEvent(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Changing either order alone would shift
        // the fields.
        this(in.readString(), in.readInt(), in.readString(), in.readLong());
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
        parcel.writeLong(timestamp);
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

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The sentence for a group message (type 9999) whose content is an event written as
     * "contextStart,eventType,contextEnd", the contexts being uids: they read as the members'
     * names, "You" for the current user, a removed or departed member's stored name (or number),
     * or the uid itself for someone not stored here.
     * Content that is not an event comes back as it is.
     */
    public static String extractString(String content, List<User> users) {
        // The limit of 3 keeps any commas after the second one inside contextEnd. Null content
        // gives no parts and is returned unchanged as null.
        String[] parts = content == null ? new String[0] : content.split(",", 3);
        // For example, "a,x,b" and "a,2" both come back unchanged.
        if (parts.length != 3 || !parts[1].matches("\\d+")) return content;
        Context context = MyApp.getContext();
        String start = nameOf(parts[0], users, context);
        String end = nameOf(parts[2], users, context);
        // With "u1,2,u1" the two uids match and the joined sentence is used. With "u1,2,u2" the
        // added sentence names both.
        switch (Integer.parseInt(parts[1])) {
            case CREATED: return context.getString(R.string.group_event_created, start);
            // A member added by themself joined by an invite link.
            case ADDED: return parts[0].equals(parts[2]) ? context.getString(R.string.group_event_joined, start) : context.getString(R.string.group_event_added, start, end);
            case REMOVED: return context.getString(R.string.group_event_removed, start, end);
            case LEFT: return context.getString(R.string.group_event_left, start);
            case ADMIN: return context.getString(R.string.group_event_admin, start, end);
            // Types without a case of their own, and any unknown number, get the generic sentence
            // naming only the actor.
            default: return context.getString(R.string.group_event_changed, start);
        }
    }

    private static String nameOf(String uid, List<User> users, Context context) {
        // The current user is checked first, then the given list (skipped when it is null), then
        // the local repository. The uid itself is the last fallback.
        if (uid.equals(AuthSession.getUid())) return context.getString(R.string.you);
        User user = users == null ? null : UserListUtils.findUserByUid(uid, users);
        if (user == null) user = ChatRepository.getInstance().findUser(uid);
        return user == null ? uid : user.getProperUserName();
    }
}
