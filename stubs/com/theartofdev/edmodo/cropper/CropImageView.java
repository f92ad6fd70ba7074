// Stand-in for Android-Image-Cropper: the crop screen answers with the image itself as the crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The outcome of a crop: the cropped image's file Uri, or an error. */
    public static class CropResult {
        /**
         * The library's result also carries the crop rectangle and rotation.
         */
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
