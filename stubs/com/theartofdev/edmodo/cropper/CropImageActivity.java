// Stand-in for Android-Image-Cropper: the crop screen answers with the image itself as the crop.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the source image (a file: or content: Uri; without one, the image picked in the system's
 * image chooser) to a new file in the cache folder and answers RESULT_OK with that file's Uri; if
 * it cannot be read, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. A cancelled choice cancels.
 */
public class CropImageActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        } else {
            crop(source);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            finish();
        }
    }

    private void crop(Uri source) {
        File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("Cannot read " + source);
            byte[] buffer = new byte[8192];
            // The bytes are copied unchanged, so a PNG source ends up in a .jpg-named file still
            // holding PNG data, unlike the library, which encodes the cropped image (JPEG by
            // default).
            for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, String.valueOf(e)));
        }
        finish();
    }
}
