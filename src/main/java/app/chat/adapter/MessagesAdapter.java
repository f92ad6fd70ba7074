/*
 * Shows a chat as one flat list of rows that mixes day labels with messages from a live Realm
 * collection. rows() builds this list lazily and caches it until a full data change clears it.
 * Item count, view types, positions and binding all read that list, so positions here are row
 * positions, not collection indexes. onCreateViewHolder maps each message type to a holder and
 * layout, and onBindViewHolder gives every message holder the shared listeners and LiveData
 * (selection, transfer progress, playback states) before binding. The onAudioEvent methods fold
 * audio service events into one map of playback states per message, which voice rows observe.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatRepository;
import app.chat.MessageSender;
import app.chat.audio.PlaybackState;
import app.chat.holder.AudioMessageHolder;
import app.chat.holder.ContactMessageHolder;
import app.chat.holder.ContactViewHolder;
import app.chat.holder.DayViewHolder;
import app.chat.holder.EmptyMessageViewHolder;
import app.chat.holder.GifMessageHolder;
import app.chat.holder.GifViewHolder;
import app.chat.holder.GroupEventViewHolder;
import app.chat.holder.ImageMessageHolder;
import app.chat.holder.ImageViewHolder;
import app.chat.holder.LocationMessageHolder;
import app.chat.holder.LocationViewHolder;
import app.chat.holder.SelfVoiceMessageViewHolder;
import app.chat.holder.TextMessageHolder;
import app.chat.holder.TextViewHolder;
import app.chat.holder.UnknownMessageViewHolder;
import app.chat.holder.VideoMessageHolder;
import app.chat.holder.VideoViewHolder;
import app.chat.holder.VoiceMessageViewHolder;
import app.chat.holder.VoiceViewHolder;
import app.chat.listener.ItemClickListener;
import app.chat.view.ChatMessageViewHolder;
import app.constants.MessageTypes;
import app.status.AuthSession;

import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.my_messenger.R;

import events.AudioCompletedEvent;
import events.AudioErrorEvent;
import events.AudioPausedEvent;
import events.AudioPlayingEvent;
import events.AudioPreparedEvent;
import events.AudioProgressEvent;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import listener.ContactListener;
import listener.ListenerHolder;

/**
 * A chat's messages (in the collection's order) in the row of each type, a day row before the
 * first message of each day. Sent types (1 text, 2 image, 200 GIF, 5 video, 9 audio, 11 voice,
 * 13 document, 16 contact, 18 location, 30 deleted) take the rows without the sender's photo; their
 * received partners (3, 4, 600, 6, 10, 12, 14, 17, 19, 31) the rows with it. A document's row is a
 * text row showing its name (the content), with its size and transfer button. 9999 (group events
 * and block notices), 9000 and 1000 (cryptic mode) are system lines; any other type is an unknown
 * row.
 * Voice and audio rows show the states kept here from the audio service's events, which the host
 * hands to the onAudioEvent methods on the main thread.
 */
public class MessagesAdapter extends RealmRecyclerViewAdapter<Message, RecyclerView.ViewHolder> {
    /**
     * A view type outside every message type listed in onCreateViewHolder.
     */
    private static final int DAY = -1;

    private final Context context;
    private final User user;
    private final LifecycleOwner owner;
    private final ItemClickListener listener;
    /**
     * Keyed by message id and replaced with a new map on each event instead of being changed in
     * place.
     */
    private final MutableLiveData<Map<String, PlaybackState>> playbackStates = new MutableLiveData<>(new HashMap<>());
    private VoiceProgressListener seekListener;
    private ContactListener contactListener;
    private LiveData<List<Message>> selection;
    /** Each row: a Message, or a String (the day's label) for a day row; null once data changed. */
    private List<Object> rows;

