/*
 * Stand-in for AndroidButtonProgress's DownloadButtonProgress (not served): a transfer button in
 * the idle, determinate (with the current progress) or finished state. Each state is a plain solid
 * shape on a dark disc, which shows on any bubble: idle, its icon; under way, a white stop square,
 * with an amber wedge for the progress made; finished, nothing.
 */
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class DownloadButtonProgress extends View {
    private static final int STATE_IDLE = 1;
    private static final int STATE_DETERMINATE = 3;
    private static final int STATE_FINISHED = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_IDLE;
    private int currentProgress;
    private Drawable idleIcon;

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIdle() {
        state = STATE_IDLE;
        invalidate();
    }

    public void setDeterminate() {
        state = STATE_DETERMINATE;
        invalidate();
    }

    public void setFinish() {
        state = STATE_FINISHED;
        invalidate();
    }

    public void setCurrentProgress(int progress) {
        currentProgress = progress;
        invalidate();
    }

    public void setIdleIcon(Drawable icon) {
        idleIcon = icon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The finished state draws nothing here, while the real button shows its finish icon.
        if (state == STATE_FINISHED) return;
        int w = getWidth(), h = getHeight();
        paint.setColor(0xFF37474F);
        canvas.drawOval(0, 0, w, h, paint);
        if (state == STATE_IDLE) {
            if (idleIcon == null) return;
            idleIcon.setBounds(w / 4, h / 4, w - w / 4, h - h / 4);
            idleIcon.draw(canvas);
            return;
        }
        paint.setColor(0xFFFFB300);
        canvas.drawArc(0, 0, w, h, -90, 3.6f * currentProgress, true, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(w * 0.35f, h * 0.35f, w * 0.65f, h * 0.65f, paint);
    }
}
