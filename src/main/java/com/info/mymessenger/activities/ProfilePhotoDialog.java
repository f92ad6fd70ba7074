/*
 * Two loads go into the same ImageView. First comes the photo already known from the stored user,
 * then whatever checkAndDownloadUserPhoto emits, delivered on the main thread. The later Glide
 * load replaces the first, so the server's photo shows once it arrives. disposables ends that
 * download when the screen closes.
 */
package com.info.mymessenger.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.ChatRepository;
import app.status.AuthSession;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/** The photo of the user with the extra "uid": the stored one at once, then the server's. */
public class ProfilePhotoDialog extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_profile_photo);
        User user = ChatRepository.getInstance().findUser(getIntent().getStringExtra("uid"));
        // An unknown uid closes the screen before any view is filled.
        if (user == null) {
            finish();
            return;
        }
        ImageView photo = findViewById(R.id.profile_photo);
        ((TextView) findViewById(R.id.profile_name)).setText(user.getProperUserName());
        // Prefers the local photo file and falls back to thumbImg when there is none.
        Glide.with(this).load(user.getUserLocalPhoto() != null ? user.getUserLocalPhoto() : user.getThumbImg()).into(photo);
        disposables.add(new AuthSession().checkAndDownloadUserPhoto(user, this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(image -> Glide.with(this).load(image.getPhoto()).into(photo), error -> { }));
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so a late photo no longer reaches Glide for this
        // activity.
        disposables.dispose();
        super.onDestroy();
    }
}
