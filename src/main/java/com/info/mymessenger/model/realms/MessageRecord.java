package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.l1_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Reduced snapshot of a Message, used as Message's quoted message. It has no chatId, timestamp,
 * media, localPath, stat fields or flags other than sent-by-me.
 */
public class MessageRecord extends RealmObject implements l1_2 {

    private String messageId;
    private String fromId;
    private String fromPhone;
    private String toId;
    private int type;
    private String content;
    private String thumb;
    private String metadata;
    private String mediaDuration;
    private boolean sentByMe;
    private String fileSize;

    private ChatGroup contact;
    private Place2 location;
    private Status status;

    public MessageRecord() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies only the fields this record has, including status. contact, location and status are
     * shared by reference. chatId, timestamp, media, localPath and the stat fields are dropped.
     */
    public static MessageRecord fromMessage(Message message) {
        MessageRecord messageRecord = new MessageRecord();
        messageRecord.setContact(message.getContactObject());
        messageRecord.setContent(message.getContent());
        messageRecord.setFileSize(message.getFileSizeValue());
        messageRecord.setFromId(message.getFromIdValue());
        messageRecord.setFromPhone(message.getFromPhoneValue());
        messageRecord.setLocation(message.getLocationValue());
        messageRecord.setMediaDuration(message.getMediaDurationValue());
        messageRecord.setMessageId(message.getMessageIdValue());
        messageRecord.setThumb(message.getThumbValue());
        messageRecord.setType(message.getType());
        messageRecord.setToId(message.getToIdValue());
        messageRecord.setMetadata(message.getMetadataValue());
        messageRecord.setSentByMe(message.isSentByMe());
        messageRecord.setStatus(message.getStatusValue());
        return messageRecord;
    }

    /**
     * Rebuilds only part of a Message. The result's timestamp, chatId, media and localPath stay
     * null, and its group flag is false. Calling compareTo on it therefore throws
     * NumberFormatException, and toMap sends no media. It sends toId unless the record is flagged
     * sent-by-me.
     */
    public static Message toMessage(MessageRecord messageRecord) {
        Message message = new Message();
        message.setContact(messageRecord.getContactValue());
        message.setContent(messageRecord.getContent());
        message.setFileSize(messageRecord.getFileSizeValue());
        message.setFromId(messageRecord.getFromIdValue());
        message.setFromPhone(messageRecord.getFromPhoneValue());
        message.setLocation(messageRecord.getLocationValue());
        message.setMediaDuration(messageRecord.getMediaDurationValue());
        message.setMessageId(messageRecord.getMessageIdValue());
        message.setThumb(messageRecord.getThumbValue());
        message.setType(messageRecord.getType());
        message.setToId(messageRecord.getToIdValue());
        message.setMetadata(messageRecord.getMetadataValue());
        message.setSentByMe(messageRecord.J());
        message.setStatus(messageRecord.getStatusValue());
        return message;
    }

    public void setSentByMe(boolean sentByMe) {
        K(sentByMe);
    }

    public void setContact(ChatGroup contact) {
        n(contact);
    }

    public void setFileSize(String fileSize) {
        z(fileSize);
    }

    public void setFromId(String fromId) {
        N(fromId);
    }

    public void setFromPhone(String fromPhone) {
        q(fromPhone);
    }

    public void setLocation(Place2 location) {
        r(location);
    }

    public void setMediaDuration(String mediaDuration) {
        H(mediaDuration);
    }

    public void setMessageId(String messageId) {
        b(messageId);
    }

    public void setThumb(String thumb) {
        B(thumb);
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setMetadata(String metadata) {
        l(metadata);
    }

    public void setToId(String toId) {
        y(toId);
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public int getType() {
        return realmGet$type();
    }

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
    public String M() {
        return mediaDuration;
    }

    @Override
    public void N(String fromId) {
        this.fromId = fromId;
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
    public Place2 j() {
        return location;
    }

    @Override
    public void l(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public void n(ChatGroup contact) {
        this.contact = contact;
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
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void y(String toId) {
        this.toId = toId;
    }

    @Override
    public void b(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void z(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setStatus(Status status) {
        q1(status);
    }

    @Override
    public void q1(Status status) {
        this.status = status;
    }

    public ChatGroup getContactValue() {
        return G();
    }

    public String getFileSizeValue() {
        return h();
    }

    public String getFromIdValue() {
        return D();
    }

    public String getFromPhoneValue() {
        return v();
    }

    public Place2 getLocationValue() {
        return j();
    }

    public String getMediaDurationValue() {
        return M();
    }

    public String getMessageIdValue() {
        return c();
    }

    public String getMetadataValue() {
        return C();
    }

    public String getThumbValue() {
        return w();
    }

    public String getToIdValue() {
        return i();
    }

    public Status getStatusValue() {
        return realmGet$status();
    }

    @Override
    public String c() {
        return messageId;
    }

    @Override
    public String v() {
        return fromPhone;
    }

    @Override
    public Status realmGet$status() {
        return status;
    }

    @Override
    public String w() {
        return thumb;
    }
}
