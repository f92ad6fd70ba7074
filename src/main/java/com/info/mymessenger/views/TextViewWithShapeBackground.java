/*
 * Uses a GradientDrawable oval as the background and keeps a reference to it, so setShapeColor
 * recolours the background in place without replacing it.
 */
package com.info.mymessenger.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text on a round background of one colour. */
public class TextViewWithShapeBackground extends AppCompatTextView {
    private final GradientDrawable shape = new GradientDrawable();

    public TextViewWithShapeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An oval, so it is a circle only when the view is square.
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
    }

    public void setShapeColor(int color) {
        shape.setColor(color);
    }
}
