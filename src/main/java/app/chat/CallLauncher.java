/*
 * Starts one-to-one and conference calls from an activity by opening CallingActivity after a
 * series of guards and a yes/no confirmation. startCall and startConferenceCall share the same
 * checks for network, an active call and permissions, and each failing check shows a toast and
 * stops. For a one-to-one call, the yes button runs onCallConfirmed, which asks AuthSession
 * whether the callee is unavailable. openCallScreen then either toasts an error or starts the
 * screen, while a conference call skips that check and starts at once. The RxJava subscription is
 * kept in the caller's CompositeDisposable, so the caller owns its lifetime.
 */
package app.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import calls.CallType;
import com.info.mymessenger.activities.calling.CallingActivity;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import app.status.AuthSession;
import helpers.CallActionType;
import helpers.ToastUtils;
import io.reactivex.disposables.CompositeDisposable;

public final class CallLauncher {
    /**
     * The three collaborators are set once by the constructor and read by the static handlers
     * through the getters.
     */
    private Activity activity;
    private AuthSession authSession;
    private CompositeDisposable disposables;

    public CallLauncher(Activity activity, AuthSession authSession, CompositeDisposable disposables) {
        this.activity = activity;
        this.authSession = authSession;
        this.disposables = disposables;
    }

    /**
     * Yes-button handler for one-to-one calls. It shows a progress dialog while AuthSession checks
     * whether the callee is unavailable. The subscription goes into the bag, so disposing the bag
     * drops the result.
     */
    private static final void onCallConfirmed(CallLauncher launcher, String id, boolean video, DialogInterface dialogInterface, int which) {
        ProgressDialog progressDialog = new ProgressDialog(launcher.getActivity());
        String loadingText = launcher.getActivity().getResources().getString(R.string.loading);
        progressDialog.setMessage(loadingText);
        progressDialog.show();
        // subscribe gets two consumers: the first passes the Boolean result to openCallScreen, and
        // the second only dismisses the dialog through onCallCheckFailed, so a failed check closes
        // the spinner with no message and no call.
        launcher.getDisposables().add(launcher.getAuthSession().isCallUnavailable(id).subscribe(
                unavailable -> openCallScreen(progressDialog, launcher, video, id, unavailable), (throwable) -> onCallCheckFailed(progressDialog, throwable)
        ));
    }

    /**
     * The progress dialog is dismissed on every path. When unavailable is true:
     * only a toast is shown and no activity starts.
     */
    private static final void openCallScreen(ProgressDialog progressDialog, CallLauncher launcher, boolean video, String id, boolean unavailable) {
        progressDialog.dismiss();
        if (unavailable) {
            ToastUtils.showToast(launcher.getActivity(), launcher.getActivity().getResources().getString(R.string.error_calling));
            return;
        }
        // video true gives VIDEO and false gives VOICE. The same five extras as in
        // onConferenceCallConfirmed follow, with id sent as the uid extra.
        CallType callType = video ? CallType.VIDEO : CallType.VOICE;
        Intent intent = new Intent(launcher.getActivity(), CallingActivity.class);
        intent.putExtra("call-type", callType.getValue());
        intent.putExtra("call-direction", 1);
        intent.putExtra("uid", id);
        // A new call id is requested from AuthSession.newId() on each start rather than reused.
        intent.putExtra("call-id", AuthSession.newId());
        intent.putExtra("call-action-type", CallActionType.START);
        launcher.getActivity().startActivity(intent);
    }

    private static final void onCallCheckFailed(ProgressDialog progressDialog, Throwable throwable) {
        progressDialog.dismiss();
    }

    /**
     * Conference counterpart of openCallScreen: there is no progress dialog and no availability
     * check, and the activity starts as soon as yes is tapped.
     */
    private static final void onConferenceCallConfirmed(boolean video, CallLauncher launcher, String id, DialogInterface dialogInterface, int which) {
        CallType callType = video ? CallType.CONFERENCE_VIDEO : CallType.CONFERENCE_VOICE;
        Intent intent = new Intent(launcher.getActivity(), CallingActivity.class);
        intent.putExtra("call-type", callType.getValue());
        intent.putExtra("call-direction", 1);
        intent.putExtra("uid", id);
        intent.putExtra("call-id", AuthSession.newId());
        intent.putExtra("call-action-type", CallActionType.START);
        launcher.getActivity().startActivity(intent);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    public final AuthSession getAuthSession() {
        return this.authSession;
    }

    /**
     * Guards run in order: network, active call, then permissions, where video needs every entry
     * of Permissions.CALL_PERMISSIONS and voice needs only audio. The confirmation dialog is shown
     * only when all pass, and the no button has a null listener, so it just closes the dialog.
     */
    public final void startCall(final boolean video, final String id) {
        if (!NetworkUtils.isConnected(this.activity)) {
            Toast.makeText(this.activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (MyApp.isInCall()) {
            Toast.makeText(this.activity, R.string.there_is_active_call_currently, Toast.LENGTH_SHORT).show();
            return;
        }
        if (video && !Permissions.hasCallPermissions(this.activity)) {
            Toast.makeText(this.activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!video && !Permissions.hasAudioPermission(this.activity)) {
            Toast.makeText(this.activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(video ? R.string.video_call_confirmation : R.string.voice_call_confirmation);
        // The lambda captures this, video and id, so the confirmed call uses the values from the
        // moment startCall ran.
        builder.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, (dialogInterface, which)->{
            onCallConfirmed(this, id, video, dialogInterface, which);
        });
        builder.show();
    }

    /**
     * Same guards and the same confirmation messages as startCall; only the yes handler differs.
     */
    public final void startConferenceCall(final boolean video, final String id) {
        if (!NetworkUtils.isConnected(this.activity)) {
            Toast.makeText(this.activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (MyApp.isInCall()) {
            Toast.makeText(this.activity, R.string.there_is_active_call_currently, Toast.LENGTH_SHORT).show();
            return;
        }
        if (video && !Permissions.hasCallPermissions(this.activity)) {
            Toast.makeText(this.activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!video && !Permissions.hasAudioPermission(this.activity)) {
            Toast.makeText(this.activity, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(video ? R.string.video_call_confirmation : R.string.voice_call_confirmation);
        builder.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, (dialogInterface, which) -> {
            onConferenceCallConfirmed(video, this, id, dialogInterface, which);
        });
        builder.show();
    }
}
