/*
 * Binds one row of the price list. The constructor maps the layout's skuTitle and skuPrice views
 * to the title and price fields, and inflate creates a row through DataBindingUtil.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.my_messenger.R;

/** The binding of layout payment_price_item, a donation product (hand-written: there is no binding compiler). */
public class PaymentPriceItemBinding extends PlainLayoutBinding {
    public final TextView title;
    public final TextView price;

    public PaymentPriceItemBinding(DataBindingComponent component, View root) {
        super(component, root);
        title = root.findViewById(R.id.skuTitle);
        price = root.findViewById(R.id.skuPrice);
    }

    public static PaymentPriceItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates and binds in one step; the generic result of DataBindingUtil.inflate is
        // returned as this type.
        return DataBindingUtil.inflate(inflater, R.layout.payment_price_item, parent, attachToParent);
    }
}
