package databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my_messenger.R;

/** The binding of the plain layout language_select_dialog: its views, no variables. */
public class LanguageSelectDialogBinding extends ViewDataBinding {
    public final RadioGroup languageGroup;
    public final RadioButton englishButton;
    public final RadioButton hindiButton;
    public final RadioButton gujaratiButton;

    public LanguageSelectDialogBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
        languageGroup = root.findViewById(R.id.languageGroup);
        englishButton = root.findViewById(R.id.englishButton);
        hindiButton = root.findViewById(R.id.hindiButton);
        gujaratiButton = root.findViewById(R.id.gujaratiButton);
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
