/*
 * Exercises the screen that lists the signed-in user's own statuses. Each test seeds statuses,
 * opens the activity, runs pending work, and then checks the list, the action-mode deletion, the
 * empty state, and the refusals for a too-long video and for no network. It borrows helpers from
 * the status-tab and view-status tests to build statuses, lay out the list and read started
 * intents. Every server path is keyed by the uid from setUp, so signing in must come first.
 */
package com.info.mymessenger.activities;

import static com.info.mymessenger.activities.StatusTabTest.laidOut;
import static com.info.mymessenger.activities.ViewStatusActivityTest.next;
import static com.info.mymessenger.activities.ViewStatusActivityTest.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.my_messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class MyStatusActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatRepository repo = ChatRepository.getInstance();
    private String me;

    @Before
    public void setUp() {
        // me is the uid returned by signing in; every statuses/ and statusSeenCount/ path below is
        // built from it.
        me = TestSession.signIn("+15550000001");
    }

    /** One of my image statuses, here and on the server. */
    private void mine(String id, long age) throws Exception {
        // The status is built for me with its age, then written under statuses/<me>/<id> as the
        // map form the server holds.
        Status s = ViewStatusActivityTest.status(id, me, 1, age);
        FirebaseDatabase.getInstance().getReference("statuses/" + me + "/" + id).setValue(s.toMap());
    }

    private MyStatusActivity open() {
        MyStatusActivity a = Robolectric.buildActivity(MyStatusActivity.class).setup().get();
        // Idling lets the reads and listeners queued during setup finish before the list is
        // inspected.
        TestSession.idle();
        return a;
    }

    /**
     * Reads the view-count label of the row-th child, so only rows already laid out can be read.
     */
    private static String views(RecyclerView list, int row) { return ((TextView) list.getChildAt(row).findViewById(R.id.tv_views_count)).getText().toString(); }

    private static void delete(MyStatusActivity a) {
        // Presses the delete item of the live action mode, which must already have been started by
        // a long click.
        a.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(R.id.menu_item_delete));
        TestSession.idle();
    }

    @Test
    public void viewCountsThenSelectAndDeleteSeveral() throws Exception {
        // The ages order the rows: s1 (30 000) shows in row 0 with its 2 views, so the oldest
        // comes first.
        mine("s1", 30_000);
        mine("s2", 20_000);
        mine("s3", 10_000);
        // Only s1 gets a seen count; s2, which has none, still shows as "0 views".
        FirebaseDatabase.getInstance().getReference("statusSeenCount/" + me + "/s1").setValue(2);
        MyStatusActivity a = open();
        RecyclerView list = laidOut(a.findViewById(R.id.rv_my_status));
        assertEquals(3, list.getChildCount());
        assertEquals("2 views", views(list, 0));
        assertEquals("0 views", views(list, 1));

        // A long click starts selection, after which a plain click adds a row, so the title counts
        // 2 selected.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performClick();
        assertEquals("2", a.actionMode.getTitle().toString());
        delete(a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion waits for the positive button; idling then lets the local and server removals
        // finish.
        TestSession.idle();
        assertNull(repo.findStatus("s1"));
        assertNull(repo.findStatus("s2"));
        assertFalse(TestSession.read("statuses/" + me + "/s1").exists());
        assertFalse(TestSession.read("statuses/" + me + "/s2").exists());
        // s3 was never selected, so it stays on the server and is the one row left, and the action
        // mode is closed.
        assertTrue(TestSession.read("statuses/" + me + "/s3").exists());
        assertNull(a.actionMode);
        assertEquals(1, laidOut(list).getChildCount());
    }

    @Test
    public void aUserWithNoStatusesSeesNone() {
        // With no statuses the list has no children, but the text button still starts
        // TextStatusActivity.
        MyStatusActivity a = open();
        assertEquals(0, laidOut(a.findViewById(R.id.rv_my_status)).getChildCount());
        a.findViewById(R.id.fab_text_status).performClick();
        assertEquals(TextStatusActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void aTooLongVideoIsRefusedAndOfflineNothingIsPostedOrDeleted() throws Exception {
        mine("s1", 10_000);
        MyStatusActivity a = open();
        a.findViewById(R.id.fab).performClick();
        // The picked clip carries a length value of 31000, which is refused with a toast instead
        // of being posted.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, picked(StatusTabTest.clip("long.mp4", "31000").getPath()));
        assertEquals(context.getString(R.string.video_length_is_too_long), ShadowToast.getTextOfLatestToast());

        // Clearing the active network makes the rest of this test run offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.fab_text_status).performClick();
        // The returned text status is never sent: textStatuses/<me> does not exist afterwards.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putExtra("extra-text-status", new TextStatus("Hi", "#FF3949AB", null)));
        laidOut(a.findViewById(R.id.rv_my_status)).getChildAt(0).performLongClick();
        // Deleting offline shows the no-internet toast and opens no confirmation dialog, so s1
        // stays both in the repository and on the server.
        delete(a);
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, repo.queryStatusesOf(me).size());
        assertEquals(1, TestSession.read("statuses/" + me).getChildrenCount());
        assertFalse(TestSession.read("textStatuses/" + me).exists());
    }
}
