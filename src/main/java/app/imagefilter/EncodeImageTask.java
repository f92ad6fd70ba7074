/*
 * Saves a bitmap to a file path on a background thread through ImageFileUtils.saveBitmap, then
 * hands that call's String result to the callback on the main thread.
 */
package app.imagefilter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.filterutil.ImageFileUtils;
import app.filterutil.ResultCallback;

public final class EncodeImageTask extends AsyncTask<Void, Void, String> {

    private final ResultCallback<String> callback;
    private final String filePath;
    private final Bitmap bitmap;

    public EncodeImageTask(Bitmap bitmap, String filePath, ResultCallback<String> callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        this.filePath = filePath;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ImageFileUtils.saveBitmap(bitmap, filePath);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }
}
