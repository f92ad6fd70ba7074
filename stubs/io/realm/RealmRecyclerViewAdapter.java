// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
// Stands in for RealmRecyclerViewAdapter of Realm's android-adapters.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Realm collection. With autoUpdate it listens to the data (when
 * the data is a RealmResults) while attached to a RecyclerView and calls notifyDataSetChanged
 * after each commit that changed it.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final boolean hasAutoUpdates;
    private final OrderedRealmCollectionChangeListener<RealmResults<T>> listener;
    @Nullable
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        if (data != null && !data.isManaged())
            throw new IllegalStateException("The adapter needs managed data (RealmResults or a stored object's RealmList).");
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        // Every change triggers notifyDataSetChanged here; Realm's adapter uses the change set for
        // item-range inserts, removals and changes after the first notification.
        this.listener = autoUpdate ? (results, changeSet) -> notifyDataSetChanged() : null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) addListener(adapterData);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) removeListener(adapterData);
    }

    @Override
    public int getItemCount() { return isDataValid() ? adapterData.size() : 0; }

    /** The item at index, or null when the index is out of range or the data is not valid. */
    @Nullable
    public T getItem(int index) {
        if (index < 0 || !isDataValid() || index >= adapterData.size()) return null;
        return adapterData.get(index);
    }

    @Nullable
    public OrderedRealmCollection<T> getData() { return adapterData; }

    /** Shows other data: the auto-updates move to it, and every row is rebound. */
    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        if (hasAutoUpdates) {
            if (isDataValid()) removeListener(adapterData);
            if (data != null) addListener(data);
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void addListener(OrderedRealmCollection<T> data) {
        // Only RealmResults get a listener here, so a managed RealmList shown by the adapter never
        // auto-updates; Realm's adapter listens to RealmList too.
        if (data instanceof RealmResults) ((RealmResults<T>) data).addChangeListener(listener);
    }

    @SuppressWarnings("unchecked")
    private void removeListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) ((RealmResults<T>) data).removeChangeListener(listener);
    }

    private boolean isDataValid() { return adapterData != null && adapterData.isValid(); }
}
