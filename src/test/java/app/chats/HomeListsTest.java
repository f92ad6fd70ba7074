/*
 * Fills the repository with chats and call records, binds ChatsAdapter and CallHistoryAdapter into
 * a RecyclerView inside a bare AppCompatActivity, and reads back each row's views. Helpers build
 * the data, force measure and layout by hand, and fetch a row's view by adapter position. Tests
 * then change the repository or the adapter's filter and lay out again to see the rows follow.
 * Both tests also check that a recycled row which showed a loaded photo falls back to the
 * placeholder for an entry that has none.
 */
package app.chats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;
import app.chat.ContentCipher;
import app.chat.ImageUtils;
import app.home.CallHistoryAdapter;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.TestSession;

/** The home screen's chat and call lists, row by row. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
    /**
     * Shared singleton; both tests write into it after signing in.
     */
    private final ChatRepository repo = ChatRepository.getInstance();
    /**
     * Taken once per test instance; chats and calls are timed relative to it, so their order is
     * known.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Saves a contact whose phone is derived from the uid's hash, so each uid gets its own number,
     * and returns the user as read back from the repository.
     */
    private User user(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone("+1555" + uid.hashCode());
        user.setStoredInContacts(true);
        repo.saveObject(user);
        return repo.findUser(uid);
    }

    /**
     * Stores one chat whose last message is the given one, with both ids derived from the uid.
     * When from is the other user, the message is addressed to me; otherwise it goes to that user.
     */
    private void chat(User user, String from, int type, String content, int stat, int unread, long time) throws Exception {
        Message message = new Message();
        message.setMessageId("m-" + user.getUid());
        message.setChatId(user.getUid());
        message.setFromId(from);
        message.setToId(from.equals(user.getUid()) ? "me" : user.getUid());
        message.setType(type);
        // Text messages (type 1) are kept encrypted with the message id as key, so the adapter has
        // to decrypt them to show the preview. Other types keep their raw content.
        message.setContent(type == 1 ? ContentCipher.encrypt("m-" + user.getUid(), content) : content);
        message.setMessageStat(stat);
        message.setTimestamp(String.valueOf(time));
        Chat chat = new Chat();
        chat.setChatId(user.getUid());
        chat.setUser(user);
        chat.setLastMessage(message);
        chat.setUnreadCount(unread);
        chat.setLastMessageTimestamp(String.valueOf(time));
        repo.saveObject(chat);
    }

    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // An AppCompat theme has to be set before setup creates the activity's views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        RecyclerView list = new RecyclerView(controller.get());
        list.setLayoutManager(new LinearLayoutManager(controller.get()));
        list.setAdapter(adapter);
        controller.get().setContentView(list);
        layout(list);
        return list;
    }

    /**
     * No real frame pass runs, so the list is measured and laid out by hand. A height of 10,000
     * pixels makes room for every row, so each position has a bound holder.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10_000);
    }

    /**
     * Throws if the position is not laid out, because findViewHolderForAdapterPosition then
     * returns null.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Gives Alice a photo and waits until the list's first row shows it. */
    private void alicesPhotoShows(RecyclerView list, int photo) {
        // An 8 by 8 bitmap is enough to make a thumb. The loop below polls for it because the
        // photo need not be in the view when layout returns.
        repo.setUserThumb("alice", ImageUtils.encodeThumb(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        TestSession.idle();
        layout(list);
        TestSession.idleUntil(() -> ((ImageView) row(list, 0).findViewById(photo)).getDrawable() instanceof BitmapDrawable);
    }

    /** The resource the row's picture was made from. */
    private static int picture(RecyclerView list, int position, int photo) {
        // Robolectric records the resource a drawable was made from, which tells the placeholder
        // apart from a loaded bitmap.
        return shadowOf(((ImageView) row(list, position).findViewById(photo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chatRowsShowNameTimePreviewAndUnreadCount() throws Exception {
        String me = TestSession.signIn("+15550000001");
        // Times run newest first: Alice at now, Bob a second earlier and Carol two seconds
        // earlier, so they take rows 0, 1 and 2.
        chat(user("alice", "Alice"), "alice", 1, "See you at 5", 0, 2, now);
        chat(user("bob", "Bob"), me, 1, "On my way", 3, 0, now - 1000);
        // A one-to-one block notice (type 9999) reads as such.
        chat(user("carol", "Carol"), me, 9999, "isNotBlocked", 0, 0, now - 2000);
        List<Chat> clicked = new ArrayList<>();
        ChatsAdapter adapter = new ChatsAdapter(repo.individualChats(), true, RuntimeEnvironment.getApplication(),
                new ChatsAdapter.ChatActionListener() {
                    public void onItemClick(Chat chat, View view) {
                        clicked.add(chat);
                    }

                    public void onUserPhotoClick(User user) {
                    }

                    public void onItemLongClick(Chat chat, View view) {
                    }

                    public void onItemBound(int position, Chat chat) {
                    }
                });
        RecyclerView list = show(adapter);

        View alice = row(list, 0);
        assertEquals("Alice", text(alice, R.id.tv_name));
        assertEquals(repo.findChat("alice").getFormattedLastMessageTimestamp(), text(alice, R.id.time_chats));
        assertEquals("See you at 5", text(alice, R.id.tv_last_message));
        // An incoming chat shows its unread badge and no read tag. Bob's outgoing message, with
        // state 3 and no unread messages, shows the opposite.
        assertEquals("2", text(alice, R.id.count_unread_badge));
        assertEquals(View.GONE, alice.findViewById(R.id.img_read_tag_chats).getVisibility());
        View bob = row(list, 1);
        assertEquals("On my way", text(bob, R.id.tv_last_message));
        assertEquals(View.GONE, bob.findViewById(R.id.count_unread_badge).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.img_read_tag_chats).getVisibility());
        assertEquals("You unblocked this contact.", text(row(list, 2), R.id.tv_last_message));

        // What the other side is doing replaces the preview; the unread count stays.
        adapter.setTypingStatus("alice", 2);
        layout(list);
        // Status 2 maps to the recording text.
        assertEquals("recording audio…", text(row(list, 0), R.id.tv_typing_stat));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_last_message).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.count_unread_badge).getVisibility());

        // A newer chat with someone who has no photo takes the row that showed Alice's.
        alicesPhotoShows(list, R.id.user_photo);
        // Dan is newer than everything, so he takes row 0 and the view that held Alice's bitmap.
        chat(user("dan", "Dan"), "dan", 1, "Hi", 0, 0, now + 1000);
        TestSession.idle();
        layout(list);
        assertEquals("Dan", text(row(list, 0), R.id.tv_name));
        assertEquals(R.drawable.ic_person, picture(list, 0, R.id.user_photo));
        // Removing Dan brings the list back to the three chats the filters below count on.
        repo.deleteChat("dan");

        // The filter ignores case: BO finds only Bob, and a click on his row hands his chat to the
        // listener.
        adapter.filter("BO");
        layout(list);
        assertEquals(1, adapter.getItemCount());
        row(list, 0).findViewById(R.id.container_layout).performClick();
        assertEquals("bob", clicked.get(0).getChatId());
        // A query of only a space brings back all three chats.
        adapter.filter(" ");
        assertEquals(3, adapter.getItemCount());

        // A chat deleted while the search shows it leaves the results.
        adapter.filter("BO");
        repo.deleteChat("bob");
        TestSession.idle();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void callRowsShowDirectionAndTypeAndCallBack() {
        TestSession.signIn("+15550000001");
        User alice = user("alice", "Alice");
        // Alice's call is tied to her user, while the second call has no user and only a number,
        // which its row shows in place of a name.
        repo.saveObject(new FireCall("c1", alice, 1, now, alice.getPhone(), true, 0, "ch1"));
        repo.saveObject(new FireCall("c2", null, 3, now - 60_000, "+15550000042", false, 0, "ch2"));
        List<FireCall> calledBack = new ArrayList<>();
        CallHistoryAdapter adapter = new CallHistoryAdapter(repo.getCallLogs(), new ArrayList<>(),
                RuntimeEnvironment.getApplication(), new CallHistoryAdapter.CallActionListener() {
            public void onCallClick(HidelyImageView indicator, View itemView, FireCall call) {
            }

            public void onCallButtonClick(View itemView, FireCall call) {
                calledBack.add(call);
            }

            public void onCallLongClick(HidelyImageView indicator, View itemView, FireCall call) {
            }
        });
        RecyclerView list = show(adapter);

        assertEquals("Alice", text(row(list, 0), R.id.tv_username));
        // The time cell uses the same formatter the test calls, so both strings match for the same
        // instant.
        assertEquals(app.chat.TimeFormatter.formatTime(now), text(row(list, 0), R.id.tv_call_time));
        assertEquals("+15550000042", text(row(list, 1), R.id.tv_username));
        // The call button reports the call of its own row.
        row(list, 1).findViewById(R.id.btn_call).performClick();
        assertEquals("c2", calledBack.get(0).getCallId());

        // A newer call from a number with no user takes the row that showed Alice's photo.
        alicesPhotoShows(list, R.id.profile_image);
        // Like Dan above, this call is the newest, so it moves into row 0.
        repo.saveObject(new FireCall("c3", null, 2, now + 1000, "+15550000043", false, 0, "ch3"));
        TestSession.idle();
        layout(list);
        assertEquals("+15550000043", text(row(list, 0), R.id.tv_username));
        assertEquals(R.drawable.ic_person, picture(list, 0, R.id.profile_image));

        // Only Alice's name contains "ali"; the two calls shown by number do not match.
        adapter.filter("ali");
        layout(list);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Alice", text(row(list, 0), R.id.tv_username));
    }
}
