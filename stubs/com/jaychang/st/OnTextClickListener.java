// Stand-in for SimpleText (a span builder): colours and clickable parts of a text, with real spans.
package com.jaychang.st;

public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
