/*
 * Maps seven layouts to their binding classes for the data binding library. A static block fills
 * two tables: root tag to layout resource id, and layout resource id to a private number from 1 to
 * 7. getDataBinder turns a layout id into that number, checks the root view's tag against the
 * expected "layout/<name>_0" string and builds the matching binding. getLayoutId goes the other
 * way, from tag to layout id. Lookups for layouts outside the tables give null or 0, and
 * collectDependencies adds the base adapters mapper.
 */
package com.info.mymessenger;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.my_messenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.ActivityPolicyTermBinding;
import databinding.ActivityUpcomingBinding;
import databinding.LanguageSelectDialogBinding;
import databinding.PaymentBottomSheetBinding;
import databinding.PaymentPriceItemBinding;
import databinding.StatusOptionDialogBinding;
import databinding.ThemeDialogPopupBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private numbers for the switch in getDataBinder. They must stay distinct and above 0, because
   * SparseIntArray.get gives 0 for an id it does not hold, and 0 is read as "unknown layout".
   */
  private static final int LAYOUT_ACTIVITYPOLICYTERM = 1;

  private static final int LAYOUT_ACTIVITYUPCOMING = 2;

  private static final int LAYOUT_LANGUAGESELECTDIALOG = 3;

  private static final int LAYOUT_PAYMENTBOTTOMSHEET = 4;

  private static final int LAYOUT_PAYMENTPRICEITEM = 5;

  private static final int LAYOUT_STATUSOPTIONDIALOG = 6;

  private static final int LAYOUT_THEMEDIALOGPOPUP = 7;

  /**
   * Layout resource id to the private number above, sized for the seven entries put in the static
   * block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  /**
   * The root tag of each layout ("layout/<name>_0"; plain layouts carry it as android:tag) to its
   * layout resource id.
   */
  private static final HashMap<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<String, Integer>(7);

  static {
    // Each layout appears in both tables, and its tag here must match the string tested in that
    // layout's getDataBinder case.
    LAYOUT_ID_BY_TAG.put("layout/activity_policy_term_0", R.layout.activity_policy_term);
    LAYOUT_ID_BY_TAG.put("layout/activity_upcoming_0", R.layout.activity_upcoming);
    LAYOUT_ID_BY_TAG.put("layout/language_select_dialog_0", R.layout.language_select_dialog);
    LAYOUT_ID_BY_TAG.put("layout/payment_bottom_sheet_0", R.layout.payment_bottom_sheet);
    LAYOUT_ID_BY_TAG.put("layout/payment_price_item_0", R.layout.payment_price_item);
    LAYOUT_ID_BY_TAG.put("layout/status_option_dialog_0", R.layout.status_option_dialog);
    LAYOUT_ID_BY_TAG.put("layout/theme_dialog_popup_0", R.layout.theme_dialog_popup);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_policy_term, LAYOUT_ACTIVITYPOLICYTERM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upcoming, LAYOUT_ACTIVITYUPCOMING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.language_select_dialog, LAYOUT_LANGUAGESELECTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_bottom_sheet, LAYOUT_PAYMENTBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payment_price_item, LAYOUT_PAYMENTPRICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.status_option_dialog, LAYOUT_STATUSOPTIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.theme_dialog_popup, LAYOUT_THEMEDIALOGPOPUP);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The only dependency is the library's base adapters mapper, and the list is sized for exactly
    // that entry.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id missing from the table comes back as 0, skips the block and ends in null. Example:
    // R.layout.payment_bottom_sheet gives 4, the payment_bottom_sheet case, which builds
    // PaymentBottomSheetBinding only when the tag equals "layout/payment_bottom_sheet_0".
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout, a root with no tag is an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPOLICYTERM: {
          if ("layout/activity_policy_term_0".equals(tag)) {
            return new ActivityPolicyTermBinding(component, view);
          }
          // A non-null tag that differs from the expected string, such as another layout's tag, is
          // rejected and quoted in the message.
          throw new IllegalArgumentException("The tag for activity_policy_term is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPCOMING: {
          if ("layout/activity_upcoming_0".equals(tag)) {
            return new ActivityUpcomingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_upcoming is invalid. Received: " + tag);
        }
        case  LAYOUT_LANGUAGESELECTDIALOG: {
          if ("layout/language_select_dialog_0".equals(tag)) {
            return new LanguageSelectDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for language_select_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_PAYMENTBOTTOMSHEET: {
          if ("layout/payment_bottom_sheet_0".equals(tag)) {
            return new PaymentBottomSheetBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for payment_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_PAYMENTPRICEITEM: {
          if ("layout/payment_price_item_0".equals(tag)) {
            return new PaymentPriceItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for payment_price_item is invalid. Received: " + tag);
        }
        case  LAYOUT_STATUSOPTIONDIALOG: {
          if ("layout/status_option_dialog_0".equals(tag)) {
            return new StatusOptionDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for status_option_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_THEMEDIALOGPOPUP: {
          if ("layout/theme_dialog_popup_0".equals(tag)) {
            return new ThemeDialogPopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_dialog_popup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for a layout in the table; a missing tag
      // throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag absent from the map both give 0.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
    // The Integer is unboxed only when non-null; for example, "layout/theme_dialog_popup_0" yields
    // R.layout.theme_dialog_popup.
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * The layouts bind no variables, so the only binding-resource id is 0, "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}
