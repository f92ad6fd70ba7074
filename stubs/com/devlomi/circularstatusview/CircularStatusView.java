// Stand-in for CircularStatusView (not served): a ring around a picture, one coloured portion per status.
package com.devlomi.circularstatusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class CircularStatusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.GRAY};

    public CircularStatusView(Context context, AttributeSet attrs) {
        // XML attributes for portions are ignored here, unlike the library, which reads them.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setPortionsCount(int count) {
        colors = Arrays.copyOf(colors, Math.max(1, count));
        invalidate();
    }

    public void setPortionsColor(int color) {
        Arrays.fill(colors, color);
        invalidate();
    }

    public void setPortionColorForIndex(int index, int color) {
        colors[index] = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        // A small gap between portions when there are several.
        float sweep = 360f / colors.length, gap = colors.length > 1 ? 4 : 0;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(oval, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }
}
