/*
 * Shows users from a Realm collection as rows with name, status text and thumbnail, and reports
 * taps on a row or its photo to the context, which serves as the click listener.
 * onCreateViewHolder inflates a row and caches its views in UserViewHolder. onBindViewHolder fills
 * them from the user at that position, sets both click listeners and then loads the thumbnail.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.glide.GlideApp;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class UserListAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {

    List<User> users;

    private OnUserClickListener listener;
    Context context;

    public UserListAdapter(OrderedRealmCollection<User> users, boolean autoUpdate, Context context) {
        super(users, autoUpdate);

        this.users = users;

        this.context = context;
        // The context must implement OnUserClickListener; otherwise this cast throws
        // ClassCastException and the constructor fails.
        listener = (OnUserClickListener) context;
    }


    /**
     * Nothing is loaded when the user, its uid or its thumbnail is null, and the image view is
     * cleared of what it showed before.
     */
    private void loadThumbnail(User user, ImageView imageView) {
        // Clearing first cancels any load still pending for this recycled view, so a late image
        // from an earlier row cannot land on this one.
        GlideApp.with(context).clear(imageView);
        if (user == null)
            return;
        if (user.getUid() == null)
            return;


        if (user.getThumbImg() != null) {
            GlideApp.with(context).load(user.getThumbImg()).into(imageView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final User user = users.get(position);

        // The cast holds because onCreateViewHolder only ever creates UserViewHolder instances.
        UserViewHolder userViewHolder = (UserViewHolder) holder;

        userViewHolder.nameView.setText(user.getProperUserName());

        userViewHolder.statusView.setText(user.getStatus());


        // Both listeners capture the final user of this bind: the whole row reports onUserClick
        // and the photo reports onUserPhotoClick, and both are skipped when listener is null.
        userViewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onUserClick(user);
            }
        });
        userViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onUserPhotoClick(user);
            }
        });

        loadThumbnail(user, userViewHolder.photoView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface OnUserClickListener {
        void onUserClick(User user);

        void onUserPhotoClick(User user);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout containerLayout;
        private TextView nameView, statusView;
        private ImageView photoView;


        public UserViewHolder(View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.container_layout);
            photoView = itemView.findViewById(R.id.user_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);

        }
    }
}
