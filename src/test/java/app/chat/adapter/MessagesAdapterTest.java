package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;
import app.chat.ContentCipher;
import app.chat.holder.DayViewHolder;

import com.giphy.sdk.ui.views.GifView;
import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Group;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Place2;
import com.info.mymessenger.model.realms.TextValue;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import events.AudioPlayingEvent;
import events.AudioProgressEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listener.ContactListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.TestSession;

@RunWith(RobolectricTestRunner.class)
public class MessagesAdapterTest {
    private final ChatRepository repo = ChatRepository.getInstance();
    private long time = System.currentTimeMillis() - 60_000;

    private Message store(String id, int type, String fromId, String content) {
        Message message = new Message();
        message.setMessageId(id);
        message.setChatId("g1");
        message.setFromId(fromId);
        message.setToId("g1");
        message.setType(type);
        message.setContent(content);
        message.setGroup(true);
        message.setDownloadUploadStat(2);
        message.setTimestamp(String.valueOf(time += 1000));
        return message;
    }

    private static User user(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        return user;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of a row whose content is a plain text line. */
    private static String body(View row) {
        return ((TextView) ((ViewGroup) row.findViewById(R.id.message_body)).getChildAt(0)).getText().toString();
    }

    /** A group chat's messages of each type, each in its row; a voice row follows playback. */
    @Test
    public void showsEachMessageInItsRow() throws Exception {
        String me = TestSession.signIn("+15550000001");
        Group group = new Group();
        group.setUsers(Arrays.asList(user(me, "Me"), user("bob", "Bob")));
        User chat = user("g1", "Team");
        chat.setGroupBool(true);
        chat.setGroup(group);

        List<Message> messages = new ArrayList<>();
        Message hello = store("m1", 3, "bob", null);
        hello.setTimestamp(String.valueOf(time - 3 * 86_400_000L));
        hello.setContent(ContentCipher.encrypt("m1", "Hello there"));
        messages.add(hello);
        messages.add(store("m2", 1, me, ContentCipher.encrypt("m2", "Hi Bob")));
        File photo = File.createTempFile("photo", ".jpg");
        Message image = store("m3", 2, me, null);
        image.setLocalPath(photo.getPath());
        messages.add(image);
        messages.add(store("m4", 600, "bob", "gif42"));
        Message video = store("m5", 6, "bob", null);
        video.setMediaDuration("0:42");
        messages.add(video);
        Message voice = store("m6", 11, me, null);
        voice.setMediaDuration("0:07");
        messages.add(voice);
        Message contact = store("m7", 17, "bob", "Alice");
        contact.setContact(new ChatGroup("Alice", new ArrayList<>(Collections.singletonList(new TextValue("+15550000009")))));
        messages.add(contact);
        Message location = store("m8", 19, "bob", null);
        location.setLocation(new Place2(52.5, 13.4, "1 Main St", "Cafe"));
        messages.add(location);
        messages.add(store("m9", 9999, "bob", me + ",2,bob"));
        messages.add(store("m10", 13, "bob", "file"));
        messages.add(store("m11", 31, "bob", "gone"));
        for (Message message : messages) repo.saveObject(message);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessagesAdapter adapter = new MessagesAdapter(activity, repo.queryMessagesByChat("g1"), chat, activity, null);
        ChatGroup[] added = new ChatGroup[1];
        adapter.setContactListener(new ContactListener() {
            public void onContactClick(ChatGroup c) {
            }

            public void onMessageContact(ChatGroup c) {
            }

            public void onAddContact(ChatGroup c) {
                added[0] = c;
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100_000);

        // A day row before the first message, and "Today" before the first of today's.
        assertEquals(13, adapter.getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof DayViewHolder);
        View[] rows = new View[13];
        for (int i = 0; i < 13; i++) rows[i] = list.findViewHolderForAdapterPosition(i).itemView;
        assertEquals("Today", text(rows[2], R.id.tv_day));

        assertEquals("Hello there", text(rows[1], R.id.tv_message_content));
        assertEquals("Bob", text(rows[1], R.id.tv_username_group));
        assertEquals("Hi Bob", text(rows[3], R.id.tv_message_content));
        assertEquals("m3", ViewCompat.getTransitionName(rows[4].findViewById(R.id.img_msg)));
        assertEquals("gif42", ((GifView) rows[5].findViewById(R.id.gifView)).getMediaId());
        assertEquals("0:42", text(rows[6], R.id.tv_media_duration));
        assertEquals(View.VISIBLE, rows[6].findViewById(R.id.btn_play_video).getVisibility());
        assertEquals("0:07", text(rows[7], R.id.tv_duration));
        assertEquals("Alice", text(rows[8], R.id.tv_contact_name));
        rows[8].findViewById(R.id.btn_add_contact).performClick();
        assertEquals("+15550000009", added[0].getMembers().get(0).getValue());
        assertEquals("Cafe", text(rows[9], R.id.place_name));
        assertEquals("1 Main St", text(rows[9], R.id.place_address));
        assertEquals("You added Bob", text(rows[10], R.id.tv_group_event));
        assertEquals("This message is not supported", body(rows[11]));
        assertEquals("This message was deleted", body(rows[12]));

        // The audio service's events reach the voice row.
        adapter.onAudioEvent(new AudioPlayingEvent("m6", 7, 7000));
        adapter.onAudioEvent(new AudioProgressEvent("m6", 7, 3000, new byte[]{1, 2}));
        SeekBar seekBar = rows[7].findViewById(R.id.voice_seekbar);
        assertEquals(7000, seekBar.getMax());
        assertEquals(3000, seekBar.getProgress());
        assertEquals("0:03", text(rows[7], R.id.tv_duration));
        assertEquals("0:42", text(rows[6], R.id.tv_media_duration));
    }
}
