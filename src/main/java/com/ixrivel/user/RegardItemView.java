/*
 * Row view for an info item that can be followed, such as a member, topic, country or city. update
 * draws the cover, the text with an optional role badge, and the follow button. A tap on the row
 * opens a screen chosen by the item's type, while the action button runs doAction. doAction flips
 * the follow flag at once, redraws through handler message 1 and then sends the follow request;
 * only an error flips the flag back and redraws again.
 */
package com.ixrivel.user;

import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.shine.topic.InfoItem;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.AbsItemView;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;

public class RegardItemView extends AbsItemView<InfoItem> {
	
	
	
	public RegardItemView(Context context) {
		this(context, null, 0);
	}

	public RegardItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RegardItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Width -2 is WRAP_CONTENT, and a rule value of 0 removes ALIGN_TOP, so the text sizes to
		// its content and is centred vertically instead of pinned to the top.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtText.getLayoutParams();
		params.width = -2;
		params.addRule(RelativeLayout.ALIGN_TOP, 0);
		txtText.setGravity(Gravity.CENTER_VERTICAL);
		txtText.setLayoutParams(params);
		setOnClickListener(this);
	}

	/**
	 * The builder is reused for every update and emptied after each setText, so the next item
	 * starts blank.
	 */
	final SpannableStringBuilder builder = new SpannableStringBuilder();

	@Override
	protected void update() {
		ImageLoader.getInstance().displayImage(data.getFirstCover(), img, options);
		int resId = BaseUser.getRoleMediumResourceId(data.getRole());
		// A resource id above 0 means the role has a badge; otherwise the plain text is shown.
		if (resId > 0) {
			// The trailing $ is only a slot for the image span to cover. For the text Rome, the
			// builder holds "Rome $" with length 6, and the span covers [5, 6).
			builder.append(data.getText()).append(" ").append("$");
			if (getContext() != null) {
				builder.setSpan(new ImageSpan(getContext(), 
						NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resId)), 
						builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			txtText.setText(builder);
			builder.clear();
			builder.clearSpans();
		} else {
			txtText.setText(data.getText());
		}
		// The second argument is true only when a user is signed in and has this item's id; the
		// third gives the current follow state.
		StyleTools.updateRegardButton(btnAction, App.SELF != null && App.SELF.getId() == data.getId(), data.isRegard());
	}
	
	@Override
	protected void update(Message msg) {
		// Every handler message, including the 1 sent by doAction, just redraws from data.
		update();
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// A tap on the row itself navigates; taps on child views such as the action button go to
		// the base class.
		if (view == this) {
			String type = data.getType();
			if ("member".equals(type)) {
				Context context = getContext();
				if (data != null && context != null) {
					UserProfileActivity.start(context, data.getId());
				}
			}
			
			// 话题
			else if ("topic".equals(type)) {
				QingyoujiListActivity.start(getContext(), data.getId());
			}
			
			// 国家或城市
			else if (Info.InfoType.COUNTRY.type().equals(type) ||
					Info.InfoType.CITY.type().equals(type)) {
				InfoDetailActivity.start(getContext(), data.getId(), type);
			}
			
			else {
				// Any other type, including a null type, reaches this branch, because every equals
				// check above fails.
				ShineSingleActivity.start(getContext(), data.getId());
			}
			
		} else
			super.onClick(view);
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected boolean doAction() {
		// The base class may refuse the action, and in that case nothing changes.
		if (!super.doAction()) {
			return false;
		}

		BaseActivity host = (BaseActivity) App.ACTIVITIES.getCurrent();
		if (host == null) {
			return false;
		}
		
		// This check blocks only unfollowing; following that id still goes ahead.
		if(data.isRegard() && "member".equals(data.getType()) && data.getId()==140347) {	//不能取消关注官方账号
			BaseActivity.showToast(host, R.string.disallow_cancel_regard_official_account, Toast.LENGTH_SHORT);
			return false;

		}
		// The flag flips and the row redraws before the request is even built, so the screen
		// responds at once.
		data.setRegard(!data.isRegard());
		handler.sendEmptyMessage(1);
		RequestParams params = HTTP.obtainShineRegard(data.getId(), data.getType(), App.SELF.getToken());
		if (params == null) {
			return false;
		}
		com.squareup.okhttp.OkHttpClient http = App.http;

		com.squareup.okhttp.Request.Builder builder = params.toRequestBuilder();
		com.squareup.okhttp.Request request;
		if (!(builder instanceof com.squareup.okhttp.Request.Builder)) {
			request = builder.build();
		} else {

			request = NBSOkHttp2Instrumentation.build(builder);
		}

		com.squareup.okhttp.Call call = !(http instanceof com.squareup.okhttp.OkHttpClient) ? http.newCall(request) : NBSOkHttp2Instrumentation.newCall(http, request);
		call.enqueue(new JsonHttpResponse() {

			
			// Success leaves the flipped state in place, so there is nothing to do.
			@Override protected void onComplete(Object dataObject) {}

			
			@Override
			protected void onError(final int code, String msg, Exception e) {
				// Any error reverts the flip; code 10 also treats the token as invalid.
				host.runOnUiThread(new Runnable() {

					
					@Override
					public void run() {
						// This runs on the host's UI thread because it touches data and the view;
						// flipping again restores the state from before the tap.
						data.setRegard(!data.isRegard());
						handler.sendEmptyMessage(1);
						if (code == 10) {
							LoginActivity.handleTokenInvalid();
						}
					}

				});
			}

		});
		
		// true means the request was queued; its outcome arrives later through the callback.
		return true;
	}

}
