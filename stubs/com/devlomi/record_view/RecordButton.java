// Stand-in for record-view's RecordButton (not served): held down it records through its RecordView, else it clicks.
package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class RecordButton extends AppCompatButton {
    private RecordView recordView;
    private OnRecordClickListener clickListener;
    private boolean listenForRecord = true;
    private float downX;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (!listenForRecord && clickListener != null) clickListener.onClick(v);
        });
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setOnRecordClickListener(OnRecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setListenForRecord(boolean listenForRecord) {
        this.listenForRecord = listenForRecord;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!listenForRecord || recordView == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                recordView.start();
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.slide(event.getRawX() - downX);
                break;
            case MotionEvent.ACTION_UP:
                recordView.finish();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.cancel();
                break;
        }
        return true;
    }
}
