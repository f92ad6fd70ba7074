/*
 * Binds one chat message row in a RecyclerView: bind fills in the time, the size, an optional
 * quoted-message preview, the transfer button and the click handlers for the given message and
 * conversation user. Clicks on the row, its container, the quoted frame and the progress button go
 * through static helpers to the ItemClickListener, if one is set, together with the adapter
 * position. The owner sets the listener, the lifecycle owner and the selection and progress
 * LiveData before calling bind. Bind then observes those streams and updates the row's selected
 * background and its transfer progress while the row shows that message.
 */
package app.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.MessageFormatter;
import app.chat.UserListUtils;
import app.chat.listener.ItemClickListener;
import app.constants.MessageTypes;
import app.status.AuthSession;
import app.ui.ViewUtils;

import com.bumptech.glide.Glide;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.MessageRecord;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;
import com.vanniktech.emoji.EmojiTextView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    /**
     * Selected messages; the row is highlighted while its bound message is in this list, as tested
     * by List.contains.
     */
    private LiveData<List<Message>> messagesLiveData;
    /**
     * Transfer progress keyed by message id, applied only to a message whose download status is 1.
     */
    private LiveData<Map<String, Integer>> progressLiveData;
    private ItemClickListener listener;
    private View containerView;
    private TextView timeView;
    private TextView sizeView;
    private DownloadButtonProgress progressButton;
    private final FrameLayout quotedFrame;
    private final View quotedColorView;
    private  final EmojiTextView quotedNameView;
    private final EmojiTextView quotedTextView;
    private final ImageView quotedThumbView;
    private LifecycleOwner lifecycleOwner;
    /**
     * Kept so the next bind can detach the observer that still captures the row's previous
     * message.
     */
    private Observer<List<Message>> selectionObserver;
    private Observer<Map<String, Integer>> progressObserver;

    /**
     * Each child view is looked up once. An id that is absent from the layout leaves its field
     * null, so every later use checks for null.
     */
    public ChatMessageViewHolder(Context context, View itemView) {
        super(itemView);

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        this.context = context;
        this.timeView = itemView.findViewById(R.id.tv_time);
        this.containerView = itemView.findViewById(R.id.container);

        this.quotedFrame = itemView.findViewById(R.id.quoted_message_frame);
        this.quotedColorView = itemView.findViewById(R.id.quoted_color);
        this.quotedNameView = itemView.findViewById(R.id.tv_quoted_name);
        this.quotedTextView = itemView.findViewById(R.id.tv_quoted_text);
        this.quotedThumbView = itemView.findViewById(R.id.quoted_thumb);

        this.sizeView = itemView.findViewById(R.id.tv_size);
        this.progressButton = itemView.findViewById(R.id.progress_button);
    }

    /**
     * Sets or clears the icon to the left of the quoted text, based on the quoted message's type.
     */
    private final void applyQuotedIcon(Message msg) {
        int iconRes = MessageFormatter.getTypeIcon(msg.getType());
        // Messages matching isTextType, or types with no icon (-1), clear every compound
        // drawable so a recycled row does not keep an earlier icon.
        if (msg.isTextType() || iconRes == -1) {
            AppCompatTextView appCompatTextView = ChatMessageViewHolder.this.quotedTextView;
            if (appCompatTextView != null) {
                appCompatTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return;
        }

        // mutate() gives this drawable its own state, so the grey filter does not tint other
        // drawables loaded from the same resource.
        Drawable icon = context.getResources().getDrawable(iconRes);
        icon.mutate().setColorFilter(ContextCompat.getColor(context, R.color.grey), PorterDuff.Mode.SRC_IN);
        AppCompatTextView appCompatTextView2 = ChatMessageViewHolder.this.quotedTextView;
        if (appCompatTextView2 != null) {
            appCompatTextView2.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    /**
     * The click helpers share one pattern: when a listener is set, they pass the holder's current
     * adapter position, the row view and the captured message. The clicked view v is unused, and
     * nothing happens without a listener.
     */
    private static final void onQuotedClick(ChatMessageViewHolder holder, Message message,View v) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(message, "$message");
        ItemClickListener listener = holder.getListener();
        if (listener != null) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            // The position is read at click time, so it reflects moves made since bind. It can be
            // RecyclerView.NO_POSITION (-1) while adapter changes are pending.
            listener.onQuotedMessageClick(holder.getAdapterPosition(), itemView, message);
        }
    }

    /**
     * A tap anywhere on the row reaches onItemClick.
     */
    private static final void onMessageClick(ChatMessageViewHolder holder, Message message,View v) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(message, "$message");
        ItemClickListener listener = holder.getListener();
        if (listener != null) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            listener.onItemClick(holder.getAdapterPosition(), itemView, message);
        }
    }

    /**
     * Taps on the inner container go to onContainerClick instead of to the row's handler.
     */
    private static final void onContainerClick(ChatMessageViewHolder holder, Message message, View v) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(message, "$message");
        ItemClickListener listener = holder.getListener();
        if (listener != null) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            listener.onContainerClick(holder.getAdapterPosition(), itemView, message);
        }
    }

    /**
     * Returns true even without a listener, which consumes the long press so that no click follows
     * it.
     */
    private static final boolean onMessageLongClick(ChatMessageViewHolder holder, Message message,View v) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(message, "$message");
        ItemClickListener listener = holder.getListener();
        if (listener != null) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            listener.onItemLongClick(holder.getAdapterPosition(), itemView, message);
        }

        return true;
    }

    /**
     * A long press on the container is reported like a long press on the row, through
     * onItemLongClick.
     */
    private static final boolean onContainerLongClick(ChatMessageViewHolder holder, Message message,View v) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(message, "$message");
        ItemClickListener listener = holder.getListener();
        if (listener != null) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            listener.onItemLongClick(holder.getAdapterPosition(), itemView, message);
        }

        return true;
    }

    /**
     * Reports taps on the transfer button; the listener decides what happens next.
     */
    private static final void onProgressClick(ChatMessageViewHolder holder, Message message, View v) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(message, "$message");
        ItemClickListener listener = holder.getListener();
        if (listener != null) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            listener.onProgressButtonClick(holder.getAdapterPosition(), itemView, message);
        }

    }

    /**
     * Runs for each new selection list. contains uses Message.equals, and a message outside the
     * list gets a transparent background, which undoes an old highlight.
     */
    private static final void onSelectionChanged(final Message message, ChatMessageViewHolder holder, java.util.List selected) {
        Intrinsics.checkNotNullParameter(message, "$message");
        Intrinsics.checkNotNullParameter(holder, "this$0");
        boolean isSelected = selected.contains(message);
        View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        holder.setSelectedBackground(itemView, isSelected);
    }

    /**
     * Moves the button only when the map holds this message's id and the message's download status
     * is 1. For example, an entry of 40 for the id with status 1 shows the button at 40. Status 3
     * or an absent id leaves the button as bindState set it.
     */
    private static final void onTransferProgressChanged(final Message message, ChatMessageViewHolder holder, Map progressById) {
        Intrinsics.checkNotNullParameter(message, "$message");
        Intrinsics.checkNotNullParameter(holder, "this$0");
        if (progressById.containsKey(message.getMessageIdValue()) && message.getDownloadStatus() == 1) {
            Number number = (Integer)progressById.get(message.getMessageIdValue());
            // A key mapped to null still passes containsKey, so the value is checked again here.
            if (number != null) {
                int progress = number.intValue();
                DownloadButtonProgress buttonView = holder.getProgressButton();
                if (buttonView != null) {
                    buttonView.setVisibility(View.VISIBLE);
                }

                DownloadButtonProgress button = holder.getProgressButton();
                if (button != null) {
                    button.setCurrentProgress(progress);
                    return;
                }
            }

        }

    }

    /**
     * Labels the sender of a quoted message. It uses R.string.you when the sender is the signed-in
     * uid. In a group, it uses the matching member's proper name, or an empty string if no member
     * matches. Otherwise it uses the conversation user's name, or an empty string when that is
     * null.
     */
    private final String buildSenderName(Message message, User user) {
        String name = "";
        String senderUID = message.getFromIdValue();
        if (!Intrinsics.areEqual(senderUID, AuthSession.getUid())) {
            // The group path needs a group user with a non-null group and member list; otherwise a
            // group falls through to its own user name.
            if ((user == null ? false : user.isGroupBool()) && (user == null ? null : user.getGroup()) != null && (user == null ? null : user.getGroup()).getUsers() != null) {
                User userInGroup = UserListUtils.findUserByUid(senderUID, (user == null ? null :user.getGroup()).getUsers());
                if (userInGroup != null) {
                    name = userInGroup.getProperUserName();
                    Intrinsics.checkNotNullExpressionValue(name, "user.properUserName");
                }
            } else if (user != null) {
                name = user.getUserName();

                // Replaced so that the status suffix below does not append the text null.
                if (name == null) {
                    name = "";
                }
            }
        } else {
            name = this.context.getResources().getString(R.string.you);
            Intrinsics.checkNotNullExpressionValue(name, "context.resources.getString(R.string.you)");
        }

        // With a status value, a bullet and the R.string.status text are appended, so a name N
        // becomes N followed by the bullet and that text.
        if (message.getStatusValue() != null) {
            String statusChip = MyApp.getContext().getString(R.string.status);
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append(" \u2022 ");
            sb.append(statusChip);
            name = sb.toString();
        }

        return name;
    }

    /**
     * Reads the highlight colour on each call. An unselected row is set to transparent rather than
     * left unchanged, because rows are recycled.
     */
    private final void setSelectedBackground(View rowView, boolean isSelected) {
        int selectItemBackground = context.getResources().getColor(R.color.item_selected_background_color);
        if (isSelected) {
            rowView.setBackgroundColor(selectItemBackground);
        } else {
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final void setMessagesLiveData(LiveData<List<Message>> data) {
        this.messagesLiveData = data;
    }

    /**
     * Every part of the row is set again on each call, because a recycled holder still carries the
     * views, listeners and visibility of its previous message. user is the conversation, which may
     * be a group whose members name quoted senders.
     */
    public void bind(final Message message, User user) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(user, "user");
        // Time and metadata text are set every time, so a recycled row shows this message's
        // values.
        TextView timeView = this.timeView;
        if (timeView != null) {
            timeView.setText(message.getFormattedTimestamp());
        }

        TextView sizeFileView = this.sizeView;
        if (sizeFileView != null) {
            sizeFileView.setText(message.getMetadataValue());
        }

        if (this.quotedFrame != null) {
            // With no quote, the whole preview is hidden so that a recycled row does not keep an
            // earlier one.
            if (message.getQuotedMessageValue() == null) {
                this.quotedFrame.setVisibility(View.GONE);
            } else {
                // The quoted record is turned into a Message so that the name, description and
                // icon helpers can be reused on it.
                final Message quotedMessage = MessageRecord.toMessage(message.getQuotedMessageValue());
                FrameLayout frame = this.quotedFrame;
                // Colours are reapplied on each bind and always use the received palette, whoever
                // sent the row's message.
                frame.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_received_background_color));
                TextView nameView = this.quotedNameView;
                if (nameView != null) {
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.quoted_received_text_color));
                }

                TextView textView = this.quotedTextView;
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                }

                View colorView = this.quotedColorView;
                if (colorView != null) {
                    colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_received_quoted_color));
                }

                frame.setVisibility(View.VISIBLE);

                View quotedName = this.quotedNameView;
                if (quotedName != null) {
                    TextView tvName = (TextView)quotedName;

                    Intrinsics.checkNotNullExpressionValue(quotedMessage, "quotedMessage");
                    tvName.setText(this.buildSenderName(quotedMessage, user));
                }

                View quotedText = (View)this.quotedTextView;
                if (quotedText != null) {
                    TextView tvText = (TextView)quotedText;
                    String description = MessageFormatter.describeMessage(quotedMessage, false);
                    tvText.setText(description);
                }

                Intrinsics.checkNotNullExpressionValue(quotedMessage, "quotedMessage");
                this.applyQuotedIcon(quotedMessage);

                // The thumbnail is loaded only when present and hidden otherwise, so an old image
                // cannot stay visible after recycling.
                if (quotedMessage.getThumbValue() != null) {
                    View thumbView = (View)this.quotedThumbView;
                    if (thumbView != null) {
                        ImageView thumbImage = (ImageView)thumbView;
                        thumbImage.setVisibility(View.VISIBLE);
                    }

                    thumbView = (View)this.quotedThumbView;
                    if (thumbView != null) {
                        ImageView thumbImage = (ImageView)thumbView;

                        Glide.with( context)
                                .load(quotedMessage.getThumbValue())
                                .into(thumbImage);
                    }

                } else {
                    View thumbView = (View)this.quotedThumbView;
                    if (thumbView != null) {
                        ImageView thumbImage = (ImageView)thumbView;
                        thumbImage.setVisibility(View.GONE);
                    }

                }

                // Each bind with a quote installs a new listener that captures this message,
                // replacing the one captured for the row's earlier message.
                frame.setOnClickListener((clickedView) -> {
                    onQuotedClick(this, message, clickedView);
                });
            }
        }

        Drawable progressIcon;
        // Sent types (the user's uploads) get the upload icon; every other type, unknown ones
        // included, gets the download icon.
        boolean uploadFlag = MessageTypes.isSentType(message.getType());
        int progressIdleIconRes;
        if (uploadFlag) progressIdleIconRes = R.drawable.ic_file_upload;
        else
            progressIdleIconRes = R.drawable.ic_file_download;

        progressIcon = AppCompatResources.getDrawable(context, progressIdleIconRes);
        // AppCompatResources.getDrawable can return null; checkNotNull throws a
        // NullPointerException here instead of failing later during tinting.
        Intrinsics.checkNotNull(progressIcon);
        Intrinsics.checkNotNullExpressionValue(progressIcon, "getDrawable(context, progressIdleIconRes)!!");
        ViewUtils.tintDrawable(progressIcon, this.context, R.color.white);
        if (this.progressButton != null) this.progressButton.setIdleIcon(progressIcon);

        // Visibility of the button and the size label follows the download status; see
        // DownloadButtonBinder.
        DownloadButtonBinder.bindState(this.progressButton, this.sizeView, message.getDownloadStatus());

        // Row and container listeners are reset on every bind so that their lambdas capture the
        // current message.
        this.itemView.setOnClickListener((clickedView) -> {
            onMessageClick(this, message, clickedView);
        });
        if(containerView != null) {
            containerView.setOnClickListener((clickedView) -> {
                onContainerClick(this, message, clickedView);
            });
        }

        this.itemView.setOnLongClickListener((clickedView) -> {
            return onMessageLongClick(this, message, clickedView);
        });

        if(containerView != null) {
            containerView.setOnLongClickListener((clickedView) -> {
                return onContainerLongClick(this, message, clickedView);
            });
        }

        View v;
        if ((v = this.progressButton) != null) {
            v.setOnClickListener((clickedView) -> {
                onProgressClick(this, message, clickedView);
            });

        }

        // Observers attach only when a lifecycle owner and the matching LiveData were set before
        // bind; each bind first removes the observers of the row's earlier message.
        LifecycleOwner owner = this.lifecycleOwner;
        if (owner != null) {
            LiveData<List<Message>> selectionData = this.getMessagesLiveData();
            if (selectionData != null) {
                if (selectionObserver != null) selectionData.removeObserver(selectionObserver);
                selectionObserver = (it) -> {
                    onSelectionChanged(message, this, it);
                };
                // observe delivers the LiveData's current value once the owner is active, so the
                // highlight and progress appear at bind time and not only at the next change.
                selectionData.observe(owner, selectionObserver);
            }

            LiveData<Map<String, Integer>> progressData = this.getProgressLiveData();
            if (progressData != null) {
                if (progressObserver != null) progressData.removeObserver(progressObserver);
                progressObserver = (it) -> {
                    onTransferProgressChanged(message, this, (Map)it);
                };
                // Only one progress observer per holder stays attached, so updates for the earlier
                // message no longer reach this row.
                progressData.observe(owner, progressObserver);
            }
        }

    }

    public final Context getContext() {
        return this.context;
    }

    public final ItemClickListener getListener() {
        return this.listener;
    }

    /**
     * May be null; each click helper then does nothing.
     */
    public final void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public final LifecycleOwner getLifecycleOwner() {
        return this.lifecycleOwner;
    }

    /**
     * LiveData removes the observers registered with this owner when the owner is destroyed.
     */
    public final void setLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    /**
     * Read by the progress observer, which shows the button and sets its progress.
     */
    public final DownloadButtonProgress getProgressButton() {
        return this.progressButton;
    }

    public final LiveData<Map<String, Integer>> getProgressLiveData() {
        return this.progressLiveData;
    }

    public final void setProgressLiveData(LiveData<Map<String, Integer>> data) {
        this.progressLiveData = data;
    }

    public final LiveData<List<Message>> getMessagesLiveData() {
        return this.messagesLiveData;
    }
}
