/*
 * Creates the view model for a ViewModelProvider and passes it the Application stored at
 * construction.
 */
package factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.main.MainViewModel;

/** Builds the home screen's view model, which needs the application. */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Every call builds a new MainViewModel with the stored application, whatever modelClass
        // asks for.
        return (T) new MainViewModel(application);
    }
}
