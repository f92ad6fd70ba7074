/*
 * Creates the signed-in user's outgoing messages, either as forwarded copies or through
 * MessageBuilder, and stores each at once with insertMessageAndChat in state 0. Every new message
 * gets a fresh id from a push key under userMessages. Text content is enciphered under that id, so
 * forwarding deciphers with the old id and enciphers again with the new one. Sender fields come
 * from AuthSession and AppPrefs; recipient and chat id come from the given User.
 */
package app.chat;

import android.content.Context;
import android.text.format.Formatter;

import com.info.mymessenger.model.realms.ChatGroup;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.MessageRecord;
import com.info.mymessenger.model.realms.PhoneNumber;
import com.info.mymessenger.model.realms.Place2;
import com.info.mymessenger.model.realms.TextValue;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.placespicker.Place;
import com.info.mymessenger.utils.MyApp;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactEntry;
import app.status.AuthSession;
import helpers.ToastUtils;

/** Builds the current user's outgoing messages. */
public final class MessageFactory {
    private MessageFactory() {
    }

    /**
     * A copy of the message to the user, group or broadcast list, as the current user's (its sent
     * type), marked forwarded and stored as pending (stat 0); returns it. Its media file is shared.
     */
    public static Message forward(Message message, User user) {
        Message copy = message.copyWithoutQuote();
        // push().getKey() makes a unique key on the device without writing anything, so the id
        // exists before the message is sent.
        String messageId = DatabasePaths.userMessages.push().getKey();
        try {
            // Only text types are re-keyed; any other content keeps what copyWithoutQuote copied.
            if (message.isTextType())
                copy.setContent(ContentCipher.encrypt(messageId, ContentCipher.decrypt(message.getMessageIdValue(), message.getContent())));
        } catch (GeneralSecurityException e) {
            // Checked cipher errors become an unchecked IllegalStateException, so forward declares
            // no exception.
            throw new IllegalStateException(e);
        }
        copy.setMessageId(messageId);
        copy.setFromId(AuthSession.getUid());
        copy.setFromPhone(AppPrefs.getPhoneNumber());
        copy.setToId(user.getUid());
        copy.setChatId(user.getUid());
        copy.setGroup(user.isGroupBool());
        // A forwarded received message takes the sender's type; for example, a received image (4)
        // goes out as 2.
        copy.setType(sentType(message.getType()));
        copy.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // Stat 0 is the waiting state that MediaIcons shows as a clock.
        copy.setMessageStat(0);
        copy.setVoiceMessageSeen(false);
        copy.setForwarded(true);
        ChatRepository.getInstance().insertMessageAndChat(copy, user);
        return copy;
    }

    /** The sender's type of a received type (3 text gives 1, 4 image 2, ...); a sent type stays. */
    private static int sentType(int type) {
        // Reverses MessageMapper's receive mapping: 3 becomes 1 and 4 becomes 2; 6, 10, 12, 14, 17
        // and 19 drop by one (6 becomes 5); 600 becomes 200. Every other type passes through
        // unchanged.
        switch (type) {
            case 3: case 4: return type - 2;
            case 6: case 10: case 12: case 14: case 17: case 19: return type - 1;
            case 600: return 200;
            default: return type;
        }
    }

    /**
     * Collects optional parts through chained setters; only the user and the type are required.
     * build() reads the fields without clearing them, so one builder can build several messages,
     * as buildContacts does by changing text and contact between builds.
     */
    public static class MessageBuilder {
        private final User user;
        private final int type;
        private String text;
        private Context context;
        private Message quoted;
        private String path;
        private String duration;
        private boolean startCrop;
        private Place place;
        private List<ContactEntry> contacts;
        /**
         * Set only by buildContacts, since there is no setter for it.
         */
        private ChatGroup contact;
        private long timestamp;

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

        /** The message this one replies to. */
        public MessageBuilder quotedMessage(Message quoted) {
            this.quoted = quoted;
            return this;
        }

        /** The media file sent. */
        public MessageBuilder path(String path) {
            this.path = path;
            return this;
        }

        /** The media's length as shown, such as "1:05"; a video's is read from the file. */
        public MessageBuilder duration(String duration) {
            this.duration = duration;
            return this;
        }

