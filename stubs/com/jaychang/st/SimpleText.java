// Stand-in for SimpleText (a span builder): colours and clickable parts of a text, with real spans.
package com.jaychang.st;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The text with spans on the parts picked by {@link #first}: text colours and pressed colours are
 * colour resources, resolved against the TextView that {@link #onClick} binds (text colours with no
 * click are shown once bound too).
 */
public class SimpleText extends SpannableString {
    private final List<Range> picked = new ArrayList<>();
    private final List<Part> parts = new ArrayList<>();

    private SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(CharSequence text) {
        return new SimpleText(text);
    }

    /** Picks the first occurrence of the text (nothing when absent) for the calls that follow. */
    public SimpleText first(String target) {
        picked.clear();
        int at = toString().indexOf(target);
        if (at >= 0) picked.add(new Range(at, at + target.length()));
        return this;
    }

    public SimpleText textColor(int colorRes) {
        for (Range range : picked) part(range).colorRes = colorRes;
        return this;
    }

    public SimpleText pressedTextColor(int colorRes) {
        for (Range range : picked) part(range).pressedColorRes = colorRes;
        return this;
    }

    /** Makes the picked parts clickable in the TextView, which gets a link movement method. */
    public SimpleText onClick(TextView textView, OnTextClickListener listener) {
        for (Range range : picked) part(range).listener = listener;
        for (Part part : parts) part.apply(this, textView);
        textView.setMovementMethod(PressMovement.INSTANCE);
        textView.setHighlightColor(Color.TRANSPARENT);
        return this;
    }

    private Part part(Range range) {
        for (Part part : parts) if (part.range.from == range.from && part.range.to == range.to) return part;
        Part part = new Part(range);
        parts.add(part);
        return part;
    }

    private static final class Part extends ClickableSpan {
        final Range range;
        int colorRes;
        int pressedColorRes;
        OnTextClickListener listener;
        int color;
        int pressedColor;
        boolean pressed;
        ForegroundColorSpan colorSpan;

        Part(Range range) {
            this.range = range;
        }

        void apply(SimpleText text, TextView view) {
            color = colorRes == 0 ? view.getCurrentTextColor() : ContextCompat.getColor(view.getContext(), colorRes);
            pressedColor = pressedColorRes == 0 ? color : ContextCompat.getColor(view.getContext(), pressedColorRes);
            text.removeSpan(this);
            if (colorSpan != null) text.removeSpan(colorSpan);
            if (listener != null) {
                text.setSpan(this, range.from, range.to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (colorRes != 0) {
                colorSpan = new ForegroundColorSpan(color);
                text.setSpan(colorSpan, range.from, range.to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onClick(View widget) {
            CharSequence all = ((TextView) widget).getText();
            // The tag is always null here, while SimpleText passes the tag set with tag(...).
            listener.onClicked(all.subSequence(range.from, range.to), range, null);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(pressed ? pressedColor : color);
            // Underlines are always turned off, even where SimpleText would draw one when asked
            // with underline().
            paint.setUnderlineText(false);
        }
    }

    /** Link movement that shows a part in its pressed colour while it is touched. */
    private static final class PressMovement extends LinkMovementMethod {
        static final PressMovement INSTANCE = new PressMovement();

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout != null) {
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
                for (Part part : buffer.getSpans(0, buffer.length(), Part.class)) {
                    part.pressed = down && offset >= buffer.getSpanStart(part) && offset < buffer.getSpanEnd(part);
                }
                widget.invalidate();
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
