/*
 * Binds a list of chats to RecyclerView rows, each showing the contact's name, photo, time, unread
 * count and a preview of the last message, whose wording depends on its type. Typing and recording
 * state set through setTypingStatus, and the selection built by selectItem and deselectItem, live
 * in fields that survive recycling; onBindViewHolder reads both on every bind and repaints the
 * row. filter swaps the Realm collection the adapter shows and hands it to updateData, so
 * getItemCount and onBindViewHolder always read the same displayList. Clicks, long clicks, photo
 * clicks and every bind are passed to the optional ChatActionListener.
 */
package app.chats;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.MessageTypes;
import app.glide.GlideApp;

import com.info.mymessenger.model.realms.Chat;
import com.info.mymessenger.model.realms.GroupEvent;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import app.chat.ContentCipher;
import app.chat.MediaIcons;
import app.chat.MessageFormatter;

import app.status.AuthSession;

import io.realm.Case;
import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.reactivex.disposables.CompositeDisposable;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatsAdapter extends RealmRecyclerViewAdapter<Chat,RecyclerView.ViewHolder>{

    /**
     * Chats picked by selectItem; rows check it with contains on every bind, so the highlight
     * follows the chat rather than a recycled view.
     */
    List<Chat> selectedItems=new ArrayList<>();

    private Context context;
    private CompositeDisposable disposables=new CompositeDisposable();
    List<Chat> originalList;
    List<Chat> displayList;
    ChatActionListener listener;

    /**
     * Keyed by chat id: 1 typing, 2 recording (setTypingStatus). While a chat has an entry, its row
     * shows that line in place of the last-message preview.
     */
    HashMap<String,Integer> typingStatus=new HashMap();

    /**
     * originalList keeps the unfiltered collection so filter can return to it; displayList starts
     * as the same object and is what the rows are read from.
     */
    public ChatsAdapter(OrderedRealmCollection<Chat> data, boolean autoUpdate, Context ctx, ChatActionListener listener) {
        super(data, autoUpdate);
        originalList=data;
        context=ctx;
        this.listener=listener;


        displayList=originalList;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final Chat chat=displayList.get(position);
        final User user=chat.getUser();

        final ChatsAdapter.ChatViewHolder viewHolder = (ChatViewHolder) holder;

        if(listener!=null){
            listener.onItemBound(holder.getAdapterPosition(),chat);
        }


        // Rows are recycled, so both branches set the visibility of the typing line and the
        // preview; otherwise a row could keep a previous chat's state.
        if(typingStatus.containsKey(chat.getChatId())){
            viewHolder.typingText.setVisibility(View.VISIBLE);
            viewHolder.lastMessageText.setVisibility(View.GONE);

            int status=typingStatus.get(chat.getChatId());

            // Any stored status other than 2 reads as typing; 0 never reaches here because
            // setTypingStatus removes the key instead.
            viewHolder.typingText.setText(context.getResources().getString(status==2?R.string.recording:R.string.typing));

        }else{
            viewHolder.typingText.setVisibility(View.GONE);
            viewHolder.lastMessageText.setVisibility(View.VISIBLE);
        }

        refreshRowSelection(holder.itemView,chat);

        String properUserName="";
        if(user!=null){
            properUserName=user.getProperUserName();
        }
        viewHolder.nameText.setText(properUserName);

        final Message lastMessage=chat.getLastMessage();

        viewHolder.timeText.setText(chat.getFormattedLastMessageTimestamp());
        if(lastMessage!=null) {
            String lastMessageText = lastMessage.getContent();


            // Event, deleted and text-like types are drawn as text with no icon; every other type
            // falls to the else branch and gets a formatted preview with an optional type icon.
            if(lastMessage.isTextType()||lastMessage.getType()==9999||
                    lastMessage.getType()==9000||lastMessage.getType()==1000||MessageTypes.isDeletedType(lastMessage.getType())){


                // Group events are resolved against the group's member list by
                // GroupEvent.extractString; a one-to-one chat's events are block notices.
                if(lastMessage.getType()==9999){
                    // Unlike the name lookup above, this reads user without a null check, so a
                    // type 9999 message needs a chat with a user. Without a group, the content
                    // "isBlocked" picks the blocked wording and any other content the unblocked
                    // one.
                    String eventLastMessageText = user.getGroup()!=null
                            ? GroupEvent.extractString(lastMessage.getContent(),user.getGroup().getUsers())
                            : context.getString(lastMessageText.equals("isBlocked")?R.string.blocked_text:R.string.un_blocked_text);
                    viewHolder.lastMessageText.setText(eventLastMessageText);

                }else if(MessageTypes.isDeletedType(lastMessage.getType())) {

                    if(lastMessage.getType()== MessageTypes.SENT_DELETED){
                        viewHolder.lastMessageText.setText(context.getResources().getString(R.string.you_deleted_this_message));

                    }else {

                        viewHolder.lastMessageText.setText(context.getResources().getString(R.string.this_message_was_deleted));
                    }

                }else{

                    // The raw content is decrypted with the message id; if that succeeds, the
                    // plain text is shown, and only a GeneralSecurityException takes the wording
                    // of the catch block below.
                    String plainText=lastMessageText;
                    try{
                        plainText=ContentCipher.decrypt(lastMessage.getMessageIdValue(),lastMessageText);
                        viewHolder.lastMessageText.setText(plainText);

                    }catch (GeneralSecurityException exception){

                       // For 9000 and 1000, the content "true" selects the "on" wording and any
                       // other content selects "off". Whether the text starts with "You" or the
                       // user's name depends on the sender compared with the user's uid.
                       if(lastMessage.getType()== 9000||lastMessage.getType()==1000) {

                           // The "You" wording is chosen when the user's uid differs from the
                           // sender's id, and the name wording when they match.
                           if(lastMessageText.equals("true")){

                               if (!user.getUid().equals(lastMessage.getFromIdValue())) {
                                   viewHolder.lastMessageText.setText("You had Cryptic mode is turned on");

                               } else {
                                   viewHolder.lastMessageText.setText(user.getProperUserName()+" had Cryptic mode is turned on");

                               }
                           }else {

                               if (!user.getUid().equals(lastMessage.getFromIdValue())) {
                                   viewHolder.lastMessageText.setText("You had Cryptic mode is turned off");

                               } else {
                                   viewHolder.lastMessageText.setText(user.getProperUserName()+" had Cryptic mode is turned off");

                               }
                           }

                       }else{
                           // Other types whose decryption failed show their stored content as it
                           // is.
                           viewHolder.lastMessageText.setText(lastMessageText);
                       }
                    }catch (Exception e){
                        // any other failure leaves the preview text as it was
                    }

                }

                // Clears any icon a recycled row may still carry from a media preview.
                viewHolder.lastMessageText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            }else{

                viewHolder.lastMessageText.setText(MessageFormatter.previewText(lastMessage));


                // A null icon, when getTypeIcon returns -1, means the type has none, and the
                // drawable slot is cleared.
                Drawable icon=getMessageIcon(lastMessage);

                if(icon!=null){
                    viewHolder.lastMessageText.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
                    viewHolder.lastMessageText.setCompoundDrawablePadding(5);
                }else{
                    viewHolder.lastMessageText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
            }

            // Event and deleted messages never show a delivery mark; other messages show one only
            // when sent by the logged-in uid, drawn for the message's status value.
            if (lastMessage.getType() == 9999||MessageTypes.isDeletedType(lastMessage.getType())) {
                viewHolder.readTagIcon.setVisibility(View.GONE);
            }else if(lastMessage.getFromIdValue().equals(AuthSession.getUid())) {


                viewHolder.readTagIcon.setVisibility(View.VISIBLE);
                viewHolder.readTagIcon.setImageDrawable(MediaIcons.getStatusDrawable(context,  lastMessage.getMessageStatValue()));

            } else {
                viewHolder.readTagIcon.setVisibility(View.GONE);
            }

        }else{
            // With no last message every part of the preview is reset, again because the view may
            // be recycled.
            viewHolder.lastMessageText.setText("");
            viewHolder.readTagIcon.setVisibility(View.GONE);
            viewHolder.lastMessageText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

        }



        // A count of 0 hides the badge; any other value is shown as its decimal text, for example
        // 12 as "12".
        if(chat.getUnreadCount()==0){
            viewHolder.unreadBadge.setVisibility(View.GONE);
        }
        else{
            viewHolder.unreadBadge.setVisibility(View.VISIBLE);
            viewHolder.unreadBadge.setText(""+chat.getUnreadCount());
        }

        // The listeners are set again on every bind so they capture this bind's chat and user, not
        // those of the row's earlier use.
        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemClick(chat,holder.itemView);
                }
            }
        });


        viewHolder.containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener!=null){
                    listener.onItemLongClick(chat,holder.itemView);
                }
                return true;
            }
        });

        viewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onUserPhotoClick(user);
                }
            }
        });
        // Reached on every bind, including chats with no user, so a recycled row never keeps
        // another contact's photo.
        loadUserPhoto(user,viewHolder.userPhoto);
    }

    /**
     * Returns a tinted copy of the type icon, or null when MessageFormatter has none for the type.
     */
    private Drawable getMessageIcon(Message message){

        int iconId=MessageFormatter.getTypeIcon(message.getType());
        if(iconId==-1){
            return null;
        }

        Drawable drawable;
        Resources resources=context.getResources();

        int color;

        drawable=resources.getDrawable(iconId);
        // mutate gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resource.
        drawable.mutate();

        if(message.isVoiceType()){
            int messageType=message.getType();
            boolean seen=message.isVoiceMessageSeen();

            // For voice messages, seen always gives blue; unseen gives the description color for
            // type 11 and green for any other voice type. Non-voice icons always use the
            // description color.
            if(messageType== 11){
                if(!seen){
                    color=resources.getColor(R.color.colorTextDesc);
                }else{
                    color=resources.getColor(R.color.colorBlue);
                }

            }else{
                if(!seen){
                    color=resources.getColor(R.color.colorGreen);
                }else{
                    color=resources.getColor(R.color.colorBlue);
                }

            }
        }else{
            color=resources.getColor(R.color.colorTextDesc);
        }


        // SRC_IN fills the icon's shape with the single tint color.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(drawable, color);


        return drawable;

    }
    /**
     * With no user, no uid or no thumbnail, the view shows the default picture. Broadcasts get a
     * fixed icon; otherwise the thumbnail is loaded only when one is set.
     */
    private void loadUserPhoto(User user,ImageView photoView){
        // Clearing first cancels any load still pending for this view, so a slow request made for
        // the row's earlier chat cannot land after the placeholder.
        GlideApp.with(context).clear(photoView);
        photoView.setImageResource(R.drawable.ic_person);
        if(user==null) return;
        if(user.getUid()==null) return;
        if(user.isBroadcastBool()){
            photoView.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.ic_broadcast_with_bg));
        }else if(user.getThumbImg()!=null) {
            GlideApp.with(context).load(user.getThumbImg()).into(photoView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_chats, parent, false);
        return new ChatViewHolder(v);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout containerLayout;
        private ImageView userPhoto;
        public  TextView nameText,lastMessageText,timeText,unreadBadge,typingText;
        public ImageView readTagIcon;

        public ChatViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.container_layout);
            userPhoto = itemView.findViewById(R.id.user_photo);
            nameText =  itemView.findViewById(R.id.tv_name);
            lastMessageText =  itemView.findViewById(R.id.tv_last_message);
            timeText = itemView.findViewById(R.id.time_chats);
            readTagIcon =  itemView.findViewById(R.id.img_read_tag_chats);
            unreadBadge =  itemView.findViewById(R.id.count_unread_badge);
            typingText = itemView.findViewById(R.id.tv_typing_stat);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, and refreshRowSelection then paints them all
     * unselected.
     */
    public void clearSelection(){
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * query must not be null. A blank or whitespace-only query restores the full list; anything
     * else is looked up by user name among this list's chats.
     */
    public void filter(String query){

        if(query.trim().isEmpty()){
            displayList=originalList;
        }else{
            // The match is a case-insensitive substring of user.userName within the original
            // collection; for example "an" matches "Dana" and "ANN".
            displayList=((OrderedRealmCollection<Chat>)originalList).where().contains("user.userName",query,Case.INSENSITIVE).findAll();
        }

        // The auto-updates follow the list shown, so a chat changed or deleted meanwhile shows so.
        updateData((OrderedRealmCollection<Chat>)displayList);

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, which is also the one given to updateData, so positions in
        // onBindViewHolder stay within displayList.
        return displayList.size();
    }

    public interface ChatActionListener{
        void onItemClick(Chat chat, View view);
        void onUserPhotoClick(User user);
        void onItemLongClick(Chat chat,View view);

        void onItemBound(int position,Chat chat);
    }
    /**
     * Adds with no duplicate check; selecting the same chat twice stores it twice, and one
     * deselectItem then removes only one entry, so the row still reads as selected on the next
     * bind.
     */
    void selectItem(View rowView, Chat chat){

        selectedItems.add(chat);
        setRowSelected(rowView,true);
    }


    void deselectItem(View rowView,Chat chat){
        setRowSelected(rowView,false);
        selectedItems.remove(chat);
    }

    /**
     * Repaints the background from selectedItems, so a row matches the selection state whenever it
     * is bound.
     */
    void refreshRowSelection(View rowView,Chat chat){
        boolean selected=false;
        if(selectedItems.contains(chat)){
            selected=true;
        }
        setRowSelected(rowView,selected);
    }
    private void setRowSelected(View v,boolean selected){

        int colorId;
        if(selected){
            colorId=R.color.item_selected_background_color;

        }else{
            colorId=R.color.chats_background;
        }
        v.setBackgroundColor((androidx.core.content.ContextCompat.getColor(context,colorId)));

    }
    /**
     * Clears the subscriptions held by this adapter without disposing the container, so it can
     * still take new ones.
     */
    void clearDisposables(){
        disposables.clear();
    }

    /** What the chat's other side is doing: 0 nothing, 1 typing, 2 recording. */
    void setTypingStatus(String chatId,int status){
        // Status 0 removes the entry, so the row returns to the last-message preview; for example
        // ("a", 2) shows the recording text and ("a", 0) restores the preview. Every row is then
        // rebound.
        if(status==0){
            typingStatus.remove(chatId);
        }else{
            typingStatus.put(chatId,status);
        }
        notifyDataSetChanged();
    }

}
