package app.imagefilter;

import android.graphics.Bitmap;

import app.filtermodel.FilterItem;
import app.filterutil.FilterProvider;

import com.droidninja.imageeditengine.filter.PhotoProcessing;

import java.util.ArrayList;

import ye.q_2;
import ye.r_2;
import ye.s_2;
import ye.u_2;

/**
 * Builds a small preview bitmap for every filter the FilterProvider offers, all from the one
 * source bitmap.
 */
@SuppressWarnings("Convert2Diamond")
public final class FilteredImageLoader {
    private Bitmap bitmap;

    public FilteredImageLoader(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Downscales bitmaps of at least 320x240 so they fit into 320x240, keeping the aspect ratio.
    private Bitmap scaleBitmap(Bitmap bitmap) {
        float reqWidth = 320;
        float reqHeight = 240;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth >= reqWidth && srcHeight >= reqHeight) {
            // The larger ratio wins so both sides fit: 640x360 gives max(2.0, 1.5) = 2.0 and a
            // 320x180 result. A bitmap narrower than 320 or shorter than 240 comes back unchanged.
            float divisor = Math.max(srcWidth / reqWidth, srcHeight / reqHeight);

            int dstWidth = (int) (srcWidth / divisor);
            int dstHeight = (int) (srcHeight / divisor);
            bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        }
        return bitmap;
    }

    public q_2<ArrayList<FilterItem>> loadItems() {
        return new q_2<ArrayList<FilterItem>>() {
            @Override
            protected void O(u_2<? super ArrayList<FilterItem>> observer) {
            }
        }.f(new s_2<ArrayList<FilterItem>>() {
            @Override
            public void a(r_2<ArrayList<FilterItem>> emitter) {
                FilterProvider filteroop = new FilterProvider();
                ArrayList<FilterItem> filterItems = filteroop.getFilters();

                // scaleBitmap runs once per filter on the same source bitmap, so each preview is
                // filtered from a downscaled image.
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem filterItem = filterItems.get(i);
                    filterItem.previewBitmap = PhotoProcessing.a(scaleBitmap(bitmap), filterItem);
                }
                emitter.e(filterItems);
                emitter.onComplete();
            }
        });
    }
}
