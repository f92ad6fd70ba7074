/*
 * Collects stateless static helpers for views, audio focus and one-shot database reads, so Java
 * callers need no instance. The audio pair belongs together: the value requestFocus returns is
 * what abandonFocus needs in order to release the same focus with the call that matches the API
 * level.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

public final class ViewUtils {
    /**
     * Private, so the class is never instantiated.
     */
    private ViewUtils() {
    }

    /** Tints the drawable (in place) with the colour resource. */
    public static void tintDrawable(Drawable drawable, Context context, int colorRes) {
        // The drawable passed in is changed directly, and nothing is returned.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
    }

    /** The page at the position of the ViewPager with this id (a FragmentPagerAdapter's), if created. */
    public static Fragment getFragment(FragmentManager manager, int pagerId, int position) {
        // This rebuilds the tag FragmentPagerAdapter gives its pages: pager id 7 and position 1
        // give "android:switcher:7:1". The result is null when that page has not been created.
        return manager.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /** Reads the query once: the snapshot, or the read's error. */
    public static Deferred<DataSnapshot> queryAsync(Query query) {
        // A null parent Job leaves the Deferred independent, so cancelling the caller's scope does
        // not cancel it.
        CompletableDeferred<DataSnapshot> result = CompletableDeferredKt.CompletableDeferred((Job) null);
        // A single-value listener fires once and is then removed, so nothing needs detaching. The
        // Deferred completes exactly once, with the snapshot or with the error as an exception.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.complete(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                result.completeExceptionally(error.toException());
            }
        });
        return result;
    }

    /**
     * Turns a view off while disabled (a media row's play button until its file's transfer is
     * done), dimmed when dim is set; turns it back on otherwise.
     */
    public static void setEnabledState(View view, boolean disabled, boolean dim) {
        view.setEnabled(!disabled);
        // The view is dimmed to half opacity only when it is both disabled and dim; enabling it
        // restores full opacity.
        view.setAlpha(disabled && dim ? 0.5f : 1f);
    }

    /** Asks for audio focus on the stream; the request it returns (none before Android 8) is what abandonFocus takes. */
    public static AudioFocusRequest requestFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, int streamType, int gain) {
        // Before API 26 the stream-based call is used and no request object exists, so null is
        // returned and abandonFocus falls back to the listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            manager.requestAudioFocus(listener, streamType, gain);
            return null;
        }
        AudioFocusRequest request = new AudioFocusRequest.Builder(gain)
                .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                .setOnAudioFocusChangeListener(listener)
                .build();
        // The grant result is not returned; callers learn of focus changes only through the
        // listener.
        manager.requestAudioFocus(request);
        return request;
    }

    public static void abandonFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, AudioFocusRequest request) {
        // A non-null request means the API 26 path was taken, so the matching request-based call
        // releases it.
        if (request != null) {
            manager.abandonAudioFocusRequest(request);
        } else {
            manager.abandonAudioFocus(listener);
        }
    }
}
