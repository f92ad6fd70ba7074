// Stand-in for the Matisse media picker (not served): it opens the Pix stand-in's list of the device's media and
// hands back the picked paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Activity activity;
    private final Options options = Options.init();

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
    }

    /** Videos are offered only when a video type is among the types. */
    public Matisse choose(Set<MimeType> types) {
        boolean video = false;
        // Only the video flag counts, so asking for PNG alone still offers every image, unlike
        // Matisse, which filters by each listed type.
        for (MimeType type : types) video |= type.video;
        options.setExcludeVideos(!video);
        return this;
    }

    /** The list shows check marks, not numbers. */
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int max) {
        options.setCount(max);
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        options.setScreenOrientation(orientation);
        return this;
    }

    /** The list shows names, not thumbnails. */
    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(GlideEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Pix.start(activity, options.setRequestCode(requestCode));
    }
}
