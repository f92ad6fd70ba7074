/*
 * Shows one user's statuses full-screen as a timed sequence of image, video and text segments, and
 * lets the viewer reply to the segment on screen with text, voice, media, documents, contacts or a
 * location. onCreate loads the owner's filtered statuses and the owner, binds views, gives the
 * progress bar one duration per status, then showStatus renders the status at currentIndex. The
 * progress view's onNext and onPrev callbacks move that index and render again. Presses on the
 * reverse and skip areas, the two bottom sheets and the pull-back gesture all pause or resume the
 * bar and any video through pauseStory and resumeStory. The reply paths build a Message quoting
 * the current status through buildQuotedMessage, pass its ids to ServiceStarter.requestNetwork and
 * collapse the reply sheet through onReplySent.
 */
package com.info.mymessenger.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.codekidlabs.storagechooser.StorageChooser;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordView;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.info.mymessenger.activities.main.messaging.ChatActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.model.realms.UserPresence;
import com.info.mymessenger.placespicker.Place;
import com.info.mymessenger.placespicker.PlacesPickerActivity;
import com.info.mymessenger.utils.MyApp;
import com.info.mymessenger.views.AnimButton;
import com.info.mymessenger.views.AttachmentView;
import com.my_messenger.R;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.wafflecopter.multicontactpicker.MultiContactPicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.AppPrefs;
import helpers.AudioConfigProvider;
import app.chat.ChatRepository;
import app.chat.ContactSyncHelper;
import app.chat.DatabasePaths;
import app.chat.DimensionUtils;
import app.chat.FileCopier;
import app.chat.FileUtils;
import app.chat.FontAssets;
import app.chat.ImageUtils;
import app.chat.KeyboardUtils;
import app.chat.KeyboardVisibilityDetector;
import app.chat.MediaTypeChecker;
import app.chat.MessageFactory;
import app.chat.ServiceStarter;
import app.chat.StatusTextFormatter;
import app.chat.TimeFormatter;
import helpers.ToastUtils;
import app.chat.UriPathResolver;

import app.contacts.ContactEntry;

import kotlin.Pair;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import app.status.AuthSession;
import app.status.StatusRepository;

import home.SeenByAdapter;
import home.SeenByListener;

import ooo.oxo.library.widget.PullBackLayout;

import omrecorder.AudioChunk;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

import chat.BaseChatActivity;

import setup.ActivityHelper;

/**
 * Three callback roles: StoriesListener drives navigation (onNext, onPrev, onComplete),
 * PullBackLayout.Callback drives drag-to-dismiss, and SeenByListener lets this activity be handed
 * to SeenByAdapter.
 */
