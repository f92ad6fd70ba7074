// Stand-in for AppIntro: an intro of slides, one at a time, with Skip, Next and Done.
package com.github.appintro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A slide showing a layout of the app's. */
public final class AppIntroCustomLayoutFragment extends Fragment {
    private static final String ARG_LAYOUT = "layoutResId";

    public static final Companion Companion = new Companion();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
    }

    public static final class Companion {
        private Companion() {
        }

        public AppIntroCustomLayoutFragment newInstance(int layoutResId) {
            AppIntroCustomLayoutFragment fragment = new AppIntroCustomLayoutFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_LAYOUT, layoutResId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
