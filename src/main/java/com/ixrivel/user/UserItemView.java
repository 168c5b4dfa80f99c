/*
 * Row view for a Fans user, showing the avatar, the nickname with an optional role badge and the
 * description, and a follow button. Tapping the row opens that user's profile. The action button
 * goes through doAction, which toggles the follow flag and the follower count at once, redraws
 * through handler message 1 and sends a member follow request. An error from that request toggles
 * both back on the UI thread.
 */
package com.ixrivel.user;

import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.style.StyleTools;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.AbsItemView;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.util.Tools;

public class UserItemView extends AbsItemView<Fans> {
	
	public UserItemView(Context context) {
		this(context, null, 0);
	}

	public UserItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	AbsoluteSizeSpan spanSecondLine;

	final SpannableStringBuilder builder = new SpannableStringBuilder();

	@Override
	protected void update() {
		ImageLoader.getInstance().displayImage(data.getAvatarUrl(), img, options);
		String description = Tools.getNonNullText(data.description);
		// With no description, only the nickname is shown, as plain text with no badge.
		if (TextUtils.isEmpty(description)) {
			txtText.setText(data.getNickname());
		} else {
			String nick = Tools.getNonNullText(data.getNickname());
			int resId = BaseUser.getRoleSmallResourceId(data.getRole());
			if (resId > 0) {
				// For nick Ann and description Hi, the text is "Ann $\nHi", and the badge covers
				// the $ at [4, 5), which is nick.length() + 1.
				builder.append(nick).append(" ").append("$").append('\n').append(description);
				if (getContext() != null) {
					builder.setSpan(new ImageSpan(getContext(), 
							NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resId)), 
							nick.length() + 1, 
							nick.length() + 2, 
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			} else {
				builder.append(nick).append('\n').append(description);
			}
			// The second-line span covers exactly the description. In the badge example, the
			// builder length is 8 and the description length is 2, giving [6, 8); without a badge,
			// "Ann\nHi" gives [4, 6).
			builder.setSpan(spanSecondLine, builder.length() - description.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtText.setText(builder);
			// Emptying the builder and its spans lets the next update start from nothing.
			builder.clear();
			builder.clearSpans();	
		}
		// The second argument is true only when a user is signed in and is this row's user.
		StyleTools.updateRegardButton(btnAction, App.SELF != null && App.SELF.getId() == data.getId(), data.isRegarded);
	}
	
	@Override
	protected void update(Message msg) {
		update();
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Only the row itself opens the profile, and only when both data and a context exist;
		// other views fall through to the base class.
		if (view == this) {
			Context context = getContext();
			if (data != null && context != null) {
				UserProfileActivity.start(context, data.getId());
			}
		} else
			super.onClick(view);
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected boolean doAction() {
		if (!super.doAction()) {
			return false;
		}

		BaseActivity host = (BaseActivity) App.ACTIVITIES.getCurrent();
		if (host == null) {
			return false;
		}
		// This check stops only unfollowing; following that id still goes ahead.
		if(data.isRegarded && data.getId()==140347) {	//不能取消关注官方账号
			BaseActivity.showToast(host, R.string.disallow_cancel_regard_official_account, Toast.LENGTH_SHORT);
			return false;

		}
		
		// The flag and the count move together, so the count shown matches the button: fans 10
		// while following becomes fans 9 and not following.
		if(data.isRegarded){
			data.isRegarded = false;
			data.fans = data.fans - 1;
		}
		else{
			data.isRegarded = true;
			data.fans = data.fans + 1;
		}
		
		handler.sendEmptyMessage(1);
		// The type is fixed to member here, while the regard row passes each item's own type.
		RequestParams params = HTTP.obtainShineRegard(data.getId(), "member", App.SELF.getToken());
		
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

			
			// Success keeps the change already made.
			@Override protected void onComplete(Object dataObject) {}

			
			@Override
			protected void onError(final int code, String msg, Exception e) {
				// The revert is posted to the host's UI thread before it touches data and the
				// view; toggling again restores both the flag and the count.
				host.runOnUiThread(new Runnable() {

					
					@Override
					public void run() {
						// Any error undoes the optimistic change, including the fans count, by
						// toggling again.
						if(data.isRegarded){
							data.isRegarded = false;
							data.fans = data.fans - 1;
						}
						else{
							data.isRegarded = true;
							data.fans = data.fans + 1;
						}
						
						
						handler.sendEmptyMessage(1);
						// Error code 10 also triggers the invalid-token handling, after the
						// revert.
						if (code == 10) {
							LoginActivity.handleTokenInvalid();
						}
					}

				});
			}

		});
		

		return true;
	}

}
