package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my_messenger.R;

/** The binding of the plain layout activity_upcoming: its views, no variables. */
public class ActivityUpcomingBinding extends ViewDataBinding {
    public final View backButton;

    public ActivityUpcomingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
        backButton = root.findViewById(R.id.backButton);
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
