/*
 * Lets a list start a contextual action mode through its host screen.
 */
package callbacks;

import android.view.ActionMode;

/** A screen whose lists can select items: it shows the selection's action bar. */
public interface SelectionHost {
    void startSelectionMode(ActionMode.Callback callback);
}
