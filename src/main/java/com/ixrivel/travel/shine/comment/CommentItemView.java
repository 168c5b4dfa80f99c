/*
 * Builds one comment row entirely in code: an avatar with a role badge, a nickname, a relative
 * time and the comment text, placed by RelativeLayout rules keyed on view ids. The host supplies
 * image options, a reference timestamp and a reply template through setters, then calls update for
 * each comment. update rebuilds the text in one reused SpannableStringBuilder and adds a clickable
 * nickname when the comment replies to someone. Tapping the avatar or that nickname opens
 * UserProfileActivity.
 */
package com.ixrivel.travel.shine.comment;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.TimeUtils;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class CommentItemView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Reused by every update and emptied after each setText; without clearing, the next comment's
	 * text and span would be appended to the previous ones.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	
	/**
	 * One span instance reads data when clicked, so it opens the reply target of whichever comment
	 * is bound at that moment.
	 */
	private final ClickableSpan spanName = new ClickableSpan() {
		
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			Context context = getContext();
			if (CommentItemView.this.data != null
					&& context != null
					&& CommentItemView.this.data.replyAuthor != null) {
				UserProfileActivity.start(context, CommentItemView.this.data.replyAuthor.getId());
			}
			NBSEventTraceEngine.onClickEventExit();
		}
		
		@Override
		public void updateDrawState(TextPaint tp) {
			super.updateDrawState(tp);
			// Uses the link color without the default underline.
			tp.setColor(getResources().getColor(R.color.text_link));
			tp.setUnderlineText(false);
		}
	};
	
	private ImageView imgAvatar;
	private ImageView imgRole;
	private TextView txtNick;
	private TextView txtTime;
	private TextView txtContent;
	
	private DisplayImageOptions options;
	private long todayTimestamp;
	private int smallBiaoqingSize;
	private String replyTemplate;
	
	/**
	 * The last comment bound; update compares it by reference, and both click handlers read it.
	 */
	protected ShineComment data;

	public CommentItemView(Context context) {
		super(context);
		init(context);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		Resources res = getResources();
		
		smallBiaoqingSize = res.getDimensionPixelSize(R.dimen.biaoqing_size);
		
		// 头像大小
		int dimenAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_small);
		// 大间距
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		// 小间距
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		
		// 评论内容颜色
		int colorBlack = res.getColor(R.color.text_black);
		// 用户昵称或评论时间颜色
		int colorGrey = res.getColor(R.color.text_grey_dark);
		
		// 文字大小
		int dimenSmall = res.getDimensionPixelSize(R.dimen.text_small);
		int dimenTime = res.getDimensionPixelSize(R.dimen.text_small);
		
		this.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		
		LayoutParams params = new LayoutParams(dimenAvatar, dimenAvatar);
		params.rightMargin = paddingSmall;
		this.imgAvatar = new ImageView(context);
		// The badge, nickname, time and content rules refer to these ids, so each view used as an
		// anchor needs its id.
		this.imgAvatar.setId(R.id.avatar);
		this.imgAvatar.setScaleType(ScaleType.FIT_XY);
		this.imgAvatar.setOnClickListener(this);
		this.addView(this.imgAvatar, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = res.getDimensionPixelSize(R.dimen.padding_micro_negative);
		// Pins the role badge to the avatar's bottom-right corner so it overlays the avatar.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.avatar);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.avatar);
		this.imgRole = new ImageView(context);
		this.addView(this.imgRole, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
		this.txtNick = new HSZTextView(context);
		this.txtNick.setId(R.id.nick);
		this.txtNick.setGravity(Gravity.CENTER_VERTICAL);
		this.txtNick.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenSmall);
		this.txtNick.setTextColor(colorGrey);
		this.addView(this.txtNick, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.nick);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nick);
		this.txtTime = new HSZTextView(context);
		this.txtTime.setId(R.id.time);
		this.txtTime.setGravity(Gravity.CENTER_VERTICAL);
		this.txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenTime);
		this.txtTime.setTextColor(colorGrey);
		this.addView(this.txtTime, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.nick);
		params.addRule(RelativeLayout.BELOW, R.id.nick);
		params.topMargin = paddingSmall;
		this.txtContent = new HSZTextView(context);
		this.txtContent.setId(R.id.content);
		this.txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenSmall);
		this.txtContent.setTextColor(colorBlack);
		// Without a movement method, the ClickableSpan in the content text would not receive taps.
		this.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		this.addView(this.txtContent, params);
	}
	
	public void setDisplayImageOptions(DisplayImageOptions options) {
		this.options = options;
	}
	
	public void setTodayTimestamp(long timestamp) {
		this.todayTimestamp = timestamp;
	}
	
	public void setReplyTemplate(String template) {
		this.replyTemplate = template;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// The content view handles its own touches for the link span, so the listener is also set
		// on it, letting taps on the text reach the caller.
		this.txtContent.setOnClickListener(listener);
	}
	
	public void update(ShineComment comment) {
		// Refreshed on every call, before the identity check, so a comment shown again still gets
		// a time measured against the current todayTimestamp.
		this.txtTime.setText(TimeUtils.getTimeDiff(comment.time.getTime(), this.todayTimestamp));
		
		// If the same object is bound again, the avatar is not reloaded and the text is not
		// rebuilt.
		if (this.data != comment) {
			ImageLoader.getInstance().displayImage(comment.author.getAvatarUrl(), this.imgAvatar, this.options);
			int resId = BaseUser.getRoleSmallResourceId(comment.author.getRole());
			if (resId > 0) {
				ViewTools.setViewVisibility(this.imgRole, View.VISIBLE);
				this.imgRole.setImageResource(resId);
			} else {
				ViewTools.setViewVisibility(this.imgRole, View.GONE);
			}
			
			this.txtNick.setText(comment.author.getNickname());
			
			if (comment.replyAuthor != null && comment.replyAuthor.getId() > 0) {
				BaseUser reply = comment.replyAuthor;
				// replyTemplate must be set and contain $1 with a full-width colon after it.
				// Example: the template "Re $1：" with nickname Ann gives "Re Ann："; the last colon
				// is at index 6, so the span runs from 6 - 3 = 3 up to 6, which is exactly "Ann".
				String name = this.replyTemplate.replace("$1", reply.getNickname());
				builder.append(name);
				// 回复对象昵称位于模板中最后一个全角冒号之前
				builder.setSpan(spanName,
						name.lastIndexOf('\uFF1A') - reply.getNickname().length(),
						name.lastIndexOf('\uFF1A'),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				
				// Emoticon codes in the content are converted at the small emoticon size and
				// appended after the reply prefix.
				builder.append(App.SMALLBIAOQING.convert(getContext(), comment.content, smallBiaoqingSize));
				this.txtContent.setText(builder);
			} else {
				builder.append(App.SMALLBIAOQING.convert(getContext(), comment.content, smallBiaoqingSize));
				this.txtContent.setText(builder);
			}
			// Text and spans are both cleared so spanName can be attached again on the next
			// update.
			builder.clear();
			builder.clearSpans();
			
			// The comment is kept as the content view's tag so a listener passed to
			// setOnClickListener can find which comment was tapped.
			this.txtContent.setTag(comment);
			
			this.data = comment;
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Only the avatar uses this listener; the content view gets the listener passed to
		// setOnClickListener.
		if (view == this.imgAvatar) {
			Context context = getContext();
			if (context != null && data != null && data.author != null ) {
				UserProfileActivity.start(context, data.author.getId());
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
