/*
 * Turns incoming push payloads into system notifications and reports taps on them to the server.
 * handleMessage parses the JSON extras and picks a target screen from the integer "t". Some
 * branches fall through to a shared tail that puts MainActivity under the target; others build
 * their own pending intent and return. Both paths end in createNotification, which applies the
 * ringer rules from NotificationUtil and posts. When the payload has "i", that tag travels in the
 * intent under KEY_PUSH_KEY, so handlePushIntentData can later send it through setPushData.
 */
package com.ixrivel.travel.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixrivel.tehui.push.PushMessageActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.message.MessageActivity;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.http.DefaultHttpResponse;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.http.RequestParams;
import elmevan.push.PushMessageHandler;
import elmevan.system.ELog;
import elmevan.util.Tools;

import org.json.JSONObject;

public class PushMessageHandlerImpl extends PushMessageHandler
{
	
	/**
	 * Extra key carrying the payload's "i" tag from the notification intent to the screen it
	 * opens; setPushIntentData writes it and handlePushIntentData reads it.
	 */
	public static final String KEY_PUSH_KEY="push_callback_id";

    // 点赞或评论
    public static final int TYPE_SHINE_COMMENT = 1;
    /**
     * Each TYPE_ value is compared with the payload's "t" in handleMessage; a value with no
     * branch, such as 15 or the default -1, leaves intent null, so nothing is posted.
     */
    public static final int TYPE_SHINE_FAVOUR = 2;
    // 推荐线路列表 
    public static final int TYPE_TEHUI_LINES = 3;
    // 推荐线路详情
    public static final int TYPE_TEHUI_DETAIL = 4;
    // 用户消息
    public static final int TYPE_USER_REGARD = 5;
    // 青柚集专题
    public static final int TYPE_SHINE_TOPIC = 6;
    // 专题列表
    public static final int TYPE_SPECIAL_TOPIC= 7;
    // 活动专题
    public static final int TYPE_ACTIVITYS_TOPIC= 8;
    //目的地国家
    public static final int TYPE_DESTINATION_COUNTRY = 9;
    //目的地游记详情
    public static final int TYPE_DETAIL_TRAVEL_LINE = 10;
    //游记分享通知
    public static final int TYPE_SHINE_DYNAMIC = 11;
    //会员升级
    public static final int TYPE_USER_UPGRADE = 12;
    //每日一点
    public static final int TYPE_SHINE_MAIN_TOPIC_LIST = 13;
    //会员中心
    public static final int TYPE_USER_CENTER = 14;
    //行程中
    public static final int TYPE_IN_TRAVEL = 16;
    //门票券
    public static final int TYPE_TICKET = 17;

    public PushMessageHandlerImpl(Context context)
    {
        super(context);
    }

