/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory (see EMChatManager). The callback of login and logout.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
