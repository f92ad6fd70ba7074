/*
 * Turns one message snapshot from the user's server queue into a local Message, seen from the
 * receiver's side. The type is mapped to its received counterpart, missing fields fall back to
 * defaults, and media still on the server is flagged for download. A quote is resolved against
 * stored statuses or messages. Content is kept exactly as sent, so text stays enciphered under its
 * message id.
 */
package app.chat;

import com.google.firebase.database.DataSnapshot;
import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.MessageRecord;
import com.info.mymessenger.model.realms.Place2;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextValue;

import java.util.ArrayList;

import app.constants.DBConstants;
import app.constants.MessageTypes;
import app.status.AuthSession;

/** Reads a message that arrived in the user's server queue (see MessageSender). */
public final class MessageMapper {
    private MessageMapper() {
    }

    public static Message mapToMessage(DataSnapshot snapshot) {
        Message message = new Message();
        message.setMessageId(snapshot.child(DBConstants.MESSAGE_ID).getValue(String.class));
        message.setChatId(snapshot.child(DBConstants.CHAT_ID).getValue(String.class));
        message.setFromId(snapshot.child(DBConstants.FROM_ID).getValue(String.class));
        message.setFromPhone(snapshot.child("fromPhone").getValue(String.class));
        // Without a toId, the message is taken as addressed to the current user.
        message.setToId(snapshot.hasChild("toId") ? snapshot.child("toId").getValue(String.class) : AuthSession.getUid());
        // The sender sends its own copy's type; the receiver keeps the partner type (MessageTypes).
        Integer type = snapshot.child(DBConstants.TYPE).getValue(Integer.class);
        // Example: 1 becomes 3, 2 becomes 4, and 200 becomes 600. Any other type that
        // MessageTypes.isSentType accepts goes up by one, other types stay as they are, and a
        // missing type becomes 0.
        message.setType(type == null ? 0 : type == 200 ? 600 : type == 1 || type == 2 ? type + 2 : MessageTypes.isSentType(type) ? type + 1 : type);
        message.setContent(snapshot.child(DBConstants.CONTENT).getValue(String.class));
        Long timestamp = snapshot.child(DBConstants.TIMESTAMP).getValue(Long.class);
        // A missing timestamp is replaced by the time of arrival.
        message.setTimestamp(String.valueOf(timestamp == null ? System.currentTimeMillis() : timestamp));
        message.setPrivacyMode(Boolean.TRUE.equals(snapshot.child("isPrivacyMode").getValue(Boolean.class)));
        // A message counts as a group message only by having a fromPhone child.
        message.setGroup(snapshot.hasChild("fromPhone"));
        message.setMediaDuration(snapshot.child("mediaDuration").getValue(String.class));
        message.setThumb(snapshot.child("thumb").getValue(String.class));
        message.setMedia(snapshot.child("media").getValue(String.class));
        // A file that is still on the server waits to be downloaded (MessageSender.download).
        if (snapshot.hasChild("media")) message.setDownloadUploadStat(3);
        message.setMetadata(snapshot.child("metadata").getValue(String.class));
        message.setFileSize(snapshot.child("fileSize").getValue(String.class));
        if (snapshot.hasChild("contact")) {
            ArrayList<TextValue> numbers = new ArrayList<>();
            for (DataSnapshot number : snapshot.child("contact").getChildren()) {
                // The phone numbers are the keys of the contact node; their values are never read.
                numbers.add(new TextValue(number.getKey()));
            }
            // The sender names a shared contact in the content.
            message.setContact(new ChatGroup(message.getContent(), numbers));
        }
        if (snapshot.hasChild("location")) {
            message.setLocation(snapshot.child("location").getValue(Place2.class));
        }
        // A reply quotes a message of this chat, or the user's own status (statusId).
        String statusId = snapshot.child("statusId").getValue(String.class);
        String quotedId = snapshot.child("quotedMessageId").getValue(String.class);
        // A statusId takes precedence. If that status is found locally it becomes the quote and
        // quotedMessageId is ignored; otherwise quotedMessageId is looked up. If neither is found,
        // the message has no quote.
        Status status = statusId == null ? null : ChatRepository.getInstance().findStatus(statusId);
        Message quoted = status != null ? Status.statusToMessage(status, AuthSession.getUid())
                : quotedId == null ? null : ChatRepository.getInstance().findMessage(quotedId);
        if (quoted != null) message.setQuotedMessage(MessageRecord.fromMessage(quoted));
        return message;
    }
}
