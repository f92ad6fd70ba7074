/*
 * Turns a Message into short display text, and maps an integer message type to an emoji, a
 * localized label and a drawable id. previewText and describeMessage first ask the Message which
 * kind it is, then fall back to getTypeLabel on getType. The three type tables cover different
 * sets of integers, so a new type must be added to each table that should know it. Labels are read
 * through MyApp.getContext, so that context must exist before any label is built.
 */
package app.chat;

import android.content.Context;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import helpers.ToastUtils;

public class MessageFormatter {

    /**
     * A voice message yields its duration, a contact its address text, and a location its name, or
     * its address when ToastUtils.isEmpty says the name is empty. Any other kind yields
     * getTypeLabel, which is an empty string for unlisted types.
     */
    public static String previewText(Message msg) {
        if (msg.isVoiceType()) {
            return msg.getMediaDurationValue();
        } else if (msg.isContactType()) {
            return msg.getContactObject().getAddressText();
        } else if (msg.isLocationType()) {
            return ToastUtils.isEmpty(msg.getLocationValue().getName())
                    ? msg.getLocationValue().getAddress()
                    : msg.getLocationValue().getName();
        }
        return getTypeLabel(msg.getType());
    }

    public static String describeMessage(Message msg, boolean includeEmoji) {
        if (msg.isTextType()) {
            // A text message is decrypted with its own message id passed alongside the stored
            // content. If decrypt throws anything, the stored content is returned as is, so the
            // caller never sees an exception here.
            try {
                return ContentCipher.decrypt(msg.getMessageIdValue(), msg.getContent());
            } catch (Exception e) {
                return msg.getContent();
            }
        }

        // When includeEmoji is set, the space is added even when the type has no emoji. For
        // example, type 9 gives a lone space and then the audio label.
        String emoji = includeEmoji ? getTypeEmoji(msg.getType()) + " " : "";
        if (msg.isVoiceType()) {
            // For example, type 12 gives its emoji, a space, the voice_message string, a space and
            // the duration in parentheses.
            return emoji + getTypeLabel(msg.getType()) + " (" + msg.getMediaDurationValue() + ")";
        } else if (msg.isContactType()) {
            return emoji + msg.getContactObject().getAddressText() + getTypeLabel(msg.getType());
        }

        return emoji + getTypeLabel(msg.getType());
    }

    /**
     * Only types 4, 6, 10, 12, 14, 17 and 19 have an emoji, and 14 and 19 share one. Type 14 is
     * labelled as a file in getTypeLabel, while 19 is labelled as a location.
     */
    public static String getTypeEmoji(int type) {
        switch (type) {
            case 4:
                return "\uD83D\uDCF7"; // camera
            case 6:
                return "\uD83D\uDCF9"; // video camera
            case 10:
                return "\uD83C\uDFB5"; // music note
            case 12:
                return "\uD83C\uDFA4"; // microphone
            case 14:
            case 19:
                return "\uD83D\uDCCD"; // round pushpin
            case 17:
                return "\uD83D\uDC65"; // busts in silhouette
            default:
                return "";
        }
    }

    /**
     * Types come in pairs that share one label, such as 2 and 4 for photo. Types 16 and 17 have no
     * label here even though getTypeIcon gives them a person icon.
     */
    public static String getTypeLabel(int type) {
        switch (type) {
            case 2:
            case 4:
                return MyApp.getContext().getString(R.string.photo);
            case 5:
            case 6:
                return MyApp.getContext().getString(R.string.video);
            case 11:
            case 12:
                return MyApp.getContext().getString(R.string.voice_message);
            case 9:
            case 10:
                return MyApp.getContext().getString(R.string.audio);
            case 18:
            case 19:
                return MyApp.getContext().getString(R.string.location);
            case 13:
            case 14:
                return MyApp.getContext().getString(R.string.file);
            case 200:
            case 600:
                return MyApp.getContext().getString(R.string.gph_stickers);
            default:
                return "";
        }
    }

    /**
     * Any unlisted type returns -1, which is not a drawable id, so a caller must test for it
     * before setting an image.
     */
    public static int getTypeIcon(int type) {
        switch (type) {
            case 2:
            case 4:
                return R.drawable.ic_photo_camera;
            case 5:
            case 6:
                return R.drawable.ic_videocam;
            case 18:
            case 19:
                return R.drawable.ic_location_on;
            case 11:
            case 12:
                return R.drawable.mic_icon;
            case 9:
            case 10:
                return R.drawable.ic_music_note;
            case 13:
            case 14:
                return R.drawable.ic_insert_drive_file;
            case 200:
            case 600:
                return R.drawable.ic_sticker;
            case 16:
            case 17:
                return R.drawable.ic_person;
            default:
                return -1;
        }
    }
}
