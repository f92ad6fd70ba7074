/*
 * Supplies a PlacesPickerViewModel that needs a Context and a LifecycleOwner, which the default
 * no-argument factory cannot pass to it.
 */
package places;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.info.mymessenger.placespicker.PlacesPickerViewModel;

public final class PlacesViewModelFactory
    extends ViewModelProvider.NewInstanceFactory
{
    private final Context context;
    private final LifecycleOwner lifecycleOwner;

    public PlacesViewModelFactory(Context context, LifecycleOwner lifecycleOwner)
    {
        super();

        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> clazz) {
        // The requested class is ignored and the result is cast to T, so asking for any other
        // ViewModel type fails with ClassCastException where the result is used.
        return (T) new PlacesPickerViewModel(this.context, this.lifecycleOwner);
    }
}
