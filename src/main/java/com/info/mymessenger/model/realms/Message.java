package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.ServerValue;

import app.chat.AppPrefs;
import app.chat.ChatRepository;
import app.chat.TimeFormatter;

import app.status.AuthSession;

import app.constants.DBConstants;

import io.realm.RealmObject;
import io.realm.f1_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat message that is stored in Realm, passed between components as a Parcelable and sorted by
 * timestamp. Its identity is the message id; see equals.
 */
public class Message extends RealmObject implements Parcelable, Comparable, f1_2 {
    /**
     * Neither the parcel nor copy() nor copyWithoutQuote() carries this field. Only
     * MessageRecord.fromMessage and toMessage pass it along.
     */
    Status status;
    private String messageId;
    private String fromId;
    private String fromPhone;
    private String toId;
    private int type;
    private String content;
    private String timestamp;
    private String media;
    private String chatId;
    private int messageStat;
    private String localPath;
    private int downloadUploadStat;
    private String metadata;
    private boolean voiceMessageSeen;
    private String mediaDuration;
    private String thumb;
    private boolean isPrivacyMode;
    private boolean forwarded;
    private String videoThumb;
    private boolean sentByMe;
    private boolean group;
    private boolean seen;
    private String fileSize;

    private ChatGroup contact;
    private Place2 location;
    private MessageRecord quotedMessage;

    public Message() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change on one side must
     * be made on the other, or every later field is misread. quotedMessage, sentByMe, seen and
     * status are not in the parcel, so they stay null or false.
     */
    protected Message(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setMessageId(in.readString());
        setFromId(in.readString());
        setToId(in.readString());
        setType(in.readInt());
        setContent(in.readString());
        setTimestamp(in.readString());
        setChatId(in.readString());
        setMessageStat(in.readInt());
        setPrivacyMode(in.readByte() != 0);
        setMedia(in.readString());
        setLocalPath(in.readString());
        setDownloadUploadStat(in.readInt());
        setMetadata(in.readString());
        setVoiceMessageSeen(in.readByte() != 0);
        setMediaDuration(in.readString());
        setThumb(in.readString());
        setForwarded(in.readByte() != 0);
        setVideoThumb(in.readString());
        setFileSize(in.readString());
        // Nested parcelables need their own class loader here. A null that was written comes back
        // as null.
        setContact(in.readParcelable(ChatGroup.class.getClassLoader()));
        setLocation(in.readParcelable(Place2.class.getClassLoader()));
        setGroup(in.readByte() != 0);
        setFromPhone(in.readString());
    }

    /**
     * Finds a message by id by building a throwaway probe and relying on equals, which compares
     * ids. Returns -1 when no message matches. The probe is unmanaged, so isValid is true for it.
     * id must be non-null, because equals calls equals on the probe's own id.
     */
    public static int indexOfMessage(String id, List<Message> list) {
        Message msg = new Message();
        msg.setMessageId(id);
        return list.indexOf(msg);
    }

