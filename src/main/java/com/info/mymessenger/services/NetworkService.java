/*
 * Runs as a started Android service that turns each incoming intent's action string into one piece
 * of background work: group updates or fetches, reply and message sending, ending or declining
 * calls, and message or voice-message state updates. onStartCommand reads the intent's extras and
 * hands them to the repository fields or to the static MessageSender. The Rx subscriptions that
 * these calls return are collected in one CompositeDisposable, so onDestroy can dispose of them
 * together. An action that matches no named branch falls through to sending the message found by
 * its id and chat id.
 */
package com.info.mymessenger.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.reactivex.disposables.CompositeDisposable;

import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.Message;

import app.chat.ChatRepository;
import app.chat.MessageSender;

import app.status.AuthSession;
import app.status.CallRepository;
import app.status.GroupRepository;

public class NetworkService extends Service {

    /**
     * Holds the subscriptions started by onStartCommand and the two update methods, so one dispose
     * call in onDestroy releases them together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    private AuthSession messageRepository = new AuthSession();
    private GroupRepository groupRepository = new GroupRepository();
    private CallRepository callRepository = new CallRepository();

    /**
     * Empty completion and error handlers for the call-ended subscription. Because subscribe is
     * given an error consumer, a failure reaches this method instead of RxJava's global error
     * handler.
     */
    private static void onCallEnded(){ }
    private static void onCallEndedError(Throwable err){ }

    /**
     * Same pattern as the call-ended handlers, used for the group-call decline subscription.
     */
    private static void onGroupCallDeclined(){ }
    private static void onGroupCallDeclinedError(Throwable err){ }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by started
        // intents.
        return null;
    }

    @Override
    public void onDestroy() {
        MessageSender.shutdown();
        super.onDestroy();
        // Restart the service so it keeps running
        startService(new Intent(this, NetworkService.class));
        subscriptions.dispose();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate the service and call this method with a null
        // intent. This check makes such restarts, and intents without an action, do nothing.
        if(intent!=null && intent.getAction()!=null){

            // Read for every action, but only the reply, state and send branches use it.
            String chatId = intent.getStringExtra("extra-chat-id");

            if(intent.getAction().equals("intent-action-update-group")){
                GroupEvent event = intent.getParcelableExtra("extra-group-event");
                String groupId = intent.getStringExtra("extra-group-id");

                subscriptions.add(
                        groupRepository.updateGroup(groupId, event).subscribe()
                );
            }

            else if(intent.getAction().equals("intent-action-fetch-and-create-group")){
                String groupId = intent.getStringExtra("extra-group-id");
                subscriptions.add(
                        groupRepository.fetchAndCreateGroup(groupId).subscribe()
                );
            }
            else if(intent.getAction().equals("intent-action-handle-reply")){
                String messageId = intent.getStringExtra("messageId");
                Message message = ChatRepository.getInstance().findMessageByChat(messageId, chatId);
                // findMessageByChat can return null, for example when no stored message matches
                // the id and chat pair; in that case no reply is sent.
                if(message!=null){
                    MessageSender.sendReply(message, new MessageSender.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // The repository is told about a sent reply only when sending
                            // succeeded and the chat is not a group chat.
                            if(success && !message.isGroupChat()){
                                messageRepository.onReplySent(NetworkService.this, message.getChatIdValue());
                            }
                        }
                    });
                }
            }//  intent-action-sect-call-ended
            else if(intent.getAction().equals("intent-action-sect-call-ended")){
                String callId = intent.getStringExtra("call-id");
                String otherId = intent.getStringExtra("other-id");
                // Falls back to false when the extra is absent.
                boolean isIncoming = intent.getBooleanExtra("is-incoming", false);
                subscriptions.add(
                        callRepository.endCall(callId, otherId, isIncoming)
                                .subscribe(()-> onCallEnded(), err-> onCallEndedError(err))
                );
            }
            else if(intent.getAction().equals("intent-action-sect-call-declined-group")){
                String callId = intent.getStringExtra("call-id");
                String groupId = intent.getStringExtra("extra-group-id");
                subscriptions.add(
                        callRepository.declineGroupCall(callId, groupId)
                                .subscribe(()-> onGroupCallDeclined(), err-> onGroupCallDeclinedError(err))
                );
            }
            /* Message state updates and sending */
            else {
                // The message id is shared by the three remaining cases: the two state updates and
                // the plain send.
                String messageId = intent.getStringExtra("messageId");

                if(intent.getAction().equals("intent-action-update-message-state")) {
                    // A missing "stat" extra yields state 0.
                    int messageState = intent.getIntExtra("stat", 0);
                    String myUid = intent.getStringExtra("my_uid");
                    updateMessageState(messageId, myUid, chatId, messageState);
                } else if(intent.getAction().equals("intent-action-update-voice-message-state")) {
                    String myUid = intent.getStringExtra("my_uid");
                    updateVoiceMessageState(messageId, chatId, myUid);
                }else{
                    // Any other action, including an unrecognised one, ends up here and sends the
                    // stored message if one is found.
                    Message message = ChatRepository.getInstance().findMessageByChat(messageId, chatId);
                    if(message!=null){
                        MessageSender.sendMessage(message, null, getApplicationContext());
                    }
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is possible above.
        return START_STICKY;
    }

    public void updateMessageState(String messageId, String myUid, String chatId, int state) {
        // Subscribes with no callbacks, so the outcome of the update is not observed here.
        subscriptions.add(
                messageRepository.updateMessageState(myUid, messageId, state, false).subscribe()
        );
    }

    public void updateVoiceMessageState(String messageId, String chatId, String myUid) {
        subscriptions.add(
                messageRepository.updateVoiceMessageState(myUid, messageId).subscribe()
        );
    }

}
