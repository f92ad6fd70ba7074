package androidx.databinding;

import android.view.View;

import com.my_messenger.R;

import databinding.LanguageSelectDialogBinding;
import databinding.PaymentBottomSheetBinding;
import databinding.PaymentPriceItemBinding;
import databinding.ThemeDialogPopupBinding;

/**
 * The app's binding mapper, which the binding compiler would write (DataBindingUtil asks it): for
 * now the home screen's payment sheet and the chat settings' theme and language dialogs. It gives
 * way to the merged mapper waiting under hold/ once com.info.mymessenger.DataBinderMapperImpl can
 * join (all its bindings written).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.payment_bottom_sheet) return new PaymentBottomSheetBinding(component, view);
        if (layoutId == R.layout.payment_price_item) return new PaymentPriceItemBinding(component, view);
        if (layoutId == R.layout.theme_dialog_popup) return new ThemeDialogPopupBinding(component, view);
        if (layoutId == R.layout.language_select_dialog) return new LanguageSelectDialogBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
