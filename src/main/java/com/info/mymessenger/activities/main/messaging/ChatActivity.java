/*
 * Shows one chat and drives what happens around it. onCreate loads the chat's User from the "uid"
 * extra, closing the screen if none is stored. It then binds a MessagesAdapter over the chat's
 * messages, marks them read and starts the server listeners. onResume and onPause register the
 * screen on the EventBus and set or clear NewMessageHandler.openChatId. Taps reported by the
 * adapter go through onItemClick and the other listener methods to the playback service, viewers,
 * downloads or re-sends. The shared selected list drives both the adapter's selection and the
 * forward menu item. Listeners and the call tracker are stopped through the disposables.
 */
package com.info.mymessenger.activities.main.messaging;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.info.mymessenger.activities.ForwardActivity;
import com.info.mymessenger.activities.FullscreenActivity;
import com.info.mymessenger.activities.UserDetailsActivity;
import com.info.mymessenger.activities.calling.CallingActivity;
import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.chat.AppPrefs;
import app.chat.CallLauncher;
import app.chat.CallNotificationBuilder;
import app.chat.ChatRepository;
import app.chat.DatabasePaths;
import app.chat.FileCopier;
import app.chat.FirebaseListenerManager;
import app.chat.MessageFactory;
import app.chat.MessageSender;
import app.chat.MimeTypes;
import app.chat.NewMessageHandler;
import app.chat.ParticipantTracker;
import app.chat.ServiceStarter;
import app.chat.TimeFormatter;
import app.chat.adapter.MessagesAdapter;
import app.chat.listener.ItemClickListener;
import app.constants.MessageTypes;
import app.events.GroupActiveEvent;
import app.status.AuthSession;
import chat.BaseChatActivity;
import events.AudioCompletedEvent;
import events.AudioErrorEvent;
import events.AudioPausedEvent;
import events.AudioPlayingEvent;
import events.AudioPreparedEvent;
import events.AudioProgressEvent;
import helpers.CallActionType;
import io.reactivex.disposables.Disposables;
import listener.ContactListener;
import views.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat with a user, group or broadcast list (extra "uid"): its messages and a text box. A long
 * press selects messages, to forward them; a photo or video opens full screen.
 */
public class ChatActivity extends BaseChatActivity implements ItemClickListener, ContactListener {
    /** The largest file that can be sent, in KiB. */
    public static final int MAX_FILE_SIZE = 16 * 1024;

    /**
     * The uid from the intent, used as the key for the chat's messages, presence, receipts,
     * notification and unread count.
     */
    private String chatId;
    private User user;
    private MessagesAdapter adapter;
    private EditText messageBox;
    /**
     * The long-press selection, shared with the adapter. Each change sets a new list rather than
     * editing the old one, so observers always receive a new value; it starts empty, never null.
     */
    private final MutableLiveData<List<Message>> selected = new MutableLiveData<>(new ArrayList<>());
    /** The server listeners (presence, the sent messages' receipts and heard flags), kept until the screen closes. */
    private final FirebaseListenerManager listeners = new FirebaseListenerManager();

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getIntent().getStringExtra("uid");
        user = ChatRepository.getInstance().findUser(chatId);
        // Without a stored user there is nothing to show. Returning before setContentView keeps
        // every later step from dereferencing a null user.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(ViewIds.chatToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(user.getProperUserName());
        // Groups get no subtitle. For a one-to-one chat the phone number is only the first
        // subtitle: observePresence replaces it once a presence value arrives.
        if (!user.isGroupBool()) getSupportActionBar().setSubtitle(user.getPhone());
        if (!user.isGroupBool() && !user.isBroadcastBool()) observePresence();
        toolbar.setOnClickListener(v -> startActivity(new Intent(this, UserDetailsActivity.class).putExtra("uid", chatId)));

