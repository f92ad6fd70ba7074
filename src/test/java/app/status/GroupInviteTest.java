/*
 * Tests group invites from end to end: sharing an invite link, opening it as another user, joining
 * once, and refusing existing members and banned users. setUp writes group g1 with member alice to
 * the server. The tests then switch the signed-in user with TestSession.signIn and open
 * AcceptInviteLink on the shared link. GroupRepository calls return Rx types that are drained
 * through result or idleUntil before their effects on server paths are checked.
 */
package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.AcceptInviteLink;
import com.info.mymessenger.activities.UserDetailsActivity;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.my_messenger.R;

import dialogs.JoinDialog;

import io.reactivex.observers.TestObserver;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {
    private final GroupRepository groups = new GroupRepository();
    private String me;

    /**
     * Writes one server value and idles, so later lookups see it.
     */
    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        TestSession.idle();
    }

    @Before
    public void setUp() {
        me = TestSession.signIn("+15550000001");
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Team");
        info.put("thumbImg", "");
        put("groups/g1/info", info);
        put("groups/g1/members/alice", true);
        put("users/alice/userName", "Alice");
    }

    /**
     * Waits until the observer has a value, an error or a completion, and fails on any error. It
     * returns the first value, or null when the source only completed.
     */
    private static <T> T result(TestObserver<T> observer) {
        TestSession.idleUntil(() -> observer.valueCount() + observer.errorCount() + observer.completions() > 0);
        observer.assertNoErrors();
        return observer.values().isEmpty() ? null : observer.values().get(0);
    }

    /** The invite link screen opened on the link, once the invite has been looked up. */
    private static AcceptInviteLink open(String link) {
        // The link arrives as the data of an ACTION_VIEW intent, the way a tapped link opens the
        // screen.
        AcceptInviteLink screen = Robolectric.buildActivity(AcceptInviteLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        TestSession.idle();
        return screen;
    }

    @Test
    public void aSharedInviteLinkJoinsAnotherUserOnce() {
        put("groups/g1/members/" + me, true);
        result(groups.fetchAndCreateGroup("g1").test());
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent().putExtra("uid", "g1")).setup().get();
        details.findViewById(R.id.btn_share_invite).performClick();
        TestSession.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The share goes through a chooser, so the link is in the text extra of the wrapped
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith("http://mymessenger.invite/"));

        // Signing in again switches the current user, so the link is opened by someone who is not
        // yet a member.
        String other = TestSession.signIn("+15550000002");
        AcceptInviteLink screen = open(link);
        // The join button becomes visible only after the group lookup finishes, so waiting for it
        // means the name and count below are filled in.
        TestSession.idleUntil(() -> ((JoinDialog) screen.getSupportFragmentManager().findFragmentByTag("")).getView()
                .findViewById(R.id.btn_join).getVisibility() == View.VISIBLE);
        View dialog = ((JoinDialog) screen.getSupportFragmentManager().findFragmentByTag("")).getView();
        assertEquals("Team", ((TextView) dialog.findViewById(R.id.tv_group_name)).getText().toString());
        // The count is 2, for alice and the first user, whose membership was written before
        // sharing.
        assertEquals("2 members", ((TextView) dialog.findViewById(R.id.tv_members_count)).getText().toString());
        dialog.findViewById(R.id.btn_join).performClick();
        TestSession.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("uid"));
        // The new member's entry is written as false, unlike the true entries written for the
        // existing members.
        assertEquals(false, TestSession.read("groups/g1/members/" + other).getValue());
        // A message is queued to alice whose content joins the joiner's uid, the number 2 and the
        // uid again with commas.
        assertEquals(other + ",2," + other, TestSession.read("userMessages/alice").getChildren().iterator().next().child("content").getValue());

        // Opening the same link again as a member finishes the screen at once and shows the
        // already-joined toast.
        assertTrue(open(link).isFinishing());
        assertEquals(screen.getString(R.string.you_are_already_joined_the_group), ShadowToast.getTextOfLatestToast());
        String banned = TestSession.signIn("+15550000003");
        // A third user banned before opening the link is refused, and the screen finishes with the
        // banned toast.
        put("groups/g1/banned/" + banned, true);
        AcceptInviteLink refused = open(link);
        TestSession.idleUntil(refused::isFinishing);
        assertEquals(screen.getString(R.string.banned_from_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersAndBannedUsersAreRefused() {
        put("groups/g1/members/" + me, true);
        // acceptInvite fails with a message starting "Already a member" and leaves the existing
        // true entry untouched.
        TestObserver<Void> again = groups.acceptInvite("g1").test();
        TestSession.idleUntil(() -> again.errorCount() > 0);
        again.assertError(e -> e.getMessage().startsWith("Already a member"));
        assertEquals(true, TestSession.read("groups/g1/members/" + me).getValue());

        result(groups.fetchAndCreateGroup("g1").test());
        // removeMember deletes alice's entry and also bans her, so isBanned then emits true.
        result(groups.removeMember("g1", "alice").test());
        assertFalse(TestSession.read("groups/g1/members/alice").exists());
        assertTrue(result(groups.isBanned("g1", "alice").test()));

        // Writing null removes my member entry, so the following refusal is due to the ban alone.
        put("groups/g1/members/" + me, null);
        put("groups/g1/banned/" + me, true);
        TestObserver<Void> banned = groups.acceptInvite("g1").test();
        TestSession.idleUntil(() -> banned.errorCount() > 0);
        // A banned user's acceptInvite fails with a message starting "Banned" and writes no member
        // entry.
        banned.assertError(e -> e.getMessage().startsWith("Banned"));
        assertFalse(TestSession.read("groups/g1/members/" + me).exists());
    }
}
