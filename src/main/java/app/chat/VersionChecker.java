/*
 * Reads the installed version name and compares dotted version strings number by number.
 */
package app.chat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.info.mymessenger.utils.MyApp;

/** The app's version, and those of contacts' apps ("1.2.3", as User.appVer carries them). */
public final class VersionChecker {
    private VersionChecker() {
    }

    /** The installed version's name, such as "1.0", or "" when unknown. */
    public static String currentVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the version is at least this app's own. An unknown (null) one is not held against
     * the contact: a profile without it is not known to be older.
     */
    public static boolean isLatestVersion(String appVer) {
        if (appVer == null) return true;
        String[] theirs = appVer.split("\\."), ours = currentVersion(MyApp.getContext()).split("\\.");
        // Parts are compared in order, and the shorter string counts as 0 in its missing places;
        // e.g. theirs "1.10" against ours "1.9" gives 10 > 9, true, and "1.2" against "1.2.0" is
        // equal, true.
        for (int i = 0; i < Math.max(theirs.length, ours.length); i++) {
            int a = part(theirs, i), b = part(ours, i);
            if (a != b) return a > b;
        }
        return true;
    }

    private static int part(String[] parts, int i) {
        // A part that is not one to nine digits counts as 0, so "1.2-beta" compares as 1.0; the
        // nine-digit limit keeps parseInt within int range.
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }
}
