/*
 * Robolectric tests of the details screen reached from a chat's toolbar. They cover a group's
 * member list and each member's popup menu (remove, make or dismiss admin, message), leaving a
 * group, a removal arriving from another admin, and a broadcast list's recipients. team() builds
 * the same group locally, with admin uids as the Group's tags, and on the server, as a members map
 * from uid to an admin flag. Assertions check that members map, the local Group and each member's
 * userMessages queue. Each queued event's content is the actor's uid, a number and the uid of the
 * member concerned.
 */
package com.info.mymessenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.AppPrefs;
import app.chat.ChatRepository;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.ReadReceipt;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {
    final Application context = RuntimeEnvironment.getApplication();
    final ChatRepository repo = ChatRepository.getInstance();
    String me;

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
    }

    /**
     * Saves the user, then returns the copy read back through findUser rather than the unsaved
     * object.
     */
    User user(String uid, String name) {
        User u = new User(); u.setUid(uid); u.setUserName(name); u.setStoredInContacts(true);
        repo.saveObject(u); return repo.findUser(uid);
    }

    /** The group "team" of the user, Bob and Carol, with these admins, here and on the server. */
    void team(String... admins) {
        // The current user comes first, then Bob and Carol, so in the details list row 1 is Bob
        // and row 2 is Carol.
        Group group = new Group();
        group.setGroupId("team"); group.setActive(true);
        group.setUsers(Arrays.asList(AppPrefs.getCurrentUser(), user("bob", "Bob"), user("carol", "Carol")));
        group.setTags(new RealmList<>(admins));
        User team = user("team", "Team");
        // The "team" user is the chat entry that carries the group; the group flag marks it as
        // one.
        team.setGroupBool(true); team.setGroup(group); team.setThumbImg("");
        repo.saveObject(team);
        repo.addUserChat(repo.findUser("team"));
        Map<String, Object> members = new HashMap<>();
        // The value is true exactly for uids passed as admins, for example {me: true, bob: false,
        // carol: false} for team(me).
        for (User u : group.getUsers()) members.put(u.getUid(), Arrays.asList(admins).contains(u.getUid()));
        FirebaseDatabase.getInstance().getReference("groups/team/members").setValue(members);
        FirebaseDatabase.getInstance().getReference("groups/team/info").setValue(Map.of("name", "Team", "thumbImg", "", "onlyAdminsCanPost", false));
    }

    /** The group events waiting in the member's server queue. */
    static List<Object> events(String uid) {
        List<Object> contents = new ArrayList<>();
        // Collects the content string of every message queued for that member.
        for (DataSnapshot m : TestSession.read("userMessages/" + uid).getChildren()) contents.add(m.child("content").getValue());
        return contents;
    }

    /** Opens the chat, then its details from the toolbar. */
    UserDetailsActivity details(String uid) {
        // The toolbar tap must start UserDetailsActivity; that started intent is then used to
        // build the details screen.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("uid", uid)).setup().get();
        chat.findViewById(R.id.chatToolbar).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), intent.getComponent().getClassName());
        UserDetailsActivity a = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
        TestSession.idle();
        return a;
    }

    static RecyclerView list(UserDetailsActivity a) {
        RecyclerView l = a.findViewById(R.id.detailsList);
        // A zero spec is unspecified, so measuring puts no limit; the tall layout then creates
        // view holders for every position.
        l.measure(0, 0);
        l.layout(0, 0, 1080, 3000);
        return l;
    }

    static String name(UserDetailsActivity a, int i) {
        return ((TextView) list(a).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Taps the member's row: the titles of its menu, the item with this title picked (when not 0). */
    List<String> pick(UserDetailsActivity a, int row, int title) {
        // Tapping a row's container opens a popup whose content is a ListView of MenuItems. Its
        // titles are collected, and a title of 0 only lists them without picking.
        list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.container_layout).performClick();
        ListView menu = (ListView) shadowOf(context).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        if (title != 0) menu.performItemClick(null, titles.indexOf(context.getString(title)), 0);
        TestSession.idle();
        return titles;
    }

    static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSession.idle();
    }

    @Test
    public void aGroupsMembersAreRemovedMadeAdminAndMessaged() {
        // The current user is the only admin; three members are listed, with Bob at row 1.
        team(me);
        UserDetailsActivity a = details("team");
        assertEquals("Team", ((TextView) a.findViewById(R.id.detailsName)).getText().toString());
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("Bob", name(a, 1));

        // Confirming the removal deletes Bob's server node and his row, moves Carol up to row 1
        // and queues one event to Bob.
        pick(a, 1, R.string.delete_member);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestSession.read("groups/team/members/bob").exists());
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("Carol", name(a, 1));
        assertEquals(Arrays.asList(me + ",3,bob"), events("bob"));

        // Making Carol admin sets her server flag, adds her tag and queues the event to her, after
        // the earlier removal event.
        pick(a, 1, R.string.make_admin);
        assertEquals(true, TestSession.read("groups/team/members/carol").getValue());
        assertTrue(repo.findUser("team").getGroup().getTags().contains("carol"));
        assertTrue(events("carol").containsAll(Arrays.asList(me + ",3,bob", me + ",5,carol")));

        // The message item opens a chat whose uid extra is Carol's.
        pick(a, 1, R.string.message_member);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("carol", chat.getStringExtra("uid"));
    }

    @Test
    public void onlyAdminsRemoveOrPromoteAndNoKeepsTheMember() {
        // The current user and Carol are admins, so Carol's menu offers dismissing; dismissing
        // clears her flag and tag and tells Bob.
        team(me, "carol");
        UserDetailsActivity a = details("team");
        assertEquals(Arrays.asList("Message", "Dismiss as admin", "Remove"), pick(a, 2, R.string.dismiss_admin));
        assertEquals(false, TestSession.read("groups/team/members/carol").getValue());
        assertFalse(repo.findUser("team").getGroup().getTags().contains("carol"));
        assertEquals(Arrays.asList(me + ",6,carol"), events("bob"));
        // Answering no to the removal leaves all three rows and Bob's server node.
        pick(a, 1, R.string.delete_member);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertTrue(TestSession.read("groups/team/members/bob").exists());

        // Once the current user is not an admin, a fresh details screen offers only "Message" on
        // Bob's row.
        repo.setGroupAdmin("team", me, false);
        assertEquals(Arrays.asList("Message"), pick(details("team"), 1, 0));
    }

    @Test
    public void anAdminsChangeReachesTheMemberItConcerns() throws Exception {
        team("bob");
        // The current user is gone from the server's members, and a queued event from Bob carries
        // "bob,3," plus the current user's uid.
        FirebaseDatabase.getInstance().getReference("groups/team/members/" + me).setValue(null);
        FirebaseDatabase.getInstance().getReference("userMessages/" + me + "/e1").setValue(Map.of("messageId", "e1", "chatId", "team",
                "fromId", "bob", "fromPhone", "+15550000002", "type", 9999, "content", "bob,3," + me, "timestamp", 1L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class).putExtra("uid", "team")).setup().get();
        TestSession.idle();
        // Opening the chat and running pending jobs applies the event: the group goes inactive,
        // keeps two users and shows it as its last row.
        TestSession.runPendingJobs();
        Group group = repo.findUser("team").getGroup();
        assertFalse(group.isActive());
        assertEquals(2, group.getUsers().size());
        RecyclerView rows = chat.findViewById(R.id.messagesList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 3000);
        View row = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Bob removed You", ((TextView) row.findViewById(R.id.tv_group_event)).getText().toString());
        // No chat update is left pending once the event is applied.
        assertTrue(repo.queryPendingChatUpdates().isEmpty());
    }

    @Test
    public void aMemberLeavesTheGroupAndTheOthersAreTold() {
        team("bob");
        UserDetailsActivity a = details("team");
        // Leaving removes my server node, deactivates the group, clears its tags and hides the
        // leave button; Bob and Carol each get the same event.
        a.findViewById(R.id.btn_leave_group).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestSession.read("groups/team/members/" + me).exists());
        Group group = repo.findUser("team").getGroup();
        assertFalse(group.isActive());
        assertTrue(group.getTags().isEmpty());
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.btn_leave_group).getVisibility());
        assertEquals(Arrays.asList(me + ",4," + me), events("bob"));
        assertEquals(Arrays.asList(me + ",4," + me), events("carol"));
    }

    @Test
    public void aBroadcastListsRecipientsAreShownAndRemoved() {
        // A broadcast list is a user with the broadcast flag; its recipients are the users of a
        // ReadReceipt whose content is the list's uid.
        User list = user("b1", "Friends");
        list.setBroadcastBool(true);
        repo.saveObject(list);
        repo.addUserChat(repo.findUser("b1"));
        ReadReceipt receipt = new ReadReceipt();
        receipt.setContent("b1");
        receipt.setUsers(new RealmList<>(user("bob", "Bob"), user("carol", "Carol")));
        repo.saveObject(receipt);

        UserDetailsActivity a = details("b1");
        assertEquals(2, list(a).getAdapter().getItemCount());
        // Removing row 0 (Bob) with confirmation leaves only Carol.
        pick(a, 0, R.string.delete_member);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("Carol", name(a, 0));
    }
}
