// Stand-in for record-view's OnRecordClickListener (not served).
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
