// Stand-in for esafirm android-image-picker: a plain list of the images in the device's Pictures folder.
package com.esafirm.imagepicker.features;

import android.content.Context;
import android.content.Intent;

public final class ImagePickerLauncherKt {
    private ImagePickerLauncherKt() {
    }

    /** The picker; it answers RESULT_OK with ArrayList&lt;Image&gt; under "selectedImages". */
    public static Intent createImagePickerIntent(Context context, ImagePickerConfig config) {
        return new Intent(context, ImagePickerActivity.class).putExtra(ImagePickerActivity.EXTRA_CONFIG, config);
    }
}
