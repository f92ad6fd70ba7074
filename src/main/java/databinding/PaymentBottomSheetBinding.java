/*
 * Exposes the sheet's RecyclerView, found once in the constructor. Nothing here sets an adapter or
 * layout manager, so the list stays empty until a caller does.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.my_messenger.R;

/** The binding of layout payment_bottom_sheet (hand-written: there is no binding compiler). */
public class PaymentBottomSheetBinding extends PlainLayoutBinding {
    public final RecyclerView recyclerView;

    public PaymentBottomSheetBinding(DataBindingComponent component, View root) {
        super(component, root);
        recyclerView = root.findViewById(R.id.recyclerView);
    }
}
