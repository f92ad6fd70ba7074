/*
 * Stand-in for the imageeditengine library's photo filters (not served; its filters are native
 * code). Each filter is computed here pixel by pixel.
 */
package com.droidninja.imageeditengine.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.filtermodel.FilterItem;

public final class PhotoProcessing {
    public static final int ORIGINAL = 0;
    public static final int GRAYSCALE = 1;
    public static final int SEPIA = 2;
    public static final int INVERT = 3;

    private PhotoProcessing() {
    }

    /** A new bitmap: the source with the item's filter applied. */
    public static Bitmap filterPhoto(Bitmap source, FilterItem filter) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filterPixel(pixels[i], filter.type);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int filterPixel(int color, int type) {
        int a = Color.alpha(color), r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        switch (type) {
            case GRAYSCALE: {
                int y = (r * 299 + g * 587 + b * 114) / 1000;
                return Color.argb(a, y, y, y);
            }
            case SEPIA:
                return Color.argb(a,
                        Math.min(255, (r * 393 + g * 769 + b * 189) / 1000),
                        Math.min(255, (r * 349 + g * 686 + b * 168) / 1000),
                        Math.min(255, (r * 272 + g * 534 + b * 131) / 1000));
            case INVERT:
                return Color.argb(a, 255 - r, 255 - g, 255 - b);
            default:
                return color;
        }
    }
}
