package app.chat;

import android.content.Context;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;

import java.security.GeneralSecurityException;

import app.status.AuthSession;

/** Builds the current user's outgoing messages. */
public final class MessageFactory {
    private MessageFactory() {
    }

    public static class MessageBuilder {
        private final User user;
        private final int type;
        private String text;
        private Context context;

        /** A message of this type to the user, group or broadcast list. */
        public MessageBuilder(User user, int type) {
            this.user = user;
            this.type = type;
        }

        public MessageBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public MessageBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        /** Builds the message, stores it in its chat as pending (stat 0) and returns it. */
        public Message build() {
            Message message = new Message();
            String messageId = DatabasePaths.userMessages.push().getKey();
            message.setMessageId(messageId);
            message.setFromId(AuthSession.getUid());
            message.setFromPhone(AppPrefs.getPhoneNumber());
            message.setToId(user.getUid());
            message.setChatId(user.getUid());
            message.setGroup(user.isGroupBool());
            message.setType(type);
            message.setTimestamp(String.valueOf(System.currentTimeMillis()));
            if (text != null) {
                try {
                    message.setContent(type == 1 || type == 3 ? ContentCipher.encrypt(messageId, text) : text);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            ChatRepository.getInstance().insertMessageAndChat(message, user);
            return message;
        }

        /** Builds and stores the message; returns its id. */
        public String buildMessageId() {
            return build().getMessageIdValue();
        }
    }
}
