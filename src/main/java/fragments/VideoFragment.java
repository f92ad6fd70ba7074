/*
 * Plays one chat message's local video in a pager page, with a play/pause button, a seek bar and
 * time labels that hide automatically during playback. The message comes from newInstance or, for
 * a recreated fragment, is looked up by id in onAttach. playVideo records the playing path in
 * currentPath, and the button compares it with the message path to choose pause, resume or a fresh
 * start. hideHandler runs hideControlsTask 2000 ms after play or a tap, while progressHandler
 * reposts progressUpdater every 100 ms to sync the seek bar and current time. The position is
 * saved on pause or when the page is left, and restored on resume. The host, as a VideoCallback,
 * is told whenever the controls show or hide.
 */
package fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.chat.ChatRepository;
import app.chat.DimensionUtils;
import app.chat.ImageUtils;
import helpers.ToastUtils;

import com.info.mymessenger.model.realms.Message;
import com.my_messenger.R;

import callbacks.VideoCallback;

public class VideoFragment extends Fragment {

  public static VideoFragment newInstance(Context context, Message message) {
    VideoFragment fragment = new VideoFragment();
    fragment.attachListener(context);
    fragment.setMessage(message);
    // Kept in the arguments too, for a fragment the pager recreates.
    Bundle args = new Bundle();
    args.putString("messageId", message.getMessageIdValue());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    attachListener(context);
    // The message is null only when the fragment was built without newInstance; then it is fetched
    // from the repository by the id stored in the arguments.
    if (message == null) {
      setMessage(ChatRepository.getInstance().findMessage(requireArguments().getString("messageId")));
    }
  }


