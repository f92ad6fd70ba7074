package app.imagerequest;

import android.graphics.drawable.Animatable;

/** Callbacks of one image request; each does nothing until overridden. */
public class ImageRequestListener {

    /** The request with this id was sent. */
    public void onSubmit(String id, Object callerContext) {
    }

    /** The image of the request with this id is shown. */
    public void onImageSet(String id, Object imageInfo, Animatable animatable) {
    }
}
