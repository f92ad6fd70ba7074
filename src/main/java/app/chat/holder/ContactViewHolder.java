/*
 * Shows a shared contact in a chat row. bind puts the message content into the name label and
 * wires the message button. A tap on that button goes to the ContactListener most recently given
 * to setListener. The listener is looked up at tap time, so a listener set after bind still
 * receives the tap.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import listener.ContactListener;
import listener.ListenerHolder;

import app.chat.view.ChatMessageViewHolder;

public final class ContactViewHolder extends ChatMessageViewHolder implements ListenerHolder {
    private final TextView contactName;
    private final Button messageButton;
    /**
     * Set only through setListener and may stay null; it is read when the button is tapped, not
     * during bind.
     */
    private ContactListener contactListener;

    public ContactViewHolder(Context context, View view) {
        super(context, view);
        this.contactName = view.findViewById(R.id.tv_contact_name);
        this.messageButton = view.findViewById(R.id.btn_message_contact);
    }

    public ContactListener getContactListener() {
        return this.contactListener;
    }

    @Override
    public void setListener(ContactListener contactListener) {
        this.contactListener = contactListener;
    }

    /**
     * A click with no listener set is dropped. The listener receives the message's contact, not
     * the bound user.
     */
    private static final void onMessageButtonClick(Message messageModel, ContactViewHolder contactViewHolder, View view) {
        ContactListener listener = contactViewHolder.getContactListener();
        if (listener != null) {
            ChatGroup contact = messageModel.getContactObject();
            listener.onContactClick(contact);
        }
    }

    @Override
    public void bind(final Message messageModel, User user) {
        super.bind(messageModel, user);
        this.contactName.setText(messageModel.getContent());
        // Each bind replaces the button's click listener. A recycled row therefore reports the
        // contact of the message it shows now, not an earlier one.
        this.messageButton.setOnClickListener(view -> onMessageButtonClick(messageModel, this, view));
    }
}
