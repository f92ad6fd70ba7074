/*
 * Shows a live Realm collection of users as call rows and passes each tap on a row's voice or
 * video button to one listener set from outside, along with the user and a video flag. The Realm
 * base adapter supplies the item count. When autoUpdate is true, it also redraws rows as the
 * collection changes. Each bind loads the photo with Glide and rebinds both buttons.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/** Contacts to call: name and photo, with a voice call and a video call button on each row. */
public class ContactsAdapter extends RealmRecyclerViewAdapter<User, ContactsAdapter.ContactHolder> {
    /**
     * Used for Glide, which ties each image load to this context's lifecycle.
     */
    private final Context context;
    private OnCallClickListener callListener;

    public ContactsAdapter(OrderedRealmCollection<User> users, boolean autoUpdate, Context context) {
        super(users, autoUpdate);
        this.context = context;
    }

    public void setCallListener(OnCallClickListener callListener) {
        this.callListener = callListener;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        User user = getItem(position);
        holder.name.setText(user.getProperUserName());
        Glide.with(context).load(user.getThumbImg()).into(holder.photo);
        // The lambdas capture this row's user, and a recycled holder gets fresh listeners on every
        // bind, so a tap never reaches the previously shown user.
        holder.voice.setOnClickListener(v -> onCall(v, user, false));
        holder.video.setOnClickListener(v -> onCall(v, user, true));
    }

    private void onCall(View view, User user, boolean isVideo) {
        // Taps made before setCallListener, or after it is given null, are dropped.
        if (callListener != null) callListener.onCallClick(view, user, isVideo);
    }

    public interface OnCallClickListener {
        void onCallClick(View view, User user, boolean isVideo);
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final View voice, video;

        ContactHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.user_photo);
            name = itemView.findViewById(R.id.tv_name);
            voice = itemView.findViewById(R.id.btn_voice_call);
            video = itemView.findViewById(R.id.btn_video_call);
        }
    }
}
