/*
 * Exercises the home screen MainActivity under Robolectric. Each test seeds users, chats and calls
 * through the shared ChatRepository and server values through FirebaseDatabase, builds the
 * activity, then drains pending work with TestSession.idle before it checks tabs, badges, lists,
 * started intents, dialogs, toasts and stored records. The helpers user and chat store the records
 * the home lists read, and signedInWithChats combines them into one standard scene: two one-to-one
 * chats, one group chat and one call. Most tests seed before start so the first render already
 * holds the records, and every later server write is followed by an idle before the screen or the
 * repository is checked.
 */
package com.info.mymessenger.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.NewCallActivity;
import com.info.mymessenger.activities.NewChatActivity;
import com.info.mymessenger.activities.NewGroupActivity;
import com.info.mymessenger.activities.TextStatusActivity;
import com.info.mymessenger.activities.UpdateActivity;
import com.info.mymessenger.activities.settings.SettingsActivity;
import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.AppPrefs;
import app.chat.ChatRepository;
import app.chat.JobSchedulerHolder;
import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The repository singleton, used both to seed records and to read back what the activity
     * stored.
     */
    ChatRepository repo = ChatRepository.getInstance();

    /**
     * Gives each user a phone built from the uid's hashCode, marks it as a saved contact and, for
     * a group, attaches an active Group whose id equals the uid. It returns the copy re-read from
     * the repository rather than the local object, so chats saved later refer to the stored user.
     */
    User user(String uid, String name, boolean group) {
        User u = new User(); u.setUid(uid); u.setUserName(name); u.setPhone("+1555" + uid.hashCode()); u.setStoredInContacts(true); u.setGroupBool(group);
        if (group) { Group g = new Group(); g.setGroupId(uid); g.setActive(true); u.setGroup(g); }
        repo.saveObject(u); return repo.findUser(uid);
    }
    /**
     * Stores a chat keyed by the user's uid, whose last message is a type 13 message from that
     * user, with the given unread count. These counts feed the tab badges: alice with 2 gives the
     * Chats badge 2, and team with 1 gives the Groups badge 1.
     */
    void chat(User u, int unread) {
        Message m = new Message(); m.setMessageId("m" + u.getUid()); m.setChatId(u.getUid()); m.setFromId(u.getUid()); m.setToId("x"); m.setType(13); m.setContent("f"); m.setTimestamp(String.valueOf(System.currentTimeMillis()));
        Chat c = new Chat(); c.setChatId(u.getUid()); c.setUser(u); c.setLastMessage(m); c.setUnreadCount(unread); c.setLastMessageTimestamp(m.getTimestamp()); repo.saveObject(c);
    }
    /**
     * Builds a status entry in the shape the server holds, with a one-number phoneNumbers list;
     * the start-up test varies userId and number to see which admin statuses get stored.
     */
    static Map<String, Object> status(String userId, String number) {
        Map<String, Object> s = new HashMap<>(); s.put("type", 1); s.put("timestamp", System.currentTimeMillis()); s.put("content", "u"); s.put("userId", userId); s.put("phoneNumbers", Arrays.asList(number)); return s;
    }

    private MainActivity start() {
        // setup() runs create, start, resume and makes the activity visible, and the idle lets the
        // listeners attached during setup deliver before any assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSession.idle();
        return activity;
    }

    /**
     * Without a measure and layout pass the RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition returns null.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
    }

    /**
     * Signs in, gives the own server user a name, and seeds alice (unread 2), bob (unread 0), the
     * group team (unread 1) and one call with alice; returns the signed-in uid.
     */
    private String signedInWithChats() {
        String me = TestSession.signIn("+15550000001");
        FirebaseDatabase.getInstance().getReference("users/" + me + "/userName").setValue("Me");
        User alice = user("alice", "Alice", false);
        chat(alice, 2);
        chat(user("bob", "Bob", false), 0);
        chat(user("team", "Team", true), 1);
        repo.saveObject(new FireCall("c1", alice, 1, System.currentTimeMillis(), alice.getPhone(), true, 0, "ch"));
        TestSession.idle();
        return me;
    }

    @Test
    public void homeTabsBadgesFabsSearchAndMenu() {
        signedInWithChats();
        MainActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Groups", tabs.getTabAt(1).getText());
        assertEquals("Status", tabs.getTabAt(2).getText());
        assertEquals("Calls", tabs.getTabAt(3).getText());
        // The Chats badge is 2, from alice alone, since bob has 0 unread and team is counted on
        // the Groups tab instead.
        assertEquals(2, tabs.getTabAt(0).getBadge().getNumber());
        assertEquals(1, tabs.getTabAt(1).getBadge().getNumber());

        ViewPager pager = a.findViewById(R.id.view_pager);
        RecyclerView chats = pager.getChildAt(0).findViewById(R.id.chatsList);
        // Only alice and bob are listed here; the group chat team belongs to the Groups page.
        assertEquals(2, chats.getAdapter().getItemCount());
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.search_item).getActionView();
        // With submit false, only the query-text change fires, and "ali" narrows the list to
        // Alice. The empty query afterwards restores the full list for the steps that follow.
        search.setQuery("ali", false);
        TestSession.idle();
        assertEquals(1, chats.getAdapter().getItemCount());
        search.setQuery("", false);
        TestSession.idle();

        FloatingActionButton fab = a.findViewById(R.id.open_new_chat_fab);
        FloatingActionButton textFab = a.findViewById(R.id.text_status_fab);
        // The activity the single main button opens on each page, indexed by page number 0 to 3.
        Class<?>[] expected = {NewChatActivity.class, NewGroupActivity.class, com.fxn.pix.Pix.class, NewCallActivity.class};
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            TestSession.idle();
            fab.performClick();
            assertEquals(expected[page].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // The text-status button is visible only on page 2, the Status page.
            assertEquals(page == 2, textFab.getVisibility() == View.VISIBLE);
        }
        textFab.performClick();
        assertEquals(TextStatusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(a).clickMenuItem(R.id.settings_item);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.new_broadcast_item);
        Intent broadcast = shadowOf(a).getNextStartedActivity();
        // A broadcast list reuses NewGroupActivity and is told apart only by the isBroadcast
        // extra.
        assertEquals(NewGroupActivity.class.getName(), broadcast.getComponent().getClassName());
        assertTrue(broadcast.getBooleanExtra("isBroadcast", false));
        shadowOf(a).clickMenuItem(R.id.invite_item);
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.upcoming_item);
        assertNotNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a).clickMenuItem(R.id.help_item);
        RecyclerView products = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // All 10 products are listed because start's idle let the prices arrive before the menu
        // was opened.
        assertEquals(10, products.getAdapter().getItemCount());
        layout(products);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSession.idle();
        // No test purchase is set in this test, so buying the first product ends in the error
        // toast.
        assertEquals("Error in donating", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDonationThatIsPaidIsConsumedAndThanked() {
        TestSession.signIn("+15550000001");
        // Built without setup or an idle, so the product prices have not been delivered when the
        // menu first opens.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        shadowOf(a).clickMenuItem(R.id.help_item); // before the prices have come: none listed
        assertEquals(0, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        TestSession.idle();
        // Set before the second menu open, so the next click on a product finds a paid purchase to
        // consume.
        BillingClient.setTestPurchase("coin_50");
        shadowOf(a).clickMenuItem(R.id.help_item);
        RecyclerView products = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        layout(products);
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSession.idle();
        assertEquals("donated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatListOpensChatsAndShowsTyping() {
        String me = signedInWithChats();
        MainActivity a = start();
        ViewPager pager = a.findViewById(R.id.view_pager);
        RecyclerView chats = pager.getChildAt(0).findViewById(R.id.chatsList);
        layout(chats);
        View row = chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_layout);
        // The long click comes first, so the following click on the same row opens no chat, as the
        // assertNull below shows.
        row.performLongClick();
        row.performClick();
        TestSession.idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Laid out again because the rows may have been rebound after the long-click state
        // changed.
        layout(chats);
        chats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container_layout).performClick();
        assertEquals("com.info.mymessenger.activities.main.messaging.ChatActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A typing flag written under the own uid for the partner alice shows "typing…" in her
        // row.
        FirebaseDatabase.getInstance().getReference("typingStat/" + me + "/alice").setValue(1);
        TestSession.idle();
        layout(chats);
        boolean typing = false;
        // Both rows are searched by name, since the test does not fix which of the two chats comes
        // first.
        for (int i = 0; i < 2; i++) {
            View r = chats.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) r.findViewById(R.id.tv_name)).getText().toString().equals("Alice")) {
                typing = ((TextView) r.findViewById(R.id.tv_typing_stat)).getText().toString().equals("typing…");
            }
        }
        assertTrue(typing);
    }

    @Test
    public void theHomeScreenFollowsTheReceiptsAndHeardFlagsOfSentMessages() {
        String me = signedInWithChats();
        for (String id : new String[]{"v3", "m3"}) {
            // Two messages from me to bob: v3 is type 11 with stat 3, and m3 is type 1 with stat
            // 1. Their timestamps lie a second ahead, so bob's chat moves to the top of the list.
            Message m = new Message(); m.setMessageId(id); m.setChatId("bob"); m.setFromId(me); m.setToId("bob"); m.setType(id.equals("v3") ? 11 : 1);
            m.setMessageStat(id.equals("v3") ? 3 : 1); m.setTimestamp(String.valueOf(System.currentTimeMillis() + 1000)); repo.insertMessageAndChat(m, repo.findUser("bob"));
        }
        MainActivity a = start();
        // Server receipts for bob are copied into the stored messages: m3's stat becomes 3 and v3
        // is marked as heard.
        FirebaseDatabase.getInstance().getReference("messageStates/m3/bob").setValue(3);
        FirebaseDatabase.getInstance().getReference("voiceMessageStates/v3/bob").setValue(true);
        TestSession.idle();
        assertEquals(3, repo.findMessage("m3").getMessageStatValue());
        assertTrue(repo.findMessage("v3").isVoiceMessageSeen());
        RecyclerView chats = ((ViewPager) a.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.chatsList);
        layout(chats);
        ImageView tick = chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_read_tag_chats);
        // Row 0 is bob's chat, now the latest, and its tick follows the updated stat.
        assertEquals(R.drawable.ic_done_all, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startUpChecksLoadsAdminStatusesOnceAndStartsBackgroundWork() {
        String me = signedInWithChats();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Three admin statuses: a1 comes from the userId "admin", a2 from another user with
        // another number, and a3 from another user carrying the own number. Only a1 and a3 are
        // expected to be stored.
        db.getReference("AdminStatus/AdminStatus/a1").setValue(status("admin", "+1999"));
        db.getReference("AdminStatus/AdminStatus/a2").setValue(status("other", "+1999"));
        db.getReference("AdminStatus/AdminStatus/a3").setValue(status("other", "+15550000001"));
        db.getReference("statuses/alice/s1").setValue(status("alice", "+15550000001"));
        TestSession.idle();
        MainActivity a = start();
        Intent next;
        // Drains every intent started during start-up and checks that none opens UpdateActivity;
        // an intent without a component is compared as "".
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            assertNotEquals(UpdateActivity.class.getName(), next.getComponent() == null ? "" : next.getComponent().getClassName());
        }
        assertFalse(a.isFinishing());
        assertNotNull(repo.findStatus("a1"));
        assertNull(repo.findStatus("a2"));
        assertNotNull(repo.findStatus("a3"));
        assertTrue(AppPrefs.isAdminStatusLoaded());
        // Start-up leaves at least one job scheduled and writes a value under the own uid's ver
        // entry.
        assertFalse(JobSchedulerHolder.getJobScheduler().getAllPendingJobs().isEmpty());
        assertNotNull(TestSession.read(me + "/ver").getValue());
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Switching to the Status page comes before the wait, and the wait polls until alice's
        // status s1 has been stored.
        TestSession.idleUntil(() -> repo.findStatus("s1") != null);
    }

    @Test
    public void anAccountMissingOnTheServerOpensTheUpdateScreen() {
        // Unlike signedInWithChats, no user record is written on the server, so the start-up check
        // finds the account missing.
        TestSession.signIn("+15550000001");
        MainActivity a = start();
        Intent next;
        boolean update = false;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            // Several intents may be started, so a match on any one of them is OR-ed into the
            // flag.
            update |= next.getComponent() != null && next.getComponent().getClassName().equals(UpdateActivity.class.getName());
        }
        assertTrue(update);
    }
}
