package com.info.mymessenger.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.reactivex.disposables.CompositeDisposable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.GroupEventMessage;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Setting;
import com.info.mymessenger.model.realms.Tag;
import com.info.mymessenger.utils.MyApp;

import app.chat.ChatRepository;
import app.chat.DatabasePaths;
import app.chat.ServiceStarter;

import app.status.AuthSession;
import app.status.GroupRepository;

/**
 * Watches the connection flag, and each time it reads true, it resends queued work and re-adds the
 * chat observers.
 */
public class InternetConnectedListener extends Service {

    DatabaseReference connectedRef, userRef;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    private AuthSession session = new AuthSession();

    private GroupRepository chatHelper = new GroupRepository();

    private ValueEventListener connectionListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ".info/connected" is the Realtime Database's built-in flag for whether this client is
        // connected to the server.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        userRef = DatabasePaths.presenceRef.child(AuthSession.getUid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends the chat observers and the online-status task before the restart.
        subscriptions.dispose();
        if (connectionListener != null) connectedRef.removeEventListener(connectionListener);
        // restart the service so the connection keeps being watched
        startService(new Intent(this, InternetConnectedListener.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is added on the first start command only, and runs on every connection
        // change until the service is destroyed.
        if (connectionListener == null) connectionListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                boolean connected = snap.getValue(Boolean.class);
                // A false value does nothing here.
                if (connected) {
                    resendPendingMessages();
                    resendPendingTags();
                    resendPendingFlags();
                    subscribeToChats();
                    // Online status is only pushed while the app is in the foreground.
                    if (MyApp.isAppVisible()) {
                        subscriptions.add(session.setOnline().subscribe());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // store the server time once the connection drops
        userRef.onDisconnect().setValue(ServerValue.TIMESTAMP);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void subscribeToChats() {
        // What an earlier connection started (chat observers, online-status task) is dropped
        // first, so each chat has one observer at a time.
        subscriptions.clear();
        for (GroupEventMessage info : ChatRepository.getInstance().queryPendingChatUpdates()) {
            String id = info.getGroupIdValue();
            // Type 2 entries are observed as groups with their event, and all other types as
            // one-to-one chats.
            if (info.getType() == 2) {
                GroupEvent event = info.getEventValue();
                subscriptions.add(chatHelper.observeGroup(id, event).subscribe());
            } else {
                subscriptions.add(chatHelper.observeChat(id).subscribe());
            }
        }
    }

    private void resendPendingMessages() {
        if (ChatRepository.getInstance().queryPendingMessages().isEmpty()) {
            return;
        }
        // Each pending message is queued again through requestNetwork by message id and chat id.
        for (Message message : ChatRepository.getInstance().queryPendingMessages()) {
            ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());
        }
    }

    private void resendPendingTags() {
        for (Tag tag : ChatRepository.getInstance().queryPendingStateUpdates()) {
            // The tag count goes last, and the third argument is always null here.
            ServiceStarter.updateMessageState(this, tag.getMessageId(), tag.getTagName(), null, tag.getTagCount());
        }
    }

    private void resendPendingFlags() {
        for (Setting setting : ChatRepository.getInstance().queryPendingVoiceSeenUpdates()) {
            // Key and value are the message and chat ids; the update is sent as the current user.
            ServiceStarter.updateVoiceMessageState(this, setting.getMessageId(), setting.getValue(), AuthSession.getUid());
        }
    }
}
