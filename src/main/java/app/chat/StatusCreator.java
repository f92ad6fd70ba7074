/*
 * Builds the signed-in user's new image, video and text statuses. Each one starts in create, which
 * takes a fresh key from the user's status reference for that type, stamps the current time and
 * copies the phone numbers of every non-blocked contact as the audience. The image and video
 * builders then attach the local file and an encoded thumbnail, and the video builder also adds
 * the duration.
 */
package app.chat;

import android.graphics.BitmapFactory;

import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;

import app.status.AuthSession;
import helpers.ToastUtils;

/** New statuses of the signed-in user, posted now and shown to the user's contacts. */
public final class StatusCreator {
    private StatusCreator() {
    }

    public static Status createImageStatus(String path) {
        Status status = create(1);
        status.setLocalPath(path);
        status.setThumbImg(ImageUtils.encodeThumb(BitmapFactory.decodeFile(path)));
        return status;
    }

    public static Status createVideoStatus(String path) {
        Status status = create(2);
        status.setLocalPath(path);
        status.setThumbImg(ImageUtils.encodeThumb(ImageUtils.getVideoThumbnail(path)));
        status.setDuration(ToastUtils.getVideoDuration(MyApp.getContext(), path));
        return status;
    }

    public static Status createTextStatus(TextStatus textStatus) {
        Status status = create(3);
        // The text part takes its status's id, which links the two.
        textStatus.setStatusId(status.getStatusId());
        status.setTextStatus(textStatus);
        return status;
    }

    /** A status with a new id; it lists the numbers of the contacts who may see it. */
    private static Status create(int type) {
        Status status = new Status();
        // push().getKey() makes a unique key on the client without writing anything to the server.
        status.setStatusId(DatabasePaths.getMyStatusRef(type).push().getKey());
        status.setUserId(AuthSession.getUid());
        status.setType(type);
        status.setTimestamp(System.currentTimeMillis());
        for (User contact : ChatRepository.getInstance().nonBlockedContacts()) {
            status.getPhoneNumbers().add(contact.getPhone());
        }
        return status;
    }
}
