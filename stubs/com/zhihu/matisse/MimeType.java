// Stand-in for Matisse's MimeType (not served): the kinds of media a Matisse picker offers.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG, GIF, BMP, MP4(true), THREEGPP(true), THREEGPP2(true);

    final boolean video;

    MimeType() {
        this(false);
    }

    MimeType(boolean video) {
        this.video = video;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }
}
