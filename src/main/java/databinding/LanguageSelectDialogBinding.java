/*
 * Finds the language radio group and its three option buttons once, in the constructor. The
 * binding holds no variables, so callers read and check these views directly.
 */
package databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;

import com.my_messenger.R;

/** The binding of the plain layout language_select_dialog: its views, no variables. */
public class LanguageSelectDialogBinding extends PlainLayoutBinding {
    /**
     * Checked-state listeners go on this group; the buttons are kept as fields so a caller can
     * check one by reference.
     */
    public final RadioGroup languageGroup;
    public final RadioButton englishButton;
    public final RadioButton hindiButton;
    public final RadioButton gujaratiButton;

    public LanguageSelectDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
        languageGroup = root.findViewById(R.id.languageGroup);
        englishButton = root.findViewById(R.id.englishButton);
        hindiButton = root.findViewById(R.id.hindiButton);
        gujaratiButton = root.findViewById(R.id.gujaratiButton);
    }
}
