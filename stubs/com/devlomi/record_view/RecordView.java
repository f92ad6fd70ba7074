// Stand-in for record-view's RecordView (not served): the running time of a recording and a slide-to-cancel hint.
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class RecordView extends LinearLayout {
    private final TextView counter, arrow, hint;
    private OnRecordListener listener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBounds;
    private long startTime = -1;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.uptimeMillis() - startTime) / 1000;
            counter.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            postDelayed(this, 1000);
        }
    };

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        counter = add("0:00");
        arrow = add("  \u2039 ");
        hint = add(context.getString(android.R.string.cancel));
    }

    private TextView add(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
        return view;
    }

    /** How far (dp) a slide to the left cancels; 0 means 100 dp. */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBounds = cancelBounds;
    }

    public void setSlideToCancelArrowColor(int color) {
        arrow.setTextColor(color);
    }

    public void setCounterTimeColor(int color) {
        counter.setTextColor(color);
    }

    public void setSlideToCancelTextColor(int color) {
        hint.setTextColor(color);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd basketListener) {
        this.basketListener = basketListener;
    }

    void start() {
        startTime = SystemClock.uptimeMillis();
        if (listener != null) listener.onStart();
        tick.run();
    }

    void slide(float dx) {
        float bounds = (cancelBounds > 0 ? cancelBounds : 100) * getResources().getDisplayMetrics().density;
        if (startTime >= 0 && -dx > bounds) cancel();
    }

    void cancel() {
        if (!stop()) return;
        if (listener != null) listener.onCancel();
        // No basket animation is drawn; the listener is simply called 300 ms later, where the
        // library calls it when its basket animation ends.
        postDelayed(() -> {
            if (basketListener != null) basketListener.onAnimationEnd();
        }, 300);
    }

    void finish() {
        long time = SystemClock.uptimeMillis() - startTime;
        if (!stop() || listener == null) return;
        if (time < 1000) listener.onLessThanSecond();
        else listener.onFinish(time);
    }

    private boolean stop() {
        removeCallbacks(tick);
        boolean recording = startTime >= 0;
        startTime = -1;
        counter.setText("0:00");
        return recording;
    }
}
