/*
 * Connects the app to the Easemob chat SDK. onCreate initialises the SDK, registers receivers for
 * new messages, delivery acks and the app's own broadcast channel, logs in with the stored user
 * and prunes cached profiles on App.THREAD. The static login and logout methods only post
 * broadcasts, which receiverIxrivel turns into doLogin and logout calls on the instance; the
 * isLogin and isBusying flags that guard those calls are shared with the SDK callbacks. A new
 * message that does not belong to the open chat becomes a per-sender notification. The sender's
 * profile comes from the DB cache, or else from an HTTP lookup that refills the cache and then
 * posts the notification.
 */
package com.ixrivel.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.util.EasyUtils;
import com.ixrivel.im.util.CommonUtils;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.message.MessageActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.push.NotificationUtil;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMController {

	/**
	 * Startup pruning in onCreate runs only when more than 200 simple_userinfo entries exist; 50
	 * is passed to Cache.findLastByIdPrefix to pick the entry whose timestamp bounds the deletion.
	 */
	private final int CACHE_USERINFO_MAX = 200;
	private final int CACHE_USERINFO_RESERVER = 50;

	/**
	 * Values of the "type" extra in ACTION_TYPE_STATUS broadcasts; receiverIxrivel acts only on
	 * START and LOGOUT, and COMPLETE is only sent, by the login success callback.
	 */
	public static final int TYPE_LOGIN_START = 0;
	public static final int TYPE_LOGIN_COMPLETE = 1;
	public static final int TYPE_LOGOUT = 2;

	/**
	 * receiverIxrivel compares this against the intent's action_type extra to pick out status
	 * broadcasts.
	 */
	public static final String ACTION_TYPE_STATUS = "em_status";
	/** 本地通知刷新调用 */
	public static final String ACTION_TYPE_UPDATE_UNREAD_MESSAGE_COUNT = "update_unread_count";

	/**
	 * Set in onCreate and nulled in onDestroy; notifyNewMessage, buildNotification and the click
	 * listener all read it.
	 */
	private App app;
	/**
	 * Set true only by onConnected, not by the login success callback, and cleared on disconnect,
	 * login error or logout success.
	 */
	private boolean isLogin;
	/**
	 * Raised before an async login or logout starts and lowered in its callbacks, so a second
	 * request during that time is dropped.
	 */
	private boolean isBusying;

	private NotificationManager notificationManager;

	private final OnMessageNotifyListener messageNotifyListener = new OnMessageNotifyListener() {

		@Override
		public int onSetSmallIcon(EMMessage arg0) {
			return 0;
		}

		@Override
		public String onSetNotificationTitle(EMMessage arg0) {
			return null;
		}

		@Override
		public String onNewMessageNotify(EMMessage arg0) {
			ELog.e("");
			// 自定义
			return "您收到一条消息";
		}

		// For example, 3 senders and 7 messages give "3个好友发来了7条消息".
		@Override
		public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
			return fromUsersNum + "个好友发来了" + messageNum + "条消息";
		}
	};

	/**
	 * Clicking an SDK-posted notification opens MessageActivity through its start intent built
	 * with argument 2.
	 */
	private final OnNotificationClickListener notificationClickListener = new OnNotificationClickListener() {

		@Override
		public Intent onNotificationClick(EMMessage message) {
			return MessageActivity.getStartIntent(app.getApplicationContext(), 2);
		}
	};

	/**
	 * Keeps isLogin in step with the SDK connection, so after a disconnect doLogin is allowed to
	 * run again.
	 */
	private final EMConnectionListener connectionListener = new EMConnectionListener() {

		@Override
		public void onConnected() {
			ELog.w("isLogin:" + EMChat.getInstance().isLoggedIn() + " isConnect:" + EMChatManager.getInstance().isConnected());
			isLogin = true;
		}

		@Override
		public void onDisconnected(int error) {
			ELog.w("Error:" + error + " isLogin:" + EMChat.getInstance().isLoggedIn() + " isConnect:" + EMChatManager.getInstance().isConnected());
			isLogin = false;
		}
	};

	/**
	 * Keyed by sender id, one wrapper per sender, so later messages from that sender reuse the
	 * same notification id; entries leave only through cancelNotification.
	 */
	private final HashMap<String, NotificationWrapper> notifications = new HashMap<String, NotificationWrapper>();
	/**
	 * notifyId is fixed when the wrapper is created, msg is replaced by each newer message, and
	 * user stays null until it is resolved from the cache or over HTTP.
	 */
	private class NotificationWrapper {
		int notifyId;
		EMMessage msg;
		BaseUser user;

		NotificationWrapper(int notifyId, EMMessage msg) {
			this.notifyId = notifyId;
			this.msg = msg;
		}
	}

	private final BroadcastReceiver receiverMessages = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ELog.i("Action:" + intent.getAction());
			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
			String msgId = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// File and command messages are dropped from the sender's conversation, but they still
			// reach the notification check below.
			if (EMMessage.Type.FILE.equals(message.getType()) || EMMessage.Type.CMD.equals(message.getType())) {
				EMConversation conversation = EMChatManager.getInstance().getConversation(from);
				conversation.removeMessage(msgId);
			}
			// A notification is posted only when no ChatActivity is open or it is chatting with a
			// different user; abortBroadcast keeps this ordered broadcast from reaching receivers
			// of lower priority.
			if (ChatActivity.instance == null || !from.equals(ChatActivity.instance.getToChatUsername())) {
				// 如果需要持续广播，不能调用该方法
				abortBroadcast();
				notifyNewMessage(message);
			}
		};
	};

	public void onCreate(App app) {
		this.app = app;
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		EMChat.getInstance().init(app.getApplicationContext());
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(true);
		options.setNotifyText(messageNotifyListener);
		options.setOnNotificationClickListener(notificationClickListener);

		// Added before the doLogin call below, so the onConnected event produced by that login
		// sets isLogin.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 注册一个接收消息的BroadcastReceiver
		final IntentFilter intentFilter2 = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 100 places this receiver ahead of lower-priority receivers of the SDK's ordered
		// message broadcast, which is what lets abortBroadcast cut them off.
		intentFilter2.setPriority(100);
		app.registerReceiver(receiverMessages, intentFilter2);
		IntentFilter filter = new IntentFilter("elmevan.system.BaseApplication.Notifcation");
		filter.setPriority(100);
		App.broadcast.registerReceiver(receiverIxrivel, filter);
		//注册消息送达broadcastReceiver
		IntentFilter intentFilter4 = new IntentFilter(EMChatManager.getInstance().getDeliveryAckMessageBroadcastAction());
		intentFilter4.setPriority(100);
		app.registerReceiver(reveiverDelivery, intentFilter4);

		// With no signed-in user, no login is tried here; doLogin also returns when either
		// credential is empty.
		User u = App.SELF;
		if(u != null){
			doLogin(u.easemobId, u.easemobPwd, app.getApplicationContext());
		}

		// The database work runs on App.THREAD, off the thread that calls onCreate.
		App.THREAD.execute(new Runnable() {
			@Override
			public void run() {
				int count = Cache.getCountByPrefixId("simple_userinfo", App.DB);
				if (count > CACHE_USERINFO_MAX) {
					Cache lastCache = Cache.findLastByIdPrefix("simple_userinfo", CACHE_USERINFO_RESERVER, App.DB);
					if (lastCache != null) {
						Cache.deleteByIds("simple_userinfo", 1, lastCache.getTimestamp(), App.DB);
					}
				}
			}
		});
	}

	/**
	 * Undoes each registration made in onCreate; afterwards app is null, so onCreate must run
	 * again before a message can be handled.
	 */
	public void onDestroy() {
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		App.broadcast.unregisterReceiver(receiverIxrivel);
		app.unregisterReceiver(reveiverDelivery);
		app.unregisterReceiver(receiverMessages);
		app = null;
	}

	/**
	 * receiverIxrivel ignores this action type because it only handles ACTION_TYPE_STATUS.
	 */
	public static void updateUnreadMessageCount() {
		Intent notify = App.createNotifyIntent(ACTION_TYPE_UPDATE_UNREAD_MESSAGE_COUNT);
		App.broadcast.sendBroadcast(notify);
	}

	public static int getUnreadMessagesCount(){
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * This posts a broadcast for receiverIxrivel, so it does nothing until onCreate has registered
	 * that receiver.
	 */
	public static void login(String username, String password, Context context){
		Intent notify = App.createNotifyIntent(ACTION_TYPE_STATUS);
		notify.putExtra("type", TYPE_LOGIN_START);
		notify.putExtra("param1", username);
		notify.putExtra("param2", password);
		App.broadcast.sendBroadcast(notify);
	}
	/**
	 * Does nothing when already logged in, busy or given empty credentials; isBusying is raised
	 * before the async call, so a login broadcast that arrives mid-login is ignored.
	 */
	private void doLogin(String username, String password, Context context) {
		if (!isLogin && !isBusying) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				return;
			}
			isBusying = true;

			EMChatManager.getInstance().login(username, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					ELog.w("Easemob login success");
					isBusying = false;

					Intent notify = App.createNotifyIntent(ACTION_TYPE_STATUS);
					notify.putExtra("type", TYPE_LOGIN_COMPLETE);
					App.broadcast.sendBroadcast(notify);
				}

				@Override
				public void onProgress(int progress, String status) {
					ELog.e("");
				}

				@Override
				public void onError(int code, String message) {
					ELog.e("Code:" + code + " Message:" + message);
					// Both flags are reset, so the next login broadcast can try again.
					isBusying =  false;
					isLogin = false;
				}
			});
		}
	}

	public static void logout(Context context){
		Intent notify = App.createNotifyIntent(ACTION_TYPE_STATUS);
		notify.putExtra("type", TYPE_LOGOUT);
		App.broadcast.sendBroadcast(notify);
	}

	/**
	 * Runs only while isLogin is true; on error isLogin is left true, so a later logout broadcast
	 * retries.
	 */
	private void logout(){
		if (isLogin && !isBusying) {
			isBusying = true;
			EMChatManager.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					ELog.i("Easemob logout success");
					isBusying = false;
					isLogin = false;
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					ELog.e("Code:" + code + " Message:" + message);
					isBusying = false;
				}
			});
		}
	}

	/**
	 * Turns the static login and logout broadcasts into instance calls; a missing type gives -1,
	 * which, like TYPE_LOGIN_COMPLETE, falls through with no action.
	 */
	private final BroadcastReceiver receiverIxrivel = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionType = intent.getStringExtra("action_type");
			if (ACTION_TYPE_STATUS.equals(actionType)) {
				int type = intent.getIntExtra("type", -1);
				if (type == TYPE_LOGIN_START) {
					String username = intent.getStringExtra("param1");
					String password = intent.getStringExtra("param2");
					doLogin(username, password, context);
				} else if (type == TYPE_LOGOUT) {
					logout();
				}
			}
		}
	};

	public boolean isLogin() {
		return isLogin;
	}

	public boolean isBusying() {
		return isBusying;
	}

	/**
	 * Marks a message delivered in the sender's conversation; a missing sender, conversation or
	 * message makes it skip silently.
	 */
	private BroadcastReceiver reveiverDelivery = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.i("Action:" + intent.getAction());
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			if (!TextUtils.isEmpty(from)) {
				EMConversation conversation = EMChatManager.getInstance().getConversation(from);
				if (conversation != null) {
					// 把message设为已送达
					EMMessage msg = conversation.getMessage(msgid);
					if (msg != null) {
						msg.isDelivered = true;
					}
				}
			}
		}
	};

	protected void notifyNewMessage(EMMessage message) {
		Context context = app.getApplicationContext();
		//如果程序不在前台运行
		if (!EasyUtils.isAppRunningForeground(context)) {
			return;
		}

		// Messages are grouped by sender, so a second message from the same id updates its wrapper
		// instead of making a new one.
		String id = message.getFrom();
		NotificationWrapper wrapper = notifications.get(id);
		if (wrapper == null) {
			// String.hashCode is the same for equal strings, so a sender keeps one notification id
			// across wrappers, and a later notify replaces the earlier one.
			int nid = id.hashCode();
			wrapper = new NotificationWrapper(nid, message);
			notifications.put(id, wrapper);
		} else {
			wrapper.msg = message;
		}

		// With the user unknown, a cached profile is parsed and shown at once; a parse failure
		// deletes that entry and falls back to the HTTP lookup, which posts the notification
		// later.
		if (wrapper.user == null) {
			final String cacheId = Cache.getCacheId("simple_userinfo", null, id);
			Cache cache = Cache.findById(cacheId, App.DB);
			if (cache != null) {
				try {
					JSONObject obj = new JSONObject(cache.getContent());
					BaseUser user = new BaseUser(obj);
					wrapper.user = user;
					buildNotification(wrapper);
				} catch (Exception e) {
					Cache.delete(cacheId, App.DB);
					obtainInfo(id);
				}
			} else {
				obtainInfo(id);
			}
		} else {
			buildNotification(wrapper);
		}
	}

	/**
	 * When HTTP.obtainUserInfoByImId returns null, no request is made and no notification follows.
	 */
	private void obtainInfo(String id) {
		RequestParams params = HTTP.obtainUserInfoByImId(id);
		if (params != null) {
			App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
					ELog.i(dataObject.toString());
					try {
						JSONArray array = (JSONArray) dataObject;
						if (array.length() > 0) {
							JSONObject json = array.getJSONObject(0);
							BaseUser user = new BaseUser(json);
							// The wrapper is found by the imId in the response, so a reply whose
							// imId differs from the requested id fills the cache but shows
							// nothing.
							NotificationWrapper wrapper = notifications.get(user.getImId());
							if (wrapper != null) {
								wrapper.user = user;
							}
							// The current time is stored as the entry's timestamp, which the
							// startup pruning uses as its deletion bound.
							Cache cache = new Cache(Cache.getCacheId("simple_userinfo", null, user.getImId()), json.toString(), System.currentTimeMillis());
							Cache.insert(cache, App.DB);
							ELog.i("Insert Info:"+cache.getId());
							// If cancelNotification removed the wrapper while the request was
							// pending, the profile is only cached.
							if (wrapper != null) {
								buildNotification(wrapper);
							}
						}
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				}
			});
		}
	}

	/**
	 * Needs wrapper.user set; callers reach it only after the user has been resolved.
	 */
	private void buildNotification(NotificationWrapper wrapper) {
		Intent intent = ChatActivity.createOpenIntent(
				app.getApplicationContext(),
				wrapper.user.getImId(),
				wrapper.user.getNickname(),
				wrapper.user.getAvatarUrl()
				);

		// The notify id doubles as the request code with FLAG_UPDATE_CURRENT, giving each sender
		// its own PendingIntent and refreshing its extras on every new message.
		PendingIntent pending = PendingIntent.getActivity(app.getApplicationContext(), wrapper.notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app.getApplicationContext())
		.setSmallIcon(app.getApplicationContext().getApplicationInfo().icon)
		.setLargeIcon(BitmapFactory.decodeResource(app.getApplicationContext().getResources(), R.drawable.logo))
		.setAutoCancel(true);
		String ticker = CommonUtils.getMessageDigest(wrapper.msg, app.getApplicationContext());
		// The ticker reads as the nickname, a colon and the message digest, and the same digest is
		// used as the content text.
		mBuilder.setTicker(wrapper.user.getNickname() + ": " + ticker);
		mBuilder.setContentIntent(pending);

		mBuilder.setContentTitle(wrapper.user.getNickname());
		mBuilder.setContentText(ticker);
		Notification notification = mBuilder.build();
		notification = NotificationUtil.setAlarmParams(app.getApplicationContext(), notification);

		notificationManager.notify(wrapper.notifyId, notification);

		// Each posted notification is followed by an unread-count broadcast.
		updateUnreadMessageCount();
	}

	/**
	 * Removing the wrapper also drops its cached user, so the next message from this sender
	 * resolves the profile again.
	 */
	public void cancelNotification(String id) {
		NotificationWrapper wrapper = notifications.remove(id);
		if (wrapper != null) {
			notificationManager.cancel(wrapper.notifyId);
		}
	}
}
