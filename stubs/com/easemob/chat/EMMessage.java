/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory (see EMChatManager). One message: made by the app with createSendMessage, given its sender, time
 * and id when sent; a received copy keeps the id and is unread until its conversation is read.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT,
        FILE,
        CMD
    }

    public boolean isDelivered;

    private final Type type;
    private String msgId;
    private String from;
    private String to;
    private MessageBody body;
    private long msgTime;
    private final Map<String, String> attributes = new HashMap<String, String>();
    boolean unread;

    private EMMessage(Type type) {
        this.type = type;
        this.msgId = UUID.randomUUID().toString();
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public Type getType() {
        return type;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String username) {
        this.to = username;
    }

    /** An extra value sent along with the message (ChatActivity's sender info and cards). */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    void markSent(String from, long time) {
        this.from = from;
        this.msgTime = time;
    }

    /** The copy the receiver keeps: same id, sender, body and time, unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type);
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        copy.unread = true;
        return copy;
    }
}
