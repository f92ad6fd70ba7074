/*
 * Measures how long one image request takes to load. onSubmit stamps the start, and onImageSet
 * stamps the end and reports the difference to the OnLoadTimeListener given at construction.
 */
package app.imagerequest;

import android.graphics.drawable.Animatable;

public class LoadTimeListener extends ImageRequestListener {

    /**
     * May be null; the times are then still recorded, but nothing is reported.
     */
    private OnLoadTimeListener listener;
    /**
     * Stays -1 until onSubmit runs; the reported load time is finishTime minus this value, in
     * milliseconds.
     */
    private long submitTime = -1;
    private long finishTime = -1;

    public LoadTimeListener(OnLoadTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onImageSet(String id, Object imageInfo, Animatable anim) {
        finishTime = System.currentTimeMillis();
        if (listener != null) {
            // A request submitted at 1,000 ms and shown at 1,250 ms reports 250.
            listener.onLoadTime(finishTime - submitTime);
        }

    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        submitTime = System.currentTimeMillis();
    }
}
