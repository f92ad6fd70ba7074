/*
 * Gives subclasses one CompositeDisposable and disposes it in onCleared, so every subscription
 * added through getDisposables ends with the view model.
 */
package app.base;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

/** A view model whose subscriptions end with it. */
public class BaseViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BaseViewModel() {
    }

    public BaseViewModel(Application application) {
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    protected void onCleared() {
        // Once disposed, it disposes anything added later at once.
        disposables.dispose();
    }
}
