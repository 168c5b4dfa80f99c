/*
 * Builds a row of post actions in code: favour, private message and comment buttons laid out left
 * to right, plus a share image pinned to the right edge. update(Post) stores the post, restyles
 * the favour button and hides private message when the signed-in user wrote the post. Clicks act
 * only when a post is set and the view sits in a live BaseActivity. Favour and comment call into
 * Post and ShineSingleActivity. Private message goes through login, the IM login or a chat screen.
 * Share is sent as a broadcast for another component to handle.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.im.ChatActivity;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.shine.ShineSingleActivity;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZButton;

public class ActionView extends RelativeLayout implements View.OnClickListener {
	
	public static final String ACTION_TYPE_SHARE = "com.ixrivel.shine.post.ActionView.Share";

	protected Post data;
	/**
	 * Both colors are read in field initializers, which run after the RelativeLayout constructor
	 * has set the context, so getResources is usable here.
	 */
	protected int colorTextNormal = getResources().getColor(R.color.text_grey_dark);
	protected int colorTextHighlight = getResources().getColor(R.color.background);
	protected Button btnFavour, btnPrivateMessage, btnComment;
	protected ImageView btnShare;
	
	public ActionView(Context context){
		this(context, null);
	}
	
	public ActionView(Context context, AttributeSet attr){
		this(context, attr, 0);
	}
	
	public ActionView(Context context, AttributeSet attr, int defaultStyles){
		super(context, attr, defaultStyles);
		int size = getResources().getDimensionPixelSize(R.dimen.text_small);
		int gap = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int smallGap = getResources().getDimensionPixelSize(R.dimen.padding_small);
		int smallerGap = getResources().getDimensionPixelSize(R.dimen.padding_micro);
		LayoutParams params;
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_LEFT);
		btnFavour = new HSZButton(context);
		// Each button gets an id so the next one can be placed with RIGHT_OF against it; changing
		// an id breaks that chain.
		btnFavour.setId(R.id.favour);
		btnFavour.setPadding(smallerGap, smallGap, smallGap, smallGap);
		btnFavour.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
		btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour, 0, 0, 0);
		btnFavour.setCompoundDrawablePadding(smallerGap);
		btnFavour.setGravity(Gravity.CENTER);
		btnFavour.setTextColor(colorTextNormal);
		btnFavour.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btnFavour.setText(" " + getResources().getString(R.string.favour));
		btnFavour.setOnClickListener(this);
		addView(btnFavour, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(RIGHT_OF, R.id.favour);
		params.leftMargin = gap;
		btnPrivateMessage = new HSZButton(context);
		btnPrivateMessage.setId(R.id.private_message);
		btnPrivateMessage.setPadding(smallerGap, smallGap, smallGap, smallGap);
		btnPrivateMessage.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
		btnPrivateMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message, 0, 0, 0);
		btnPrivateMessage.setCompoundDrawablePadding(smallerGap);
		btnPrivateMessage.setGravity(Gravity.CENTER);
		btnPrivateMessage.setTextColor(colorTextNormal);
		btnPrivateMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btnPrivateMessage.setText(R.string.private_message);
		btnPrivateMessage.setOnClickListener(this);
		addView(btnPrivateMessage, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(RIGHT_OF, R.id.private_message);
		params.leftMargin = gap;
		btnComment = new HSZButton(context);
		btnComment.setId(R.id.comment);
		btnComment.setPadding(smallerGap, smallGap, smallGap, smallGap);
		btnComment.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
		btnComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_edit2, 0, 0, 0);
		btnComment.setCompoundDrawablePadding(smallerGap);
		btnComment.setGravity(Gravity.CENTER);
		btnComment.setTextColor(colorTextNormal);
		btnComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btnComment.setText(R.string.comment);
		btnComment.setOnClickListener(this);
		addView(btnComment, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Aligning top and bottom to the favour button makes the share image exactly as tall as
		// that button, whatever its icon size.
		params.addRule(ALIGN_TOP, R.id.favour);
		params.addRule(ALIGN_BOTTOM, R.id.favour);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		btnShare = new ImageView(context);
		btnShare.setId(R.id.menu);
		btnShare.setPadding(gap, smallerGap, gap, smallerGap);
		btnShare.setBackgroundResource(R.drawable.round_rect_grey_lv5_bg);
		btnShare.setImageResource(R.drawable.icon_more_horizontal);
		btnShare.setOnClickListener(this);
		addView(btnShare, params);
	}
	
	protected void update(){
		if (data != null) {
			// The highlight color and filled icon mark a favoured post. The else branch resets
			// both, so reusing this view for another post does not keep the previous look.
			if (data.isFavoured) {
				btnFavour.setTextColor(colorTextHighlight);
				btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favoured, 0, 0, 0);
			} else {
				btnFavour.setTextColor(colorTextNormal);
				btnFavour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favour, 0, 0, 0);
			}
			// The button is hidden when the signed-in user's id equals the author id. It is shown
			// for any other author or when nobody is signed in.
			if (App.SELF != null && App.SELF.getId() == data.authorId) {
				btnPrivateMessage.setVisibility(GONE);
			} else {
				btnPrivateMessage.setVisibility(VISIBLE);
			}
		}
	}
	
	public void update(Post data){
		this.data = data;
		update();
	}
	
	public Button getFavourButton(){
		return btnFavour;
	}
	
	public Button getPrivateMessageButton(){
		return btnPrivateMessage;
	}
	
	public Button getCommentButton(){
		return btnComment;
	}
	
	public ImageView getShareButton(){
		return btnShare;
	}
	
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		Context context = getContext();
		// A context that is not a BaseActivity, a destroyed activity or a missing post makes every
		// click a no-op.
		BaseActivity activity = context instanceof BaseActivity ? (BaseActivity)context : null;
		if (data != null && activity != null && !activity.isDestroy()){
			if (v == btnFavour){
				Post.favour(activity, data);
			} else if (v == btnPrivateMessage){
				// Before ChatActivity opens with the author's IM id, name and avatar, three checks
				// run in order. Without a signed-in user, LoginActivity opens. Without a logged-in
				// IM session, EMController.login starts with the im_logining toast. If the author
				// is the user, nothing happens.
				if (App.SELF == null) {
					BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
					activity.startActivity(new Intent(context, LoginActivity.class));
				} else if (!App.EASEMOB.isLogin() && App.SELF != null) {
					BaseActivity.showToast(activity, R.string.im_logining, Toast.LENGTH_SHORT);
					EMController.login(App.SELF.getEasemobId(), App.SELF.getEasemobPwd(), context);
				} else if (App.SELF.getId() == data.authorId){
				} else{
					activity.startActivity(ChatActivity.createOpenIntent(context, data.authorImId, data.author, data.authorAvatarUrl));
				}
			} else if (v == btnComment){
				ShineSingleActivity.start(context, data.id);
			} else if (v == btnShare){
				// Sharing is not done here. An intent with ACTION_TYPE_SHARE and the post under
				// the "data" extra is broadcast through App.broadcast, and a receiver for that
				// action does the work.
				Intent intent = App.createNotifyIntent(ACTION_TYPE_SHARE);
				intent.putExtra("data", data);
				App.broadcast.sendBroadcast(intent);
			}
		}
	}
	
}
