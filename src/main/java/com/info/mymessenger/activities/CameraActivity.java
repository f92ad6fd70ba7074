/*
 * Runs the capture across the activity's lifecycle: onCreate either asks for the camera permission
 * or goes straight to takePhoto, and the permission callback then continues to takePhoto or
 * finishes. onActivityResult reports the file. The photo field is the only shared state. It is set
 * before the camera app starts and kept in the saved instance state, because the activity can be
 * recreated while the camera app is in front. A recreated activity restores photo and returns
 * early, so it never starts a second capture.
 */
package com.info.mymessenger.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo for a status with the device's camera app (once the camera permission is
 * granted); returns its path under "EXTRA_EDITED_PATH", or cancels.
 */
public class CameraActivity extends AppCompatActivity {
    /**
     * Serves as both the permission request code and the capture request code. Only
     * onActivityResult checks it.
     */
    private static final int TAKE_PHOTO = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means a capture was already started. Restoring photo lets onActivityResult
        // find the file the camera app writes.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // An empty results array, as from a cancelled request, counts as a denial and closes the
        // activity with no result.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) takePhoto();
        else finish();
    }

    private void takePhoto() {
        // The millisecond timestamp gives each capture its own file under the cache's camera
        // folder. mkdirs creates that folder the first time.
        photo = new File(getCacheDir(), "camera/" + System.currentTimeMillis() + ".jpg");
        photo.getParentFile().mkdirs();
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for the authority given here.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", photo);
        try {
            // The write-grant flag lets the camera app write into the file through the content
            // URI.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the activity closes without setting a result, so the caller sees
            // a cancel.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The length check turns an OK result that wrote an empty or missing file into a cancel,
        // because the activity's default result stays RESULT_CANCELED.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && photo.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_EDITED_PATH", photo.getPath()));
        }
        finish();
    }
}
