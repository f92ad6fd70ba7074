// Stand-in for StoriesProgressView (not served): one progress bar per story, each running for its duration.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Arrays;

/** Story i's bar runs once startStory(i) is called; when it runs out, the next story is current (onNext), or after the last, onComplete. */
public class StoriesProgressView extends LinearLayout {
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private long[] durations = {};
    private int current;
    /** While running: when the bar last (re)started, and the time it had run before that; startTime is -1 when paused or stopped. */
    private long startTime = -1, elapsed;
    private boolean running;
    private StoriesListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long done = elapsed + SystemClock.uptimeMillis() - startTime, duration = durations[current];
            bar(current).setProgress(duration == 0 ? 1000 : (int) Math.min(1000, done * 1000 / duration));
            if (done >= duration) skip(current);
            else postDelayed(this, Math.min(50, duration - done));
        }
    };

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void setStoriesCount(int count) {
        long[] durations = new long[count];
        Arrays.fill(durations, 5000L);
        setStoriesCountWithDurations(durations);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        this.durations = durations;
        removeAllViews();
        for (long ignored : durations) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(1000);
            addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Story index is current: the bars before it full, the others empty. */
    public void setCurrent(int index) {
        stop();
        current = index;
        for (int i = 0; i < getChildCount(); i++) bar(i).setProgress(i < index ? 1000 : 0);
    }

    public void startStories(int from) {
        setCurrent(from);
        startStory(from);
    }

    /** Runs the current story's bar from the start. */
    public void startStory(int index) {
        if (index != current || index >= durations.length) return;
        stop();
        running = true;
        elapsed = 0;
        resume();
    }

    /** Ends the current story now. */
    public void skip(int index) {
        // Unlike the library's skip(), which takes no argument, this takes a story index, and a
        // call for any story but the current one does nothing.
        if (index != current) return;
        stop();
        bar(index).setProgress(1000);
        if (index + 1 < durations.length) current = index + 1;
        if (listener != null) {
            if (current > index) listener.onNext();
            else listener.onComplete();
        }
    }

    /** Goes back to the story before the current one; on the first, runs it again. */
    public void reverse(int index) {
        // Unlike the library's reverse(), which takes no argument, this takes a story index, and a
        // call for any story but the current one does nothing.
        if (index != current) return;
        if (index == 0) startStory(0);
        else {
            setCurrent(index - 1);
            if (listener != null) listener.onPrev();
        }
    }

    public void pause() {
        if (startTime < 0) return;
        removeCallbacks(tick);
        elapsed += SystemClock.uptimeMillis() - startTime;
        startTime = -1;
    }

    public void resume() {
        if (!running || startTime >= 0) return;
        startTime = SystemClock.uptimeMillis();
        tick.run();
    }

    public void destroy() {
        stop();
        listener = null;
    }

    private void stop() {
        removeCallbacks(tick);
        running = false;
        startTime = -1;
    }

    private ProgressBar bar(int i) {
        return (ProgressBar) getChildAt(i);
    }
}
