/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory (see EMChatManager). The body of a text message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
