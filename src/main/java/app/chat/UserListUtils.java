/*
 * Linear-scan helpers that compare uid lists and find users by uid.
 */
package app.chat;

import com.info.mymessenger.model.realms.User;

import java.util.ArrayList;
import java.util.List;

public final class UserListUtils {
    private UserListUtils() {
    }

    /** The uids that are in one list but not in the other (a symmetric difference). */
    public static List<String> getDifference(List<String> first, List<String> second) {
        List<String> difference = new ArrayList<>();
        for (String uid : first) {
            if (!second.contains(uid)) difference.add(uid);
        }
        for (String uid : second) {
            // The extra check keeps a uid repeated in second from being added twice; e.g. [a, b]
            // and [b, c] give [a, c].
            if (!first.contains(uid) && !difference.contains(uid)) difference.add(uid);
        }
        return difference;
    }

    /** The index of the user with this uid, or -1. */
    public static int indexOfUid(String uid, List<User> users) {
        for (int i = 0; i < users.size(); i++) {
            // uid.equals is called on the argument, so a user whose uid is null is skipped, while
            // a null argument throws.
            if (uid.equals(users.get(i).getUid())) return i;
        }
        return -1;
    }

    public static User findUserByUid(String uid, List<User> users) {
        for (User user : users) {
            if (uid.equals(user.getUid())) return user;
        }
        return null;
    }
}
