package com.ixrivel.travel.account.center.message;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.im.EMController;
import com.ixrivel.im.conversations.ConversationFragment;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;

/**
 * Three tabs: notifications, IM conversations and comments. Tab titles are placed by absolute
 * margins around the screen centre.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * switchFragment and setIndicator treat any value other than 1 or 2 as the comment tab.
	 */
	public static final int FRAGMENT_NOTIFY = 1;
	public static final int FRAGMENT_MESSAGE = 2;
	public static final int FRAGMENT_COMMENT = 3;

	private int currentType = -1;

	private View btnBack;
	private TextView txtNotify;
	private TextView txtMessage;
	private TextView txtComment;
	private View indicator;
	private BaseFragment fragNotify;
	private BaseFragment fragMessage;
	private BaseFragment fragComment;

	private View tipMessage;

	private int titleSize;
	private int halfWidth;
	private int colorTitleTextChoose;
	private int colorTitleTextDefault;

	/**
	 * Other action_type values are ignored.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionType = intent.getStringExtra("action_type");
			if ("update_unread_count".equals(actionType)) {
				updateUnreadMessage();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_message);
		colorTitleTextChoose = getResources().getColor(
				R.color.background_pressed);
		colorTitleTextDefault = getResources().getColor(R.color.text_black);

		// Tabs are titleSize wide and sit side by side, centred on the screen. With width 1080 and
		// titleSize 200, half is 540. Notify starts at 240, comment at 440 and message at 640.
		halfWidth = getResources().getDisplayMetrics().widthPixels / 2;
		titleSize = getResources().getDimensionPixelSize(
				R.dimen.center_notification_title_width);

		btnBack = findViewById(R.id.left_tag);
		btnBack.setOnClickListener(this);

		txtNotify = (TextView) findViewById(R.id.notify);
		txtNotify.setOnClickListener(this);
		txtComment = (TextView) findViewById(R.id.comment);
		txtComment.setOnClickListener(this);
		txtMessage = (TextView) findViewById(R.id.message);
		txtMessage.setOnClickListener(this);
		tipMessage = findViewById(R.id.message_tip);
		tipMessage.setVisibility(View.GONE);

		indicator = findViewById(R.id.indicator_notify);
		android.widget.FrameLayout.LayoutParams commentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		commentParams.width = titleSize;
		commentParams.leftMargin = halfWidth - titleSize / 2;
		txtComment.setGravity(Gravity.CENTER);
		txtComment.setLayoutParams(commentParams);
		android.widget.FrameLayout.LayoutParams notifyParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		notifyParams.width = titleSize;
		notifyParams.leftMargin = halfWidth - titleSize * 3 / 2;
		txtNotify.setGravity(Gravity.CENTER);
		txtNotify.setLayoutParams(notifyParams);
		android.widget.FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		messageParams.width = titleSize;
		messageParams.leftMargin = halfWidth + titleSize / 2;
		FrameLayout containerMessage = (FrameLayout) findViewById(R.id.message_container);
		containerMessage.setLayoutParams(messageParams);

		// A fresh launch defaults to the notify tab and commits its fragment. On restore the
		// fragment manager brings back the fragment, so only the tab colours and indicator are
		// reapplied. The cached fragment fields are null again, so a later switch creates new
		// instances.
		if (savedInstanceState == null) {
			currentType = getIntent().getIntExtra("index", 1);
			switchFragment(currentType);
		} else {
			currentType = savedInstanceState.getInt("index");
			switchTitleData(currentType);
		}

		// Only when logged in: the unread count is reset, this screen's notifications are
		// cancelled, and unread updates are listened for.
		if (App.SELF != null) {
			App.SELF.setUnReadNum(0);
			PushMessageHandler.cancelNotification(this, getClass().getName(),
					null);
			updateUnreadMessage();
			App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets a restored instance highlight the same tab.
		outState.putInt("index", currentType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing index falls back to the notify tab, as in onCreate.
		currentType = intent.getIntExtra("index", 1);
		switchFragment(currentType);
		PushMessageHandler
				.cancelNotification(this, getClass().getName(), null);
	}

	@Override
	protected void onDestroy() {
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void updateUnreadMessage() {
		// The IM count is not queried while logged out.
		final int unread = App.SELF == null ? 0 : EMController
				.getUnreadMessagesCount();
		ELog.w("Notify:" + unread);
		if (App.SELF == null || unread == 0) {
			tipMessage.setVisibility(View.GONE);
		} else {
			tipMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == btnBack) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == txtNotify) {
			switchFragment(FRAGMENT_NOTIFY);
		} else if (v == txtMessage) {
			if (App.SELF == null) {
				showToast(R.string.please_login, Toast.LENGTH_SHORT);
				LoginActivity.start(this);
			} else {
				// While IM login is pending, this tap starts the login and stays on the current
				// tab.
				if (!App.EASEMOB.isLogin()) {
					showToast(MessageActivity.this,
							R.string.im_logining, Toast.LENGTH_SHORT);
					// 登录环信服务器
					EMController.login(App.SELF.getEasemobId(),
							App.SELF.getEasemobPwd(),
							MessageActivity.this);
				} else {
					switchFragment(FRAGMENT_MESSAGE);
				}
			}
		} else if (v == txtComment) {
			switchFragment(FRAGMENT_COMMENT);
		}
	}

	/**
	 * The indicator uses the same left margins as the tab titles and sits at the bottom,
	 * padding_micro high.
	 */
	private void setIndicator(int type) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator
				.getLayoutParams();
		params.width = titleSize;
		params.height = getResources().getDimensionPixelSize(
				R.dimen.padding_micro);
		params.gravity = Gravity.BOTTOM;
		if (type == FRAGMENT_NOTIFY) {
			params.leftMargin = halfWidth - titleSize * 3 / 2;
		} else if (type == FRAGMENT_MESSAGE) {
			params.leftMargin = halfWidth + titleSize / 2;
		} else {
			params.leftMargin = halfWidth - titleSize / 2;
		}
		indicator.setLayoutParams(params);
	}

	/**
	 * Each fragment is created once per activity instance and reused by replace.
	 * commitAllowingStateLoss avoids an exception when switching after state is saved, such as
	 * from onNewIntent; that commit may be lost on restore.
	 */
	public void switchFragment(int type) {
		currentType = type;
		FragmentTransaction fragTransaction = getFragmentManager()
				.beginTransaction();

		// Titles and indicator update before the fragment commit.
		switchTitleData(type);

		if (type == FRAGMENT_NOTIFY) {
			if (fragNotify == null) {
				fragNotify = new NotificationFragment();
			}
			fragTransaction.replace(R.id.container, fragNotify)
					.commitAllowingStateLoss();
		} else if (type == FRAGMENT_MESSAGE) {
			if (fragMessage == null) {
				fragMessage = new ConversationFragment();
			}
			fragTransaction.replace(R.id.container, fragMessage)
					.commitAllowingStateLoss();
		} else {
			if (fragComment == null) {
				fragComment = new CommentNotificationFragment();
			}
			fragTransaction.replace(R.id.container, fragComment)
					.commitAllowingStateLoss();
		}
	}

	private void switchTitleData(int type) {
		if (type == FRAGMENT_NOTIFY) {
			txtNotify.setTextColor(colorTitleTextChoose);
			txtMessage.setTextColor(colorTitleTextDefault);
			txtComment.setTextColor(colorTitleTextDefault);
		} else if (type == FRAGMENT_MESSAGE) {
			txtNotify.setTextColor(colorTitleTextDefault);
			txtMessage.setTextColor(colorTitleTextChoose);
			txtComment.setTextColor(colorTitleTextDefault);
		} else {
			txtNotify.setTextColor(colorTitleTextDefault);
			txtMessage.setTextColor(colorTitleTextDefault);
			txtComment.setTextColor(colorTitleTextChoose);
		}
		setIndicator(type);
	}

	/**
	 * No index is passed, so the notify tab opens. A null context is ignored.
	 */
	public static void start(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, MessageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * context must be non-null. Unlike start, this does not launch anything; the caller uses the
	 * intent.
	 */
	public static Intent getStartIntent(Context context, int index) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("index", index);
		return intent;
	}
}
