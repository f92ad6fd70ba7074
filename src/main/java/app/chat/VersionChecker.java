package app.chat;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's version. */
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
}
