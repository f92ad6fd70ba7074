/*
 * Binds each user's statuses from a Realm collection into status rows: onCreateViewHolder inflates
 * a row, and onBindViewHolder hands the entry to StatusViewHolder.bind. bind picks the user to
 * show (swapping in stored admin users or a default). It then draws a segmented ring with one
 * portion per filtered status, coloured by seen state, and shows the last status either as text on
 * a coloured shape or as its thumbnail. A click on a row goes to the optional listener with that
 * row's entry.
 */
package app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.circularstatusview.CircularStatusView;
import com.info.mymessenger.model.realms.Status;
import com.info.mymessenger.model.realms.TextStatus;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.model.realms.UserStatuses;
import com.info.mymessenger.views.TextViewWithShapeBackground;
import com.my_messenger.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.TimeFormatter;
import app.chat.FontAssets;
import app.chat.AppPrefs;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.util.List;

public class StatusListAdapter extends RealmRecyclerViewAdapter<UserStatuses, StatusListAdapter.StatusViewHolder> {

    private List<UserStatuses> originalStatuses;
    private List<UserStatuses> statuses;
    private Context context;
    private OnStatusClickListener clickListener;


    /**
     * The same collection goes to the Realm base adapter, which refreshes rows on changes when
     * autoUpdate is set, and is kept as the list that getItemCount and onBindViewHolder read.
     */
    public StatusListAdapter(OrderedRealmCollection<UserStatuses> data,
                             boolean autoUpdate,
                             Context context,
                             OnStatusClickListener clickListener) {
        super(data, autoUpdate);
        this.statuses = data;
        this.originalStatuses = data;
        this.context = context;
        this.clickListener = clickListener;
    }


    /**
     * Loads the typeface from the assets under fonts/, e.g. a font name of x.ttf becomes
     * fonts/x.ttf; when FontAssets reports no such asset the view keeps whatever typeface it
     * already had.
     */
    private void applyFont(TextView tv, String fontName) {
        if (FontAssets.hasFontAsset(fontName)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            tv.setTypeface(tf);
        }
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        // The entry is looked up by the holder's current adapter position rather than the position
        // argument.
        UserStatuses userStatuses = statuses.get(holder.getAdapterPosition());
        holder.bind(userStatuses);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status, parent, false);
        return new StatusViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    public interface OnStatusClickListener {
        void onStatusClick(View v, UserStatuses userStatuses);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        private CircularStatusView statusView;
        private CircleImageView profileImage;
        private TextView usernameView, lastTimeView;
        //for text statuses
        private TextViewWithShapeBackground textStatusView;

        public StatusViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            usernameView = itemView.findViewById(R.id.tv_username);
            lastTimeView = itemView.findViewById(R.id.tv_last_status_time);
            statusView = itemView.findViewById(R.id.circular_status_view);
            textStatusView = itemView.findViewById(R.id.tv_text_status);
        }

        /**
         * Colours ring portion i from status i, so the order must match the portions set by
         * setPortionsCount; e.g. statuses seen, unseen, seen give portion colours seen, unseen,
         * seen.
         */
        private void updateSeenIndicators(RealmResults<Status> statuses) {

            for (int i = 0; i < statuses.size(); i++) {
                Status status = statuses.get(i);
                int color = status.isSeen() ?
                        context.getResources().getColor(R.color.status_seen_color) :
                        context.getResources().getColor(R.color.status_not_seen_color);
                statusView.setPortionColorForIndex(i, color);
            }
        }

        /**
         * Resets the text and shape colour so that a recycled row shown as an image does not keep
         * an earlier row's text status.
         */
        private void clearTextStatus() {
            textStatusView.setText("");
            textStatusView.setShapeColor(Color.BLACK);
        }


        public void bind(final UserStatuses userStatuses) {
            User user = userStatuses.getUser();
            // The stored admin users from AppPrefs replace the entry's user when its id equals the
            // adminId or adminId_local string resource; if the result is still null a default user
            // is used, so user is non-null from here on.
            if (userStatuses.getUserId().equals(context.getString(R.string.adminId))) {
                user = AppPrefs.getAdminUser(context);
            } else if (userStatuses.getUserId().equals(context.getString(R.string.adminId_local))) {
                user = AppPrefs.getLocalAdminUser(context);
            }
            if (user == null)
                user = AppPrefs.getDefaultUser();

            if (user.getUid().equals(context.getString(R.string.adminId)))
                usernameView.setText("ChatBuck");
            else
                usernameView.setText(user.getProperUserName());
            RealmResults<Status> currentUserStatuses = userStatuses.getFilteredStatuses();

            // With no filtered statuses, the user's thumbnail shows in place of any text status,
            // with no time and no ring portions.
            if (!currentUserStatuses.isEmpty()) {
                // The last filtered status drives the time label and the picture, and each
                // filtered status gets one ring portion, e.g. three statuses give three portions.
                Status lastStatus = currentUserStatuses.last();
                lastTimeView.setText(TimeFormatter.formatTime(lastStatus.getTimestamp()));

                statusView.setPortionsCount(currentUserStatuses.size());

                //all are seen set it to seen
                if (userStatuses.isAreAllSeen()) {
                    // When every status is seen, one colour fills all portions and the per-index
                    // loop is skipped.
                    statusView.setPortionsColor(context.getResources().getColor(R.color.status_seen_color));
                } else {
                    //not all statuses are seen
                    updateSeenIndicators(currentUserStatuses);
                }

                // Type 3 shows the text view in place of the profile image; any other type shows
                // the status thumbnail instead.
                if (lastStatus.getType() == 3) {
                    //hide imageView and show textStatusView instead
                    textStatusView.setVisibility(View.VISIBLE);
                    profileImage.setVisibility(View.GONE);

                    TextStatus textStatus = lastStatus.getTextStatus();
                    if (textStatus != null) {
                        //set status text
                        textStatusView.setText(textStatus.getText());
                        //set background color
                        //catch parse exception
                        try {
                            String color = textStatus.getBackgroundColor();
                            // Color.parseColor throws on a string it cannot parse; the catch
                            // covers that and any other exception by falling back to black.
                            textStatusView.setShapeColor(Color.parseColor(color));
                        } catch (Exception ex) {
                            textStatusView.setShapeColor(Color.BLACK);
                        }
                        applyFont(textStatusView, textStatus.getFontName());

                    }

                } else {

                    //show imageView and hide textStatusView instead
                    textStatusView.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(lastStatus.getThumbImg())
                            .into(profileImage);
                    // Clearing here keeps the hidden text view from carrying an earlier row's text
                    // and colour into later binds.
                    clearTextStatus();
                }
            } else {
                //no status (normal thumnail)
                textStatusView.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(user.getThumbImg())
                        .into(profileImage);
                clearTextStatus();
                lastTimeView.setText("");
                // Zero portions removes ring segments that a recycled row may still show.
                statusView.setPortionsCount(0);
            }


            // A fresh listener is set on every bind, so a click reports the entry bound last; with
            // a null clickListener clicks do nothing.
            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onStatusClick(view, userStatuses);
                }
            });
        }
    }
}
