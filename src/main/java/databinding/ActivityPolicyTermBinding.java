/*
 * Finds the back icon, title and content views once, in the constructor, and exposes them as final
 * fields. Everything else comes from PlainLayoutBinding.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.my_messenger.R;

/** The binding of the plain layout activity_policy_term: its views, no variables. */
public class ActivityPolicyTermBinding extends PlainLayoutBinding {
    public final ImageView ivBack;
    public final TextView tvTitle;
    public final TextView tvContent;

    public ActivityPolicyTermBinding(DataBindingComponent component, View root) {
        super(component, root);
        // findViewById returns null when the layout lacks the id, so these fields can be null.
        ivBack = root.findViewById(R.id.ivBack);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvContent = root.findViewById(R.id.tvContent);
    }
}
