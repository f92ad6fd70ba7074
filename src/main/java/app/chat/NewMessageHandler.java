/*
 * Turns entries arriving in the user's server queues into local state: new messages, deletions,
 * group invitations and incoming calls. handleNewMessage drops duplicates and blocked senders,
 * then stores the message and its chat through ChatRepository. It may start a download through
 * MessageSender, records and reports the delivery state through ServiceStarter, and finally either
 * marks the open chat read or shows a notification. The static openChatId is the state this class
 * shares with other code, and it decides between those two endings.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;

import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.GroupEventMessage;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Tag;
import com.info.mymessenger.model.realms.User;

import java.util.Map;

import app.constants.DBConstants;
import app.status.AuthSession;
import app.status.GroupRepository;
import helpers.CallActionType;
import io.reactivex.disposables.CompositeDisposable;

/** Stores what arrives in the user's four server queues: messages, deletions, groups and calls. */
public class NewMessageHandler {
    /** The chat whose screen is open; its messages need no notification. */
    public static String openChatId;

    private final Context context;
    private final CompositeDisposable disposables;

    public NewMessageHandler(Context context, AuthSession session, CompositeDisposable disposables) {
        this.context = context;
        // Group fetches are added to this disposable set, so disposing it cancels them.
        this.disposables = disposables;
    }

    /**
     * Stores a new message from the sender with this phone (creating the chat and the sender when
     * unknown), counts it unread, reports it delivered and shows a notification; in the open chat
     * it is read at once, with no notification. Its file is downloaded at once when its media type
     * is ticked in auto-download.
     */
    public void handleNewMessage(String phone, Message message) {
        ChatRepository repository = ChatRepository.getInstance();
        String messageId = message.getMessageIdValue();
        String chatId = message.getChatIdValue();
        // Group events are handled before the duplicate and block checks and are never stored as
        // chat messages.
        if (message.getType() == 9999 && message.isGroupChat()) {
            // A group event ("who,type,whom"): kept as the group's pending update, which syncs the
            // group and stores the event's row, at the event's time.
            String[] event = message.getContent().split(",", 3);
            // E.g. content "u1,2,u5" splits into who u1, type 2 and whom u5; the limit of 3 keeps
            // any further commas inside whom.
            GroupEvent groupEvent = new GroupEvent(event[0], Integer.parseInt(event[1]), event[2], Long.parseLong(message.getTimestamp()));
            repository.saveObject(new GroupEventMessage(chatId, 2, groupEvent));
            ServiceStarter.updateGroup(context, chatId, groupEvent);
            return;
        }
        // A repeated delivery of the same id is dropped before any counting or notification.
        if (repository.messageExists(messageId)) return;
        User sender = repository.findUser(message.getFromIdValue());
        // A blocked sender's message is dropped without being stored or reported as delivered.
        if (sender != null && sender.isBlocked()) return;

        // The message is stored first, because the download and the notification below read it
        // back by id.
        repository.insertMessageAndChat(context, message, phone);
        repository.addUnreadMessage(messageId, chatId);
        if (message.getMediaValue() != null && SettingsHelper.shouldAutoDownload(message.getType()))
            MessageSender.download(repository.findMessage(messageId));

        // A message of the open chat is read at once: a one-to-one chat's sender is told so (3).
        boolean open = chatId.equals(openChatId);
        // Only an open one-to-one chat reports 3 (read); a group message, even in the open chat,
        // reports 2 but is still marked read locally below.
        int state = open && !message.isGroupChat() ? 3 : 2;
        String myUid = AuthSession.getUid();
        // The state is saved locally as a Tag for this user before the server update starts.
        repository.saveObject(new Tag(messageId, myUid, state));
        ServiceStarter.updateMessageState(context, messageId, myUid, chatId, state);

        if (open) {
            // In the open chat, its messages are marked read and no notification is shown.
            repository.markMessagesRead(chatId);
        } else {
            Chat chat = repository.findChat(chatId);
            // The notification text is built from the stored copy of the message, not from the
            // incoming one.
            new CallNotificationBuilder(context).showMessage(chat, chatId, chat.getUser().getUserName(),
                    MessageFormatter.describeMessage(repository.findMessage(messageId), true), message.isGroupChat());
        }
    }

    /** The sender deleted the message: it becomes a "deleted" notice. */
    public void handleDeletedMessage(Map<String, Object> deleted) {
        // Only the id is read from the entry; any other fields are ignored.
        ChatRepository.getInstance().markMessageDeleted((String) deleted.get(DBConstants.MESSAGE_ID));
    }

    /** The user was added to a group: the group is fetched and created. */
    public void handleNewGroup(Map<String, Object> group) {
        String groupId = (String) group.get(DBConstants.GROUP_ID);
        // Both the result and any error are ignored; adding the subscription to disposables ties
        // the fetch to the handler's owner.
        disposables.add(new GroupRepository().fetchAndCreateGroup(groupId).subscribe(user -> { }, error -> { }));
    }

    /** A call from another user: it goes to the call log and the call service rings. */
    public void handleNewCall(FireCall call) {
        // A call already in the log is ignored, so a repeated queue entry does not ring twice.
        if (ChatRepository.getInstance().findCallLog(call.getCallId()) == null) {
            ChatRepository.getInstance().saveObject(call);
            // The service is addressed by its class name and is told to start ringing for this
            // call id.
            context.startService(new Intent().setClassName(context, "com.info.mymessenger.services.CallingService")
                    .putExtra("call-action-type", CallActionType.START)
                    .putExtra("call-id", call.getCallId()));
        }
    }
}