  public void attachListener(Context context) {
    // The host must implement VideoCallback, or this cast throws ClassCastException.
    listener = (VideoCallback) context;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * Read by the tap handler and by hideControlsTask so that a hide or show is not repeated.
   */
  private boolean controlsHidden = false;
  Handler hideHandler = new Handler();
  Handler progressHandler = new Handler();
  VideoCallback listener;
  VideoView videoView;
  ImageButton playButton;
  ImageView thumbView;
  TextView currentTimeText;
  SeekBar seekBar;
  TextView totalTimeText;
  LinearLayout seekbarContainer;
  Message message;
  /**
   * Empty until the first playVideo and again after resetPlayback, so the next button tap loads
   * the video from the start.
   */
  String currentPath = "";

  /**
   * This fragment's video's saved position. -1 means no position is saved.
   */
  private int lastPosition = -1;

  private int getNavigationBarHeight() {
    Resources resources = getResources();
    // getIdentifier returns 0 when the platform has no such dimen; the method then falls back to 8
    // dp.
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    return (int) DimensionUtils.dpToPx(8, requireContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_video_view, container, false);


    videoView = root.findViewById(R.id.video_view);
    seekBar = root.findViewById(R.id.seekbar_video);
    playButton = root.findViewById(R.id.btn_play_video);
    thumbView = root.findViewById(R.id.image_thumb);
    currentTimeText = root.findViewById(R.id.tv_seekbar_current);
    totalTimeText = root.findViewById(R.id.tv_seekbar_total);
    seekbarContainer = root.findViewById(R.id.seekbar_container);

    RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) seekbarContainer.getLayoutParams();

    // Lifts the seek bar above the system navigation bar.
    params.bottomMargin = getNavigationBarHeight();

    seekbarContainer.setLayoutParams(params);

    // The message is set (by newInstance or onAttach) before the view is created.
    String path = message.getLocalPath();

    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Playing this path pauses it; loaded but paused resumes it; otherwise, as on the first
        // tap or after a reset, the video is loaded and started.
        if (videoView.isPlaying() && path.equals(currentPath)) {
          pauseVideo();
        } else if (path.equals(currentPath)) {
          resumeVideo();
        } else {
          playVideo(message.getLocalPath());
        }
      }
    });

    videoView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

          touchDownX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

          // Only a tap without horizontal movement toggles the controls
          if (touchDownX == event.getX()) {

            // While paused, this only schedules a hide that does nothing, because hideControlsTask
            // checks isPlaying.
            scheduleHide();

            if (videoView.isPlaying()) {

              if (controlsHidden) {
                showControls();
                scheduleHide();
              } else {
                hideControls();
                // The controls are already hidden, so the pending auto-hide is dropped.
                hideHandler.removeCallbacks(hideControlsTask);
              }
            }
          }
        }
        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
        // matching ACTION_UP to this listener.
        return true;
      }
    });


    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops the updater while dragging so it does not move the thumb under the finger.
        progressHandler.removeCallbacks(progressUpdater);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

        progressHandler.removeCallbacks(progressUpdater);
        // Progress is in milliseconds because onPrepared sets the maximum to the duration in
        // milliseconds.
        videoView.seekTo(seekBar.getProgress());
        startProgressUpdates();
      }
    });




    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        showControls();
        playButton.setImageResource(R.drawable.ic_play_arrow);
      }
    });

    // The thumbnail is shown until playVideo or resumeVideo hides it.
    Bitmap thumbnail = ImageUtils.getVideoThumbnail(path);

    thumbView.setImageBitmap(thumbnail);

    // The stored duration text is shown until onPrepared replaces it with the player's real
    // duration.
    totalTimeText.setText(message.getMediaDurationValue());

    return root;
  }

  float touchDownX = 0;




  @Override
  public void onPause() {
    super.onPause();

    pauseVideo();
    showControls();

    // A position of 0 is not saved, so lastPosition keeps its earlier value, or -1.
    if (videoView != null && videoView.getCurrentPosition() != 0) {

      lastPosition = videoView.getCurrentPosition();
    }

    progressHandler.removeCallbacks(progressUpdater);

    System.out.println("ONPause ");
  }

  @Override
  public void onResume() {
    super.onResume();

    if (videoView != null && lastPosition != -1) {
      videoView.seekTo(lastPosition);
    }
  }

  private void playVideo(String path) {
    videoView.requestFocus();
    videoView.setVideoURI(Uri.parse(path));

    thumbView.setVisibility(View.GONE);
    videoView.setVisibility(View.VISIBLE);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // getDuration is in milliseconds and the label is in seconds; for example, 95000 ms gives
        // a maximum of 95000 and formatDuration(95).
        int duration = videoView.getDuration();
        seekBar.setMax(duration);
        totalTimeText.setText("" + ToastUtils.formatDuration(duration / 1000));
      }
    });
    videoView.start();
    playButton.setImageResource(R.drawable.ic_pause);
    startProgressUpdates();
    scheduleHide();

    currentPath = path;
  }

  private void resumeVideo() {
    videoView.start();
    playButton.setImageResource(R.drawable.ic_pause);
    thumbView.setVisibility(View.GONE);
    videoView.setVisibility(View.VISIBLE);
    // Removing first prevents two updater chains from running at once, which would double the
    // update rate.
    progressHandler.removeCallbacks(progressUpdater);
    startProgressUpdates();
    scheduleHide();
  }

  private void pauseVideo() {
    videoView.pause();
    playButton.setImageResource(R.drawable.ic_play_arrow);
  }

  private void resetPlayback() {
    playButton.setImageResource(R.drawable.ic_play_arrow);
    currentPath = "";
    // suspend releases the player; together with the empty currentPath, the next tap goes through
    // playVideo again.
    if (videoView != null) videoView.suspend();
  }

  private void scheduleHide() {
    // Several taps can post this more than once, but the task removes its other pending posts when
    // it runs, so only the first one fires.
    hideHandler.postDelayed(hideControlsTask, 2000);
  }

  private Runnable hideControlsTask = new Runnable() {
    @Override
    public void run() {
      // The controls are hidden only during playback, and only if they are not already hidden.
      if (videoView.isPlaying() && !controlsHidden) {
        hideControls();
      }
      hideHandler.removeCallbacks(this);
    }
  };

  private void hideControls() {
    playButton.animate().alpha(0f).setDuration(300).start();
    seekBar.setVisibility(View.GONE);
    currentTimeText.setVisibility(View.GONE);
    totalTimeText.setVisibility(View.GONE);
    // Relies on listener having been set by newInstance or onAttach.
    listener.onControlsHidden();
    controlsHidden = true;
  }

  private void showControls() {
    playButton.animate().alpha(1f).setDuration(300).start();
    seekBar.setVisibility(View.VISIBLE);
    currentTimeText.setVisibility(View.VISIBLE);
    totalTimeText.setVisibility(View.VISIBLE);
    listener.onControlsShown();
    controlsHidden = false;
  }

  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      // The updater reposts itself every 100 ms until removeCallbacks stops it; for example,
      // position 61500 sets progress 61500 and the label to formatDuration(61).
      seekBar.setProgress(videoView.getCurrentPosition());
      currentTimeText.setText("" + ToastUtils.formatDuration(videoView.getCurrentPosition() / 1000));
      progressHandler.postDelayed(this, 100);
    }
  };

  private void startProgressUpdates() {
    progressHandler.postDelayed(progressUpdater, 100);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // When the pager moves away from this page, playback is released, the position is saved and
    // the controls are shown again.
    if (!isVisibleToUser && videoView != null) {
      resetPlayback();
      lastPosition = videoView.getCurrentPosition();
      showControls();
    }

    // Progress updates stop on every visibility change, in either direction; only the play and
    // resume paths restart them.
    if (progressHandler != null && progressUpdater != null) {
      progressHandler.removeCallbacks(progressUpdater);
    }
  }
}
