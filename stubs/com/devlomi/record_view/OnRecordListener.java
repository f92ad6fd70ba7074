// Stand-in for record-view's OnRecordListener (not served).
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    /** Released after recording for recordTime ms. */
    void onFinish(long recordTime);

    void onLessThanSecond();
}
