// Stand-in for AppIntro: an intro of slides, one at a time, with Skip, Next and Done.
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the slides added in onCreate one at a time above a bar with Skip and Next (Done on the last
 * slide). Skip calls {@link #onSkipPressed}, Done {@link #onDonePressed}, with the slide on screen.
 */
public abstract class AppIntro2 extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private int containerId;
    private Button skip;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skip = new Button(this, null, android.R.attr.borderlessButtonStyle);
        skip.setText("Skip");
        skip.setOnClickListener(v -> onSkipPressed(getCurrentSlide()));
        next = new Button(this, null, android.R.attr.borderlessButtonStyle);
        next.setOnClickListener(v -> {
            if (current < slides.size() - 1) {
                show(current + 1);
            } else {
                onDonePressed(getCurrentSlide());
            }
        });
        bar.addView(skip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current < 0 && !slides.isEmpty()) show(0);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    /** The slide on screen, or null before the first is shown. */
    public Fragment getCurrentSlide() {
        return current < 0 ? null : slides.get(current);
    }

    private void show(int index) {
        current = index;
        // Slides change only through the Next button, while the real intro pages through them in a
        // pager that can also be swiped back and forth.
        getSupportFragmentManager().beginTransaction().replace(containerId, slides.get(index)).commitNow();
        next.setText(index == slides.size() - 1 ? "Done" : "Next");
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }
}
