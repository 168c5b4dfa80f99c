/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory (see EMChatManager). The texts of the SDK's own notifications, which the app supplies.
 */
package com.easemob.chat;

public interface OnMessageNotifyListener {

    int onSetSmallIcon(EMMessage message);

    String onSetNotificationTitle(EMMessage message);

    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);
}
