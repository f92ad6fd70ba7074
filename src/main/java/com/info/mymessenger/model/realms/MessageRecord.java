/*
 * Holds a reduced, storable snapshot of a Message, used as the quoted message of a reply.
 * fromMessage copies a fixed subset of a Message's fields into a new unmanaged record, and
 * toMessage copies the same subset back into a new Message. Fields outside that subset, such as
 * timestamp, chatId, media and the status codes, are not kept. As in Message, every named getter
 * and setter goes through a realmGet$/realmSet$ method so a managed proxy can serve it from the
 * database.
 */
package com.info.mymessenger.model.realms;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_MessageRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class MessageRecord extends RealmObject implements com_info_mymessenger_model_realms_MessageRecordRealmProxyInterface {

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
    /**
     * Unlike in Message, status here has a realmGet$/realmSet$ pair, so it is handled like the
     * other fields. fromMessage and toMessage carry it across.
     */
    private Status status;

    public MessageRecord() {
        // managed proxies get their Realm context injected here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies fourteen fields from the message's getters into a new unmanaged record. Contact,
     * location and status are passed on as the same references. Timestamp, chatId, media,
     * localPath, videoThumb, the stat codes and the boolean flags other than sentByMe are dropped.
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
     * Reverses fromMessage over the same fourteen fields. The new Message keeps default values for
     * everything else, so its timestamp is null, and compareTo or anything that parses the
     * timestamp throws on it until one is set.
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
        // There is no public getter for sentByMe on this class, so the realmGet$ method is called
        // directly.
        message.setSentByMe(messageRecord.realmGet$sentByMe());
        message.setStatus(messageRecord.getStatusValue());
        return message;
    }

    public void setSentByMe(boolean sentByMe) {
        realmSet$sentByMe(sentByMe);
    }

    public void setContact(ChatGroup contact) {
        realmSet$contact(contact);
    }

    public void setFileSize(String fileSize) {
        realmSet$fileSize(fileSize);
    }

    public void setFromId(String fromId) {
        realmSet$fromId(fromId);
    }

    public void setFromPhone(String fromPhone) {
        realmSet$fromPhone(fromPhone);
    }

    public void setLocation(Place2 location) {
        realmSet$location(location);
    }

    public void setMediaDuration(String mediaDuration) {
        realmSet$mediaDuration(mediaDuration);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public void setThumb(String thumb) {
        realmSet$thumb(thumb);
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setMetadata(String metadata) {
        realmSet$metadata(metadata);
    }

    public void setToId(String toId) {
        realmSet$toId(toId);
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public int getType() {
        return realmGet$type();
    }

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
    public String realmGet$mediaDuration() {
        return mediaDuration;
    }

    @Override
    public void realmSet$fromId(String fromId) {
        this.fromId = fromId;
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
    public Place2 realmGet$location() {
        return location;
    }

    @Override
    public void realmSet$metadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public void realmSet$contact(ChatGroup contact) {
        this.contact = contact;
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
    public void realmSet$toId(String toId) {
        this.toId = toId;
    }

    @Override
    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void realmSet$fileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setStatus(Status status) {
        realmSet$status(status);
    }

    @Override
    public void realmSet$status(Status status) {
        this.status = status;
    }

    public ChatGroup getContactValue() {
        return realmGet$contact();
    }

    public String getFileSizeValue() {
        return realmGet$fileSize();
    }

    public String getFromIdValue() {
        return realmGet$fromId();
    }

    public String getFromPhoneValue() {
        return realmGet$fromPhone();
    }

    public Place2 getLocationValue() {
        return realmGet$location();
    }

    public String getMediaDurationValue() {
        return realmGet$mediaDuration();
    }

    public String getMessageIdValue() {
        return realmGet$messageId();
    }

    public String getMetadataValue() {
        return realmGet$metadata();
    }

    public String getThumbValue() {
        return realmGet$thumb();
    }

    public String getToIdValue() {
        return realmGet$toId();
    }

    /**
     * Reads through realmGet$status, so a managed proxy returns the status stored in the database.
     */
    public Status getStatusValue() {
        return realmGet$status();
    }

    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public String realmGet$fromPhone() {
        return fromPhone;
    }

    @Override
    public Status realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$thumb() {
        return thumb;
    }
}
