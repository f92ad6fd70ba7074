/*
 * Shows Realm users in a forward-picker list and lets taps add users to, or remove them from, a
 * selection list shared with the caller and the hosting ForwardActivity. When an exclusion list is
 * given, excluded users are labelled and cannot be picked, and non-group users without the latest
 * app version are labelled and blocked too. Each selection change updates the activity's selected
 * names and selection bar, then tells the optional listener. Blocked users only get a snackbar.
 */
package app.home;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.VersionChecker;

import com.bumptech.glide.Glide;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.google.android.material.snackbar.Snackbar;
import com.info.mymessenger.activities.ForwardActivity;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class ForwardContactsAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {

    private Context context;
    UserSelectionListener listener;
    /**
     * Owned by the caller and changed in place by toggleUser and clearSelection; getSelectedUsers
     * returns this same list.
     */
    List<User> selectedUsers;
    /**
     * Null with the first constructor; then hasExclusions is false and neither the exclusion nor
     * the version rule applies.
     */
    List<User> excludedUsers;
    private List<User> users;
    /**
     * The context cast to ForwardActivity; both constructors throw ClassCastException if the
     * context is another kind.
     */
    ForwardActivity activity;
    private boolean hasExclusions = false;
    /**
     * Only chooses which already-added label an excluded row shows.
     */
    private boolean broadcastMode = false;

    public interface UserSelectionListener {
        void onUserSelectionChanged(User user, boolean selected);
    }

    /**
     * No exclusions: any non-blocked user can be picked.
     */
    public ForwardContactsAdapter(OrderedRealmCollection<User> users, List<User> selectedUsers, boolean animate, Context context, UserSelectionListener listener) {
        super(users, animate);
        this.users = users;
        this.context = context;
        this.listener = listener;
        this.selectedUsers = selectedUsers;
        activity = (ForwardActivity) context;
    }

    public ForwardContactsAdapter(OrderedRealmCollection<User> users, List<User> selectedUsers, List<User> excludedUsers, boolean broadcastMode, boolean animate, Context context, UserSelectionListener listener) {
        super(users, animate);
        this.users = users;
        this.context = context;
        this.listener = listener;
        this.selectedUsers = selectedUsers;
        this.excludedUsers = excludedUsers;
        this.broadcastMode = broadcastMode;
        // A non-null list, even an empty one, turns on the version rule for non-group users.
        this.hasExclusions = excludedUsers != null;
        activity = (ForwardActivity) context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_forward, viewGroup, false);
        return new ContactViewHolder(view);
    }

    /**
     * Changes the list first, then refreshes the activity's names, then tells the listener if one
     * is set.
     */
    private void addUser(User user) {
        selectedUsers.add(user);
        activity.updateSelectedNames();
        if (listener != null) {
            listener.onUserSelectionChanged(user, true);
        }
    }

    private void removeUser(User user) {
        selectedUsers.remove(user);
        activity.updateSelectedNames();
        if (listener != null) {
            listener.onUserSelectionChanged(user, false);
        }
    }

    private void toggleUser(User user, ContactViewHolder holder) {
        //can't be selected unless:
        //not already added to group
        boolean canBeSelected = !hasExclusions || !excludedUsers.contains(user);

        // An excluded user's tap is ignored here, after bind has already labelled the row.
        if (!canBeSelected) {
            return;
        }

        boolean hasLatestVersion = VersionChecker.isLatestVersion(user.getAppVer());


        //if has exclusions (like we are adding people to group and need to filter them)
        //then continue only if the user has latest version (groups are exempt, as in the row)
        //else allow selection
        if (hasExclusions && !user.isGroupBool() && !hasLatestVersion) {
            return;
        }


        // A second tap on a picked user removes it, and removing the last one calls clearSelection
        // on the activity. Example: picked [A, B], tapping B leaves [A]; tapping A then empties
        // the list.
        if (selectedUsers.contains(user)) {
            removeUser(user);
            if (selectedUsers.isEmpty()) {
                activity.clearSelection();
            }
            // The check mark is hidden directly rather than by rebinding the row.
            holder.selectedIcon.hide();
        } else {
            // Adding shows the selection bar and the check mark before the list and listener are
            // updated.
            activity.showSelectionBar();
            holder.selectedIcon.show();
            addUser(user);
        }
    }

    private void loadUserThumb(User user, ImageView photo) {

        // Users that are null or have no uid get no image loaded, and no recycled row's image.
        Glide.with(context).clear(photo);
        photo.setImageDrawable(null);
        if (user == null) return;
        if (user.getUid() == null) return;

        // Broadcast lists get a fixed icon; other users load their thumbnail only when one is set,
        // leaving the photo empty otherwise.
        if (user.isBroadcastBool()) {
            photo.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_broadcast_with_bg));
        } else {
            if (user.getThumbImg() != null) {
                Glide.with(context)
                        .load(user.getThumbImg())
                        .into(photo);
            }
        }
    }

    private void showUserStatus(ContactViewHolder holder, User user) {
        // A null status shows as empty text.
        String status = user.getStatus() == null ? "" : user.getStatus();

        holder.statusText.setText(status);
        // Typeface and colour are reset because a recycled row may still carry the bold-italic
        // grey of an excluded or old-version label.
        holder.statusText.setTypeface(null, Typeface.NORMAL);
        holder.statusText.setTextColor(context.getResources().getColor(R.color.colorTextDesc));
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        User user = users.get(position);
        String name = user.getProperUserName();
        contactHolder.nameText.setText(name);

        // The labels mirror the rules in toggleUser: excluded first, then the version check for
        // non-groups.
        if (excludedUsers != null) {
            if (excludedUsers.contains(user)) {
                if (broadcastMode)
                    contactHolder.statusText.setText(R.string.user_already_added_to_broadcast);
                else
                    contactHolder.statusText.setText(R.string.user_already_added_to_group);

                contactHolder.statusText.setTypeface(contactHolder.statusText.getTypeface(), Typeface.BOLD_ITALIC);
                contactHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));
            } else {
                if (user.isGroupBool() || VersionChecker.isLatestVersion(user.getAppVer())){
                    showUserStatus(contactHolder, user);
                } else {
                    contactHolder.statusText.setText(R.string.this_user_has_old_version);
                    contactHolder.statusText.setTypeface(contactHolder.statusText.getTypeface(), Typeface.BOLD_ITALIC);
                    contactHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));
                }
            }
        } else {
            showUserStatus(contactHolder, user);
        }


        contactHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked users are refused before any selection rule runs, with a short snackbar
                // over the activity's content view.
                if (user.isBlocked()) {
                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.user_is_blocked, Snackbar.LENGTH_SHORT).show();
                } else {
                    toggleUser(user, contactHolder);
                }
            }
        });


        // Set on every bind so a recycled row's check mark matches the shared list.
        contactHolder.selectedIcon.setVisibility(selectedUsers.contains(user) ? View.VISIBLE : View.INVISIBLE);
        loadUserThumb(user, contactHolder.userPhoto);
    }

    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Unselects every user.
     */
    public void clearSelection() {
        // Neither the activity nor the listener is told; notifyDataSetChanged rebinds every row so
        // all check marks hide.
        selectedUsers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView userPhoto;
        TextView nameText;
        TextView statusText;
        HidelyImageView selectedIcon;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_layout);
            userPhoto = itemView.findViewById(R.id.user_photo);
            nameText = itemView.findViewById(R.id.tv_name);
            statusText = itemView.findViewById(R.id.tv_status);
            selectedIcon = itemView.findViewById(R.id.img_selected);
        }
    }
}