public class ViewStatusActivity extends BaseChatActivity implements StoriesProgressView.StoriesListener, PullBackLayout.Callback
        , SeenByListener {

    /**
     * Resolved in onCreate from the uid extra; shown in the header and quoted preview and passed
     * to each reply MessageBuilder.
     */
    User owner;
    StoriesProgressView storiesView;
    ImageView statusImage;
    VideoView videoView;
    CircleImageView profileImage;
    TextView usernameText;
    TextView timeText;
    ImageButton backButton;
    ConstraintLayout rootLayout;
    /**
     * Index into statuses of the segment on screen. Navigation, pause and resume, quoting and the
     * seen-count update all read it, so it has to stay within statuses' bounds.
     */
    private int currentIndex = 0;
    private TextView statusText;
    TextView seenCountText;
    ImageView arrowUp;
    BottomSheetBehavior seenBySheetBehavior;
    BottomSheetBehavior replySheetBehavior;
    /**
     * Formatted length of the last finished voice recording, written by stopRecording just before
     * sending.
     */
    String recordTime = "";
    /**
     * Null when no recording is active; the delayed start posted by prepareRecording fires only
     * while this still holds the same instance.
     */
    Recorder audioRecorder;
    File recordFile;
    /**
     * Realm results for the owner; its size sets the segment count and the valid range for
     * currentIndex.
     */
    RealmResults<Status> statuses;
    /**
     * Local viewers of the current status, replaced on each showStatus call and fed to a fresh
     * SeenByAdapter.
     */
    RealmResults<UserPresence> seenBy;
    private RecyclerView seenByList;
    private LinearLayout seenBySheet;
    private LinearLayout replySheet;
    private SeenByAdapter seenByAdapter;

    /**
     * Taken from the launching intent's "uid" extra; it picks the owner and is the user id given
     * to markStatusSeen, markStatusAllSeen, setTypingState and statusToMessage.
     */
    String uid;
    ActivityHelper helper;
    /**
     * Built once in onCreate; playVideo attaches both listeners and navigation and onDestroy
     * detach them, so a video prepared for an old segment cannot start the bar.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;
    private ProgressBar progressBar;

   private AttachmentView attachmentView;
   private LinearLayout typingLayout;
   private ImageView attachmentImage;
   private ImageView cameraButton;
   private ImageView emojiButton;
   private EmojiEditText messageInput;
   private EmojiPopup emojiPopup;
   private RecordView recordView;
   private AnimButton recordButton;
    private ImageView replyArrowUp;
    private View replyDimView;
    private FrameLayout quotedFrame;
    private View quotedColorView;
    private EmojiTextView quotedNameText;
    private EmojiTextView quotedText;
    private ImageView quotedThumb;
    private ImageView cancelImageButton;
   /**
    * Remote status calls: marking a status seen, streaming its viewers and downloading video
    * media.
    */
   private StatusRepository statusRepo = new StatusRepository();

    @Override
    public boolean requiresSession() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the layout is set and applied again on each keyboard visibility change in
        // onKeyboardVisibilityChanged.
        helper = new ActivityHelper(this, 1, 2);
        helper.apply();
        setContentView(R.layout.activity_view_status);
        uid = getIntent().getStringExtra("uid");

        // Must run before bindViews, which reads statuses.size() to set the segment count.
        statuses = ChatRepository.getInstance().findUserStatuses(uid).getFilteredStatuses();
        // Owner lookup order: the signed-in user, then the admin id and the local admin id from
        // resources, then the local database.
        if (uid.equals(AuthSession.getUid())) {
            owner = AppPrefs.getCurrentUser();
        } else  if (uid.equals(getString(R.string.adminId))) {
            owner = AppPrefs.getAdminUser(getApplicationContext());
        } else if (uid.equals(getString(R.string.adminId_local))) {
            owner = AppPrefs.getLocalAdminUser(getApplicationContext());
        }else {
            owner = ChatRepository.getInstance().findUser(uid);
        }

        // All view fields are null until this returns, so every view access below depends on it.
        bindViews();
        // The quoted preview is made visible and styled once here; showCurrentQuoted fills in its
        // text and thumbnail for each segment.
        quotedFrame.setVisibility(View.VISIBLE);
        applyQuotedColors();

        // Example: statuses of type 1, type 3 and type 2 with a stored duration of 15000 give
        // segments of 7000, 6000 and 15000 ms.
        storiesView.setStoriesCountWithDurations(storyDurations());
        storiesView.setStoriesListener(this);

        // Runs once the video can play: hides the blurred thumbnail and spinner and only then
        // starts the segment, so the bar does not run while the video buffers.
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                statusImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                storiesView.startStory(currentIndex);
                videoView.start();
            }
        };

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own; the segment is not started or advanced here.
        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(ViewStatusActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
                return true;
            }
        };


        // showStatus renders index 0 and startStories begins the progress animation from that
        // segment.
        if (statuses.size() > 0) {
            showStatus(statuses.get(currentIndex));
            storiesView.startStories(currentIndex);
        } else {
            // Nothing to show: the statuses expired.
            finish();
        }

        View reverseView = findViewById(R.id.reverse);

        // Tapping the left area steps back a segment; the shared touchListener also pauses on
        // press and resumes on release.
        reverseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesView.reverse(currentIndex);
            }
        });
        // The touch listener runs before the click listener; a hold longer than
        // holdThresholdMillis makes it consume the release, so the click (reverse) is skipped and
        // the hold only pauses.
        reverseView.setOnTouchListener(touchListener);

        View skipView = findViewById(R.id.skip);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the right area jumps to the next segment through the progress view,
                // which then calls onNext.
                storiesView.skip(currentIndex);
            }
        });
        skipView.setOnTouchListener(touchListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();


            }
        });
        // Drag gestures on this layout report to onPull, onPullCancel and onPullComplete below.
        PullBackLayout pullBackLayout = findViewById(R.id.pull);
        pullBackLayout.setCallback(this);

        showOwner(owner);

        // Expanding the seen-by sheet pauses the story and lifts the list; collapsing it resumes
        // the story.
        seenBySheetBehavior = BottomSheetBehavior.from(seenBySheet);

        seenBySheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                switch (newState) {

                    case BottomSheetBehavior.STATE_EXPANDED:

                        // Lifts the list by 50 dp converted to pixels for the device density.
                        seenByList.animate().translationY(-DimensionUtils.dpToPx(50, MyApp.getContext())).start();
                        arrowUp.animate().rotation(180).setDuration(200).start();
                        pauseStory();
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:


                        arrowUp.animate().rotation(0).setDuration(200).start();
                        seenByList.animate().translationY(0).start();
                        resumeStory();
                        break;
                }
            }
        });

        // The click handler reads replySheetBehavior only when tapped, after it is assigned below;
        // the sheet callback then repeats the same rotation, dim and pause on STATE_EXPANDED.
        replyArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyArrowUp.animate().rotation(180).setDuration(200).start();
                replyDimView.setVisibility(View.VISIBLE);
                pauseStory();
                replySheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        replySheetBehavior = BottomSheetBehavior.from(replySheet);

        replySheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                switch (newState) {

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // Collapsing, whether by drag or by onReplySent, hides the keyboard,
                        // removes the dim overlay and resumes the story.
                        KeyboardUtils.hideKeyboard(ViewStatusActivity.this, bottomSheet);
                        replyArrowUp.animate().rotation(0).setDuration(200).start();
                        replyDimView.setVisibility(View.GONE);
                        resumeStory();

                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:

                        replyArrowUp.animate().rotation(180).setDuration(200).start();
                        replyDimView.setVisibility(View.VISIBLE);
                        pauseStory();
                        break;
                    // Intermediate and hidden states leave the story paused or running as it was.
                    case BottomSheetBehavior.STATE_HIDDEN:
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING: {
                        break;
                    }
                }
            }
        });

        // Opens the attachment panel anchored at the tapped icon and closes the keyboard so they
        // do not overlap.
        attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentView.reveal(v);
                KeyboardUtils.hideKeyboard(ViewStatusActivity.this, messageInput);
            }
        });


        // Tapping the input closes the emoji popup and, if shown, the attachment panel.
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.dismiss();


                if (attachmentView.isShowing()) {
                    attachmentView.hide(attachmentImage);
                }
            }
        });



       // Maps each attachment panel entry to its picker; each picker's result comes back through
       // onActivityResult under that picker's request code.
       attachmentView.setOnAttachmentClick(new AttachmentView.OnAttachmentClickListener() {
            @Override
            public void onAttachmentClick(int id) {
                switch (id) {

                    case R.id.attachment_camera:
                        openCamera();
                        break;
                    case R.id.attachment_gallery:

                        pickGallery();
                        break;

                    case R.id.attachment_document:
                        pickDocument();
                        break;
                    case R.id.attachment_audio:
                        pickAudio();
                        break;
                    case R.id.attachment_contact:

                        pickContacts();

                        break;
                    case R.id.attachment_location:

                        pickLocation();

                        break;

                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

       emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle();

            }
        });

       // Configures the voice recorder view colours and links it to recordButton, which drives its
       // press-and-hold gesture.
       recordView.setCancelBounds(0);
        recordView.setSlideToCancelArrowColor(ContextCompat.getColor(this, R.color.iconTintColor));
        recordView.setCounterTimeColor(ContextCompat.getColor(this, R.color.colorText));
        recordView.setSlideToCancelTextColor(ContextCompat.getColor(this, R.color.colorText));
        recordButton.setRecordView(recordView);

        // Fires only when updateRecordButton has put the button into its send state, i.e. when the
        // input holds non-blank text.
        recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {

                final String content = messageInput.getText().toString();

                sendTextMessage(content);
            }
        });
        // Recording lifecycle: onStart swaps in the record view and calls prepareRecording;
        // onCancel and onLessThanSecond delete the file; onFinish sends it as a voice reply.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onCancel() {
                stopRecording(true, -1);
                // Sends typing state 0 for uid, replacing the state 2 sent in onStart.
                getDisposables().add(getAuthSession().setTypingState(uid, 0, false, false).subscribe());
            }

            @Override
            public void onFinish(long recordTime) {

                showRecordView(true);
                getDisposables().add(getAuthSession().setTypingState(uid, 0, false, false).subscribe());
                stopRecording(false, recordTime);
              focusMessageInput();
            }

            @Override
            public void onLessThanSecond() {

                // A press under one second is discarded: the file is deleted and the typing row
                // restored.
                Toast.makeText(ViewStatusActivity.this, R.string.voice_message_is_short_toast, Toast.LENGTH_SHORT).show();
                showRecordView(true);

                getDisposables().add(getAuthSession().setTypingState(uid, 0, false, false).subscribe());
                stopRecording(true, -1);
                focusMessageInput();

            }

            @Override
            public void onStart() {

                // Swaps the typing row for the record view before the recorder is created.
                showRecordView(false);
                getDisposables().add(getAuthSession().setTypingState(owner.getUid(), 2, false, false).subscribe());
                prepareRecording();
            }
        });

       // After the cancel animation the typing row returns and the input is focused again.
       recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {

                showRecordView(true);
                focusMessageInput();
            }
        });

        attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentView.reveal(v);
                KeyboardUtils.hideKeyboard(ViewStatusActivity.this, messageInput);
            }
        });

  // Toggles the record button between mic and send; text is trimmed, so whitespace-only input
  // keeps the mic.
  messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                final String text = s.toString();

                if (text.trim().length() > 0) {

                    updateRecordButton(true);

                } else if (text.trim().length() == 0) {

                    updateRecordButton(false);

                }
            }
        });

        // Own statuses show the seen-by sheet, the admin's statuses hide the reply sheet, and any
        // other owner's statuses show the reply sheet.
        if (owner.getUid().equals(AuthSession.getUid())) {
            seenBySheet.setVisibility(View.VISIBLE);
        } else  if (owner.getUid().equals(getString(R.string.adminId))) {

            replySheet.setVisibility(View.GONE);

        } else {
            replySheet.setVisibility(View.VISIBLE);
        }

}


    @Override
    protected void onDestroy() {
        // Playback is stopped and the video listeners detached before the progress view is
        // destroyed, so a late prepared callback cannot call startStory on it.
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        storiesView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and released in onStop, so keyboard callbacks only arrive while
        // the screen is visible.
        KeyboardVisibilityDetector.register(this, this::onKeyboardVisibilityChanged);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardVisibilityDetector.unregisterAll();


    }

    private void onKeyboardVisibilityChanged(boolean open) {
        // Reapplies the helper's window settings after the keyboard opens or closes.
        helper.apply();
    }

    /**
     * Stops the current video and detaches its listeners before moving on. Example: with 3
     * statuses at index 2, next is 3, the check fails and nothing is rendered; the end is reported
     * separately through onComplete.
     */
    @Override
    public void onNext() {
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        int next = currentIndex + 1;

        if (next < 0 || next >= statuses.size()) return;

        currentIndex = next;

        showStatus(statuses.get(currentIndex));


    }

    /**
     * Same teardown as onNext; at index 0 previous is -1 and the method returns without rendering.
     */
    @Override
    public void onPrev() {
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        int previous = currentIndex - 1;

        if (previous < 0 || previous >= statuses.size()) return;

        currentIndex = previous;

        showStatus(statuses.get(previous));


    }

    /**
     * Called by the progress view after the last segment finishes; closes the screen.
     */
    @Override
    public void onComplete() {

        finish();

    }

    /**
     * Time of the last pauseStory call; resumeStory measures the hold length from it.
     */
    long lastTouchTime = 0L;
    /**
     * Holds longer than this many milliseconds count as a pause gesture rather than a tap.
     */
    long holdThresholdMillis = 500L;

    /**
     * ACTION_DOWN pauses only when neither sheet is expanded and returns false so the click can
     * still fire. ACTION_UP resumes and returns true for long holds. Example: press at 1000 ms,
     * release at 1700 ms gives 700 > 500, so the click is consumed; release at 1300 ms gives 300,
     * so reverse or skip runs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (!isSeenBySheetExpanded() && !isReplySheetExpanded()) {

                        pauseStory();

                    }
                        return false;
                }
                case MotionEvent.ACTION_UP:
                    return resumeStory();
                default:
                    return false;
            }
        }
    };

    private boolean isReplySheetExpanded() {
        return (replySheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    private boolean isSeenBySheetExpanded() {
        return (seenBySheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }


    // returns true when the press was held longer than the threshold, so the click is consumed
    private boolean resumeStory() {
        long now = System.currentTimeMillis();
        // Type 2 segments are played in videoView, so resuming also restarts that video if it is
        // paused.
        if(statuses.get(currentIndex).getType() == 2) {

            if (!videoView.isPlaying()) {

                videoView.start();
            }
        }

        storiesView.resume();
        // Example: lastTouchTime 1000 and now 1400 gives 400 < 500, so false and the click
        // proceeds.
        return holdThresholdMillis < now - lastTouchTime;
    }

    private void pauseStory() {
        // Recorded first so resumeStory can tell a quick tap from a hold.
        lastTouchTime = System.currentTimeMillis();

        storiesView.pause();

        // Type 2 segments also pause the video so it stays in step with the paused bar.
        if(statuses.get(currentIndex).getType() == 2) {

            if (videoView.isPlaying()) {

                videoView.pause();
            }
        }

    }

    /**
     * Resets the screen to a loading state (black background, spinner, image view visible, video
     * and text hidden), then loads by type. The segment's progress starts only when its content is
     * ready: image loaded, video prepared or text applied. Afterwards it refreshes viewers and the
     * quoted preview and records the view.
     */
    private void showStatus(Status status) {

        showTime(status.getTimestamp());
        // Points the progress view at the segment being rendered, which matters when showStatus is
        // reached through onPrev.
        storiesView.setCurrent(currentIndex);
        videoView.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(Color.BLACK);

        // Image and video segments show a blurred copy of the stored thumbnail as a placeholder
        // while the full media loads.
        if (status.getType() == 1 || status.getType() == 2) {
            statusImage.setImageBitmap(ImageUtils.blur(this,
                    ImageUtils.decodeThumb(status.getThumbImg())));
        }

       if (status.getType() == 1) {

            loadImage(status);

        } else if (status.getType() == 2) {


            showVideo(status);



        } else if (status.getType() == 3) {

            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
            showTextStatus(status.getTextStatus());


        }

        // Local viewers for this status; the count shown here can be replaced by the remote count
        // in updateSeenCount.
        seenBy = ChatRepository.getInstance().querySeenBy(status.getSeenBy());

        seenCountText.setText("" + seenBy.size());
        loadSeenBy(status);
        // The reply sheet quotes the status now shown.
        showCurrentQuoted();

        // Marks the status seen locally; when it is the last entry of statuses the whole user is
        // marked all-seen. Example: with 3 statuses, opening the unseen third one also calls
        // markStatusAllSeen(uid).
        if (!status.isSeen()) {

            ChatRepository.getInstance().markStatusSeen(status.getStatusId());

            if (status.getStatusId().equals(statuses.last().getStatusId())) {

                ChatRepository.getInstance().markStatusAllSeen(uid);

            }
        }

        // The remote seen report is sent only for other users' statuses and only while
        // isSeenCountSent is false; both outcomes are handled by empty methods.
        if (!status.getUserId().equals(AuthSession.getUid()) && !status.isSeenCountSent()) {

            getDisposables().add(statusRepo.markStatusSeen(uid, status.getStatusId())
                    .subscribe(() -> {
                        onSeenCountSent();

                    }, e -> {

                        onSeenCountError(e);
                    }));


        }
    }

    private static void onSeenCountSent() {
    }

    private static void onSeenCountError(Throwable e) {
    }

    /**
     * Applies background colour, optional font and text, then starts the segment. Any exception,
     * such as Color.parseColor rejecting the colour string, sets a black background and skips the
     * startStory call at the end of the try.
     */
    private void showTextStatus(TextStatus textStatus) {

        try {
            String color = textStatus.getBackgroundColor();
            rootLayout.setBackgroundColor(Color.parseColor(color));
            String fontName = textStatus.getFontName();

            // The font is applied only when a matching asset exists under fonts/; otherwise the
            // typeface already on statusText stays.
            if (FontAssets.hasFontAsset(fontName)) {

                statusText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName));
            }
            statusText.setText(textStatus.getText());

            storiesView.startStory(currentIndex);
        } catch (Exception e) {

            rootLayout.setBackgroundColor(Color.BLACK);
        }
    }


    /**
     * Uses the local copy when its path is set and the file exists; otherwise downloads first and
     * plays from onMediaLoaded.
     */
    private void showVideo(Status status) {

        if (status.getLocalPath() == null || !FileCopier.exists(status.getLocalPath())) {

            downloadStatusMedia(status);

        } else {
            playVideo(status.getLocalPath());
        }


    }

    /**
     * Prefers the local path and falls back to the remote content value when no local path is
     * stored.
     */
    private void loadImage(Status status) {

        String path = status.getLocalPath() == null ? status.getContent() : status.getLocalPath();

        Glide.with(this)
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                     DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);

                        storiesView.startStory(currentIndex);
                        statusImage.setImageDrawable(resource);

                        return false;
                    }
                }).into(statusImage);
    }

    /**
     * Binds the local viewer list, then subscribes to the remote viewer stream, whose results only
     * update the count text.
     */
    private void loadSeenBy(Status status) {

        seenByAdapter = new SeenByAdapter(seenBy, this);

        seenByList.setLayoutManager(new LinearLayoutManager(this));
        seenByList.setAdapter(seenByAdapter);

        getDisposables().add(statusRepo.getStatusSeenBy(status.getStatusId()).
                subscribe(pair -> updateSeenCount(pair), e -> onSeenError(e)));
    }

    /**
     * Drops results for a status no longer on screen. Example: viewers for status A arriving after
     * the user moved to status B leave B's count unchanged.
     */
    private void updateSeenCount(Pair<String, List<UserPresence>> pair) {
        Status currentStatus = statuses.get(currentIndex);
        String statusId = pair.getFirst();
        List<UserPresence> userPresences = pair.getSecond();

        if (statusId.equals(currentStatus.getStatusId())) {
            seenCountText.setText("" + userPresences.size());
        }
    }

    private static void onSeenError(Throwable e) {
    }



    /**
     * The signed-in user is labelled with the "you" string; other owners use getProperUserName.
     */
    private void showOwner(User owner) {
        Glide.with(this).load(owner.getThumbImg()).into(profileImage);

        if (owner.getUid().equals(AuthSession.getUid())) {
            usernameText.setText(getResources().getString(R.string.you));
        } else {
            usernameText.setText(owner.getProperUserName());
        }

        // Checked last, so a fixed display name overrides either earlier label for the admin id.
        if (owner.getUid().equals(getApplicationContext().getString(R.string.adminId))) {
            usernameText.setText("Parlora");
        }
    }

    private void showTime(long time) {
        timeText.setText(TimeFormatter.formatStatusTime(time));
    }

    /**
     * Type 1 gets 7000 ms, type 3 gets 6000 ms, and any other type uses the status's stored
     * duration.
     */
    private long[] storyDurations() {

        long[] durations = new long[statuses.size()];

        for(int itr = 0; itr < statuses.size(); itr++) {

            Status status = statuses.get(itr);

            if (status.getType() == 1) {
                durations[itr] = 7000L;

            } else if (status.getType() == 3){

                durations[itr] = 6000L;

            }
            else

                durations[itr] = status.getDuration();
        }

        return durations;
    }


    /**
     * Needs statuses loaded, since it sets the segment count from statuses.size().
     */
    private void bindViews() {
        storiesView = findViewById(R.id.stories);
        statusImage = findViewById(R.id.image);
        videoView = findViewById(R.id.video_view);
        profileImage = findViewById(R.id.profile_image);
        usernameText = findViewById(R.id.tv_username);
        timeText = findViewById(R.id.tv_status_time);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        seenCountText = findViewById(R.id.tv_seen_count);
        arrowUp = findViewById(R.id.arrow_up);
        seenByList = findViewById(R.id.rv_seen_by);
        seenBySheet = findViewById(R.id.bottom_sheet_seen_by);
        replySheet = findViewById(R.id.bottom_sheet_reply_status);
        quotedFrame = findViewById(R.id.quoted_message_frame);
        quotedColorView = findViewById(R.id.quoted_color);
        quotedNameText = findViewById(R.id.tv_quoted_name);
        quotedText = findViewById(R.id.tv_quoted_text);
        quotedThumb = findViewById(R.id.quoted_thumb);
        cancelImageButton = findViewById(R.id.btn_cancel_image);
        replyDimView = findViewById(R.id.reply_dim_view);
        typingLayout = findViewById(R.id.typing_layout);
        emojiButton = findViewById(R.id.emoji_btn);
        messageInput = findViewById(R.id.et_message);
        attachmentImage = findViewById(R.id.img_attachment);
        cameraButton = findViewById(R.id.camera_btn);
        rootLayout = findViewById(R.id.root);
        recordView = findViewById(R.id.record_view);
        recordButton = findViewById(R.id.record_button);
        attachmentView = findViewById(R.id.attachment_view);
        storiesView.setStoriesCount(statuses.size());
        replyArrowUp = findViewById(R.id.reply_arrow_up);
        // The popup attaches to rootLayout and types into messageInput; its shown and dismissed
        // callbacks swap the emoji button icon.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout)
               .setOnEmojiPopupShownListener(this::showKeyboardIcon)
                .setOnEmojiPopupDismissListener(this::showEmojiIcon)
               .build(messageInput);
    }

    /**
     * Fixed colours for the quoted preview; the cancel icon is tinted with SRC_IN so only its
     * shape keeps the colour.
     */
    private void applyQuotedColors() {
        quotedFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_background_color));
        quotedNameText.setTextColor(ContextCompat.getColor(this, R.color.quoted_sent_text_color));
        quotedColorView.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_quoted_color));
        cancelImageButton.setColorFilter(ContextCompat.getColor(this, R.color.quoted_cancel_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fills the reply sheet's quoted preview from the current status: owner name, formatted text,
     * thumbnail if any, and a grey type icon.
     */
    private void showCurrentQuoted() {

        if (!isValidIndex(currentIndex)) return;

       cancelImageButton.setVisibility(View.VISIBLE);

        Status status = statuses.get(currentIndex);
        quotedNameText.setText(owner.getProperUserName());
        quotedText.setText(StatusTextFormatter.INSTANCE.getStatusText(status));

        if (status.getThumbImg() != null) {
            quotedThumb.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(status.getThumbImg())
                    .into(quotedThumb);
        } else {
            quotedThumb.setVisibility(View.GONE);
        }

        // Only non-text types with an icon id other than -1 get a leading icon; the else branch
        // clears any icon left from the previous segment.
        if (status.getType() != 3 &&
                StatusTextFormatter.INSTANCE.getStatusIcon(status.getType()) != -1) {

            int quotedDrawable = StatusTextFormatter.INSTANCE.getStatusIcon(status.getType());

            if (quotedDrawable != -1) {

                Drawable quotedIcon = getResources().getDrawable(quotedDrawable);
                // mutate() keeps the grey tint from affecting other users of the same drawable
                // resource.
                quotedIcon.mutate().setColorFilter(ContextCompat.getColor(this, R.color.grey),
                        PorterDuff.Mode.SRC_IN);
                quotedText.setCompoundDrawablesWithIntrinsicBounds(quotedIcon,
                        null, null, null);

            }
        } else {

            quotedText.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, null);

        }
    }
    /**
     * True when idx is a valid position in statuses; an empty result makes every index invalid.
     */
    private boolean isValidIndex(int idx) {
        return idx >= 0 && idx < statuses.size();
    }

    /**
     * Downloads to the status's local file by id and type; the resulting path is handed to
     * onMediaLoaded.
     */
    private void downloadStatusMedia(Status status) {

       File localFile = FileUtils.getStatusFile(status.getStatusId(),
                status.getType());

        getDisposables().add(statusRepo.downloadVideoStatus(status.getStatusId(),
                status.getContent(), localFile)
                .subscribe(path -> {
                    onMediaLoaded(status , path);
                }, throwable -> {

                    onDownloadError(throwable);

                }));

    }

    private void onDownloadError(Throwable throwable) {
    }

    /**
     * Plays only when the downloaded status is still the one on screen and a path came back, so a
     * slow download for an earlier segment does not replace the current one.
     */
    private void onMediaLoaded(Status status, String playbackPath) {

        Status current = statuses.get(currentIndex);

         if (isValidIndex(currentIndex) && current != null &&
                    status.getStatusId().equals(current.getStatusId()) && playbackPath != null) {
                playVideo(playbackPath);

            }



    }


    /**
     * Focus is requested 100 ms later on a Handler of the calling thread rather than at once,
     * after the record view has been swapped back.
     */
    private void focusMessageInput() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
            }
        }, 100);
    }

    /**
     * true restores the typing row and hides the record view; false shows the record view in its
     * place.
     */
    private void showRecordView(boolean show) {
        if (show) {
            recordView.setVisibility(View.GONE);
            typingLayout.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.VISIBLE);
            typingLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Creates a fresh file and a WAV recorder using the shared audio config; pulled chunks are
     * ignored.
     */
    private void prepareRecording() {

        recordFile = FileUtils.createFile(11, getApplicationContext());

        audioRecorder = OmRecorder
                .wav(new PullTransport.Default(AudioConfigProvider.getConfig(), new PullTransport.OnAudioChunkPulledListener() {
                            @Override
                            public void onAudioChunkPulled(AudioChunk audioChunk) {

                            }
                        }),
                        recordFile);
        // The recorder starts 575 ms after the file and recorder are created, unless it was
        // stopped before then.
        final int wait = 575;
        // Captured so the delayed start can check the recorder was not stopped or replaced during
        // the wait.
        final Recorder recorder = audioRecorder;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioRecorder == recorder) audioRecorder.startRecording();
            }
        }, wait);
    }

    /**
     * Stop errors are only logged. With deleteFile the file is discarded; otherwise the length is
     * formatted and the file sent. Example: recordTime 12500 becomes 12 seconds before formatting.
     */
    private void stopRecording(boolean deleteFile, long recordTime) {

        try {

            if (audioRecorder != null) {

                audioRecorder.stopRecording();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        // A recorder stopped before its delayed start is never started.
        audioRecorder = null;

        if (deleteFile) {

            recordFile.delete();

        } else {

            this.recordTime = ToastUtils.formatDuration((int) (recordTime / 1000));

            sendAudio(recordFile.getPath(), this.recordTime);


        }
    }

    /**
     * Builds a voice reply quoting the current status, queues it for sending and collapses the
     * reply sheet.
     */
    private void sendAudio(String audioPath, String recordTime) {

        Message message = new MessageFactory.MessageBuilder(owner, 11)
                .quotedMessage(buildQuotedMessage())
                .path(audioPath)
                .duration(recordTime)
                .build(getApplicationContext());

        ServiceStarter.requestNetwork(ViewStatusActivity.this, message.getMessageIdValue(), message.getChatIdValue());

        onReplySent();
    }



    /**
     * State 2 with listening off makes a tap send the text; state 1 with listening on restores
     * press-and-hold recording.
     */
    private void updateRecordButton(boolean showSendButton) {
       if (showSendButton) {

            recordButton.goToState(2);
            recordButton.setListenForRecord(false);

        } else {

            recordButton.goToState(1);
            recordButton.setListenForRecord(true);

        }
    }


/**
 * The picked contacts return under 5491 and go on to SelectContactNumbersActivity before being
 * sent.
 */
private void pickContacts() {

        new MultiContactPicker.Builder(this)
                .bubbleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .handleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .showPickerForResult(5491);
}

    /**
     * The selected file's size in KB is compared with ChatActivity.MAX_FILE_SIZE, then its type is
     * checked before it is sent as a document.
     */
    private void pickDocument() {

        StorageChooser filePickerDialog = new StorageChooser.Builder().withActivity(this)
                .withFragmentManager(getFragmentManager())
                .allowCustomPath(true)
                .setType("file")
                .disableMultiSelect()
                .build();

        filePickerDialog.show();

        filePickerDialog.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String filePath) {

                // Integer division rounds down: a 3,146,000-byte file is 3072 KB.
                int  fileSize = Integer.parseInt(String.valueOf((new File(filePath)).length()/1024));

                if (fileSize > ChatActivity.MAX_FILE_SIZE) {
                    Toast.makeText(ViewStatusActivity.this, R.string.file_is_too_big, Toast.LENGTH_SHORT).show();
                } else {
                    if (MediaTypeChecker.isDocumentType(filePath)) {
                        sendDocument(filePath);
                    } else {
                        Toast.makeText(ViewStatusActivity.this, R.string.type_not_supported, Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

    }

    private void sendDocument(String docPath) {

        Message message  = new MessageFactory.MessageBuilder(owner, 13)
                .quotedMessage(buildQuotedMessage())
                .path(docPath)
                .setText(new File(docPath).getName())
                .build(getApplicationContext());

        ServiceStarter.requestNetwork(ViewStatusActivity.this, message.getMessageIdValue(), message.getChatIdValue());

        onReplySent();

    }

    /**
     * One item from the listed image and video types; the result returns under 4815.
     */
    private void pickGallery() {

        Matisse
                .from(this)
                .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG, MimeType.GIF))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(-1)
                .thumbnailScale(0.85F)
                .imageEngine(new GlideEngine())
                .forResult(4815);
    }


    /**
     * One camera capture with videos allowed up to 500 seconds in portrait; the result returns
     * under 5040.
     */
    private void openCamera() {

        Pix.start(this, Options.init().setRequestCode(5040).setCount(1)
                .setFrontfacing(false).setSpanCount(4).setExcludeVideos(false).setVideoDurationLimitinSeconds(500).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }

    /**
     * The result returns under 7125 with the chosen Place in the "place" extra.
     */
    private void pickLocation() {
        Intent intent = new Intent(this, PlacesPickerActivity.class );
        startActivityForResult(intent, 7125);
    }

    /**
     * Picks an audio track from external media; the returned URI is resolved to a path and
     * duration in onActivityResult.
     */
    private void pickAudio() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 159);
    }

    private void showEmojiIcon() {
        emojiButton.setImageResource(R.drawable.ic_insert_emoticon_black);
    }

    private void showKeyboardIcon() {
        emojiButton.setImageResource(R.drawable.ic_baseline_keyboard_24);
    }

    /**
     * Only sets the source and listeners; playback and the segment start in preparedListener once
     * the video is prepared.
     */
    private void playVideo(String videoPath) {

        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }

    /**
     * Collapsing the sheet triggers its callback, which hides the keyboard, removes the dim
     * overlay and resumes the story.
     */
    private void onReplySent() {

        Toast.makeText(ViewStatusActivity.this, R.string.sending_reply, Toast.LENGTH_SHORT)
                .show();
        KeyboardUtils.hideKeyboard(ViewStatusActivity.this, messageInput);




        replySheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    /**
     * Returns null when currentIndex is out of range; otherwise converts the current status into a
     * Message tied to uid.
     */
    private Message buildQuotedMessage() {

        if (!isValidIndex(currentIndex)) {

            return null;
        }
        return Status.statusToMessage(statuses.get(currentIndex), uid);

    }

    /**
     * One message per path, sent without cropping; the sheet is collapsed once after the loop.
     */
    private void sendImages(List<String> paths) {

        for (String path : paths) {
            Message message = new MessageFactory.MessageBuilder(owner, 2)
                    .quotedMessage(buildQuotedMessage())
                    .path(path)
                    .startCrop(false)
                    .build(getApplicationContext());

            ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());

        }
        onReplySent();
    }

    /**
     * One video message per path, with onReplySent called after each.
     */
    private void sendVideos(List<String> paths) {

        for (String path : paths) {
            Message message = new MessageFactory.MessageBuilder(owner, 5)
                    .quotedMessage(buildQuotedMessage())
                    .path(path)
                    .withContext(this)
                    .build(getApplicationContext());

            ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());
            onReplySent();
        }
    }

 private void sendLocation(Place place) {

        Message message = new MessageFactory.MessageBuilder(owner, 18)
                .quotedMessage(buildQuotedMessage())
                .place(place)
                .build(getApplicationContext());
        ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());
        onReplySent();
    }

    /**
     * The crop flag comes from the caller; the camera result passes true.
     */
    private void sendImage(String imagePath, boolean startCropActivity) {

        Message message = new MessageFactory.MessageBuilder(owner, 2)
                .quotedMessage(buildQuotedMessage())
                .path(imagePath)
                .startCrop(startCropActivity)
                .build(getApplicationContext());

        ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());
        onReplySent();
    }

    private void sendVideo(String videoPath) {

        Message message = new MessageFactory.MessageBuilder(owner, 5)
                .quotedMessage(buildQuotedMessage())
                .path(videoPath)
                .withContext(this)
                .build(getApplicationContext());

        ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());
        onReplySent();
    }

    /**
     * buildContacts can yield several messages; each one is queued and followed by onReplySent.
     */
    private void sendContacts(List<ContactEntry> contactList) {

        List<Message> replies = new MessageFactory.MessageBuilder(owner, 16)
                .quotedMessage(buildQuotedMessage())
                .contacts(contactList)
                .buildContacts();

        for (Message message : replies) {
            ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());
            onReplySent();
        }
    }

    private void sendTextMessage(String content) {


        // Whitespace-only input is ignored.
        if (content.trim().isEmpty()) return;

        // The limit counts bytes in the default charset, not characters: with UTF-8 a character
        // such as é takes 2 bytes.
        byte[] bytes = content.getBytes();

        if (bytes.length > DatabasePaths.MAX_MESSAGE_BYTES) {

            Toast.makeText(this, R.string.message_is_too_long, Toast.LENGTH_SHORT).show();
            return;
        }

        emojiPopup.dismiss();


        Message message = new MessageFactory.MessageBuilder(owner, 1)
                .quotedMessage(buildQuotedMessage())
                .setText(content)
                .build(getApplicationContext());

        ServiceStarter.requestNetwork(this, message.getMessageIdValue(), message.getChatIdValue());

        // Clearing the input also returns the record button to its mic state through the text
        // watcher.
        messageInput.setText("");
        onReplySent();
    }

    @Override
    public void onPullStart() {
        // no-op
    }

    /**
     * The last pull-back progress, kept so onPullCancel() can decide on release whether to snap back.
     */
    float progress = 0;

    /**
     * Below 0.2 the layout follows the drag. Example: height 2000 and progress 0.1 give
     * translationY 200 and alpha 0.9. At 0.2 or more it slides out and fades over 200 ms and the
     * activity finishes after 200 ms.
     */
    @Override
    public void onPull(float progress) {
        this.progress = progress;
        // Dismissal is blocked while a sheet is expanded, so dragging inside a sheet does not
        // close the screen.
        if (!dismissing && !isSeenBySheetExpanded() && !isReplySheetExpanded()) {
            float height = rootLayout.getHeight();
            float inverseProgress = 1f - progress;
            float translationY = height * progress;
            if (progress >= .2) {
                rootLayout.animate().translationY(height).setDuration(200).start();
                rootLayout.animate().alpha(0).setDuration(200).start();
                // Set before the delayed finish so later drag callbacks cannot start a second
                // dismissal. onPullComplete() clears it.
                dismissing = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewStatusActivity.this.finish();
                    }
                }, 200);

            } else {
                rootLayout.animate().alpha(inverseProgress).setDuration(0).start();
                rootLayout.animate().translationY(translationY).setDuration(0).start();
            }
        }
    }

    /**
     * True from the moment a dismissal starts until onPullComplete() clears it.
     */
    boolean dismissing = false;

    @Override
    public void onPullComplete() {
        dismissing = false;
    }

    @Override
    public void onPullCancel() {
        // On release, snap back only when the drag stayed at or below 0.2. Above that, onPull() has
        // already begun the exit.
        if (progress <= .2) {
            rootLayout.animate().translationY(0).setDuration(200).start();
            rootLayout.animate().alpha(1).setDuration(200).start();

        }
        // Resumes after any released drag, including one that started a dismissal.
        resumeStory ();
    }

    /**
     * Dispatches picker results by request code; only RESULT_OK results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4815 && resultCode == RESULT_OK) {

            List<String> selectionResult = Matisse.obtainPathResult(data);

            // A single missing file aborts the whole selection with a toast.
            for (String path : selectionResult) {

                if (!FileCopier.exists(path)) {

                    Toast.makeText(this, R.string.image_video_not_found, Toast.LENGTH_SHORT).show();

                    return;
                }

            }
            // The first path decides whether the selection is sent as videos or as images.
            if (FileCopier.isVideo(selectionResult.get(0))){
                sendVideos(selectionResult);
            } else  {
                sendImages(selectionResult);
            }

        } else if (requestCode == 159 && resultCode == RESULT_OK) {

            Uri audioUri = data.getData();
            // A null result means the URI could not be resolved; otherwise index 0 is the path and
            // index 1 the duration.
            String[] info = UriPathResolver.getPathAndDuration(this, audioUri);
            if (info == null) {
                Toast.makeText(this, R.string.could_not_get_audio_file, Toast.LENGTH_SHORT).show();
            } else {

                sendAudioFile(info[0], info[1]);
            }

        }else if (requestCode == 5040 && resultCode == RESULT_OK) {

            // Only the first returned path is used.
            ArrayList<String> paths = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);


            if (FileCopier.exists(paths.get(0))) {

                boolean isVideo = FileCopier.isVideo(paths.get(0));
                String path = paths.get(0);

                if (isVideo) {

                    sendVideo(path);

                } else sendImage(path, true);


            } else {
                Toast.makeText(getApplicationContext(), R.string.image_video_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 5491
                && resultCode == RESULT_OK) {

            // Picked contacts go to a second screen to choose numbers; its result returns under
            // 5517 and is sent from there.
            List<ContactEntry> contactList = ContactSyncHelper.resultsToContacts(
                    MultiContactPicker.obtainResult(data));


            Intent pickNumberIntent = new Intent(this, SelectContactNumbersActivity.class);
            pickNumberIntent.putParcelableArrayListExtra("contactList",
                    (ArrayList) contactList);
            startActivityForResult(pickNumberIntent, 5517);

        } else if (requestCode == 5517
                && resultCode == RESULT_OK) {

            ArrayList<ContactEntry> contactList = data.getParcelableArrayListExtra("contactList");

            sendContacts(contactList);


        } else if (requestCode == 7125
                    && resultCode == RESULT_OK) {

                Place place = data.getParcelableExtra("place");

                sendLocation(place);

            }

    }

    /**
     * The builder can return null, which is reported with a toast instead of being sent.
     */
    private void sendAudioFile(String path, String duration) {

        Message message = new MessageFactory.MessageBuilder(owner, 9)
                .quotedMessage(buildQuotedMessage())
                .path(path)
                .duration(duration)
                .build(getApplicationContext());

        if (message == null) {
            Toast.makeText(this, R.string.space_or_permissions_error_toast, Toast.LENGTH_SHORT).show();
        }else {

            ServiceStarter.requestNetwork(ViewStatusActivity.this, message.getMessageIdValue(), message.getChatIdValue());

            onReplySent();
        }
    }




    /**
     * Back first closes an open attachment panel; only when none is showing does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (attachmentView.isShowing()) {

            attachmentView.hide(attachmentImage);

        } else {
            super.onBackPressed();
        }

    }



}
