/*
 * Loads the chat's media messages once and gives that same list to the pager adapter, so the index
 * found in it for "messageId" is also the page to open. As a VideoCallback it receives control
 * visibility changes and mirrors each one on the action bar.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.info.mymessenger.model.realms.Message;
import com.my_messenger.R;

import java.util.List;

import app.chat.ChatRepository;
import app.home.MediaPagerAdapter;
import callbacks.VideoCallback;

/**
 * The photos and videos of the chat "uid", one a page, from the message "messageId" on. The
 * action bar hides with a playing video's controls.
 */
public class FullscreenActivity extends AppCompatActivity implements VideoCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        List<Message> media = ChatRepository.getInstance().queryMediaMessages(getIntent().getStringExtra("uid"));
        ViewPager pager = findViewById(R.id.media_pager);
        pager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), this, media, 0));
        // Math.max turns a negative index into the first page. For example, -1 becomes 0.
        pager.setCurrentItem(Math.max(0, Message.indexOfMessage(getIntent().getStringExtra("messageId"), media)));
    }

    @Override
    public void onControlsHidden() {
        getSupportActionBar().hide();
    }

    @Override
    public void onControlsShown() {
        getSupportActionBar().show();
    }
}
