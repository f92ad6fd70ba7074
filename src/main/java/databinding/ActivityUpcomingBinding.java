/*
 * Exposes the layout's back button as a plain View, found once in the constructor. Binding
 * behaviour comes from PlainLayoutBinding.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.my_messenger.R;

/** The binding of the plain layout activity_upcoming: its views, no variables. */
public class ActivityUpcomingBinding extends PlainLayoutBinding {
    public final View backButton;

    public ActivityUpcomingBinding(DataBindingComponent component, View root) {
        super(component, root);
        backButton = root.findViewById(R.id.backButton);
    }
}
