/*
 * Applies one filter to the stored bitmap on a background thread, then delivers the filtered
 * bitmap, or null, to the callback on the main thread.
 */
package app.imagefilter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.filtermodel.FilterItem;
import app.filterutil.ResultCallback;

import com.droidninja.imageeditengine.filter.PhotoProcessing;

public final class ImageFilterTask extends AsyncTask<FilterItem, Void, Bitmap> {
    private final ResultCallback<Bitmap> callback;
    private Bitmap bitmap;

    public ImageFilterTask(ResultCallback<Bitmap> callback, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(FilterItem... params) {
        // Only the first FilterItem passed to execute is used. With none, the result is null and
        // the callback still runs with null.
        if (params != null && params.length > 0) {
            FilterItem filterItem = params[0];
            return PhotoProcessing.filterPhoto(bitmap, filterItem);
        } else {
            return null;
        }

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * A cancelled task gets onCancelled instead of onPostExecute, so the callback is not called.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
