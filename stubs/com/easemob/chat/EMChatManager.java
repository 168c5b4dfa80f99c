/*
 * Small working replacement for the EaseMob IM SDK (com.easemob), which is not served and whose
 * chat servers cannot be reached. Accounts, conversations and messages are kept on the device, in
 * memory, and start empty each time init() gets a new application (a new start of the app):
 *
 * - login: the first login of a user name on this device makes it a user of this device with that
 *   password; later logins must give the same password. One user is logged in at a time. Answers
 *   come on the main thread: the connection listeners' onConnected, then the callback.
 * - sendMessage: the message gets its sender and time and is kept in the sender's conversation
 *   with the receiver. When the receiver is a user of this device, an unread copy goes into the
 *   receiver's conversation with the sender, the sender gets the delivery broadcast (extras
 *   "msgid", "from"), and the receiver gets the ordered new-message broadcast (extras "msgid",
 *   "from") when logged in, at once or at their next login, one message after another.
 * - unread counts are the received messages not yet read; resetUnreadMsgCount on a conversation
 *   marks it read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

    private static final int ERROR_INVALID_USER_NAME = 101;
    private static final int ERROR_INVALID_PASSWORD = 202;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private Context appContext;
    private EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    /** user name -> password of the users of this device */
    private final Map<String, String> accounts = new HashMap<String, String>();
    /** user -> (other user -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    /** user -> messages received while logged out, not yet announced */
    private final Map<String, List<EMMessage>> pending = new HashMap<String, List<EMMessage>>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != appContext) {
            appContext = app;
            options = new EMChatOptions();
            connectionListeners.clear();
            accounts.clear();
            conversations.clear();
            pending.clear();
            currentUser = null;
        }
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + appContext.getPackageName();
    }

    public String getDeliveryAckMessageBroadcastAction() {
        return "easemob.deliverymsg." + appContext.getPackageName();
    }

    public synchronized boolean isConnected() {
        return currentUser != null;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> arrived;
                synchronized (EMChatManager.this) {
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        callback.onError(ERROR_INVALID_USER_NAME, "invalid user name or password");
                        return;
                    }
                    String known = accounts.get(username);
                    if (known != null && !known.equals(password)) {
                        callback.onError(ERROR_INVALID_PASSWORD, "invalid password");
                        return;
                    }
                    accounts.put(username, password);
                    currentUser = username;
                    arrived = pending.remove(username);
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
                if (arrived != null) {
                    announceNewMessages(arrived);
                }
            }
        });
    }

    public void logout(final EMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (EMChatManager.this) {
                    currentUser = null;
                }
                callback.onSuccess();
            }
        });
    }

    /** The conversation of the logged-in user with the given user; made when there is none. */
    public synchronized EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    /** The logged-in user's conversations, by the other user's name, in the order they began. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> mine = conversations.get(owner(currentUser));
        return mine == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<String, EMConversation>(mine);
    }

    public synchronized EMMessage getMessage(String msgId) {
        Map<String, EMConversation> mine = conversations.get(owner(currentUser));
        if (mine != null) {
            for (EMConversation conversation : mine.values()) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> mine = conversations.get(owner(currentUser));
        if (mine != null) {
            for (EMConversation conversation : mine.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        String from;
        String to = message.getTo();
        boolean localReceiver;
        boolean receiverOnline;
        synchronized (this) {
            if (currentUser == null) {
                throw new EaseMobException("not logged in");
            }
            if (TextUtils.isEmpty(to)) {
                throw new EaseMobException("no receiver");
            }
            from = currentUser;
            message.markSent(from, System.currentTimeMillis());
            conversation(from, to).addMessage(message);
            localReceiver = accounts.containsKey(to);
            receiverOnline = to.equals(currentUser);
            if (localReceiver) {
                EMMessage received = message.receivedCopy();
                conversation(to, from).addMessage(received);
                if (!receiverOnline) {
                    List<EMMessage> list = pending.get(to);
                    if (list == null) {
                        list = new ArrayList<EMMessage>();
                        pending.put(to, list);
                    }
                    list.add(received);
                }
            }
        }
        if (localReceiver) {
            Intent ack = new Intent(getDeliveryAckMessageBroadcastAction());
            ack.setPackage(appContext.getPackageName());
            ack.putExtra("msgid", message.getMsgId());
            ack.putExtra("from", to);
            appContext.sendBroadcast(ack);
            if (receiverOnline) {
                announceNewMessages(Collections.singletonList(message));
            }
        }
    }

    /** Called by the app when one of its screens comes to the front. */
    public void activityResumed() {
    }

    /**
     * The ordered new-message broadcast of each message, one after another as a phone delivers
     * ordered broadcasts: the next is sent on the main thread after the receivers had this one.
     */
    private void announceNewMessages(final List<EMMessage> messages) {
        EMMessage message = messages.get(0);
        Intent intent = new Intent(getNewMessageBroadcastAction());
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", message.getFrom());
        appContext.sendOrderedBroadcast(intent, null);
        if (messages.size() > 1) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    announceNewMessages(messages.subList(1, messages.size()));
                }
            });
        }
    }

    private EMConversation conversation(String user, String other) {
        Map<String, EMConversation> byOther = conversations.get(owner(user));
        if (byOther == null) {
            byOther = new LinkedHashMap<String, EMConversation>();
            conversations.put(owner(user), byOther);
        }
        EMConversation conversation = byOther.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other);
            byOther.put(other, conversation);
        }
        return conversation;
    }

    /** Conversations opened while nobody is logged in are kept under the empty name. */
    private static String owner(String user) {
        return user == null ? "" : user;
    }
}
