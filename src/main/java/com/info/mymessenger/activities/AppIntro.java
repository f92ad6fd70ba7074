/*
 * Shows three intro slides built from custom layouts. Whether the user skips or finishes, it moves
 * on to SplashActivity and closes the intro.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroCustomLayoutFragment;
import com.my_messenger.R;

import app.chat.AppPrefs;

public final class AppIntro extends AppIntro2 {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The intro is marked seen as soon as it opens, before any slide is viewed, so leaving it
      // early still counts.
      AppPrefs.markIntroSeen();
      this.addSlide(AppIntroCustomLayoutFragment.Companion.newInstance(R.layout.app_intro_fragment_1));
      this.addSlide(AppIntroCustomLayoutFragment.Companion.newInstance(R.layout.app_intro_fragment_2));
      this.addSlide(AppIntroCustomLayoutFragment.Companion.newInstance(R.layout.app_intro_fragment_3));
   }

   @Override
   protected void onSkipPressed(Fragment currentFragment) {
      super.onSkipPressed(currentFragment);
      this.startActivity(new Intent(this.getApplicationContext(), SplashActivity.class));
      this.finish();
   }

   @Override
   protected void onDonePressed(Fragment currentFragment) {
      super.onDonePressed(currentFragment);
      // Done leads to the same screen as skip.
      this.startActivity(new Intent(this.getApplicationContext(), SplashActivity.class));
      this.finish();
   }
}
