// Stand-in for PullBackLayout (not served): a layout that reports a downward pull on its content.
package ooo.oxo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** A pull is a vertical drag down; its progress is the distance over the layout's height. */
public class PullBackLayout extends FrameLayout {
    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        /** Released with the progress below a fifth of the height. */
        void onPullCancel();

        /** Released with the progress at a fifth of the height or more. */
        void onPullComplete();
    }

    private final int touchSlop;
    private Callback callback;
    private float downX, downY, progress;
    private boolean pulling;

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            progress = 0;
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && dy > Math.abs(event.getX() - downX)) {
                pulling = true;
                if (callback != null) callback.onPullStart();
            }
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) return onInterceptTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                progress = Math.max(0, Math.min(1, (event.getY() - downY) / Math.max(1, getHeight())));
                if (callback != null) callback.onPull(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (callback != null) {
                    if (progress < .2f) callback.onPullCancel();
                    else callback.onPullComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
