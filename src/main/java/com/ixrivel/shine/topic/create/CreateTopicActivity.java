/*
 * Collects a topic title, an optional description and a public or private choice, then sends them
 * to the server with the logged-in user's token and, on success, opens PublishActivity with the
 * new topic. The status field is shared by the click handler, update(), createTopic() and the
 * saved-instance bundle, so the selection survives recreation. The request callbacks only post
 * messages to the activity's handler. handleMessage() then dismisses the loading view and acts on
 * what-code 1 (created), 0 (error text) or 10 (token invalid).
 */
package com.ixrivel.shine.topic.create;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.shine.post.publish.PublishActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/** 创建话题页面 */
public class CreateTopicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These values are sent to the server as the topic's status. The field's default of 0 is never
	 * sent, because onCreate always replaces it before the user can tap create.
	 */
	private final int TOPIC_STATUS_PUBLIC = 1;
	private final int TOPIC_STATUS_PRIVATE = 2;

	private EditText inputTitle, inputContent;
	private TextView txtPublic, txtPrivate, btnCreate, txtStatusDescrible;
	private TitleBar barTitle;
	private int status = 0;
	private String statusPrivateStr;
	private String statusPublicStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shine_create_topic);
		initLoading();

		Resources res = getResources();
		statusPrivateStr = res
				.getString(R.string.shine_create_topic_limit_private_tip);
		statusPublicStr = res
				.getString(R.string.shine_create_topic_limit_public_tip);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		inputTitle = (EditText) findViewById(R.id.title);
		inputContent = (EditText) findViewById(R.id.content);

		txtPublic = (TextView) findViewById(R.id.txt_public);
		txtPublic.setOnClickListener(this);

		txtPrivate = (TextView) findViewById(R.id.txt_private);
		txtPrivate.setOnClickListener(this);

		txtStatusDescrible = (TextView) findViewById(R.id.status_tip);

		btnCreate = (TextView) findViewById(R.id.txt_create);
		btnCreate.setOnClickListener(this);

		// A fresh launch defaults to private and pre-fills the title from the "title" extra that
		// start() sets, with the cursor placed after it. A recreated activity restores only the
		// status saved under "code".
		if (savedInstanceState == null) {
			status = TOPIC_STATUS_PRIVATE;

			String title = getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				inputTitle.setText(title);
				inputTitle.setSelection(title.length());
			}
		} else {
			status = savedInstanceState.getInt("code");
		}

		// This must run after the views and both tip strings are loaded, because update() writes
		// into them.
		update(status);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("code", status);
		super.onSaveInstanceState(outState);
	}

	/** 同步更新其他组件 */
	private void update(int status) {
		// Any value other than TOPIC_STATUS_PUBLIC, including 0, shows the private tip and marks
		// the private option. Only the icons and the tip change here; the caller sets the status
		// field.
		if (status == TOPIC_STATUS_PUBLIC) {
			txtStatusDescrible.setText(statusPublicStr);
			txtPublic.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_select2_selected, 0, 0, 0);
			txtPrivate.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_select2, 0, 0, 0);
		} else {
			txtStatusDescrible.setText(statusPrivateStr);
			txtPublic.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_select2, 0, 0, 0);
			txtPrivate.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_select2_selected, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == barTitle.getLeftImageView()) {
			finish();
		} else if (v == txtPublic) {
			status = TOPIC_STATUS_PUBLIC;
			update(status);
		} else if (v == txtPrivate) {
			status = TOPIC_STATUS_PRIVATE;
			update(status);
		} else if (v == btnCreate) {
			// Only an empty title is rejected. The description may be empty and is sent as it is.
			final String title = inputTitle.getText().toString();
			if (TextUtils.isEmpty(title)) {
				showToast(R.string.err_title_empty, Toast.LENGTH_SHORT);
				return;
			}

			final String content = inputContent.getText().toString();
			createTopic(title, content, status);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissLoading();
		switch (msg.what) {
		case 1:// 创建话题成功
			// msg.obj is the TopicItem built in onComplete. It is handed to PublishActivity as
			// "result" with type 1, and CLEAR_TOP closes any activities above an existing
			// PublishActivity in the task.
			final TopicItem item = (TopicItem) msg.obj;
			if (item != null) {
				Intent intent = new Intent(CreateTopicActivity.this,
						PublishActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", 1);
				intent.putExtra("result", item);
				startActivity(intent);
			}
			break;
		case 0:
			final String msg0 = (String) msg.obj;
			if (!TextUtils.isEmpty(msg0)) {
				showToast(msg0, Toast.LENGTH_SHORT);
			}
			break;
		case 10:// Token invalid.
			LoginActivity.handleTokenInvalid(this);
			break;
		}
		return true;
	}

	/**
	 * 创建话题
	 * 
	 * @param title 话题名称
	 * @param content 话题描述
	 * @param status 话题权限（公开/私有）
	 */
	private void createTopic(final String title, final String content,
			final int status) {
		// Without a logged-in user no request is made. The user is sent to login and must tap
		// create again afterwards.
		if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(this);
			return;
		}

		showLoading();
		final RequestWrapper req = HTTP.createTopic(App.SELF.getToken(), title,
				content, status);
		App.http.newCall(req.request).enqueue(new JsonHttpResponse(
				getApplicationContext()) {

			@Override
			protected void onComplete(Object dataObject) {
				ELog.i(dataObject.toString());
				try {
					final JSONObject obj = (JSONObject) dataObject;
					// Only the id comes from the response. The name is the title the user typed,
					// so only id and name are set on the item here.
					final int id = Tools.getInt(obj, "id");
					final TopicItem item = new TopicItem();
					item.setId(id);
					item.setName(title);
					handler.sendMessage(handler.obtainMessage(1, item));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
						+ ((e == null) ? null : e.getMessage()));
				// Error code 10 goes to the token-invalid handling instead of showing a toast.
				if (code == 10) {
					handler.sendEmptyMessage(10);
				} else {
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
			}
		});
	}

	/**
	 * 打开创建话题页面，并把搜索的内容作为话题标题传入。
	 */
	public static void start(Context context, String input) {
		Intent intent = new Intent(context, CreateTopicActivity.class);
		intent.putExtra("title", input);
		context.startActivity(intent);
	}
}
