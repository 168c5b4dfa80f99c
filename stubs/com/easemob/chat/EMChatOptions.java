/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory (see EMChatManager). The notification options the app sets; they are kept, and nothing here shows
 * notifications of its own (the app builds its own).
 */
package com.easemob.chat;

public class EMChatOptions {

    private boolean noticeBySound;
    private OnMessageNotifyListener notifyListener;
    private OnNotificationClickListener notificationClickListener;

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        this.notifyListener = listener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.notificationClickListener = listener;
    }
}
