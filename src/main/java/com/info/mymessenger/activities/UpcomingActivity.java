/*
 * Shows a fixed placeholder layout whose back button acts like the system back press; it holds no
 * other state or logic.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.my_messenger.R;

import views.ViewIds;

public final class UpcomingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upcoming);

		findViewById(ViewIds.backButton)
				.setOnClickListener(v -> onBackPressed());
	}
}
