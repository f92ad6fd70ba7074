/*
 * A record button that switches its label between record and send. Any state other than 2 shows
 * record, and every switch pops the button from 80% scale back to full size over 150 ms.
 */
package com.info.mymessenger.views;

import android.content.Context;
import android.util.AttributeSet;

import com.devlomi.record_view.RecordButton;
import com.my_messenger.R;

/** The record button of a message box, which turns into the send button while there is text. */
public class AnimButton extends RecordButton {
    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts in the record state, so the pop also plays on creation.
        goToState(1);
    }

    /** 1: record a voice note; 2: send. */
    public void goToState(int state) {
        setText(state == 2 ? R.string.send : R.string.record);
        setScaleX(.8f);
        setScaleY(.8f);
        animate().scaleX(1).scaleY(1).setDuration(150).start();
    }
}
