/*
 * Binds a list of Place values to RecyclerView rows. Each row is inflated from row_place, and its
 * holder fills in the name, the address and a Glide-loaded circular icon, then installs a click
 * handler. Clicks go to whichever OnPlaceClickListener is set when the click happens, so the
 * listener can be set or replaced after binding; with none set, clicks do nothing. The list is
 * kept by reference, so callers that change it must notify the adapter themselves.
 */
package places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.info.mymessenger.placespicker.Place;
import com.my_messenger.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import views.ViewIds;

public final class PlacesAdapter
    extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder>
{
    private final Context context;
    private final List<Place> places;
    private OnPlaceClickListener listener;

    public PlacesAdapter(Context context, List<Place> places)
    {
        super();

        this.context = context;
        this.places = places;
    }

    public final OnPlaceClickListener getListener() {
        return this.listener;
    }

    public final void setListener(OnPlaceClickListener onPlaceClickListener) {
        this.listener = onPlaceClickListener;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_place, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder placeViewHolder, int position) {
        // The position indexes straight into the shared list, so the list's size must match what
        // the adapter last reported.
        placeViewHolder.bind(this.places.get(position));
    }

    @Override
    public int getItemCount() {
        return this.places.size();
    }

    public static interface OnPlaceClickListener {
        void onPlaceClick(View view, Place place);
    }

    public final class PlaceViewHolder extends RecyclerView.ViewHolder {
        public PlaceViewHolder(View view) {
            super(view);
        }

        /**
         * Runs again each time a holder is recycled, so every view and the click handler are
         * overwritten and nothing from the previous place stays behind.
         */
        public final void bind(Place place) {
            ((TextView) this.itemView.findViewById(ViewIds.placeName)).setText(place.getName());
            ((TextView) this.itemView.findViewById(ViewIds.placeAddress)).setText(place.getAddress());
            Glide.with(PlacesAdapter.this.context).load(place.getImageUrl()).into((CircleImageView) this.itemView.findViewById(ViewIds.placeIcon));
            // The lambda captures this place, so a click reports the place most recently bound to
            // this row.
            this.itemView.setOnClickListener(view -> handleClick(PlacesAdapter.this, place, view));
        }

        private static final void handleClick(PlacesAdapter placesAdapter, Place place, View view) {
            // Looked up on each click rather than captured at bind time.
            OnPlaceClickListener listener = placesAdapter.getListener();
            if (listener != null) {
                listener.onPlaceClick(view, place);
            }
        }
    }
}