        RecyclerView list = findViewById(ViewIds.messagesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end makes the list open at its last item, the newest message, instead
        // of the oldest.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        String wallpaper = AppPrefs.getWallpaperPath();
        // An empty wallpaper preference means the bundled chat wallpaper; any other value is read
        // as a file path and decoded.
        list.setBackground(wallpaper.isEmpty() ? AppCompatResources.getDrawable(this, R.drawable.chat_wallpaper)
                : Drawable.createFromPath(wallpaper));
        adapter = new MessagesAdapter(this, ChatRepository.getInstance().queryMessagesByChat(chatId), user, this, this);
        // Dragging a voice message's seek bar moves that message's playback in the service, keyed
        // by its message id.
        adapter.setSeekListener((message, progress, max) -> ServiceStarter.seekTo(this, message.getMessageIdValue(), progress));
        adapter.setContactListener(this);
        adapter.setSelection(selected);
        list.setAdapter(adapter);

        messageBox = findViewById(ViewIds.messageBox);
        findViewById(ViewIds.sendButton).setOnClickListener(v -> sendText());
        markRead();
        // Follows receipts and heard flags for messages in this chat. The disposable added next
        // removes these listeners together with the presence listener.
        listeners.followMessageStates(chatId);
        getDisposables().add(Disposables.fromAction(listeners::removeAllListeners));
        // The group-call bar needs the group's member list, so it is set up only when group data
        // is stored.
        if (user.isGroupBool() && user.getGroup() != null) trackGroupCall();
    }

