/*
 * Stand-in for AndroidButtonProgress's DownloadButtonProgress (not served): a transfer button in
 * the idle, determinate (with the current progress) or finished state; idle, it draws its icon.
 */
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class DownloadButtonProgress extends View {
    private static final int STATE_IDLE = 1;
    private static final int STATE_DETERMINATE = 3;
    private static final int STATE_FINISHED = 4;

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
        if (state == STATE_IDLE && idleIcon != null) {
            idleIcon.setBounds(0, 0, getWidth(), getHeight());
            idleIcon.draw(canvas);
        }
    }
}
