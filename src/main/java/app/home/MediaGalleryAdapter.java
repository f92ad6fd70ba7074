/*
 * Shows a chat's image and video messages as a grid and runs a multi-select mode together with the
 * hosting MediaGalleryActivity. The activity holds whether selection mode is on and shows the
 * count, while the adapter holds the selected messages and draws a check overlay as each row's
 * foreground. A long press selects an item and starts the mode; taps then toggle items, and
 * removing the last one ends the mode. Outside the mode a tap opens the item full screen.
 * deleteSelected and clearSelection both empty the selection.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;
import app.chat.MessageSender;
import app.constants.MessageTypes;

import com.bumptech.glide.Glide;
import com.info.mymessenger.activities.FullscreenActivity;
import com.info.mymessenger.activities.MediaGalleryActivity;
import com.info.mymessenger.model.realms.Message;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryAdapter extends RecyclerView.Adapter  {

    List<Message> items;
    Context context;
    MediaGalleryActivity activity;
    /**
     * Owned here and handed out by getSelectedItems; membership uses Message's equals.
     */
    List<Message> selectedItems = new ArrayList<>();

    public MediaGalleryAdapter(Context context, List<Message> items) {
        this.context = context;
        this.items = items;
        // The context must be a MediaGalleryActivity, or the constructor throws
        // ClassCastException.
        activity = (MediaGalleryActivity) context;
    }

    private Drawable getOverlay() {
        return ContextCompat.getDrawable(context, R.drawable.check_image_overlay);
    }

    private boolean isSelectionMode() {
        return activity.isInSelectMode();
    }

    private void selectItem(FrameLayout frameLayout, Message message) {
        // Adds before reporting so the activity receives the new size.
        selectedItems.add(message);
        setOverlay(frameLayout, true);
        activity.updateSelectedCount(selectedItems.size());
    }

    private void deselectItem(FrameLayout frameLayout, Message message) {
        setOverlay(frameLayout, false);
        selectedItems.remove(message);
        activity.updateSelectedCount(selectedItems.size());
        // Deselecting the last item ends selection mode in the activity.
        if (selectedItems.isEmpty()) {
            activity.exitSelectMode();
        }
    }


    private void updateSelection(GalleryViewHolder holder, Message message) {
        boolean isSelected = selectedItems.contains(message);
        setOverlay(holder.frame, isSelected);
    }

    private void setOverlay(FrameLayout frameLayout, boolean selected) {
        Drawable overlay = selected? getOverlay() : null;
        // A null foreground removes the overlay.
        frameLayout.setForeground(overlay);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
        Message item = items.get(position);
        String localPath = item.getLocalPath();

        String messageId = item.getMessageIdValue();

        // Runs on every bind so a recycled frame does not keep another item's overlay.
        updateSelection(holder, item);

        // isVideoType decides which source Glide loads; both use the same placeholder while
        // loading.
        if (!item.isVideoType()) {
            Glide.with(context)
                    .load(localPath)
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder.image);

            // Images hide the video badge, which a recycled video row may still show.
            holder.videoInfo.setVisibility(View.GONE);
        } else {
            holder.videoInfo.setVisibility(View.VISIBLE);

            // Videos show their stored thumbnail plus the duration text rather than the file
            // itself.
            Glide.with(context)
                    .load(item.getVideoThumbValue())
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder.image);

            String length = item.getMediaDurationValue();
            holder.videoLength.setText(length);
        }

        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectionMode()) {
                    if (selectedItems.contains(item)) {
                        // The listener sits on holder.frame, so v is that FrameLayout and the
                        // casts hold.
                        deselectItem((FrameLayout) v, item);
                    } else {
                        selectItem((FrameLayout) v, item);
                    }
                } else {
                    // Outside selection mode the tap opens the item full screen, passing its local
                    // path, the chat user's uid and the message id.
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    intent.putExtra("path", localPath);
                    intent.putExtra("uid", activity.getChatUser().getUid());
                    intent.putExtra("messageId", messageId);
                    context.startActivity(intent);
                }
            }
        });

        holder.frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In selection mode a long press only calls startSelectMode again and leaves the
                // item as it is; otherwise the item is selected first. Example: with nothing
                // selected, a long press selects the item and the count becomes 1.
                if (!isSelectionMode()) {
                    selectItem((FrameLayout) v, item);
                }

                activity.startSelectMode();

                return true;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_gallery, viewGroup, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Deletes each selected message from its chat, then empties the selection. For everyone, the
     * current user's messages are also deleted for their recipients, and the files here. The adapter
     * and the activity count are not notified here.
     */
    public void deleteSelected(boolean deleteForEveryone) {
        for (Message msg: selectedItems) {
            if (deleteForEveryone && MessageTypes.isSentType(msg.getType())) {
                MessageSender.deleteForEveryone(msg);
            }
            ChatRepository.getInstance().deleteMessage(
                    msg.getChatIdValue(),
                    msg.getMessageIdValue(),
                    deleteForEveryone
            );
        }
        selectedItems.clear();
    }

    public void clearSelection() {
        selectedItems.clear();
        // Rebinds every row so all overlays are removed; the activity's count is not updated here.
        notifyDataSetChanged();
    }

    public List<Message> getSelectedItems() {
        return selectedItems;
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frame;
        private ImageView image;
        private RelativeLayout videoInfo;
        private TextView videoLength;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_gallery);
            videoInfo = itemView.findViewById(R.id.layout_video_info_gallery);
            videoLength = itemView.findViewById(R.id.tv_video_length);
            frame = itemView.findViewById(R.id.frame_layout);
        }
    }

}
