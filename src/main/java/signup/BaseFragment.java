/*
 * Gives sign-in fragments their host as an AuthenticationListener, held only between onAttach and
 * onDetach, plus empty loading hooks that subclasses override.
 */
package signup;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** A sign-in screen: it reaches its host through {@link AuthenticationListener} and shows its busy state. */
public abstract class BaseFragment extends Fragment {
    private AuthenticationListener authenticationListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that isn't an AuthenticationListener leaves the field null, so callers check the
        // result before use.
        authenticationListener = context instanceof AuthenticationListener ? (AuthenticationListener) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field keeps a detached fragment from holding on to the activity.
        authenticationListener = null;
    }

    /** The host, or null when it is not a sign-in host or the screen is detached. */
    public AuthenticationListener getAuthenticationListener() {
        return authenticationListener;
    }

    /** A request is running: screens block their inputs. */
    public void showLoading() {
    }

    public void hideLoading() {
    }
}