    /**
     * The short-named overrides below only read or write their backing field. The named getters
     * and setters further down delegate to them.
     */
    @Override
    public void B(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public String C() {
        return metadata;
    }

    @Override
    public String D() {
        return fromId;
    }

    @Override
    public void D0(String media) {
        this.media = media;
    }

    @Override
    public ChatGroup G() {
        return contact;
    }

    @Override
    public void H(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    @Override
    public boolean J() {
        return sentByMe;
    }

    @Override
    public void K(boolean sentByMe) {
        this.sentByMe = sentByMe;
    }

    @Override
    public String L0() {
        return videoThumb;
    }

    @Override
    public int L1() {
        return downloadUploadStat;
    }

    @Override
    public String M() {
        return mediaDuration;
    }

    @Override
    public void N(String fromId) {
        this.fromId = fromId;
    }

    @Override
    public MessageRecord V() {
        return quotedMessage;
    }

    @Override
    public void Z0(boolean group) {
        this.group = group;
    }

    @Override
    public void a0(boolean forwarded) {
        this.forwarded = forwarded;
    }

    @Override
    public void b(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String c() {
        return messageId;
    }

    @Override
    public void e(boolean privacyMode) {
        this.isPrivacyMode = privacyMode;
    }

    @Override
    public boolean f() {
        return isPrivacyMode;
    }

    /**
     * Copies each field into a new unmanaged Message. contact, location and quotedMessage are
     * shared by reference, not duplicated. status and the seen flag are not copied.
     */
    public Message copy() {
        Message message = new Message();
        message.setMessageId(c());
        message.setFromId(D());
        message.setToId(i());
        message.setType(realmGet$type());
        message.setContent(realmGet$content());
        message.setTimestamp(realmGet$timestamp());
        message.setPrivacyMode(f());
        message.setChatId(o());
        message.setMedia(j0());
        message.setMessageStat(p1());
        message.setDownloadUploadStat(L1());
        message.setLocalPath(realmGet$localPath());
        message.setMetadata(C());
        message.setVoiceMessageSeen(o0());
        message.setThumb(w());
        message.setVideoThumb(L0());
        message.setMediaDuration(M());
        message.setFileSize(h());
        message.setForwarded(v0());
        message.setLocation(j());
        message.setContact(G());
        message.setGroup(i0());
        message.setQuotedMessage(V());
        message.setSentByMe(J());
        message.setFromPhone(v());
        return message;
    }

    // Same as copy(), but leaves out the quoted message and the sent-by-me flag.
    public Message copyWithoutQuote() {
        // As in copy(), contact and location are shared by reference. status and seen are left
        // unset.
        Message message = new Message();
        message.setMessageId(c());
        message.setFromId(D());
        message.setToId(i());
        message.setType(realmGet$type());
        message.setContent(realmGet$content());
        message.setPrivacyMode(f());
        message.setTimestamp(realmGet$timestamp());
        message.setChatId(o());
        message.setMessageStat(p1());
        message.setDownloadUploadStat(L1());
        message.setLocalPath(realmGet$localPath());
        message.setMetadata(C());
        message.setMedia(j0());
        message.setVoiceMessageSeen(o0());
        message.setThumb(w());
        message.setVideoThumb(L0());
        message.setMediaDuration(M());
        message.setFileSize(h());
        message.setForwarded(v0());
        message.setLocation(j());
        message.setContact(G());
        message.setGroup(i0());
        message.setFromPhone(v());
        return message;
    }

    @Override
    public String h() {
        return fileSize;
    }

    @Override
    public String i() {
        return toId;
    }

    @Override
    public boolean i0() {
        return group;
    }

    @Override
    public void i1(MessageRecord quotedMessage) {
        this.quotedMessage = quotedMessage;
    }

    @Override
    public Place2 j() {
        return location;
    }

    @Override
    public String j0() {
        return media;
    }

    @Override
    public void k(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public void l(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public void l1(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    @Override
    public void n(ChatGroup contact) {
        this.contact = contact;
    }

    @Override
    public String o() {
        return chatId;
    }

    @Override
    public boolean o0() {
        return voiceMessageSeen;
    }

    @Override
    public int p1() {
        return messageStat;
    }

    @Override
    public void q(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    @Override
    public void r(Place2 location) {
        this.location = location;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public boolean realmGet$isSeen() {
        return seen;
    }

    @Override
    public String realmGet$localPath() {
        return localPath;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$isSeen(boolean seen) {
        this.seen = seen;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void t0(int downloadUploadStat) {
        this.downloadUploadStat = downloadUploadStat;
    }

    @Override
    public void u0(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    @Override
    public String v() {
        return fromPhone;
    }

    @Override
    public boolean v0() {
        return forwarded;
    }

    @Override
    public String w() {
        return thumb;
    }

    /**
     * Looks only at the status and type codes. It does not check whether localPath already points
     * to a file.
     */
    public boolean isDownloadable(){
        return (getDownloadStatus() != 4
                && getType() != 30
                && getType() != 31);
    }

    /**
     * Orders oldest first, reading each timestamp as epoch milliseconds. Both timestamps must be
     * numeric strings; a null or non-numeric one throws NumberFormatException. Any object that is
     * not a Message compares as equal (0).
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Message) {
            Message msg = (Message) o;
            return new Date(Long.parseLong(realmGet$timestamp())).compareTo(new Date(Long.parseLong(msg.getTimestamp())));
        }
        return 0;
    }

    /**
     * This write order is the format that Message(Parcel) reads back, so keep the two in step.
     * Each boolean is written as one byte, 1 or 0. The flags argument is ignored, and nested
     * parcelables are written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(c());
        parcel.writeString(D());
        parcel.writeString(i());
        parcel.writeInt(realmGet$type());
        parcel.writeString(realmGet$content());
        parcel.writeString(realmGet$timestamp());
        parcel.writeString(o());
        parcel.writeInt(p1());
        parcel.writeByte((byte) (f() ? 1 : 0));
        parcel.writeString(j0());
        parcel.writeString(realmGet$localPath());
        parcel.writeInt(L1());
        parcel.writeString(C());
        parcel.writeByte((byte) (o0() ? 1 : 0));
        parcel.writeString(M());
        parcel.writeString(w());
        parcel.writeByte((byte) (v0() ? 1 : 0));
        parcel.writeString(L0());
        parcel.writeString(h());
        parcel.writeParcelable(G(), 0);
        parcel.writeParcelable(j(), 0);
        parcel.writeByte((byte) (i0() ? 1 : 0));
        parcel.writeString(v());
    }

    /**
     * Two messages are equal when this one is valid and both have the same message id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Message) {
            Message rhs = (Message)o;
            // A managed object that is no longer valid (deleted, or its Realm closed) equals
            // nothing, not even itself. This message's id must be non-null or NullPointerException
            // is thrown. A null id on the other message just gives false.
            return isValid() && c().equals(rhs.getMessageIdValue());
        }
        return false;
    }

    @Override
    public void y(String toId) {
        this.toId = toId;
    }

    @Override
    public void y1(int messageStat) {
        this.messageStat = messageStat;
    }

    @Override
    public void z(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Builds the map sent to the Firebase database. The timestamp is the ServerValue.TIMESTAMP
     * placeholder, so the server writes its own time and the local timestamp is never sent.
     * messageId, chatId, localPath and the stat fields are never included.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(DBConstants.FROM_ID, D());
        result.put(DBConstants.TYPE, realmGet$type());
        result.put(DBConstants.CONTENT, realmGet$content());
        result.put(DBConstants.TIMESTAMP, ServerValue.TIMESTAMP);
        result.put("isPrivacyMode", f());

        // A group message carries the phone from AppPrefs, not this message's fromPhone field, and
        // never carries toId. Any other message carries toId only when it is not flagged
        // sent-by-me.
        if (i0()) {
            result.put("fromPhone", AppPrefs.getPhoneNumber());
        } else if (!J()) {
            result.put("toId", i());
        }

        // Optional fields are added only when non-null. A missing value leaves its key out instead
        // of storing null.
        if (M() != null) {
            result.put("mediaDuration", M());
        }

        if (w() != null) {
            result.put("thumb", w());
        }

        if (j0() != null) {
            result.put("media", j0());
        }

        if (C() != null) {
            result.put("metadata", C());
        }

        if (h() != null) {
            result.put("fileSize", h());
        }

        if (G() != null) {
            result.put("contact", G().getMembersMap());
        }

        if (j() != null) {
            result.put("location", j().toMap());
        }

        // A quote is sent as the quoted message's id, plus its status id when the quoted record
        // has a status.
        if (V() != null) {
            result.put("quotedMessageId", V().getMessageIdValue());
            if (V().getStatusValue() != null) {
                result.put("statusId", V().getStatusValue().getStatusId());
            }
        }

        return result;
    }

    /**
     * The thumb and video thumb are printed as fixed text, never as their values.
     */
    @Override
    public String toString() {
        return "Message{" +
                "messageId='" + c() + '\'' +
                ", fromId='" + D() + '\'' +
                ", fromPhone='" + v() + '\'' +
                ", toId='" + i() + '\'' +
                ", type=" + realmGet$type() +
                ", content='" + realmGet$content() + '\'' +
                ", timestamp='" + realmGet$timestamp() + '\'' +
                ", media='" + j0() + '\'' +
                ", chatId='" + o() + '\'' +
                ", messageStat=" + p1() +
                ", localPath='" + realmGet$localPath() + '\'' +
                ", downloadUploadStat=" + L1() +
                ", metadata='" + C() + '\'' +
                ", voiceMessageSeen=" + o0() +
                ", mediaDuration='" + M() + '\'' +
                ", thumb='" + "a thumb here " + '\'' +
                ", isForwarded=" + v0() +
                ", videoThumb='" + "Video thumb here" + '\'' +
                ", fileSize='" + h() + '\'' +
                ", contact=" + G() +
                ", location=" + j() +
                ", isGroup=" + i0() +
                '}';
    }

    /**
     * Looks the message up by id in ChatRepository, not by object identity.
     */
    public boolean isStoredLocally() {
        return ChatRepository.getInstance().messageExists(c());
    }

    public boolean isVoiceMessageSeen() {
        return o0();
    }

    public boolean isGroupChat() {
        return i0();
    }

    public void setQuotedMessage(MessageRecord quotedMessage) {
        i1(quotedMessage);
    }

    /**
     * fromId must be non-null, or NullPointerException is thrown.
     */
    public boolean isFromSelf() {
        return D().equals(AuthSession.getUid());
    }

    public void setLocation(Place2 location) {
        r(location);
    }

    public void setGroup(boolean group) {
        Z0(group);
    }

    public int getType() {
        return realmGet$type();
    }

    public String getThumbValue() {
        return w();
    }

    public ChatGroup getContactObject() {
        return G();
    }

    public String getMetadataValue() {
        return C();
    }

    public void setForwarded(boolean forwarded) {
        a0(forwarded);
    }

    public boolean isForwarded() {
        return v0();
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public String getFileSizeValue() {
        return h();
    }

    public String getVideoThumbValue() {
        return L0();
    }

    public MessageRecord getQuotedMessageValue() {
        return V();
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public String getFormattedTimestamp() {
        return TimeFormatter.format(realmGet$timestamp());
    }

    public void setTimestamp(String timestamp) {
        this.realmSet$timestamp(timestamp);
    }

    public void setType(int type) {
        this.realmSet$type(type);
    }

    public boolean isTypeOneOrThree() {
        return this.realmGet$type() == 1 || this.realmGet$type() == 3;
    }

    public boolean isTypeSixteenOrSeventeen() {
        return this.realmGet$type() == 16 || this.realmGet$type() == 17;
    }

    public boolean isTypeElevenOrTwelve() {
        return this.realmGet$type() == 11 || this.realmGet$type() == 12;
    }

    public boolean isTypeEighteenOrNineteen() {
        return this.realmGet$type() == 18 || this.realmGet$type() == 19;
    }

    public boolean isTypeFiveOrSix() {
        return this.realmGet$type() == 5 || this.realmGet$type() == 6;
    }

    public void setSentByMe(boolean sentByMe) {
        K(sentByMe);
    }

    /**
     * Every code matched by isTypeFiveOrSix and isTypeElevenOrTwelve is also in this set.
     */
    public boolean isAttachmentType() {
        return (realmGet$type() == 2 ||
                realmGet$type() == 4 ||
                realmGet$type() == 5 ||
                realmGet$type() == 6 ||
                realmGet$type() == 9 ||
                realmGet$type() == 10 ||
                realmGet$type() == 11 ||
                realmGet$type() == 12 ||
                realmGet$type() == 14 ||
                realmGet$type() == 13
                || realmGet$type() == 600
                || realmGet$type() == 200);
    }

    /**
     * Returns the other party: toId when the current AuthSession user sent the message, otherwise
     * fromId. fromId must be non-null.
     */
    public String getOtherId() {
        return D().equals(AuthSession.getUid()) ? i() : D();
    }

    public String getToIdValue() {
        return i();
    }

    public String getFromIdValue() {
        return D();
    }

    public String getMediaDurationValue() {
        return M();
    }

    public String getFromPhoneValue() {
        return v();
    }

    public Place2 getLocationValue() {
        return j();
    }

    public String getMessageIdValue() {
        return c();
    }

    public String getChatIdValue() {
        return o();
    }

    public int getMessageStatValue() {
        return p1();
    }

    public boolean isSentByMe() {
        return J();
    }

    public Status getStatusValue() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSeen(boolean isSeen) {
        this.realmSet$isSeen(isSeen);
    }

    public void setContent(String content){
        this.realmSet$content(content);
    }

    public void setLocalPath(String localPath) {
        this.realmSet$localPath(localPath);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setThumb(String thumb) {
        B(thumb);
    }

    public void setMetadata(String metadata) {
        l(metadata);
    }

    public void setMediaDuration(String mediaDuration) {
        H(mediaDuration);
    }

    public void setPrivacyMode(boolean privacyMode) {
        e(privacyMode);
    }

    public void setMedia(String media) {
        D0(media);
    }

    /** Where the message's file is kept on the server's storage, once uploaded. */
    public String getMediaValue() {
        return j0();
    }

    public void setToId(String toId) {
        y(toId);
    }

    public void setFromPhone(String fromPhone) {
        q(fromPhone);
    }

    public void setVoiceMessageSeen(boolean seen) {
        l1(seen);
    }

    public void setChatId(String chatId) {
        k(chatId);
    }

    public void setMessageStat(int messageStat){
        y1(messageStat);
    }

    public void setMessageId(String id){
        b(id);
    }

    public void setFromId(String fromId){
        N(fromId);
    }

    public void setDownloadUploadStat(int downloadUploadStat){
        t0(downloadUploadStat);
    }

    public void setVideoThumb(String videoThumb){
        u0(videoThumb);
    }

    public void setFileSize(String fileSize){
        z(fileSize);
    }

    public void setContact(ChatGroup chatGroup){
        n(chatGroup);
    }

    public int getDownloadStatus() {
        return L1();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds through Message(Parcel), so the unparceled message has no quoted message or status,
     * and its seen and sent-by-me flags are false.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {
            return new Message(parcel);
        }

        @Override
        public Message[] newArray(int i) {
            return new Message[i];
        }
    };
}
