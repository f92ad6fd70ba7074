// Stand-in for Hidely's HidelyImageView (not served): an image that shows and hides with a scale animation.
package com.devlomi.hidely.hidelyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HidelyImageView extends AppCompatImageView {
    public HidelyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        animate().scaleX(1).scaleY(1).setDuration(150).start();
    }

    public void hide() {
        animate().scaleX(0).scaleY(0).setDuration(150).withEndAction(() -> setVisibility(View.INVISIBLE)).start();
    }
}
