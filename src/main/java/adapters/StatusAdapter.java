/*
 * Binds a live Realm result set of statuses to rows showing text, time, view count and thumbnail,
 * and highlights the statuses found in a selection list owned by the caller. The adapter only
 * reads that list. The click listeners receive the row's check icon and decide what to change, and
 * the caller then redraws. Auto-update is always on, so rows follow changes to the results.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.info.mymessenger.model.realms.Status;
import com.my_messenger.R;

import java.util.List;

import app.chat.StatusTextFormatter;
import app.chat.TimeFormatter;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

/** The user's own statuses, with their view counts; the selected ones are marked. */
public class StatusAdapter extends RealmRecyclerViewAdapter<Status, StatusAdapter.StatusHolder> {
    public interface StatusClickListener {
        void onItemClick(View view, HidelyImageView selectedIcon, Status status);

        void onItemLongClick(View view, HidelyImageView selectedIcon, Status status);
    }

    /**
     * Shared with the caller by reference; membership is tested with contains, so it depends on
     * Status equality.
     */
    private final List<Status> selected;
    private final Context context;
    private StatusClickListener listener;

    public StatusAdapter(RealmResults<Status> statuses, List<Status> selected, Context context) {
        super(statuses, true);
        this.selected = selected;
        this.context = context;
    }

    public void setOnItemClickListener(StatusClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusHolder(LayoutInflater.from(context).inflate(R.layout.row_my_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StatusHolder holder, int position) {
        Status status = getItem(position);
        holder.title.setText(StatusTextFormatter.INSTANCE.getStatusText(status));
        holder.time.setText(TimeFormatter.formatStatusTime(status.getTimestamp()));
        // views_count is a format string that takes the seen count as its argument.
        holder.views.setText(context.getString(R.string.views_count, status.getSeenCount()));
        Glide.with(context).load(status.getThumbImg()).into(holder.thumb);
        boolean isSelected = selected.contains(status);
        // Both the background and the icon are set on every bind, selected or not, because holders
        // are recycled and would otherwise keep the previous row's highlight.
        holder.itemView.setBackgroundColor(isSelected ? context.getResources().getColor(R.color.item_selected_background_color) : Color.WHITE);
        if (isSelected) holder.selectedIcon.show();
        else holder.selectedIcon.hide();
        // The status and this holder's icon are captured per bind; taps made before a listener is
        // set are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.selectedIcon, status);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(v, holder.selectedIcon, status);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    static class StatusHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title, time, views;
        final HidelyImageView selectedIcon;

        StatusHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.status_thumb);
            title = view.findViewById(R.id.tv_status_title);
            time = view.findViewById(R.id.tv_status_time);
            views = view.findViewById(R.id.tv_views_count);
            selectedIcon = view.findViewById(R.id.selected_icon);
        }
    }
}
