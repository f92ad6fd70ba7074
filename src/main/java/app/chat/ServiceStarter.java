/*
 * Starts background work for chat, calls, audio and the push token. Each network action takes one
 * of two paths: when ToastUtils.isJobSchedulingSupported is true, a job is scheduled through
 * NetworkJobService with a PersistableBundle, built by ActionBundle.Builder or by hand. Otherwise
 * an Intent carrying the same action string and extras is sent to NetworkService. Each job is
 * keyed by the group, message or call id it concerns, passed both to scheduleJob and as the
 * bundle's id. Audio commands always go as Intents to AudioService, and the token goes to
 * SaveTokenJob or FCMRegistrationService.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import helpers.ToastUtils;

import com.info.mymessenger.job.NetworkJobService;
import com.info.mymessenger.job.SaveTokenJob;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.services.AudioService;
import com.info.mymessenger.services.FCMRegistrationService;
import com.info.mymessenger.services.NetworkService;

public class ServiceStarter {

    /**
     * The group id is both the job key and the builder id, so a second call for the same group is
     * scheduled under the same key.
     */
    public static void startFetchAndCreateGroup(Context context, String groupId) {
        if (ToastUtils.isJobSchedulingSupported()) {
            NetworkJobService.scheduleJob(context, groupId, new ActionBundle.Builder(groupId)
                    .setActionType("intent-action-fetch-and-create-group")
                    .setGroupId(groupId)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-fetch-and-create-group");
            intent.putExtra("extra-group-id", groupId);
            context.startService(intent);
        }
    }
    public static void sendReply(Context context, String receiverId, String chatId, String message) {
        // Nothing is queued if receiverId has no stored user. The message id is built from that
        // user with type 1, while the chat id sent is chatId, which may differ.
        User user = ChatRepository.getInstance().findUser(receiverId);
        if (user != null) {
            // The builder is given the user and type 1, and the id it returns is the only message
            // reference sent. The reply text is set on the builder but is never put in the bundle
            // or the intent.
            String messageId = new MessageFactory.MessageBuilder(user, 1)
                    .setText(message)
                    .withContext(context)
                    .buildMessageId();

            if (ToastUtils.isJobSchedulingSupported()) {
                NetworkJobService.scheduleJob(context, messageId, new ActionBundle.Builder(messageId)
                        .setActionType("intent-action-handle-reply")
                        .setMessageId(messageId)
                        .setChatId(chatId)
                        .build().toBundle());
            } else {
                Intent i = new Intent(context, NetworkService.class);
                i.setAction("intent-action-handle-reply");
                i.putExtra("messageId", messageId);
                i.putExtra("extra-chat-id", chatId);
                context.startService(i);
            }
        }
    }

    /**
     * This intent has no action set. AudioService gets only the state under
     * "headsetstate_changed", and the service is started if it is not already running.
     */
    public static void notifyHeadsetState(Context context, int state) {
        context.startService(new Intent(context, AudioService.class).putExtra("headsetstate_changed", state));
    }

    public static void startPlay(Context context, String messageId, String messageUrl, int position, int progress) {
        Intent i = new Intent(context, AudioService.class);
        i.setAction("start_play");
        // seekTo uses the same "id" and "progress" keys, so a key renamed here must be renamed
        // there too.
        i.putExtra("id", messageId)
                .putExtra("url", messageUrl)
                .putExtra("pos", position)
                .putExtra("progress", progress);
        if (ToastUtils.isOreoOrLater()) {
            // From Android 8 a started service must be a foreground one: the service calls
            // startForeground once it plays.
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * Only the token is passed. On the job path SaveTokenJob decides the scheduling, and on the
     * other path FCMRegistrationService reads it from "fcm-token".
     */
    public static void saveToken(Context context, String token) {
        if(ToastUtils.isJobSchedulingSupported()) {
            SaveTokenJob.scheduleTokenSave(context,  token);
        } else {
            Intent intent = new Intent(context, FCMRegistrationService.class);
            intent.putExtra("fcm-token", token);
            context.startService(intent);
        }
    }


    /**
     * Unlike startPlay, this always uses startService, even on Android 8 and later.
     */
    public static void seekTo(Context context, String messageId, int progress) {

            final Intent intent = new Intent(context, AudioService.class);
            intent.setAction("seek_to");
            intent.putExtra("id", messageId);
            intent.putExtra("progress", progress);
            context.startService(intent);

    }

    /**
     * The group id goes under "extra-group-id" on both paths, next to the call id.
     */
    public static void declineGroupCall(Context context, String callId, String groupId) {
        if (ToastUtils.isJobSchedulingSupported()) {
            // This bundle is built by hand with the same keys the intent path uses. The job is
            // keyed by the call id, which "id" names for the job record.
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("id", callId);
            bundle.putString("call-id", callId);
            bundle.putString("action-type", "intent-action-sect-call-declined-group");
            bundle.putString("extra-group-id", groupId);
            NetworkJobService.scheduleJob(context, callId, bundle);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-sect-call-declined-group");
            intent.putExtra("call-id", callId);
            intent.putExtra("extra-group-id", groupId);
            context.startService(intent);
        }
    }

    public static void endCall(Context context, String callId, String otherId, Boolean isIncoming) {
        if (ToastUtils.isJobSchedulingSupported()) {
            // The job bundle is built by hand, like in declineGroupCall, so its keys match the
            // intent extras below. putBoolean unboxes isIncoming, so it must not be null on this
            // path.
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("id", callId);
            bundle.putString("call-id", callId);
            bundle.putString("action-type", "intent-action-sect-call-ended");
            bundle.putString("other-id", otherId);
            bundle.putBoolean("is-incoming", isIncoming);
            NetworkJobService.scheduleJob(context, callId, bundle);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-sect-call-ended");
            intent.putExtra("call-id", callId);
            intent.putExtra("other-id", otherId);
            intent.putExtra("is-incoming", isIncoming);
            context.startService(intent);
        }
    }

    /**
     * The message id keys the job, and the chat id travels with it under the builder's chat id and
     * "extra-chat-id" on the intent path.
     */
    public static void requestNetwork(Context context, String messageId, String chatId) {
        if (ToastUtils.isJobSchedulingSupported()) {
            NetworkJobService.scheduleJob(context, messageId, new ActionBundle.Builder(messageId)
                    .setActionType("intent-action-network-request")
                    .setMessageId(messageId)
                    .setChatId(chatId)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-network-request");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            context.startService(intent);
        }
    }

    public static void updateMessageState(Context context, String messageId, String myUid, String chatId, int state) {
        if (ToastUtils.isJobSchedulingSupported()) {
            // myUid and state go to the builder here. On the intent path they go under "my_uid"
            // and "stat", next to the message and chat ids.
            NetworkJobService.scheduleJob(context, messageId, new ActionBundle.Builder(messageId)
                    .setActionType("intent-action-update-message-state")
                    .setMessageId(messageId)
                    .setMyUid(myUid)
                    .setChatId(chatId)
                    .setStat(state)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-update-message-state");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            intent.putExtra("my_uid", myUid);
            // state is sent under "stat" on both paths.
            intent.putExtra("stat", state);
            context.startService(intent);
        }
    }

    /**
     * This is the same as updateMessageState but without a state value, using its own action
     * string.
     */
    public static void updateVoiceMessageState(Context context, String messageId, String chatId, String myUid) {
        if (ToastUtils.isJobSchedulingSupported()) {
            NetworkJobService.scheduleJob(context, messageId, new ActionBundle.Builder(messageId)
                    .setActionType("intent-action-update-voice-message-state")
                    .setMessageId(messageId)
                    .setMyUid(myUid)
                    .setChatId(chatId)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-update-voice-message-state");
            intent.putExtra("messageId", messageId);
            intent.putExtra("my_uid", myUid);
            intent.putExtra("extra-chat-id", chatId);
            context.startService(intent);
        }
    }

    /**
     * The GroupEvent goes to setGroupEvent for the job, and is put directly as an
     * "extra-group-event" extra for the service.
     */
    public static void updateGroup(Context context, String groupId, GroupEvent event) {
        if (ToastUtils.isJobSchedulingSupported()) {
            NetworkJobService.scheduleJob(context, groupId, new ActionBundle.Builder(groupId)
                    .setActionType("intent-action-update-group")
                    .setGroupId(groupId)
                    .setGroupEvent(event)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-update-group");
            intent.putExtra("extra-group-id", groupId);
            intent.putExtra("extra-group-event", event);
            context.startService(intent);
        }
    }

    /**
     * The intent only names the "stop_audio" action and carries no message id.
     */
    public static void stopAudio(Context context){
        Intent i = new Intent(context, AudioService.class);
        i.setAction("stop_audio");
        context.startService(i);
    }
}