    /** user: the chat's partner, group or broadcast list. */
    public MessagesAdapter(Context context, OrderedRealmCollection<Message> messages, User user,
                           LifecycleOwner owner, ItemClickListener listener) {
        // true asks RealmRecyclerViewAdapter to follow changes in the collection by itself.
        super(messages, true);
        this.context = context;
        this.user = user;
        this.owner = owner;
        this.listener = listener;
        // The cached rows are dropped only on a full change (notifyDataSetChanged), and the next
        // read rebuilds them.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows = null;
            }
        });
    }

    public void setSeekListener(VoiceProgressListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setContactListener(ContactListener contactListener) {
        this.contactListener = contactListener;
    }

    /** The selected messages, whose rows show as selected. */
    public void setSelection(LiveData<List<Message>> selection) {
        this.selection = selection;
    }

    private List<Object> rows() {
        if (rows == null) {
            rows = new ArrayList<>();
            // day holds the last label added, so a label row is inserted only when a message's
            // label differs from the one before; e.g. m1 and m2 from yesterday and m3 from today
            // give five rows: the yesterday label, m1, m2, the today label, m3.
            String day = null;
            for (int i = 0; i < super.getItemCount(); i++) {
                Message message = getItem(i);
                long time = Long.parseLong(message.getTimestamp());
                // Labels are relative to now at day resolution, such as today, yesterday, some
                // days ago, or a date beyond a week; they are computed once per rebuild.
                String label = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                        DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).toString();
                // The assignment inside add both records the new label and inserts it as its own
                // row.
                if (!label.equals(day)) rows.add(day = label);
                rows.add(message);
            }
        }
        return rows;
    }

    /** The row of the message with this id, or -1 when the chat has none. */
    public int getPosition(String messageId) {
        // The scan runs over rows, so the index returned already counts the day rows before the
        // message.
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i) instanceof Message && messageId.equals(((Message) rows().get(i)).getMessageIdValue())) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // This count includes day rows, whereas super.getItemCount counts messages only.
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows().get(position);
        // The message's own type is the view type, so each type gets its own pool of recycled
        // holders.
        return row instanceof Message ? ((Message) row).getType() : DAY;
    }

    /** A bubble row (the sender's photo on received ones) holding the content layout. */
    private View row(ViewGroup parent, boolean sent, int content) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Sent rows use row_message and received rows use row_message_received, the layout with
        // the sender's photo.
        View row = inflater.inflate(sent ? R.layout.row_message : R.layout.row_message_received, parent, false);
        // The content layout is inflated into the bubble's message_body and attached there, and
        // the outer row is what the holder gets.
        inflater.inflate(content, row.findViewById(R.id.message_body), true);
        return row;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case DAY:
                return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.row_day, parent, false));
            // System lines get a plain event row with no bubble.
            case 9999: case 9000: case 1000:
                return new GroupEventViewHolder(context, LayoutInflater.from(context).inflate(R.layout.row_group_event, parent, false));
            case 1: case 13: return new TextViewHolder(context, row(parent, true, R.layout.content_text));
            case 3: case 14: return new TextMessageHolder(context, row(parent, false, R.layout.content_text));
            case 2: return new ImageViewHolder(context, row(parent, true, R.layout.content_image));
            case 4: return new ImageMessageHolder(context, row(parent, false, R.layout.content_image));
            case 200: return new GifViewHolder(context, row(parent, true, R.layout.content_gif));
            case 600: return new GifMessageHolder(context, row(parent, false, R.layout.content_gif));
            case 5: return new VideoViewHolder(context, row(parent, true, R.layout.content_video));
            case 6: return new VideoMessageHolder(context, row(parent, false, R.layout.content_video));
            case 9: return new AudioMessageHolder(context, row(parent, true, R.layout.content_audio));
            case 10: return new VoiceViewHolder(context, row(parent, false, R.layout.content_audio));
            case 11:
                // The user's own thumbnail is looked up once, when the holder is made; an unknown
                // user or a missing thumbnail gives "".
                User me = ChatRepository.getInstance().findUser(AuthSession.getUid());
                String myThumb = me == null || me.getThumbImg() == null ? "" : me.getThumbImg();
                return new SelfVoiceMessageViewHolder(context, row(parent, true, R.layout.content_voice), myThumb);
            case 12: return new VoiceMessageViewHolder(context, row(parent, false, R.layout.content_voice));
            case 16: return new ContactViewHolder(context, row(parent, true, R.layout.content_contact));
            case 17: return new ContactMessageHolder(context, row(parent, false, R.layout.content_contact_received));
            case 18: return new LocationViewHolder(context, row(parent, true, R.layout.content_location));
            case 19: return new LocationMessageHolder(context, row(parent, false, R.layout.content_location));
            case MessageTypes.SENT_DELETED: return new EmptyMessageViewHolder(context, row(parent, true, R.layout.content_deleted_sent));
            case MessageTypes.RECEIVED_DELETED: return new EmptyMessageViewHolder(context, row(parent, false, R.layout.content_deleted_received));
            // Any type not listed, including unlisted received types, gets an unknown row in the
            // received layout.
            default: return new UnknownMessageViewHolder(context, row(parent, false, R.layout.content_unknown));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows().get(position);
        // The holder's class chooses the branch: day holders receive the String label, and all
        // other holders receive a Message.
        if (holder instanceof DayViewHolder) {
            ((DayViewHolder) holder).getDayText().setText((String) row);
        } else if (holder instanceof GroupEventViewHolder) {
            ((GroupEventViewHolder) holder).bindMessage((Message) row, user);
        } else {
            ChatMessageViewHolder messageHolder = (ChatMessageViewHolder) holder;
            // The shared sources are set again on every bind, so a recycled holder takes the
            // current ones.
            messageHolder.setListener(listener);
            messageHolder.setLifecycleOwner(owner);
            messageHolder.setMessagesLiveData(selection);
            // This is the app-wide progress map that MessageSender publishes, keyed by message id.
            messageHolder.setProgressLiveData(MessageSender.transferProgress);
            // Holders that implement ChatItemBinder also get the seek listener and the playback
            // states.
            if (holder instanceof ChatItemBinder) {
                ((ChatItemBinder) holder).setSeekListener(seekListener);
                ((ChatItemBinder) holder).setPlaybackStates(playbackStates);
            }
            if (holder instanceof ListenerHolder) ((ListenerHolder) holder).setListener(contactListener);
            // bind runs last, after every source it may read has been set.
            messageHolder.bind((Message) row, user);
        }
    }

    public void onAudioEvent(AudioPreparedEvent event) {
        // Prepared: progress goes back to 0, and the full duration becomes both the text and the
        // max.
        putState(event.getId(), formatTime(event.getDuration()), 0, event.getDuration(), false, null);
    }

    public void onAudioEvent(AudioPlayingEvent event) {
        // Playing: only the max and the playing flag change, while the time and progress keep
        // their earlier values.
        putState(event.getId(), null, -1, event.getDuration(), true, null);
    }

    public void onAudioEvent(AudioProgressEvent event) {
        // Progress: the text shows the elapsed time, e.g. 65000 ms shows as "1:05"; the max keeps
        // its earlier value and the waveform is replaced.
        putState(event.getId(), formatTime(event.getTime()), event.getTime(), -1, true, event.getWaveform());
    }

    public void onAudioEvent(AudioPausedEvent event) {
        // Paused: the time, progress and max are kept, and only the playing flag is cleared.
        putState(event.getId(), null, -1, -1, false, null);
    }

    /** Played to the end: back at the start, showing the whole duration. */
    public void onAudioEvent(AudioCompletedEvent event) {
        // The max keeps its earlier value, while the text shows the whole duration.
        putState(event.getId(), formatTime(event.getDuration()), 0, -1, false, null);
    }

    /** Not playable: the row shows its stored duration again. */
    public void onAudioEvent(AudioErrorEvent event) {
        // Removing the entry, rather than storing a new one, makes the row fall back to its stored
        // duration.
        Map<String, PlaybackState> states = new HashMap<>(playbackStates.getValue());
        states.remove(event.getId());
        playbackStates.setValue(states);
    }

    /** Keeps the message's state; a null time or a -1 progress or max keeps the earlier value. */
    private void putState(String id, String time, int progress, int max, boolean playing, byte[] wave) {
        Map<String, PlaybackState> states = new HashMap<>(playbackStates.getValue());
        PlaybackState old = states.get(id);
        // With no earlier entry nothing is filled in, so a first Paused event stores a null time
        // and -1 progress and max.
        if (old != null) {
            if (time == null) time = old.getDurationText();
            if (progress == -1) progress = old.getProgress();
            if (max == -1) max = old.getMax();
        }
        // The waveform is never carried over, so every event other than progress stores none.
        states.put(id, new PlaybackState(time, progress, max, playing, wave));
        playbackStates.setValue(states);
    }

    /** Milliseconds as m:ss. */
    private static String formatTime(int millis) {
        // E.g. 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, shown as "2:05"; Locale.US
        // keeps the digits Western.
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }
}
