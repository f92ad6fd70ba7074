/*
 * A base for bindings of layouts with no data expressions. The constructor tags the root, and
 * every binding hook reports that nothing is bound or pending, so subclasses only look up views.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** What the bindings of the plain layouts share: a tagged root, no variables, nothing to bind. */
public abstract class PlainLayoutBinding extends ViewDataBinding {
    protected PlainLayoutBinding(DataBindingComponent component, View root) {
        // Zero local fields means there are no observables to track, which is why onFieldChange
        // never handles one.
        super(component, root, 0);
        // The tag on the root lets DataBindingUtil find this binding from the view later.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
