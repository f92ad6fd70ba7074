/*
 * Shows an invite's group in a dialog fragment. setJoinedUser stores the group and binds it if the
 * view exists; otherwise onCreateView binds it, so the data may arrive before or after the view.
 * Join calls the host activity, showLoading swaps the button for progress, and dismissal is
 * reported to a host that implements the listener.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

/**
 * The group an invite link opens: its photo, name and member count, and Join. The host activity
 * is its JoinDialogListener.
 */
public class JoinDialog extends DialogFragment {
    public interface JoinDialogListener {
        void onDismiss();

        void joinGroup();
    }

    private User group;
    private int members;

    /** Shows the group (the dialog may still be opening: it shows it once its view exists). */
    public void setJoinedUser(User group, int members) {
        this.group = group;
        this.members = members;
        if (getView() != null) bind(getView());
    }

    /** Join was pressed: the button gives way to a progress bar. */
    public void showLoading() {
        if (getView() == null) return;
        getView().findViewById(R.id.btn_join).setVisibility(View.GONE);
        getView().findViewById(R.id.join_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_join, container, false);
        // The activity is looked up at tap time, so the tap reaches the current host even after
        // recreation.
        view.findViewById(R.id.btn_join).setOnClickListener(v -> ((JoinDialogListener) requireActivity()).joinGroup());
        if (group != null) bind(view);
        return view;
    }

    private void bind(View view) {
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getUserName());
        ((TextView) view.findViewById(R.id.tv_members_count)).setText(getString(R.string.members_count, members));
        // An empty thumbnail skips loading and leaves the layout's image. A Glide load tied to
        // this fragment ends with the fragment.
        if (!group.getThumbImg().isEmpty()) Glide.with(this).load(group.getThumbImg()).into((ImageView) view.findViewById(R.id.img_group));
        // Shows the button again and hides the progress, so binding new data undoes an earlier
        // showLoading.
        view.findViewById(R.id.btn_join).setVisibility(View.VISIBLE);
        view.findViewById(R.id.join_progress).setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached, and instanceof is false for null, so
        // no callback goes out then.
        if (getActivity() instanceof JoinDialogListener) ((JoinDialogListener) getActivity()).onDismiss();
    }
}
