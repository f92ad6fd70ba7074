/*
 * Keeps one SurfaceView per remote uid, both in a map and as a vertically stacked child. The map
 * blocks duplicates and finds the right view to remove.
 */
package com.info.mymessenger.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/** The remote users' videos of a call, stacked in equal parts. */
public class CallingGridLayout extends LinearLayout {
    private final Map<Integer, SurfaceView> surfaces = new HashMap<>();

    public CallingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the user's video; a user already shown keeps their place. */
    public void addSurface(int uid, SurfaceView surface) {
        if (surfaces.containsKey(uid)) return;
        surfaces.put(uid, surface);
        // A height of 0 with weight 1 gives each surface an equal share; with three users, each
        // gets a third.
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void removeSurface(int uid) {
        SurfaceView surface = surfaces.remove(uid);
        if (surface != null) removeView(surface);
    }
}
