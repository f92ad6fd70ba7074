/*
 * Defines one callback per button of a shared-contact row; the row decides when to call each one,
 * and the implementation decides what it does.
 */
package listener;

import com.info.mymessenger.model.realms.ChatGroup;

/** The buttons of a shared-contact row, each with the contact the message carries. */
public interface ContactListener {
    void onContactClick(ChatGroup contact);

    void onMessageContact(ChatGroup contact);

    void onAddContact(ChatGroup contact);
}
