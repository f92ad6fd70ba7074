/*
 * Shows a shared contact in a group chat list, using the message content as the contact name. Two
 * buttons hand the message's contact object to a ContactListener, one to message the contact and
 * one to add it. The listener arrives through setListener and may be null, in which case taps do
 * nothing.
 */
package app.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import listener.ContactListener;
import listener.ListenerHolder;

import app.chat.view.GroupChatMessageViewHolder;

public final class ContactMessageHolder extends GroupChatMessageViewHolder implements ListenerHolder {

    private final Button messageButton;
    private final TextView contactNameView;
    private final Button addButton;

    private ContactListener contactListener;

    public ContactListener getContactListener() {
        return contactListener;
    }

    @Override
    public void setListener(ContactListener listener) {
        contactListener = listener;
    }

    public ContactMessageHolder(Context context, View itemView) {
        super(context, itemView);

        RelativeLayout root = itemView.findViewById(R.id.relative_contact_info);
        contactNameView = itemView.findViewById(R.id.tv_contact_name);
        messageButton = itemView.findViewById(R.id.btn_message_contact);
        addButton = itemView.findViewById(R.id.btn_add_contact);
    }

    @Override
    public void bind(Message message, User user) {
        super.bind(message, user);

        contactNameView.setText(message.getContent());

        // The listener is read at tap time, so one set after bind still receives the taps.
        messageButton.setOnClickListener(v -> {
            if (getContactListener() != null)
                getContactListener().onMessageContact(message.getContactObject());
        });

        addButton.setOnClickListener(v -> {
            if (getContactListener() != null)
                getContactListener().onAddContact(message.getContactObject());
        });
    }
}
