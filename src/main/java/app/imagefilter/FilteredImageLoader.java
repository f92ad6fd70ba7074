/*
 * Builds filter previews for one source bitmap. On subscription, it takes FilterProvider's filter
 * list, renders each filter onto a downscaled bitmap stored in previewBitmap, and emits the whole
 * list once before completing. Observable.create switches no threads, so this runs on the
 * subscribing scheduler.
 */
package app.imagefilter;

import android.graphics.Bitmap;

import app.filtermodel.FilterItem;
import app.filterutil.FilterProvider;

import com.droidninja.imageeditengine.filter.PhotoProcessing;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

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
            // For example, 1280x960 gives divisors 4 and 4, which yields 320x240, while 640x240
            // gives max(2, 1) = 2, which yields 320x120. A source of 300x1000 is returned
            // unscaled.
            float divisor = Math.max(srcWidth / reqWidth, srcHeight / reqHeight);

            int dstWidth = (int) (srcWidth / divisor);
            int dstHeight = (int) (srcHeight / divisor);
            bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        }
        return bitmap;
    }

    public Observable<ArrayList<FilterItem>> loadItems() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<FilterItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<FilterItem>> emitter) {
                FilterProvider filterProvider = new FilterProvider();
                ArrayList<FilterItem> filterItems = filterProvider.getFilters();

                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem filterItem = filterItems.get(i);
                    // scaleBitmap runs once per filter, so a large source yields a separate scaled
                    // bitmap for each filter, while a small source passes the same bitmap to every
                    // filter.
                    filterItem.previewBitmap = PhotoProcessing.filterPhoto(scaleBitmap(bitmap), filterItem);
                }
                emitter.onNext(filterItems);
                emitter.onComplete();
            }
        });
    }
}
