/*
 * Reports a device as compromised when its build tags contain test-keys or when any of four
 * root-related paths exists. The checks run in that order and stop at the first hit.
 */
package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Checks whether the device was tampered with (a test-keys build or a root su binary). */
public class SecurityChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public SecurityChecker(Context context) {
    }

    public boolean isCompromised() {
        // Testing for null first keeps a build without tags from throwing; the file checks run
        // only when this test fails.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
