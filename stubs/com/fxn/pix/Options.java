// Stand-in for Pix's Options (not served): what the Pix picker offers and returns.
package com.fxn.pix;

import android.content.pm.ActivityInfo;

import java.io.Serializable;

public class Options implements Serializable {
    int requestCode, count = 1, spanCount = 4, videoLimitSeconds = Integer.MAX_VALUE, orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    boolean excludeVideos;

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The most items that can be picked. */
    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    /** The stand-in has no camera, so there is no facing to choose. */
    public Options setFrontfacing(boolean frontFacing) {
        return this;
    }

    public Options setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public Options setExcludeVideos(boolean excludeVideos) {
        this.excludeVideos = excludeVideos;
        return this;
    }

    /** Longer videos are not offered. */
    public Options setVideoDurationLimitinSeconds(int seconds) {
        this.videoLimitSeconds = seconds;
        return this;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value for the picker. */
    public Options setScreenOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }
}
