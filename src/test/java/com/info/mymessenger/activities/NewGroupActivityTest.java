/*
 * Tests creating a group or a broadcast list. setUp signs in and saves Alice and Bob as contacts.
 * create() opens the activity with the isBroadcast extra, checks members by list position, sets
 * the name, taps create and idles. The tests then read the repository, Realm and the server paths
 * that were written.
 */
package com.info.mymessenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.ChatRepository;
import io.realm.Realm;
import testing.TestSession;

/** A new group or broadcast list: a name and members picked from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupActivityTest {
    private final ChatRepository repo = ChatRepository.getInstance();
    private String me;

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
        for (String name : new String[]{"Alice", "Bob"}) {
            User user = new User();
            user.setUid(name.toLowerCase());
            user.setUserName(name);
            // Phones differ by name length: Alice gets +15550005 and Bob gets +15550003.
            user.setPhone("+1555000" + name.length());
            user.setStoredInContacts(true);
            repo.saveObject(user);
        }
    }

    private NewGroupActivity create(boolean broadcast, String name, int... members) {
        NewGroupActivity activity = Robolectric.buildActivity(NewGroupActivity.class,
                new Intent().putExtra("isBroadcast", broadcast)).setup().get();
        ListView list = activity.findViewById(R.id.membersList);
        // Members are checked by position in the list, so 0 is one contact and 0, 1 is both.
        for (int member : members) list.setItemChecked(member, true);
        ((EditText) activity.findViewById(R.id.groupName)).setText(name);
        activity.findViewById(R.id.createButton).performClick();
        TestSession.idle();
        return activity;
    }

    @Test
    public void groupIsCreatedOnTheServerAndInTheGroupChats() {
        // An empty name keeps the screen open; the same member with the name "Team" finishes it.
        assertFalse(create(false, "", 0).isFinishing());
        assertTrue(create(false, "Team", 0).isFinishing());

        User group = repo.groupChats().get(0).getUser();
        assertEquals("Team", group.getUserName());
        // Two users: the one checked member plus me.
        assertEquals(2, group.getGroup().getUsers().size());
        String id = group.getUid();
        // The members map marks me true and alice false, and newGroups/alice carries the group id.
        assertEquals(true, TestSession.read("groups/" + id + "/members/" + me).getValue());
        assertEquals(false, TestSession.read("groups/" + id + "/members/alice").getValue());
        assertEquals("Team", TestSession.read("groups/" + id + "/info/name").getValue());
        assertEquals(id, TestSession.read("newGroups/alice/" + id + "/groupId").getValue());
    }

    @Test
    public void broadcastListHoldsItsRecipientsInTheChats() {
        // Both contacts are checked. The list appears among the individual chats, and its
        // ReadReceipt, found by broadcastId, names both recipients.
        assertTrue(create(true, "Friends", 0, 1).isFinishing());

        User broadcast = repo.individualChats().get(0).getUser();
        assertEquals("Friends", broadcast.getUserName());
        assertTrue(broadcast.isBroadcastBool());
        ReadReceipt receipt = Realm.getDefaultInstance().where(ReadReceipt.class)
                .equalTo("broadcastId", broadcast.getUid()).findFirst();
        assertEquals(2, receipt.getUsers().size());
    }
}
