/*
 * Makes every child inflated from XML an attachment choice. A tap hides the panel first, then
 * reports that child's id. reveal and hide set the visibility, and isShowing reads it back.
 */
package com.info.mymessenger.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A panel of attachment choices (its child views); a tap reports the child's id and closes it. */
public class AttachmentView extends LinearLayout {
    public interface OnAttachmentClickListener {
        void onAttachmentClick(int id);
    }

    private OnAttachmentClickListener listener;

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation, so children added later get no click handler.
        for (int i = 0; i < getChildCount(); i++) {
            // The listener field is read at tap time, so it may be set before or after inflation.
            // With no listener set, a tap only hides the panel.
            getChildAt(i).setOnClickListener(v -> {
                hide(null);
                if (listener != null) listener.onAttachmentClick(v.getId());
            });
        }
    }

    public void setOnAttachmentClick(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    /** Opens the panel, growing from the anchor's side. */
    public void reveal(View anchor) {
        // Pivot and zero scale are set before the panel becomes visible, so its first drawn frame
        // is already collapsed.
        setPivotX(anchor.getX());
        setScaleX(0);
        setVisibility(VISIBLE);
        animate().scaleX(1).setDuration(150).start();
    }

    public void hide(View anchor) {
        // Hides at once, with no animation; the anchor is not used.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
