// Stand-in for SimpleText (a span builder): colours and clickable parts of a text, with real spans.
package com.jaychang.st;

/** A part of the text: [from, to). */
public final class Range {
    public final int from;
    public final int to;

    Range(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