        /** Whether an image is first scaled down into the app's images (a camera photo) rather than sent as it is. */
        public MessageBuilder startCrop(boolean startCrop) {
            this.startCrop = startCrop;
            return this;
        }

        public MessageBuilder place(Place place) {
            this.place = place;
            return this;
        }

        /** When the message was sent (ms), when that was not now: an event received from the server. */
        public MessageBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public MessageBuilder contacts(List<ContactEntry> contacts) {
            this.contacts = contacts;
            return this;
        }

        /** {@link #build()} with the context that reads the media. */
        public Message build(Context context) {
            this.context = context;
            return build();
        }

        /**
         * Builds the message, stores it in its chat as pending (stat 0) and returns it; null when
         * its media file can't be read.
         */
        public Message build() {
            // An unreadable path returns null before an id is taken or anything is stored.
            if (path != null && !new File(path).canRead()) return null;
            Message message = new Message();
            String messageId = DatabasePaths.userMessages.push().getKey();
            message.setMessageId(messageId);
            message.setFromId(AuthSession.getUid());
            message.setFromPhone(AppPrefs.getPhoneNumber());
            message.setToId(user.getUid());
            message.setChatId(user.getUid());
            message.setGroup(user.isGroupBool());
            message.setType(type);
            // A timestamp of zero, the default, means now.
            message.setTimestamp(String.valueOf(timestamp != 0 ? timestamp : System.currentTimeMillis()));
            if (text != null) {
                try {
                    // Only types 1 and 3 are enciphered; other types keep their text as given,
                    // such as a shared contact's name.
                    message.setContent(type == 1 || type == 3 ? ContentCipher.encrypt(messageId, text) : text);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (quoted != null) message.setQuotedMessage(MessageRecord.fromMessage(quoted));
            if (contact != null) message.setContact(contact);
            if (path != null) media(message);
            // Set after media(), which for a video (type 5) replaces duration with the length read
            // from the file.
            message.setMediaDuration(duration);
            if (place != null)
                message.setLocation(new Place2(place.getCoordinates().latitude, place.getCoordinates().longitude,
                        place.getAddress(), place.getName()));
            // The message is stored before it is returned, so the caller gets one that is already
            // in its chat.
            ChatRepository.getInstance().insertMessageAndChat(message, user);
            return message;
        }

        private void media(Message message) {
            // The compressed copy goes into files/images. If compression wrote nothing, for
            // example because the image couldn't be decoded, the original path is kept.
            if (startCrop && context != null) {
                File file = FileUtils.createFile(2, context);
                ImageUtils.compressImage(path, file);
                if (file.length() > 0) path = file.getPath();
            }
            File file = new File(path);
            message.setLocalPath(path);
            // The size label of the file's row (tv_size) shows the metadata.
            message.setMetadata(Formatter.formatShortFileSize(MyApp.getContext(), file.length()));
            message.setFileSize(String.valueOf(file.length()));
            // Only a video built with a context gets a duration read from the file (ms divided by
            // 1000, then formatted) and a 64 px JPEG thumbnail.
            if (type == 5 && context != null) {
                duration = ToastUtils.formatDuration((int) (ToastUtils.getVideoDuration(context, path) / 1000));
                message.setThumb(ImageUtils.encodeThumb(ImageUtils.getVideoThumbnail(path)));
            }
        }

        /** Builds and stores the message; returns its id. */
        public String buildMessageId() {
            // When build() returns null for an unreadable path, this call throws a
            // NullPointerException.
            return build().getMessageIdValue();
        }

        /** Builds and stores one message per contact: its name, with its numbers. */
        public List<Message> buildContacts() {
            List<Message> messages = new ArrayList<>();
            // contacts must be set before this call. One message is built per contact, each with
            // its own id, and all are stored.
            for (ContactEntry contact : contacts) {
                ArrayList<TextValue> numbers = new ArrayList<>();
                for (PhoneNumber number : contact.getNumbers()) numbers.add(new TextValue(number.getNumber()));
                // text and contact stay set after the loop, so a later build() on this builder
                // would repeat the last contact.
                text = contact.getName();
                this.contact = new ChatGroup(contact.getName(), numbers);
                messages.add(build());
            }
            return messages;
        }
    }
}
