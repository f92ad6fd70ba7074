/*
 * Holds one chat message as a Realm model. The same class is passed between Android components as
 * a Parcelable, sorted by timestamp through Comparable, and turned into a map for the Firebase
 * Realtime Database by toMap. Every named getter and setter goes through a realmGet$/realmSet$
 * method, so a managed Realm proxy can override those methods and read or write the database
 * instead of the Java fields. copy and copyWithoutQuote build unmanaged duplicates. A quoted
 * message is kept as a MessageRecord snapshot, and only its id and status id reach the map.
 */
package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.ServerValue;

import app.chat.AppPrefs;
import app.chat.ChatRepository;
import app.chat.TimeFormatter;

import app.status.AuthSession;

import app.constants.DBConstants;
import app.constants.MessageTypes;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_MessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message extends RealmObject implements Parcelable, Comparable, com_info_mymessenger_model_realms_MessageRealmProxyInterface {
    /**
     * Read and written directly by getStatusValue and setStatus, unlike the other fields, which
     * have a realmGet$/realmSet$ pair. It is not written to a Parcel, not copied by copy, and not
     * put into the map.
     */
    Status status;
    private String messageId;
    private String fromId;
    private String fromPhone;
    private String toId;
    /**
     * An integer code that isTextType, isVoiceType, isVideoType, isContactType, isLocationType and
     * isAttachmentType match against, and that isDownloadable compares with the two deleted codes.
     */
    private int type;
    private String content;
    /**
     * Kept as a string, but compareTo parses it as a long number of milliseconds, so a sorted list
     * needs every timestamp to be numeric.
     */
    private String timestamp;
    private String media;
    private String chatId;
    private int messageStat;
    private String localPath;
    /**
     * getDownloadStatus returns this value, and isDownloadable rejects a message whose value is 4.
     */
    private int downloadUploadStat;
    private String metadata;
    private boolean voiceMessageSeen;
    private String mediaDuration;
    private String thumb;
    private boolean isPrivacyMode;
    private boolean forwarded;
    private String videoThumb;
    /**
     * toMap reads this when the message is not a group message: toId goes into the map only while
     * this is false. It is not written to a Parcel.
     */
    private boolean sentByMe;
    private boolean group;
    private boolean seen;
    private String fileSize;

    private ChatGroup contact;
    private Place2 location;
    /**
     * Snapshot of the message being replied to. toMap sends only its message id and, if present,
     * its status id.
     */
    private MessageRecord quotedMessage;

    /**
     * Realm needs a public no-argument constructor to build instances and proxies.
     */
    public Message() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel has no field
     * names. Adding, removing or moving a field on one side without the other shifts every later
     * value into the wrong field. quotedMessage, sentByMe, seen and status are not in the stream,
     * so they keep their defaults here.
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
        // Booleans travel as one byte each: any non-zero byte reads back as true.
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
        // Passing the class loader lets Android build ChatGroup and Place2 objects while reading.
        // A null written by writeParcelable reads back as null.
        setContact(in.readParcelable(ChatGroup.class.getClassLoader()));
        setLocation(in.readParcelable(Place2.class.getClassLoader()));
        setGroup(in.readByte() != 0);
        setFromPhone(in.readString());
    }

    /**
     * Finds a message by id alone. It builds a probe holding only the id and relies on equals,
     * which compares message ids. List.indexOf calls the probe's equals, and an unmanaged probe is
     * always valid, so the other fields never matter. For example, with id "m2" and a list holding
     * m1, m2, m3 the result is 1. It is -1 when no id matches. A null id makes equals throw as
     * soon as the list has an element.
     */
    public static int indexOfMessage(String id, List<Message> list) {
        Message msg = new Message();
        msg.setMessageId(id);
        return list.indexOf(msg);
    }

    /**
     * The realmGet$/realmSet$ overrides below only read or write their backing field. The named getters
     * and setters further down delegate to them.
     */
    @Override
    public void realmSet$thumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public String realmGet$metadata() {
        return metadata;
    }

    @Override
    public String realmGet$fromId() {
        return fromId;
    }

    @Override
    public void realmSet$media(String media) {
        this.media = media;
    }

    @Override
    public ChatGroup realmGet$contact() {
        return contact;
    }

    @Override
    public void realmSet$mediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    @Override
    public boolean realmGet$sentByMe() {
        return sentByMe;
    }

    @Override
    public void realmSet$sentByMe(boolean sentByMe) {
        this.sentByMe = sentByMe;
    }

    @Override
    public String realmGet$videoThumb() {
        return videoThumb;
    }

    @Override
    public int realmGet$downloadUploadStat() {
        return downloadUploadStat;
    }

    @Override
    public String realmGet$mediaDuration() {
        return mediaDuration;
    }

    @Override
    public void realmSet$fromId(String fromId) {
        this.fromId = fromId;
    }

    @Override
    public MessageRecord realmGet$quotedMessage() {
        return quotedMessage;
    }

    @Override
    public void realmSet$group(boolean group) {
        this.group = group;
    }

    @Override
    public void realmSet$forwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    @Override
    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public void realmSet$isPrivacyMode(boolean privacyMode) {
        this.isPrivacyMode = privacyMode;
    }

    @Override
    public boolean realmGet$isPrivacyMode() {
        return isPrivacyMode;
    }

    /**
     * Builds a new unmanaged Message field by field through the realmGet$ methods, so it also
     * works when this instance is a managed proxy. Location, contact and quotedMessage are passed
     * on as the same references, not duplicated. The seen flag and status are not carried over.
     */
    public Message copy() {
        Message message = new Message();
        message.setMessageId(realmGet$messageId());
        message.setFromId(realmGet$fromId());
        message.setToId(realmGet$toId());
        message.setType(realmGet$type());
        message.setContent(realmGet$content());
        message.setTimestamp(realmGet$timestamp());
        message.setPrivacyMode(realmGet$isPrivacyMode());
        message.setChatId(realmGet$chatId());
        message.setMedia(realmGet$media());
        message.setMessageStat(realmGet$messageStat());
        message.setDownloadUploadStat(realmGet$downloadUploadStat());
        message.setLocalPath(realmGet$localPath());
        message.setMetadata(realmGet$metadata());
        message.setVoiceMessageSeen(realmGet$voiceMessageSeen());
        message.setThumb(realmGet$thumb());
        message.setVideoThumb(realmGet$videoThumb());
        message.setMediaDuration(realmGet$mediaDuration());
        message.setFileSize(realmGet$fileSize());
        message.setForwarded(realmGet$forwarded());
        message.setLocation(realmGet$location());
        message.setContact(realmGet$contact());
        message.setGroup(realmGet$group());
        message.setQuotedMessage(realmGet$quotedMessage());
        message.setSentByMe(realmGet$sentByMe());
        message.setFromPhone(realmGet$fromPhone());
        return message;
    }

    // Same as copy(), but leaves out the quoted message and the sent-by-me flag.
    public Message copyWithoutQuote() {
        Message message = new Message();
        message.setMessageId(realmGet$messageId());
        message.setFromId(realmGet$fromId());
        message.setToId(realmGet$toId());
        message.setType(realmGet$type());
        message.setContent(realmGet$content());
        message.setPrivacyMode(realmGet$isPrivacyMode());
        message.setTimestamp(realmGet$timestamp());
        message.setChatId(realmGet$chatId());
        message.setMessageStat(realmGet$messageStat());
        message.setDownloadUploadStat(realmGet$downloadUploadStat());
        message.setLocalPath(realmGet$localPath());
        message.setMetadata(realmGet$metadata());
        message.setMedia(realmGet$media());
        message.setVoiceMessageSeen(realmGet$voiceMessageSeen());
        message.setThumb(realmGet$thumb());
        message.setVideoThumb(realmGet$videoThumb());
        message.setMediaDuration(realmGet$mediaDuration());
        message.setFileSize(realmGet$fileSize());
        message.setForwarded(realmGet$forwarded());
        message.setLocation(realmGet$location());
        message.setContact(realmGet$contact());
        message.setGroup(realmGet$group());
        message.setFromPhone(realmGet$fromPhone());
        return message;
    }

    @Override
    public String realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public String realmGet$toId() {
        return toId;
    }

    @Override
    public boolean realmGet$group() {
        return group;
    }

    @Override
    public void realmSet$quotedMessage(MessageRecord quotedMessage) {
        this.quotedMessage = quotedMessage;
    }

    @Override
    public Place2 realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$media() {
        return media;
    }

    @Override
    public void realmSet$chatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public void realmSet$metadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public void realmSet$voiceMessageSeen(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    @Override
    public void realmSet$contact(ChatGroup contact) {
        this.contact = contact;
    }

    @Override
    public String realmGet$chatId() {
        return chatId;
    }

    @Override
    public boolean realmGet$voiceMessageSeen() {
        return voiceMessageSeen;
    }

    @Override
    public int realmGet$messageStat() {
        return messageStat;
    }

    @Override
    public void realmSet$fromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    @Override
    public void realmSet$location(Place2 location) {
        this.location = location;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public boolean realmGet$seen() {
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
    public void realmSet$seen(boolean seen) {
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
    public void realmSet$downloadUploadStat(int downloadUploadStat) {
        this.downloadUploadStat = downloadUploadStat;
    }

    @Override
    public void realmSet$videoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    @Override
    public String realmGet$fromPhone() {
        return fromPhone;
    }

    @Override
    public boolean realmGet$forwarded() {
        return forwarded;
    }

    @Override
    public String realmGet$thumb() {
        return thumb;
    }

    /**
     * True unless the download/upload status is 4 or the type is one of the two deleted-message
     * codes. All three conditions must hold.
     */
    public boolean isDownloadable(){
        return (getDownloadStatus() != 4
                && getType() != MessageTypes.SENT_DELETED
                && getType() != MessageTypes.RECEIVED_DELETED);
    }

    @Override
    public int compareTo(Object o) {
        // Orders messages by timestamp, oldest first. Both timestamps are parsed with
        // Long.parseLong, so a null or non-numeric value throws instead of comparing. For example,
        // "1000" against "2000" gives a negative result, so the first message sorts before the
        // second.
        if (o instanceof Message) {
            Message msg = (Message) o;
            return new Date(Long.parseLong(realmGet$timestamp())).compareTo(new Date(Long.parseLong(msg.getTimestamp())));
        }
        // Any object that is not a Message compares as equal, so it stays where it is in a sort.
        return 0;
    }

    /**
     * The write order here defines the Parcel layout that the Parcel constructor reads back, so
     * the two lists must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(realmGet$messageId());
        parcel.writeString(realmGet$fromId());
        parcel.writeString(realmGet$toId());
        parcel.writeInt(realmGet$type());
        parcel.writeString(realmGet$content());
        parcel.writeString(realmGet$timestamp());
        parcel.writeString(realmGet$chatId());
        parcel.writeInt(realmGet$messageStat());
        parcel.writeByte((byte) (realmGet$isPrivacyMode() ? 1 : 0));
        parcel.writeString(realmGet$media());
        parcel.writeString(realmGet$localPath());
        parcel.writeInt(realmGet$downloadUploadStat());
        parcel.writeString(realmGet$metadata());
        parcel.writeByte((byte) (realmGet$voiceMessageSeen() ? 1 : 0));
        parcel.writeString(realmGet$mediaDuration());
        parcel.writeString(realmGet$thumb());
        parcel.writeByte((byte) (realmGet$forwarded() ? 1 : 0));
        parcel.writeString(realmGet$videoThumb());
        parcel.writeString(realmGet$fileSize());
        // Flag 0 means no special write options. A null contact or location is written as a null
        // marker and reads back as null.
        parcel.writeParcelable(realmGet$contact(), 0);
        parcel.writeParcelable(realmGet$location(), 0);
        parcel.writeByte((byte) (realmGet$group() ? 1 : 0));
        parcel.writeString(realmGet$fromPhone());
    }

    /**
     * Two messages are equal when this one is valid and both have the same message id.
     */
    @Override
    public boolean equals(Object o) {
        // isValid is true for any unmanaged object and false for a managed one that was deleted or
        // whose Realm was closed, so a deleted stored message equals nothing. A null messageId on
        // this object throws a NullPointerException here.
        if (o instanceof Message) {
            Message rhs = (Message)o;
            return isValid() && realmGet$messageId().equals(rhs.getMessageIdValue());
        }
        return false;
    }

    @Override
    public void realmSet$toId(String toId) {
        this.toId = toId;
    }

    @Override
    public void realmSet$messageStat(int messageStat) {
        this.messageStat = messageStat;
    }

    @Override
    public void realmSet$fileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Builds the map written to the remote database for this message. Fields that are null are
     * left out, not written as null.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(DBConstants.FROM_ID, realmGet$fromId());
        result.put(DBConstants.TYPE, realmGet$type());
        result.put(DBConstants.CONTENT, realmGet$content());
        // Sends Firebase's server-timestamp placeholder, not the local timestamp field, so the
        // database fills in its own clock time when the write lands.
        result.put(DBConstants.TIMESTAMP, ServerValue.TIMESTAMP);
        result.put("isPrivacyMode", realmGet$isPrivacyMode());

        // Group messages carry the sender's phone number from AppPrefs, not the fromPhone field,
        // and never a toId. One-to-one messages carry toId only while sentByMe is false.
        if (realmGet$group()) {
            result.put("fromPhone", AppPrefs.getPhoneNumber());
        } else if (!realmGet$sentByMe()) {
            result.put("toId", realmGet$toId());
        }

        if (realmGet$mediaDuration() != null) {
            result.put("mediaDuration", realmGet$mediaDuration());
        }

        if (realmGet$thumb() != null) {
            result.put("thumb", realmGet$thumb());
        }

        if (realmGet$media() != null) {
            result.put("media", realmGet$media());
        }

        if (realmGet$metadata() != null) {
            result.put("metadata", realmGet$metadata());
        }

        if (realmGet$fileSize() != null) {
            result.put("fileSize", realmGet$fileSize());
        }

        // Related objects are stored as nested maps: the contact through getMembersMap and the
        // location through its own toMap.
        if (realmGet$contact() != null) {
            result.put("contact", realmGet$contact().getMembersMap());
        }

        if (realmGet$location() != null) {
            result.put("location", realmGet$location().toMap());
        }

        // A reply stores only a reference to the quoted message's id. statusId is added only when
        // the quoted record has a status.
        if (realmGet$quotedMessage() != null) {
            result.put("quotedMessageId", realmGet$quotedMessage().getMessageIdValue());
            if (realmGet$quotedMessage().getStatusValue() != null) {
                result.put("statusId", realmGet$quotedMessage().getStatusValue().getStatusId());
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // The thumb and videoThumb values are replaced by fixed text, so the output does not
        // include their contents. sentByMe, seen, status and the quoted message are not shown.
        return "Message{" +
                "messageId='" + realmGet$messageId() + '\'' +
                ", fromId='" + realmGet$fromId() + '\'' +
                ", fromPhone='" + realmGet$fromPhone() + '\'' +
                ", toId='" + realmGet$toId() + '\'' +
                ", type=" + realmGet$type() +
                ", content='" + realmGet$content() + '\'' +
                ", timestamp='" + realmGet$timestamp() + '\'' +
                ", media='" + realmGet$media() + '\'' +
                ", chatId='" + realmGet$chatId() + '\'' +
                ", messageStat=" + realmGet$messageStat() +
                ", localPath='" + realmGet$localPath() + '\'' +
                ", downloadUploadStat=" + realmGet$downloadUploadStat() +
                ", metadata='" + realmGet$metadata() + '\'' +
                ", voiceMessageSeen=" + realmGet$voiceMessageSeen() +
                ", mediaDuration='" + realmGet$mediaDuration() + '\'' +
                ", thumb='" + "a thumb here " + '\'' +
                ", isForwarded=" + realmGet$forwarded() +
                ", videoThumb='" + "Video thumb here" + '\'' +
                ", fileSize='" + realmGet$fileSize() + '\'' +
                ", contact=" + realmGet$contact() +
                ", location=" + realmGet$location() +
                ", isGroup=" + realmGet$group() +
                '}';
    }

    /**
     * Asks ChatRepository whether a message with this id is already stored. Nothing on this object
     * is read except the id.
     */
    public boolean isStoredLocally() {
        return ChatRepository.getInstance().messageExists(realmGet$messageId());
    }

    public boolean isVoiceMessageSeen() {
        return realmGet$voiceMessageSeen();
    }

    public boolean isGroupChat() {
        return realmGet$group();
    }

    public void setQuotedMessage(MessageRecord quotedMessage) {
        realmSet$quotedMessage(quotedMessage);
    }

    /**
     * Compares the sender id with the signed-in user's uid from AuthSession. A null fromId throws
     * instead of returning false.
     */
    public boolean isFromSelf() {
        return realmGet$fromId().equals(AuthSession.getUid());
    }

    public void setLocation(Place2 location) {
        realmSet$location(location);
    }

    public void setGroup(boolean group) {
        realmSet$group(group);
    }

    public int getType() {
        return realmGet$type();
    }

    public String getThumbValue() {
        return realmGet$thumb();
    }

    public ChatGroup getContactObject() {
        return realmGet$contact();
    }

    public String getMetadataValue() {
        return realmGet$metadata();
    }

    public void setForwarded(boolean forwarded) {
        realmSet$forwarded(forwarded);
    }

    public boolean isForwarded() {
        return realmGet$forwarded();
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public String getFileSizeValue() {
        return realmGet$fileSize();
    }

    public String getVideoThumbValue() {
        return realmGet$videoThumb();
    }

    public MessageRecord getQuotedMessageValue() {
        return realmGet$quotedMessage();
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    /**
     * Hands the raw timestamp string to TimeFormatter, so its format rules apply here too.
     */
    public String getFormattedTimestamp() {
        return TimeFormatter.format(realmGet$timestamp());
    }

    public void setTimestamp(String timestamp) {
        this.realmSet$timestamp(timestamp);
    }

    public void setType(int type) {
        this.realmSet$type(type);
    }

    /**
     * The is*Type checks each match a pair of type codes. For example, a message of type 3 counts
     * as text, and one of type 12 counts as voice.
     */
    public boolean isTextType() {
        return this.realmGet$type() == 1 || this.realmGet$type() == 3;
    }

    public boolean isContactType() {
        return this.realmGet$type() == 16 || this.realmGet$type() == 17;
    }

    public boolean isVoiceType() {
        return this.realmGet$type() == 11 || this.realmGet$type() == 12;
    }

    public boolean isLocationType() {
        return this.realmGet$type() == 18 || this.realmGet$type() == 19;
    }

    public boolean isVideoType() {
        return this.realmGet$type() == 5 || this.realmGet$type() == 6;
    }

    public void setSentByMe(boolean sentByMe) {
        realmSet$sentByMe(sentByMe);
    }

    /**
     * Every code matched by isVideoType and isVoiceType is also in this set.
     */
    public boolean isAttachmentType() {
        // Codes 1, 3, 16, 17, 18 and 19, which the text, contact and location checks match, are
        // not in this set.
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
     * Returns the other party in a one-to-one chat. If the current user sent the message it is the
     * recipient, otherwise it is the sender. A null fromId throws.
     */
    public String getOtherId() {
        return realmGet$fromId().equals(AuthSession.getUid()) ? realmGet$toId() : realmGet$fromId();
    }

    public String getToIdValue() {
        return realmGet$toId();
    }

    public String getFromIdValue() {
        return realmGet$fromId();
    }

    public String getMediaDurationValue() {
        return realmGet$mediaDuration();
    }

    public String getFromPhoneValue() {
        return realmGet$fromPhone();
    }

    public Place2 getLocationValue() {
        return realmGet$location();
    }

    public String getMessageIdValue() {
        return realmGet$messageId();
    }

    public String getChatIdValue() {
        return realmGet$chatId();
    }

    public int getMessageStatValue() {
        return realmGet$messageStat();
    }

    public boolean isSentByMe() {
        return realmGet$sentByMe();
    }

    /**
     * Returns the plain status field, which copy, the Parcel round trip and toMap all leave out.
     */
    public Status getStatusValue() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSeen(boolean isSeen) {
        this.realmSet$seen(isSeen);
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
        realmSet$thumb(thumb);
    }

    public void setMetadata(String metadata) {
        realmSet$metadata(metadata);
    }

    public void setMediaDuration(String mediaDuration) {
        realmSet$mediaDuration(mediaDuration);
    }

    public void setPrivacyMode(boolean privacyMode) {
        realmSet$isPrivacyMode(privacyMode);
    }

    public void setMedia(String media) {
        realmSet$media(media);
    }

    /** Where the message's file is kept on the server's storage, once uploaded. */
    public String getMediaValue() {
        return realmGet$media();
    }

    public void setToId(String toId) {
        realmSet$toId(toId);
    }

    public void setFromPhone(String fromPhone) {
        realmSet$fromPhone(fromPhone);
    }

    public void setVoiceMessageSeen(boolean seen) {
        realmSet$voiceMessageSeen(seen);
    }

    public void setChatId(String chatId) {
        realmSet$chatId(chatId);
    }

    public void setMessageStat(int messageStat){
        realmSet$messageStat(messageStat);
    }

    public void setMessageId(String id){
        realmSet$messageId(id);
    }

    public void setFromId(String fromId){
        realmSet$fromId(fromId);
    }

    public void setDownloadUploadStat(int downloadUploadStat){
        realmSet$downloadUploadStat(downloadUploadStat);
    }

    public void setVideoThumb(String videoThumb){
        realmSet$videoThumb(videoThumb);
    }

    public void setFileSize(String fileSize){
        realmSet$fileSize(fileSize);
    }

    public void setContact(ChatGroup chatGroup){
        realmSet$contact(chatGroup);
    }

    /**
     * Returns the same value as the downloadUploadStat field. isDownloadable uses it.
     */
    public int getDownloadStatus() {
        return realmGet$downloadUploadStat();
    }

    /**
     * Zero tells Android the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Message objects and arrays from a
     * Parcel.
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
