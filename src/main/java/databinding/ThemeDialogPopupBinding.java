/*
 * Finds the theme radio group and its three choices (system default, dark and light) once, in the
 * constructor, so a caller can check them and listen for changes.
 */
package databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;

import com.my_messenger.R;

/** The binding of the plain layout theme_dialog_popup: its views, no variables. */
public class ThemeDialogPopupBinding extends PlainLayoutBinding {
    /**
     * The group's checked-change callback reports a button's id, which a caller compares with
     * these buttons to know the choice.
     */
    public final RadioGroup themeGroup;
    public final RadioButton systemDefaultButton;
    public final RadioButton darkButton;
    public final RadioButton lightButton;

    public ThemeDialogPopupBinding(DataBindingComponent component, View root) {
        super(component, root);
        themeGroup = root.findViewById(R.id.themeGroup);
        systemDefaultButton = root.findViewById(R.id.systemDefaultButton);
        darkButton = root.findViewById(R.id.darkButton);
        lightButton = root.findViewById(R.id.lightButton);
    }
}
