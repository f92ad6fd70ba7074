/*
 * Tests picking a contact to call. setUp signs in, grants camera and microphone, saves Alice and
 * Bob as contacts, gives only Alice a server userName, and opens the activity. call() taps a row's
 * voice or video button and reports the confirmation text, and confirm() accepts it and idles. The
 * tests check search filtering, the extras handed to CallingActivity, and the refusals for a
 * failed call, an active call, a missing permission and no network. tearDown clears the in-call
 * flag because it is app-wide and would leak into later tests.
 */
package com.info.mymessenger.activities;

import static com.info.mymessenger.activities.NewChatActivityTest.contact;
import static com.info.mymessenger.activities.NewChatActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.info.mymessenger.activities.calling.CallingActivity;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calls.CallType;
import helpers.CallActionType;
import testing.TestSession;

/** Picking a contact to call: the call is confirmed first, and refused when it cannot be made. */
@RunWith(RobolectricTestRunner.class)
public class NewCallActivityTest {
    /**
     * Built fresh by setUp for each test.
     */
    private NewCallActivity a;

    @Before
    public void setUp() {
        TestSession.signIn("+15550000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        contact("alice", "Alice", false);
        contact("bob", "Bob", false);
        // Only Alice has a server entry; confirming the call to row 1 ends in error_calling with
        // no screen started.
        FirebaseDatabase.getInstance().getReference("users/alice/userName").setValue("Alice");
        a = Robolectric.buildActivity(NewCallActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MyApp.setInCall(false);
    }

    /** Taps the row's voice or video button; returns the confirmation's message, if one is asked. */
    private String call(int row, boolean video) {
        // Resetting drops earlier dialogs, so a null latest dialog means this tap asked nothing.
        ShadowDialog.reset();
        RecyclerView rv = list(a, R.id.rv_new_call);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(video ? R.id.btn_video_call : R.id.btn_voice_call).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null result means no confirmation was shown, which the refusal cases use to prove the
        // call stopped before asking.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.idle();
    }

    @Test
    public void searchAndVideoCallAfterConfirming() {
        assertEquals(2, list(a, R.id.rv_new_call).getAdapter().getItemCount());
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.search_item).getActionView()).setQuery("ali", false);
        assertEquals(1, list(a, R.id.rv_new_call).getAdapter().getItemCount());
        // With the query "ali" the only row, row 0, is Alice.
        assertEquals(a.getString(R.string.video_call_confirmation), call(0, true));
        confirm();
        Intent calling = shadowOf(a).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
        // These extras are what CallingActivity receives: the callee uid, the call type's value, a
        // direction of 1 and the START action.
        assertEquals("alice", calling.getStringExtra("uid"));
        assertEquals(CallType.VIDEO.getValue(), calling.getIntExtra("call-type", 0));
        assertEquals(1, calling.getIntExtra("call-direction", 0));
        assertEquals(CallActionType.START, calling.getIntExtra("call-action-type", 0));

        // The close button clears the query, then closes the search: the full list still calls.
        View close = ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.search_item).getActionView()).findViewById(androidx.appcompat.R.id.search_close_btn);
        close.performClick();
        close.performClick();
        // Once the search is closed both contacts are listed again, and row 0 still asks its
        // voice-call confirmation.
        assertEquals(2, list(a, R.id.rv_new_call).getAdapter().getItemCount());
        assertEquals(a.getString(R.string.voice_call_confirmation), call(0, false));
    }

    @Test
    public void callsAreRefusedWhenTheyCannotBeMade() {
        assertEquals(a.getString(R.string.voice_call_confirmation), call(1, false));
        confirm();
        assertEquals(a.getString(R.string.error_calling), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With a call already active, the tap shows a toast and no confirmation dialog.
        MyApp.setInCall(true);
        assertNull(call(0, false));
        assertEquals(a.getString(R.string.there_is_active_call_currently), ShadowToast.getTextOfLatestToast());
        MyApp.setInCall(false);

        // A video call needs the camera, so with it denied the tap is refused before any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertNull(call(0, true));
        assertEquals(a.getString(R.string.missing_permissions), ShadowToast.getTextOfLatestToast());

        // The camera is still denied, but a voice call gets past that check and is stopped by the
        // missing network instead.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(call(0, false));
        assertEquals(a.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