    /**
     * While the group's call goes on, a bar shows its latest participant and offers to join it:
     * the newest call of the group this phone received, answered as its notification does.
     */
    private void trackGroupCall() {
        View bar = findViewById(R.id.groupCallBar);
        View join = bar.findViewById(R.id.joinCallButton);
        // The last received call is looked up when Join is tapped, not at setup, so a call that
        // arrives later is still joined. The notification's intent is redirected to
        // CallingActivity.
        join.setOnClickListener(v -> startActivity(CallNotificationBuilder.callIntent(
                ChatRepository.getInstance().findLastReceivedCall(chatId), CallActionType.INCOMING).setClass(this, CallingActivity.class)));
        ParticipantTracker participantTracker = new ParticipantTracker(user.getGroup().getUsers(), chatId, new ParticipantTracker.ParticipantListener() {
            @Override
            public void onEmpty(String groupId) {
                // Hides the bar when the tracker reports that no one is left in the group's call.
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onUserChanged(int state, String groupId, User participant) {
                ((TextView) bar.findViewById(R.id.groupCallUser)).setText(participant == null ? "" : participant.getProperUserName());
                // Join appears only while a received call of this group is stored. Without one the
                // bar shows just the participant's name.
                join.setVisibility(ChatRepository.getInstance().findLastReceivedCall(chatId) == null ? View.GONE : View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
            }
        });
        // Stops tracking when the activity's disposables are disposed, alongside the listener
        // cleanup.
        getDisposables().add(Disposables.fromAction(participantTracker::stopTracking));
    }

    /** The peer's presence as the subtitle: "online", or when they were last seen; it follows changes until the chat closes. */
    private void observePresence() {
        listeners.addValueListener(DatabasePaths.presenceRef.child(chatId), FirebaseListenerManager.listener(snapshot -> {
            // A number is read as a last-seen time and formatted; any other non-null value means
            // online. A missing value leaves the subtitle as it was, the phone number at first.
            Object presence = snapshot.getValue();
            if (presence instanceof Number) {
                getSupportActionBar().setSubtitle(getString(R.string.last_seen, TimeFormatter.formatStatusTime(((Number) presence).longValue())));
            } else if (presence != null) {
                getSupportActionBar().setSubtitle(R.string.online);
            }
        }));
    }

    /** Marks the chat's messages read (telling the senders of a one-to-one chat) and clears its notification. */
    private void markRead() {
        // Groups and broadcast lists are updated only in the local repository. A one-to-one chat
        // goes through the session so the sender's side learns of the read.
        if (user.isGroupBool() || user.isBroadcastBool()) {
            ChatRepository.getInstance().markMessagesRead(chatId);
            ChatRepository.getInstance().clearUnreadMessages(chatId);
        } else {
            getAuthSession().markStatusRead(this, chatId);
        }
        // Removes this chat's notification, so opening the chat also dismisses it.
        new CallNotificationBuilder(this).dismiss(chatId, true);
    }

    private void sendText() {
        // Trimmed text that is empty sends nothing and leaves the box as it is.
        String text = messageBox.getText().toString().trim();
        if (text.isEmpty()) return;
        // The builder creates the message and returns only its id. The network request that
        // follows sends it by that id.
        String messageId = new MessageFactory.MessageBuilder(user, 1).setText(text).withContext(this).buildMessageId();
        ServiceStarter.requestNetwork(this, messageId, chatId);
        messageBox.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only while the screen is in the foreground and cleared in onPause.
        NewMessageHandler.openChatId = chatId;
        // Registration here is balanced by unregister in onPause. EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        // Events sent while the screen was paused were missed, so the stored group state is
        // applied at once. For example, an inactive group hides the input as soon as the chat
        // returns.
        if (user != null && user.getGroup() != null) onGroupActive(new GroupActiveEvent(chatId, user.getGroup().isActive()));
    }

    /** A group chat offers its input only while the user is in the group. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupActive(GroupActiveEvent event) {
        // Events for other groups are ignored. The whole input row, the text box's parent, is
        // hidden while the user is not in the group.
        if (event.getGroupId().equals(chatId)) ((View) messageBox.getParent()).setVisibility(event.isActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NewMessageHandler.openChatId = null;
        EventBus.getDefault().unregister(this);
        // Clearing the unread count on pause as well covers messages that arrived while the chat
        // was open.
        if (user != null) ChatRepository.getInstance().clearUnreadMessages(chatId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        // invalidateOptionsMenu re-runs this method after each selection change, so Forward shows
        // exactly while the selection is non-empty.
        menu.findItem(R.id.menu_forward).setVisible(!selected.getValue().isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean video = item.getItemId() == R.id.menu_video_call;
        if (video || item.getItemId() == R.id.menu_voice_call) {
            CallLauncher launcher = new CallLauncher(this, getAuthSession(), getDisposables());
            // Groups start a conference call keyed by the chat id; one-to-one and broadcast chats
            // start a direct call.
            if (user.isGroupBool()) launcher.startConferenceCall(video, chatId);
            else launcher.startCall(video, chatId);
            return true;
        }
        if (item.getItemId() == R.id.menu_forward) {
            List<String> ids = new ArrayList<>();
            // The ids keep the selection's order, the order in which messages were long-pressed.
            for (Message message : selected.getValue()) ids.add(message.getMessageIdValue());
            startActivity(new Intent(this, ForwardActivity.class).putExtra("messageIds", ids.toArray(new String[0])));
            // After forwarding, the selection is emptied and the menu refreshed, which hides
            // Forward again.
            selected.setValue(new ArrayList<>());
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * All six audio events are handled on the main thread and passed to the adapter, which updates
     * the playing message's row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudio(AudioPreparedEvent event) {
        adapter.onAudioEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudio(AudioPlayingEvent event) {
        adapter.onAudioEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudio(AudioProgressEvent event) {
        adapter.onAudioEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudio(AudioPausedEvent event) {
        adapter.onAudioEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudio(AudioCompletedEvent event) {
        adapter.onAudioEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudio(AudioErrorEvent event) {
        adapter.onAudioEvent(event);
    }

    /**
     * A voice or audio message's play button plays (or pauses) its file from where its seek bar
     * stands, and a received voice note counts as heard (its sender is told); a photo or video
     * with its file opens full screen, a document with its file in the device's viewer.
     */
    @Override
    public void onItemClick(int position, View view, Message message) {
        if (message.isVoiceType() || message.getType() == 9 || message.getType() == 10) {
            // Playback starts from where the row's seek bar stands, so a bar dragged before
            // tapping play moves the start position.
            int progress = ((SeekBar) view.findViewById(R.id.voice_seekbar)).getProgress();
            // Only an unheard type 12 message is updated. It is marked locally, a pending update
            // is stored in case sending fails, and the service reports it; the final flag is true
            // when the message is not from a group chat.
            if (message.getType() == 12 && !message.isVoiceMessageSeen()) {
                ChatRepository.getInstance().markVoiceMessageSeen(message.getMessageIdValue(), chatId);
                ChatRepository.getInstance().insertPendingVoiceSeenUpdate(message.getMessageIdValue(), chatId, !message.isGroupChat());
                ServiceStarter.updateVoiceMessageState(this, message.getMessageIdValue(), chatId, AuthSession.getUid());
            }
            ServiceStarter.startPlay(this, message.getMessageIdValue(), message.getLocalPath(), position, progress);
        } else if (message.isLocationType() && message.getLocationValue() != null) {
            // Builds a "geo:latitude,longitude" URI and leaves the map app to the system.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + message.getLocationValue().getLatitude()
                    + "," + message.getLocationValue().getLongitude())));
        } else if ((message.getType() == 2 || message.getType() == 4 || message.isVideoType())
                && FileCopier.exists(message.getLocalPath())) {
            startActivity(new Intent(this, FullscreenActivity.class).putExtra("path", message.getLocalPath())
                    .putExtra("uid", chatId).putExtra("messageId", message.getMessageIdValue()));
        } else if ((message.getType() == 13 || message.getType() == 14) && FileCopier.exists(message.getLocalPath())) {
            // The authority is the package name plus ".files". getUriForFile throws unless a
            // FileProvider with that authority is declared.
            Uri document = FileProvider.getUriForFile(this, getPackageName() + ".files", new File(message.getLocalPath()));
            // The MIME type is guessed from the URI string. The read grant lets the outside viewer
            // open a file that is private to this app.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(document, MimeTypes.getMimeType(document.toString()))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    /** Selects the message, or unselects it; the forward action shows while any is selected. */
    @Override
    public void onItemLongClick(int position, View view, Message message) {
        // Deleted messages cannot be selected.
        if (MessageTypes.isDeletedType(message.getType())) return;
        List<Message> selection = new ArrayList<>(selected.getValue());
        // remove returns true when the message was already selected, so one line toggles it: a
        // second long press unselects. This relies on Message.equals.
        if (!selection.remove(message)) selection.add(message);
        selected.setValue(selection);
        invalidateOptionsMenu();
    }

    @Override
    public void onContainerClick(int position, View view, Message message) {
        onItemClick(position, view, message);
    }

    /** Brings the quoted message into view when it is in this chat. */
    @Override
    public void onQuotedMessageClick(int position, View view, Message message) {
        // getPosition gives -1 when the quoted message is not in this chat's list, and then
        // nothing scrolls.
        int quoted = adapter.getPosition(message.getQuotedMessageValue().getMessageIdValue());
        if (quoted != -1) ((RecyclerView) findViewById(ViewIds.messagesList)).scrollToPosition(quoted);
    }

    /** A file not sent (a failed upload) is sent again; a received one is downloaded. */
    @Override
    public void onProgressButtonClick(int position, View view, Message message) {
        // A download status of 1 makes the button ignore the click.
        if (message.getDownloadStatus() == 1) return;
        // Sent types are re-sent through the same network request as new text; anything else is
        // downloaded.
        if (MessageTypes.isSentType(message.getType())) ServiceStarter.requestNetwork(this, message.getMessageIdValue(), chatId);
        else MessageSender.download(message);
    }

    /** A shared contact's numbers. */
    @Override
    public void onContactClick(ChatGroup contact) {
        startActivity(new Intent(this, UserDetailsActivity.class).putExtra("contact", contact));
    }

    @Override
    public void onMessageContact(ChatGroup contact) {
        // Messaging a shared contact opens the same details screen as tapping it.
        onContactClick(contact);
    }

    @Override
    public void onAddContact(ChatGroup contact) {
        Intent insert = new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, contact.getAddressText());
        // Only the first member's value fills the phone field. A contact with no members opens the
        // insert screen with just the name.
        if (!contact.getMembers().isEmpty()) {
            insert.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getMembers().get(0).getValue());
        }
        startActivity(insert);
    }
}
