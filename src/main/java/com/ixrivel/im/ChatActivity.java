package com.ixrivel.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.ixrivel.im.util.CommonUtils;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat with one IM user (a member or the customer service). The conversation is read as soon as it
 * is shown. While this screen is in front, EMController lets the new-message broadcast of this user
 * through instead of raising a notification, and the list takes the message in.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final String KEY_IM_ID = "imId";
	private static final String KEY_NICKNAME = "nickname";

	/**
	 * Attributes sent with a message: the sender's member info, the page card, the skill group of
	 * the customer service.
	 */
	private static final String ATTRIBUTE_CARD = "card";
	private static final String ATTRIBUTE_GROUP = "group";

	/**
	 * The chat in front, or null.
	 */
	public static ChatActivity instance;

	private String toChatUsername;
	private TitleBar barTitle;
	private ListView list;
	private EditText edtInput;
	private View btnSend;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final AdapterImpl adapter = new AdapterImpl();

	/**
	 * Ordered after EMController's receiver, so it sees only the messages EMController let through.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				update();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra(KEY_IM_ID);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getTitleView().setText(intent.getStringExtra(KEY_NICKNAME));
		barTitle.getLeftImageView().setOnClickListener(this);
		barTitle.getRightImageView().setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.list);
		list.setDivider(null);
		list.setAdapter(adapter);
		edtInput = (EditText) findViewById(R.id.input);
		btnSend = findViewById(R.id.send);
		btnSend.setOnClickListener(this);

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(10);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		App.EASEMOB.cancelNotification(toChatUsername);
		update();
	}

	@Override
	protected void onPause() {
		if (instance == this) {
			instance = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * Shows the whole conversation, marks it read and tells the badges to count again.
	 */
	private void update() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		list.setSelection(messages.size() - 1);
		if (conversation.getUnreadMsgCount() > 0) {
			conversation.resetUnreadMsgCount();
			EMController.updateUnreadMessageCount();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == barTitle.getLeftImageView()) {
			finish();
		} else if (view == btnSend) {
			send(edtInput.getText().toString().trim());
		}
	}

	/**
	 * Like the other chat entries: without a member the login opens, without the IM session its
	 * login starts and the user sends again.
	 */
	private void send(String text) {
		if (TextUtils.isEmpty(text)) {
			showToast(R.string.im_input_empty, Toast.LENGTH_SHORT);
		} else if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(this);
		} else if (!App.EASEMOB.isLogin()) {
			showToast(R.string.im_logining, Toast.LENGTH_SHORT);
			EMController.login(App.SELF.easemobId, App.SELF.easemobPwd, this);
		} else {
			try {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(text));
				message.setReceipt(toChatUsername);
				setUserInfoAttribute(message);
				EMChatManager.getInstance().sendMessage(message);
				edtInput.setText(null);
				update();
			} catch (EaseMobException e) {
				ELog.e(e);
				showToast(R.string.im_send_fail, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * The intent that opens the chat with an IM user, titled with the nickname. The screen shows no
	 * avatar, so avatarUrl is not passed on.
	 */
	public static Intent createOpenIntent(Context context, String imId, String nickname, String avatarUrl) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(KEY_IM_ID, imId);
		intent.putExtra(KEY_NICKNAME, nickname);
		return intent;
	}

	/**
	 * Sends the signed-in member along (BaseUser keys), so the other side can show who writes.
	 */
	public static void setUserInfoAttribute(EMMessage message) {
		message.setAttribute(BaseUser.KEY_ID, String.valueOf(App.SELF.getId()));
		message.setAttribute(BaseUser.KEY_NICKNAME, App.SELF.nickname);
		message.setAttribute(BaseUser.KEY_AVATAR, App.SELF.avatarUrl);
	}

	/**
	 * The card of the page the chat was opened from: title, description, cover and address.
	 */
	public static void setTextAndPictureExt(EMMessage message, String title, String describle, String coverUrl, String webUrl) {
		try {
			JSONObject card = new JSONObject();
			card.put("title", title);
			card.put("desc", describle);
			card.put("pic", coverUrl);
			card.put("url", webUrl);
			message.setAttribute(ATTRIBUTE_CARD, card.toString());
		} catch (JSONException e) {
			ELog.e(e);
		}
	}

	/**
	 * Sends the message to one skill group of the customer service.
	 */
	public static void pointToSkillGroup(EMMessage message, String group) {
		message.setAttribute(ATTRIBUTE_GROUP, group);
	}

	/**
	 * One text row a message; the member's own messages on the right.
	 */
	private class AdapterImpl extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
			item.setPadding(padding, padding, padding, padding);
			item.setTextColor(getResources().getColor(R.color.text_black));
			EMMessage message = getItem(position);
			boolean isMine = !toChatUsername.equals(message.getFrom());
			item.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
			item.setText(CommonUtils.getMessageDigest(message, parent.getContext()));
			return item;
		}
	}
}
