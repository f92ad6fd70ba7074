/*
 * Lists the stored call logs and handles three row events from the adapter. The call button starts
 * a call or a conference. A long press opens an action mode, and a click toggles a call while that
 * mode is open. The selection lives in selectedCalls, which the adapter also reads, so every
 * change is followed by a full redraw. Choosing the mode's menu item deletes every selected log,
 * and ending the mode clears the selection.
 */
package app.calls;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.info.mymessenger.model.realms.FireCall;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.CallLauncher;
import app.chat.ChatRepository;
import app.home.CallHistoryAdapter;
import app.main.MainViewModel;
import app.status.AuthSession;
import callbacks.SelectionHost;
import factory.ViewModelFactory;
import fragments.BaseAdFragment;

/**
 * The call log, newest first: the home screen's search filters it, a row's button calls back, a
 * long press starts selecting calls to delete.
 */
public class CallsFragment extends BaseAdFragment implements CallHistoryAdapter.CallActionListener {
    /**
     * Shared by reference with the adapter, which reads it to mark rows.
     */
    private final List<FireCall> selectedCalls = new ArrayList<>();
    private CallHistoryAdapter adapter;
    /**
     * Non-null exactly while selection mode is open: set in onCreateActionMode and cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;

    @Override
    public boolean shouldLoadAd() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calls, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CallHistoryAdapter(ChatRepository.getInstance().getCallLogs(), selectedCalls, requireContext(), this);
        RecyclerView list = view.findViewById(R.id.callsList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // Scoping to the activity shares one MainViewModel instance with everything else scoped to
        // that activity; observing with the view's lifecycle stops updates once this view is
        // destroyed.
        new ViewModelProvider(requireActivity(), new ViewModelFactory(requireActivity().getApplication()))
                .get(MainViewModel.class).getStatusText().observe(getViewLifecycleOwner(), adapter::filter);
    }

    /** A group's call is a conference call with its members. */
    @Override
    public void onCallButtonClick(View itemView, FireCall call) {
        // A log without a user has no one to call back, so the tap does nothing.
        if (call.getUser() == null) return;
        CallLauncher launcher = new CallLauncher(requireActivity(), new AuthSession(), getDisposables());
        if (call.getUser().isGroupBool()) launcher.startConferenceCall(call.isVideo(), call.getUser().getUid());
        else launcher.startCall(call.isVideo(), call.getUser().getUid());
    }

    @Override
    public void onCallClick(HidelyImageView selectionIndicator, View itemView, FireCall call) {
        // Outside selection mode, a plain click does nothing.
        if (actionMode != null) toggle(selectionIndicator, call);
    }

    @Override
    public void onCallLongClick(HidelyImageView selectionIndicator, View itemView, FireCall call) {
        // A new mode starts only when none is open and the activity can host one; during an open
        // mode, a long press just toggles the call like a click.
        if (actionMode == null && getActivity() instanceof SelectionHost) {
            ((SelectionHost) getActivity()).startSelectionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.menu_selection, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Any menu item deletes, since the item is never checked; the loop walks a
                    // copy so changes to selectedCalls during deletion cannot break it.
                    for (FireCall selected : new ArrayList<>(selectedCalls)) ChatRepository.getInstance().deleteCallLog(selected);
                    mode.finish();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs however the mode ends, so the selection is always emptied and every row
                    // is redrawn without its mark.
                    actionMode = null;
                    selectedCalls.clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (actionMode != null) toggle(selectionIndicator, call);
    }

    /** Selects the call or deselects it; the selection ends with its last call. */
    private void toggle(HidelyImageView selectionIndicator, FireCall call) {
        // remove returns true when the call was already selected, so one call both tests for the
        // call and deselects it.
        if (selectedCalls.remove(call)) selectionIndicator.hide();
        else {
            selectedCalls.add(call);
            selectionIndicator.show();
        }
        adapter.notifyDataSetChanged();
        // The title is the count, such as "3" with three calls selected; removing the last call
        // ends the mode, and onDestroyActionMode then clears everything.
        if (selectedCalls.isEmpty()) actionMode.finish();
        else actionMode.setTitle(String.valueOf(selectedCalls.size()));
    }
}
