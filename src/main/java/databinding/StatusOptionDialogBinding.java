/*
 * Only tags the root through PlainLayoutBinding; any view of the dialog has to be found from
 * getRoot().
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The binding of the plain layout status_option_dialog: no views looked up, no variables. */
public class StatusOptionDialogBinding extends PlainLayoutBinding {
    public StatusOptionDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
