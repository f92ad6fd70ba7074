/*
 * A Kotlin Function0 that returns the activity's ViewModelStore, so ViewModelLazy reads the store
 * only on first access.
 */
package com.info.mymessenger.activities.setup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore>
        implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        // Arity 0 matches Function0, a function with no parameters.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        return activity.getViewModelStore();
    }
}
