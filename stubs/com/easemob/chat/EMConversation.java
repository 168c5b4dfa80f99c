/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory (see EMChatManager). The messages one user of this device has exchanged with another user, oldest
 * first, with the count of received messages not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            messages.remove(message);
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    /** Marks the whole conversation read. */
    public synchronized void resetUnreadMsgCount() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
