/*
 * Shows one comment row: avatar, nickname, relative time and content, with an optional clickable
 * replied-to nickname in front of the content. The whole layout is built in code in the
 * constructor. The owner must supply image options, today's timestamp and the reply template
 * before calling update. update rebinds the row, the avatar opens the author's profile, and the
 * reply name opens the replied-to user's profile.
 */
package com.ixrivel.travel.shine;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.drawable.BorderDrawable;
import elmevan.util.TimeUtils;
import elmevan.widget.HSZTextView;

public class CommentItemView extends FrameLayout implements View.OnClickListener{

	/**
	 * One builder is reused across updates, and update empties it and its spans after each use so
	 * text from one comment never carries into the next.
	 */
	private final SpannableStringBuilder builder=new SpannableStringBuilder();
	
	protected ShineComment data;
	private DisplayImageOptions options;
	
	private ImageView imgAvatar;
	private TextView txtNick;
	private TextView txtTime;
	private TextView txtContent;
	
	/**
	 * Reference time passed, together with the comment's own time, to TimeUtils.getTimeDiff to
	 * build the shown time text.
	 */
	private long todayTimestamp;
	/**
	 * Must contain "$1", which update replaces with the replied-to nickname, and must put that
	 * nickname directly before its last full-width colon.
	 */
	private String replyTemplate;
	
	/**
	 * Shown in the link colour with no underline; a tap opens the replied-to user's profile.
	 */
	private final ClickableSpan spanName=new ClickableSpan() {
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.text_link));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View view) {
			// The trace engine's enter and exit calls bracket the click handling, the same way
			// they do in onClick below.
			NBSEventTraceEngine.onClickEventEnter(view, this);
			openUserProfileActivity();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	public CommentItemView(Context context) {
		this(context,null);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final int avatarSize=getResources().getDimensionPixelSize(R.dimen.avatar_size_micro);
		final int big=getResources().getDimensionPixelSize(R.dimen.padding_large);
		final int pMargin=getResources().getDimensionPixelSize(R.dimen.padding_small);
		final int colorLine=getResources().getColor(R.color.grey_lv2);
		final int colorContent=getResources().getColor(R.color.text_black);
		final int colorInfo=getResources().getColor(R.color.text_grey_dark);
		final int sizeContent=getResources().getDimensionPixelSize(R.dimen.text_small);
		final int sizeInfo=getResources().getDimensionPixelSize(R.dimen.text_small);
		
		// The outer horizontal padding insets the bordered card from the edges of the row.
		setPadding(big, 0, big, 0);
		
		RelativeLayout in=new RelativeLayout(context);
		addView(in, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		BorderDrawable bgComment = new BorderDrawable();
		bgComment.setDraw(true, false, true, true);
		bgComment.setBackgroundColor(0xffffffff);
		bgComment.setColor(colorLine);
		in.setBackgroundDrawable(bgComment);
		in.setPadding(big, big, big, big);
		
		// Layout: the avatar on the left, the nick to its right, the time on the nick's line at
		// the right edge, and the content below the nick, aligned with its left edge.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
		p.rightMargin = pMargin;
		imgAvatar = new ImageView(context);
		imgAvatar.setId(R.id.avatar);
		imgAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
		imgAvatar.setOnClickListener(this);
		in.addView(imgAvatar, p);
		
		p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
		txtNick = new HSZTextView(context);
		txtNick.setId(R.id.nick);
		txtNick.setGravity(Gravity.CENTER_VERTICAL);
		txtNick.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInfo);
		txtNick.setTextColor(colorInfo);
		in.addView(txtNick, p);
	
		p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.ALIGN_TOP, R.id.nick);
		p.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nick);
		txtTime = new HSZTextView(context);
		txtTime.setId(R.id.time);
		txtTime.setGravity(Gravity.CENTER_VERTICAL);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInfo);
		txtTime.setTextColor(colorInfo);
		in.addView(txtTime, p);
		
		p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_LEFT, R.id.nick);
		p.addRule(RelativeLayout.BELOW, R.id.nick);
		p.topMargin = pMargin;
		txtContent = new HSZTextView(context);
		txtContent.setId(R.id.content);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeContent);
		txtContent.setTextColor(colorContent);
		// LinkMovementMethod is what makes the reply-name span respond to taps.
		txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		in.addView(txtContent, p);
	}
	
	public void setDisplayImageOptions(DisplayImageOptions options){
		this.options=options;
	}
	
	public void setTodayTimestamp(long todayTimestamp){
		this.todayTimestamp=todayTimestamp;
	}
	
	public void setReplyTemplate(String template){
		this.replyTemplate=template;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		txtContent.setOnClickListener(l);
	}
	
	public void update(final ShineComment data){
		// The time text is refreshed on every call, since todayTimestamp may change; everything
		// else is rebuilt only when a different comment object is bound.
		txtTime.setText(TimeUtils.getTimeDiff(data.time.getTime(), todayTimestamp));
		if(this.data!=data){
			ImageLoader.getInstance().displayImage(data.author.getAvatarUrl(), imgAvatar, options);
			txtNick.setText(data.author.getNickname());
		
			if (data.replyAuthor != null) {
				CharSequence s = replyTemplate.replace("$1", data.replyAuthor.getNickname());
				builder.append(s);
				// 被回复者昵称紧挨在最后一个“：”之前
				builder.setSpan(spanName, s.toString().lastIndexOf('：') - data.replyAuthor.getNickname().length(), s.toString().lastIndexOf('：'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The content goes through App.SMALLBIAOQING.convert at the biaoqing_size
				// dimension and is appended after the reply prefix.
				builder.append(App.SMALLBIAOQING.convert(getContext(), data.content, getResources().getDimensionPixelSize(R.dimen.biaoqing_size)));
				txtContent.setText(builder);
			}else {
				builder.append(App.SMALLBIAOQING.convert(getContext(), data.content, getResources().getDimensionPixelSize(R.dimen.biaoqing_size)));
				txtContent.setText(builder);
			}
			builder.clear();
			builder.clearSpans();
			
			// The tag lets a listener set through setOnClickListener tell which comment was
			// tapped.
			txtContent.setTag(data);
			
			// Stored last, so that the identity check above skips rebuilding when the same object
			// is bound again.
			this.data=data;
		}
	}
	
	private void openUserProfileActivity() {
		// Opens the replied-to user rather than the author, and does nothing before any data is
		// bound or when there is no reply author.
		if (data != null && data.replyAuthor != null) {
			UserProfileActivity.start(getContext(), data.replyAuthor.getId());
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Only the avatar is handled here; taps on the content go to the listener passed to
		// setOnClickListener.
		if(v == imgAvatar && data != null) {
			UserProfileActivity.start(getContext(), data.author.getId());
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
