/*
 * Shows the status tab: the user's own newest status in a fixed row above a list of contacts'
 * statuses, and posts new statuses from results the host activity forwards. The own row is redrawn
 * whenever the Realm query of the user's statuses changes, and that listener is removed with the
 * view. Results arrive through the activity-scoped MainViewModel's statuses LiveData, observed
 * with the view's lifecycle. onStatusEvent routes each result by request code to the text upload,
 * the sticker editor or upload, and post runs the upload under the fragment's disposables with a
 * toast at start and at the end.
 */
package app.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.circularstatusview.CircularStatusView;
import com.fxn.pix.Pix;
import com.info.mymessenger.activities.MyStatusActivity;
import com.info.mymessenger.activities.ViewStatusActivity;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.UserStatuses;
import com.my_messenger.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.chat.ChatRepository;
import app.chat.FileCopier;
import app.chat.FileUtils;
import app.chat.ImageUtils;
import app.chat.StickerOpener;
import app.chat.TimeFormatter;
import app.events.StatusEvent;
import app.home.StatusListAdapter;
import app.main.MainViewModel;
import fragments.BaseAdFragment;
import helpers.ToastUtils;
import io.reactivex.Completable;
import io.realm.RealmResults;

/**
 * The status tab: my statuses on top (opening MyStatusActivity), then contacts' (opening
 * ViewStatusActivity). It posts what the home screen's picker (5040), photo editor (52) and text
 * status screen (9145) return through MainViewModel.
 */
public class StatusListFragment extends BaseAdFragment implements StatusListAdapter.OnStatusClickListener {
    private final StatusRepository statusRepository = new StatusRepository();
    private RealmResults<Status> myStatuses;
    private View myRow;

    @Override
    public boolean shouldLoadAd() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_list, container, false);
        myRow = view.findViewById(R.id.my_status_row);
        myRow.setOnClickListener(v -> startActivity(new Intent(getContext(), MyStatusActivity.class)));
        RecyclerView list = view.findViewById(R.id.rv_statuses);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the live query of users' statuses, and this fragment as its click
        // listener, so row taps reach onStatusClick.
        list.setAdapter(new StatusListAdapter(ChatRepository.getInstance().queryUserStatuses(), true, getContext(), this));
        myStatuses = ChatRepository.getInstance().queryStatusesOf(AuthSession.getUid());
        // The row is drawn once by hand right below, and again on every later change of the query.
        myStatuses.addChangeListener(statuses -> showMyStatus());
        showMyStatus();
        // The ViewModel is scoped to the activity, so the fragment sees the results the home
        // screen posts. Observing with the view's lifecycle stops delivery once the view is
        // destroyed.
        new ViewModelProvider(requireActivity()).get(MainViewModel.class).getStatuses()
                .observe(getViewLifecycleOwner(), this::onStatusEvent);
        return view;
    }

    /** Each time the tab shows, the contacts' statuses are fetched again (at most every 15 s). */
    @Override
    public void onResume() {
        super.onResume();
        // The refresh is skipped when no listener is set.
        if (listener != null) listener.refreshUsers();
    }

    @Override
    public void onDestroyView() {
        // Without this, the query would keep calling showMyStatus on a view that no longer exists.
        myStatuses.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onStatusClick(View v, UserStatuses userStatuses) {
        startActivity(new Intent(getContext(), ViewStatusActivity.class).putExtra("uid", userStatuses.getUserId()));
    }

    /** The newest of my statuses and a ring of them all, or an invitation to post one. */
    private void showMyStatus() {
        ((TextView) myRow.findViewById(R.id.tv_username)).setText(R.string.my_status);
        CircularStatusView ring = myRow.findViewById(R.id.circular_status_view);
        // The ring has one portion per status: three statuses draw it in three parts, and none
        // draws no parts.
        ring.setPortionsCount(myStatuses.size());
        ring.setPortionsColor(getResources().getColor(R.color.status_seen_color));
        // An empty query leaves last null, which selects the invitation text and clears the image.
        Status last = myStatuses.isEmpty() ? null : myStatuses.last();
        ((TextView) myRow.findViewById(R.id.tv_last_status_time)).setText(last == null
                ? getString(R.string.tap_to_add_status) : TimeFormatter.formatStatusTime(last.getTimestamp()));
        Glide.with(this).load(last == null ? null : last.getThumbImg()).into((ImageView) myRow.findViewById(R.id.profile_image));
    }

    private void onStatusEvent(StatusEvent event) {
        if (!(event instanceof StatusEvent.ActivityResult)) return;
        StatusEvent.ActivityResult result = (StatusEvent.ActivityResult) event;
        Intent data = result.getData();
        int code = result.getRequestCode();
        // A cancelled screen, or one that returns no data, posts nothing.
        if (result.getResultCode() != Activity.RESULT_OK || data == null) return;
        // The picker returns a list of paths; the other screens return a single edited path, which
        // the text branch does not use.
        List<String> paths = code == 5040 ? data.getStringArrayListExtra(Pix.IMAGE_RESULTS)
                : Collections.singletonList(data.getStringExtra("EXTRA_EDITED_PATH"));
        // Request codes other than 9145, 5040 and 52 are ignored. A picker result of several
        // files, or of one video, skips the editor and uploads each path.
        if (code == 9145) post(statusRepository.uploadTextStatus(data.getParcelableExtra("extra-text-status"), requireContext()));
        // A single picked image is edited first; the editor's result (52) comes back here.
        else if (code == 5040 && paths.size() == 1 && !FileCopier.isVideo(paths.get(0)))
            StickerOpener.openStickers(requireActivity(), paths.get(0));
        else if (code == 5040 || code == 52) for (String path : paths) upload(path);
    }

    /** An image is posted as a compressed copy; a video as it is, if it is not too long. */
    private void upload(String path) {
        boolean video = FileCopier.isVideo(path);
        // The integer division by 1000 truncates: with a limit of 30, a value of 30999 gives 30
        // and passes, while 31000 gives 31 and is refused.
        if (video && ToastUtils.getVideoDuration(requireContext(), path) / 1000 > getResources().getInteger(R.integer.max_status_video_time)) {
            Toast.makeText(getContext(), R.string.video_length_is_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!video) {
            // The compressed copy goes to a new file and its path replaces the original, so the
            // picked file itself is left unchanged.
            File file = FileUtils.createFile(2, requireContext());
            ImageUtils.compressImage(path, file);
            path = file.getPath();
        }
        // The type passed is 2 for a video and 1 for an image. The upload's emitted value is
        // dropped, and only completion matters.
        post(statusRepository.uploadStatus(path, video ? 2 : 1, video, requireContext()).ignoreElement());
    }

    private void post(Completable upload) {
        Toast.makeText(getContext(), R.string.uploading_status, Toast.LENGTH_SHORT).show();
        // Adding the subscription to the fragment's disposables ties it to them, and a failure
        // shows a toast rather than reaching the global error handler.
        getDisposables().add(upload.subscribe(() -> toast(R.string.status_uploaded), error -> toast(R.string.error_uploading_status)));
    }

    private void toast(int text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
