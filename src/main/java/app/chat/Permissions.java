/*
 * Answers runtime permission questions with ContextCompat.checkSelfPermission, for one permission
 * or one list at a time, and checks an array of grant results.
 */
package app.chat;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * A null context makes every check here report true.
 */
public class Permissions {
    /**
     * REQUIRED_PERMISSIONS is the list checked by hasRequiredPermissions; CALL_PERMISSIONS, camera
     * and record audio, is what hasCallPermissions checks.
     */
    public static final String[] REQUIRED_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    public static final String[] CALL_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    /**
     * Checks fine location, which is in neither list.
     */
    public static boolean hasLocationPermission(Context context) {
        if (context == null || REQUIRED_PERMISSIONS == null ||
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * Stops at the first permission not granted; with READ_CONTACTS granted but CAMERA denied, the
     * result is false.
     */
    public static boolean hasRequiredPermissions(Context context) {
        boolean hasAllPermissions = true;
        if (context != null && REQUIRED_PERMISSIONS != null) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
        }
        return hasAllPermissions;
    }

    public static boolean hasCallPermissions(Context context) {
        boolean hasAllPermissions = true;
        if (context != null && REQUIRED_PERMISSIONS != null) {
            // Iterates CALL_PERMISSIONS, so both camera and record audio must be granted.
            for (String permission : CALL_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
        }
        return hasAllPermissions;
    }

    public static boolean hasAudioPermission(Context context) {
        if (context == null || REQUIRED_PERMISSIONS == null ||
                ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * Returns false at the first result that is not PERMISSION_GRANTED, so {GRANTED, DENIED} gives
     * false, and an empty array returns true.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int granted : grantResults) {
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
