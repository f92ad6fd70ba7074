/*
 * Glide loads the file at the extra's path straight into the image view, with no checks of its
 * own. The extra must be present, because new File(null) throws a NullPointerException.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.my_messenger.R;

import java.io.File;

/** The user's own profile photo (the local file of the extra "extra_profile_path") on the whole screen. */
public class ProfilePhotoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);
        Glide.with(this).load(new File(getIntent().getStringExtra("extra_profile_path")))
                .into((ImageView) findViewById(R.id.profilePhoto));
    }
}
