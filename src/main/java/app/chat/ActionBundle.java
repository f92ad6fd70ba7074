/*
 * Collects the details of a chat action through a Builder and flattens them into a
 * PersistableBundle under fixed string keys. The Builder takes the item id up front and every
 * other value is optional. build() copies the builder's values into an immutable ActionBundle.
 * toBundle() always writes the action type and id, even when null, but writes each other key only
 * when its value is set. A reader must therefore treat a missing key as unset.
 */
package app.chat;

import android.os.PersistableBundle;

import com.info.mymessenger.model.realms.GroupEvent;

public class ActionBundle {

    private final String actionType;
    private final String messageId;
    private final String myUid;
    /**
     * Zero doubles as "not set": toBundle() leaves the stat key out when this is 0.
     */
    private final int stat;
    private final String groupId;
    private final GroupEvent groupEvent;
    private final String itemId;
    private final String chatId;

    private ActionBundle(Builder builder) {
        actionType = builder.actionType;
        messageId = builder.messageId;
        myUid = builder.myUid;
        stat = builder.stat;
        groupId = builder.groupId;
        groupEvent = builder.groupEvent;
        itemId = builder.itemId;
        chatId = builder.chatId;
    }

    /**
     * GroupEvent cannot be stored directly, so its fields are flattened into a nested bundle.
     */
    private PersistableBundle groupEventToBundle(GroupEvent groupEvent) {
        // Only reached from toBundle() after its null check, so groupEvent is never null here.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("extra-context-start", groupEvent.getContextStart());
        bundle.putInt("extra-event-type", groupEvent.getEventType());
        bundle.putString("extra-context-end", groupEvent.getContextEnd());
        bundle.putLong("extra-timestamp", groupEvent.getTimestamp());
        return bundle;
    }

    public PersistableBundle toBundle() {
        PersistableBundle actionBundle = new PersistableBundle();
        // These two keys are written unconditionally, so they exist even when the stored value is
        // null.
        actionBundle.putString("action-type", actionType);
        actionBundle.putString("id", itemId);
        if (messageId != null) {
            actionBundle.putString("messageId", messageId);
        }
        if (myUid != null) {
            actionBundle.putString("my_uid", myUid);
        }
        // Example: setStat(3) stores 3, while setStat(0) or never calling setStat leaves the key
        // absent.
        if (stat != 0) {
            actionBundle.putInt("stat", stat);
        }
        if (groupId != null) {
            actionBundle.putString("extra-group-id", groupId);
        }
        if (groupEvent != null) {
            // The event is not stored as an object; its fields go into a nested bundle under one
            // key.
            actionBundle.putPersistableBundle("extra-group-event", groupEventToBundle(groupEvent));
        }
        if (chatId != null) {

            actionBundle.putString("extra-chat-id", chatId);
        }
        return actionBundle;
    }

    /**
     * The item id is the only constructor argument, and each setter returns this so calls can be
     * chained before build().
     */
    public static class Builder {
        private String actionType;
        private String messageId;
        private String myUid;
        private int stat;
        private String groupId;
        private GroupEvent groupEvent;
        private String itemId;
        private String chatId;

        public Builder(String itemId) {
            this.itemId = itemId;
        }

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        /**
         * Later setter calls do not affect instances already built, but the GroupEvent object is
         * shared by reference rather than copied.
         */
        public ActionBundle build() {
            return new ActionBundle(this);
        }

        public Builder setChatId(String chatId) {
            this.chatId = chatId;
            return this;
        }

        public Builder setGroupEvent(GroupEvent groupEvent) {
            this.groupEvent = groupEvent;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMyUid(String myUid) {
            this.myUid = myUid;
            return this;
        }

        public Builder setStat(int stat) {
            this.stat = stat;
            return this;
        }
    }


}
