/*
 * Stand-in for the Giphy UI SDK's GifView (not served): an ImageView that shows a GIF, given by
 * its Giphy media id, through Glide.
 */
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GifView extends ImageView {
    private String mediaId;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaWithId(String id) {
        mediaId = id;
        // Loads the GIF straight from a URL built from the id through Glide, whereas the real view
        // first fetches the media by id from the Giphy API.
        Glide.with(getContext()).asGif().load("https://media.giphy.com/media/" + id + "/giphy.gif").into(this);
    }

    public String getMediaId() {
        return mediaId;
    }

    /** The grey backdrop shown behind the GIF while it loads. */
    public void setBackgroundVisible(boolean visible) {
        setBackgroundColor(visible ? 0xFFE0E0E0 : Color.TRANSPARENT);
    }
}
