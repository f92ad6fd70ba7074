/*
 * Binds Realm call-log records to call rows and routes row clicks, long presses and call-button
 * presses to a listener. The shown list starts as the full collection, and filter swaps it for a
 * name search or back, handing the new list to the Realm adapter so automatic updates follow it.
 * Each bind fills in name, picture, direction icon, media button, time and selection highlight.
 * The highlight comes from a selection list the caller owns, which the adapter only reads.
 */
package app.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;
import app.chat.TimeFormatter;

import com.bumptech.glide.Glide;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.info.mymessenger.model.realms.FireCall;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class CallHistoryAdapter extends RealmRecyclerViewAdapter<FireCall, CallHistoryAdapter.CallViewHolder> {

    private Context context;
    private CallActionListener callListener;
    /**
     * The full collection, kept so an empty query can restore it after a search.
     */
    private List<FireCall> allCalls;
    /**
     * The list rows are read from; getItemCount and onBindViewHolder use it rather than the base
     * class data.
     */
    private List<FireCall> calls;
    /**
     * Shared with the caller, who adds and removes calls; a row is highlighted when this list
     * holds its call, compared with equals.
     */
    private List<FireCall> selectedCalls;

    public interface CallActionListener {
        void onCallClick(HidelyImageView selectionIndicator, View itemView, FireCall call);

        void onCallButtonClick(View itemView, FireCall call);

        void onCallLongClick(HidelyImageView selectionIndicator, View itemView, FireCall call);
    }

    public CallHistoryAdapter(OrderedRealmCollection<FireCall> data, List<FireCall> selectedCalls, Context context, CallActionListener callListener) {
        // Passing true asks RealmRecyclerViewAdapter to refresh rows itself when the Realm
        // collection changes.
        super(data, true);
        this.calls = data;
        this.allCalls = data;
        this.selectedCalls = selectedCalls;
        this.context = context;
        this.callListener = callListener;
    }

    /**
     * A whitespace-only query counts as empty, and query must not be null. The search result is
     * cast to OrderedRealmCollection below, so it must be one.
     */
    public void filter(String query) {
        List<FireCall> result = calls;
        if (!query.trim().isEmpty()) {
            result = ChatRepository.getInstance().queryCallLogsByUserName(query);
        } else {
            result = allCalls;
        }
        this.calls = result;

        // The new list may share nothing with the old one, so every row is rebound; the
        // auto-updates follow the list shown.
        updateData((OrderedRealmCollection<FireCall>) result);
    }

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_call, viewGroup, false);
        return new CallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallHistoryAdapter.CallViewHolder callViewHolder, int position) {
        // Reads from the filtered list, so positions match what getItemCount reports.
        FireCall call = calls.get(position);
        callViewHolder.bind(call);
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    /**
     * Holds one row's views, found once when the row is inflated.
     */
    class CallViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView nameText;
        private TextView timeText;
        private ImageView typeIcon;
        private ImageButton callButton;
        private HidelyImageView selectedIcon;

        public CallViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            nameText = itemView.findViewById(R.id.tv_username);
            timeText = itemView.findViewById(R.id.tv_call_time);
            typeIcon = itemView.findViewById(R.id.call_type);
            callButton = itemView.findViewById(R.id.btn_call);
            selectedIcon = itemView.findViewById(R.id.img_selected);
        }

        private Drawable getStatusIcon(int type) {
            Drawable callReceived = context.getResources().getDrawable(R.drawable.ic_call_received);
            Drawable callMade = context.getResources().getDrawable(R.drawable.ic_call_made);

            // type 1 gets the outgoing icon, type 2 the green incoming one, any other type the red incoming one
            switch (type) {
                case 1:
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other uses of the same resource.
                    callMade.mutate();
                    DrawableCompat.setTintMode(callMade, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(callMade, context.getResources().getColor(R.color.colorGreen));
                    return callMade;

                case 2:
                    callReceived.mutate();
                    DrawableCompat.setTintMode(callReceived, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(callReceived, context.getResources().getColor(R.color.colorGreen));
                    return callReceived;

                default:
                    callReceived.mutate();
                    DrawableCompat.setTintMode(callReceived, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(callReceived, context.getResources().getColor(R.color.red));
                    return callReceived;

            }
        }

        public void bind(FireCall call) {
            User user = call.getUser();
            // Calls with no linked user show the stored phone number instead of a name, and the
            // default picture.
            if (user != null) {
                nameText.setText(user.getProperUserName());
                Glide.with(context)
                        .load(user.getThumbImg())
                        .into(profileImage);
            } else {
                nameText.setText(call.getPhoneNumber());
                // Clearing first cancels any Glide load still pending for a recycled row, which
                // could otherwise replace the placeholder.
                Glide.with(context).clear(profileImage);
                profileImage.setImageResource(R.drawable.ic_person);
            }

            // Every field is set on each bind, because a recycled holder still shows the previous
            // call's values.
            typeIcon.setImageDrawable(getStatusIcon(call.getType()));
            // Video calls show a camera on the call button, voice calls a phone.
            callButton.setImageResource(call.isVideo()? R.drawable.ic_videocam_blue: R.drawable.ic_phone_blue);

            timeText.setText(TimeFormatter.formatTime(call.getTimestamp()));

            // Both branches set the background and the indicator, so a recycled row loses a stale
            // highlight; contains relies on FireCall's equals.
            if (selectedCalls.contains(call)) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.item_selected_background_color));
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgColor));
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            // Listeners are replaced on each bind so they capture this row's current call; with no
            // listener set, a tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callListener != null) {
                        callListener.onCallClick(selectedIcon, view, call);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (callListener != null) {
                        callListener.onCallLongClick(selectedIcon, view, call);
                    }

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callListener!=null) {
                        callListener.onCallButtonClick(view, call);
                    }
                }
            });
        }
    }
}
