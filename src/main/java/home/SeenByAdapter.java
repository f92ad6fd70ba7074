/*
 * Shows the users who saw a status, one row per UserPresence in live Realm results. The superclass
 * gets true for automatic updates, so it watches the results and refreshes rows as they change,
 * with no manual notify calls. Each bind fills the row's name, time and photo from the presence
 * and its user.
 */
package home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.UserPresence;
import com.my_messenger.R;

import app.chat.TimeFormatter;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

/** Who saw a status, and when. */
public class SeenByAdapter extends RealmRecyclerViewAdapter<UserPresence, SeenByAdapter.SeenByHolder> {
    public SeenByAdapter(RealmResults<UserPresence> seenBy, SeenByListener listener) {
        super(seenBy, true);
    }

    @NonNull
    @Override
    public SeenByHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeenByHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_seen_by, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeenByHolder holder, int position) {
        UserPresence presence = getItem(position);
        holder.name.setText(presence.getUser().getProperUserName());
        holder.time.setText(TimeFormatter.formatStatusTime(presence.getLastSeenTime()));
        // Glide is bound to the row view, so a recycled row's earlier load is cancelled and can't
        // show the previous user's photo.
        Glide.with(holder.itemView).load(presence.getUser().getThumbImg()).into(holder.photo);
    }

    /**
     * Caches the row's three views so that binding doesn't search the layout again.
     */
    static class SeenByHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name, time;

        SeenByHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.profile_image);
            name = view.findViewById(R.id.tv_username);
            time = view.findViewById(R.id.tv_seen_time);
        }
    }
}
