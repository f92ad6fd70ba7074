/*
 * Drives CameraActivity through one capture round trip. With the camera permission granted, the
 * activity starts an image-capture intent that carries a content uri for the photo. The test plays
 * the camera app by writing three bytes into the cache file that uri names, then returns
 * RESULT_OK. The activity must then finish with OK and hand back a path to a file holding those
 * bytes.
 */
package com.info.mymessenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A photo for a status, taken with the camera app, comes back as a file. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    @Test
    public void returnsThePhotoTaken() throws Exception {
        // The permission is granted before the activity is built, because the capture intent is
        // read straight after setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo where the shared uri points.
        assertEquals("content://com.my_messenger.files/camera/", output.toString().replace(output.getLastPathSegment(), ""));
        // The uri's last segment names the file inside the cache dir's camera folder, which
        // matches the prefix asserted above.
        try (OutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "camera/" + output.getLastPathSegment()))) {
            out.write(new byte[]{1, 2, 3});
        }

        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_EDITED_PATH");
        // Three bytes were written, so a length of 3 shows the returned path is the very file the
        // camera wrote.
        assertEquals(3, new File(path).length());
    }
}