    @Override
    public void handleMessage(String msg_id, String title, String message, String json)
    {
        try
        {
            // A json string that is not a JSON object throws here, and the catch at the end logs
            // it, so no notification appears.
            JSONObject object = new JSONObject(json);
            Intent intent = null;

            // Title and text passed in by the push library take priority; only when they are empty
            // are the payload's "title" and "content" used, and some branches fall back further to
            // a string resource.
            if (TextUtils.isEmpty(title)) title = object.optString("title");
            if (TextUtils.isEmpty(message)) message = object.optString("content");

            // notificationId is also the PendingIntent request code, so with FLAG_UPDATE_CURRENT a
            // matching earlier pending intent has its extras replaced, and posting with an id
            // already shown replaces that notification.
            int notificationId = 0;
            int push_tag;
            int type = object.optInt("t", -1);
            if (type == TYPE_SHINE_COMMENT)
            {
                int id = object.optInt("id");
                // Comments and favours both open MessageActivity, passing 3 here and 1 for
                // favours, and use different class names as the notify-id key.
                notificationId = createNotifyId(MessageActivity.class.getName(), String.valueOf(id));
                intent = MessageActivity.getStartIntent(context, 3);
                if (TextUtils.isEmpty(title)) title = obtainTitle(R.string.push_comment_title);
            }
            else if (type == TYPE_SHINE_FAVOUR)
            {
                int id = object.optInt("id");
                notificationId = createNotifyId(ShineSingleActivity.class.getName(), String.valueOf(id));
                intent = MessageActivity.getStartIntent(context, 1);
                if (TextUtils.isEmpty(title)) title = obtainTitle(R.string.push_favour_title);
            }
            else if (type == TYPE_TEHUI_LINES)
            {
                int id = object.optInt("id");
                notificationId = createNotifyId(PushMessageActivity.class.getName(), String.valueOf(id));
                intent = new Intent(context, PushMessageActivity.class);
                intent.putExtra("id", id);
                if (TextUtils.isEmpty(title)) title = obtainTitle(R.string.push_tehui_title);
            }
            else if (type == TYPE_TEHUI_DETAIL)
            {
                // Unlike the optInt and optString calls elsewhere, getString throws when "id" is
                // missing, so this type posts nothing without an id.
                String id = object.getString("id");
                notificationId = createNotifyId(OrderActivity.class.getName(), id);
                intent = OrderActivity.getProductDetailIntent(context, id, 2);
                if (TextUtils.isEmpty(title)) title = obtainTitle(R.string.push_tehui_title);
            }
            else if (type == TYPE_USER_REGARD)
            {
                notificationId = createNotifyId(MessageActivity.class.getName(), null);
                intent = new Intent(context, MessageActivity.class);
                // If MessageActivity is already in the task, the activities above it are closed
                // instead of a second copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else if (type == TYPE_SHINE_TOPIC)
            {
                int id = object.optInt("id");
                notificationId = createNotifyId(QingyoujiListActivity.class.getName(), String.valueOf(id));
                intent = new Intent(context, QingyoujiListActivity.class);
                intent.putExtra("id", id);
            }
            else if (type == TYPE_SPECIAL_TOPIC)
            {
                // For both topic types the "id" field holds a URL, which serves as the notify-id
                // key and as the page to load, with the resolved title passed as the page title.
                String url = object.optString("id");
                notificationId = createNotifyId(WebBrowserTopicActivity.class.getName(), url);
                intent = new Intent(context, WebBrowserTopicActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
            }
            else if (type == TYPE_ACTIVITYS_TOPIC)
            {
                String url = object.optString("id");
                notificationId = createNotifyId(WebBrowserActivity.class.getName(), url);
                intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
            }
            else if (type == TYPE_DESTINATION_COUNTRY)
            {
            	int id = object.optInt("id");
            	notificationId = createNotifyId(DestinationActivity.class.getName(), String.valueOf(id));
            	intent = new Intent(context, DestinationActivity.class);
                intent.putExtra("country_id", id);
                // A country push opens the destination with city 0 passed alongside the country
                // id.
                intent.putExtra("city_id", 0);
            }
            else if (type==TYPE_DETAIL_TRAVEL_LINE){
            	String id = object.optString("id");
            	notificationId = createNotifyId(JourneyDetailActivity.class.getName(), id);
                intent = new Intent(context, JourneyDetailActivity.class);
                intent.putExtra("id", id);
            }
            else if(type == TYPE_TICKET){
                notificationId = createNotifyId(OrderActivity.class.getName(), "ticket");
                intent = OrderActivity.getCouponListIntent(context);
            }else if (type==TYPE_SHINE_DYNAMIC){
				// The branches from here build their own pending intent and return before the
				// shared tail, so they never send the NOTIFICATION broadcast, never save the id
				// and never add the OPEN_NOTIFICATION extra.
				notificationId = createNotifyId(MainActivity.class.getName(), "shine");
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("fragment", 0);
				intent.putExtra("type", "shtopic");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if(object.has("i")){
					push_tag = Tools.getInt(object, "i");
					setPushIntentData(intent, push_tag);
				}
				// A single intent in the array, so tapping opens MainActivity on fragment 0 with
				// no other screen stacked above it.
				PendingIntent pendingIntent = PendingIntent.getActivities(context,
						notificationId, new Intent[] { intent }, PendingIntent.FLAG_UPDATE_CURRENT);
				createNotification(notificationId, title, message, pendingIntent,false);
				return;
			}else if (type==TYPE_USER_UPGRADE){
				notificationId = createNotifyId(MainActivity.class.getName(), "level");

				// Only type 12 sends SPECIAL_NOTIFICATION, and it goes out as soon as the push
				// arrives, before any tap.
				Intent data = App.createNotifyIntent("elmevan.push.SPECIAL_NOTIFICATION");
				data.putExtra("type", type);
				App.broadcast.sendBroadcast(data);

				intent = new Intent(context, MessageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if(object.has("i")){
					push_tag = Tools.getInt(object, "i");
					setPushIntentData(intent, push_tag);
				}

				Intent homeIntent = null;
				homeIntent = new Intent(context, MainActivity.class);
				homeIntent.putExtra("fragment", 3);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Array order sets the back stack: MessageActivity on top and MainActivity on
				// fragment 3 beneath it, so Back returns to MainActivity. The push tag is attached
				// only to the top intent.
				PendingIntent pendingIntent = PendingIntent.getActivities(context,
						notificationId, new Intent[] { homeIntent, intent }, PendingIntent.FLAG_UPDATE_CURRENT);
				createNotification(notificationId, title, message, pendingIntent,false);
				return;

			}else if(type == TYPE_SHINE_MAIN_TOPIC_LIST){
				// Daily-pick pushes are accepted, but nothing is posted for them.
				return;
			}else if(type == TYPE_USER_CENTER){
				notificationId = createNotifyId(MainActivity.class.getName(), "user_center");
				Intent homeIntent = new Intent(context, MainActivity.class);
				homeIntent.putExtra("fragment", 3);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if(object.has("i")){
					push_tag = Tools.getInt(object, "i");
					setPushIntentData(homeIntent, push_tag);
				}

				PendingIntent pendingIntent = PendingIntent.getActivities(context,
						notificationId, new Intent[] { homeIntent }, PendingIntent.FLAG_UPDATE_CURRENT);
				createNotification(notificationId, title, message, pendingIntent,false);
				return;
			}else if(type == TYPE_IN_TRAVEL){
				// The trip id and its "s" value are handed to MainActivity fragment 5, and the
				// trip id also serves as the notify-id key.
				int trip_id = Tools.getInt(object, "id");
				int trip_type = Tools.getInt(object, "s");
				notificationId = createNotifyId(MainActivity.class.getName(), String.valueOf(trip_id));
				Intent homeIntent = new Intent(context, MainActivity.class);
				homeIntent.putExtra("fragment", 5);
				homeIntent.putExtra("id", trip_id);
				homeIntent.putExtra("type", trip_type);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if(object.has("i")){
					push_tag = Tools.getInt(object, "i");
					setPushIntentData(homeIntent, push_tag);
				}

				PendingIntent pendingIntent = PendingIntent.getActivities(context,
						notificationId, new Intent[] { homeIntent }, PendingIntent.FLAG_UPDATE_CURRENT);
				createNotification(notificationId, title, message, pendingIntent,false);
				return;
			}

            if (intent != null)
            {
            	boolean needSave = false;
                // Only comment, favour and user-message pushes tell listeners through the
                // NOTIFICATION broadcast and have their notification id kept through
                // addNotification.
                if (type == TYPE_SHINE_COMMENT || type == TYPE_SHINE_FAVOUR ||
                		type==TYPE_USER_REGARD) {
                	needSave = true;
                	Intent data = App.createNotifyIntent("elmevan.push.NOTIFICATION");
                	data.putExtra("type", type);
                	App.broadcast.sendBroadcast(data);
                }
                
                if(object.has("i")){
					push_tag = Tools.getInt(object, "i");
					setPushIntentData(intent, push_tag);
				}
                // The push's msg_id goes only on the target intent, not on homeIntent.
                intent.putExtra("elmevan.push.OPEN_NOTIFICATION", msg_id);
                // homeIntent comes first in the array so the target opens on top of MainActivity,
                // which gives Back somewhere to go even when the app was not running.
                Intent homeIntent = new Intent(context, MainActivity.class);
                // 创建一个堆栈任务，刚开启此activity时自动进行了程序启动
                PendingIntent pendingIntent = PendingIntent.getActivities(context,
                		notificationId, new Intent[] { homeIntent, intent }, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(notificationId, title, message, pendingIntent,needSave);
            }
        }
        catch (Exception e)
        {
        	// Any failure while parsing or building is logged, and the push is dropped without a
        	// notification.
        	ELog.e(e);
            e.printStackTrace();
        }
    }

	/**
	 * Builds an auto-cancelling notification with the app icon, the logo as large icon and title
	 * as both ticker and heading. It then lets NotificationUtil adjust sound and vibration for the
	 * current ringer mode, and posts the notification under notificationId.
	 */
	private void createNotification(int notificationId, String title, String message,
								PendingIntent pendingIntent, boolean needSave)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        		.setSmallIcon(context.getApplicationInfo().icon)
        		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.logo))
                .setAutoCancel(true);

        mBuilder.setTicker(title);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification mNotification = mBuilder.build();
        // This must run after build(), because it edits the built Notification's defaults, sound
        // and vibrate fields directly.
        mNotification = NotificationUtil.setAlarmParams(context.getApplicationContext(),mNotification);

        mNotificationManager.notify(notificationId, mNotification);
		// The id is recorded only after notify returns, so a notify that throws leaves nothing
		// saved.
		if (needSave)
		{
			addNotification(notificationId);
		}
    }

	/**
	 * Called with the intent that opened a screen; intents without KEY_PUSH_KEY, including
	 * ordinary launches, are ignored, so a tap is reported only when a tag was attached.
	 */
	public static void handlePushIntentData(Context context, Intent mIntent){
		if(mIntent != null && mIntent.hasExtra(KEY_PUSH_KEY)){
			int tag=mIntent.getIntExtra(KEY_PUSH_KEY,0);
			setPushData(context, tag);
		}
	}
	
	public static void setPushIntentData(Intent mIntent,int push_tag){
		mIntent.putExtra(KEY_PUSH_KEY, push_tag);
	}

	private static void setPushData(Context context, int push_tag){
		// The token is null when App.SELF is null; if the builder returns null params, no report
		// is sent.
		RequestParams params=HTTP.sendPushCallbackStatistic(App.SELF==null?null:App.SELF.getToken(), App.PHONE.getDeviceId(), push_tag);
		if(params != null){
	    	// Offline, the request is queued with the retry executor and the registration-id
	    	// statistic is skipped. Online, the request is enqueued asynchronously, and a "JPush"
	    	// statistic with the device's registration id is queued as well.
	    	if(!App.PHONE.isNetworkAvailable()){
	    		HttpRetryBackstageExecutor.submitBackstageTask(params);
	    	}else{
	    		//统计
	    		App.http.newCall(params.toRequestBuilder().build()).enqueue(new DefaultHttpResponse());
				
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context.getApplicationContext(), 
		    			"JPush", "registrationID", "id", 
		    			JPushInterface.getRegistrationID(context), -1);
		    	StatisticsBackstageExecutor.submitBackstageTask(builder);
	    	}
		}
	}
	
}
