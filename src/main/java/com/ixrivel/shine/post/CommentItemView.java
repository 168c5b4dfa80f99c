/*
 * Renders one comment as a white card inside horizontal padding: avatar on the left, name beside
 * it, relative time at the right end of that line and the content below. The caller supplies image
 * options, the reference timestamp and, for replies, the reply template, and then calls
 * update(Comment) to fill the view. A reply's content starts with the template text, in which the
 * replied-to name is a clickable span that opens that user's profile. Tapping the avatar opens the
 * commenter's profile.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.graphics.Color;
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

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.drawable.BorderDrawable;
import elmevan.util.TimeUtils;
import elmevan.widget.HSZTextView;

public class CommentItemView extends FrameLayout implements View.OnClickListener {

	protected Comment data;

	private TextView txtNick, txtTime, txtContent;
	private ImageView imgAvatar;

	private DisplayImageOptions options;
	/**
	 * Reference time passed with each comment's time to TimeUtils.getTimeDiff. It is read on every
	 * update, so a new value shows on the next call.
	 */
	private long todayTimestamp;
	/**
	 * Reply prefix in which "$1" is replaced by the replied-to name. The name must be followed
	 * directly by the last full-width colon '：' of the result, because update places the span from
	 * that colon. It must be set before updating a reply.
	 */
	private String replyTemplate;

	public CommentItemView(Context context) {
		this(context, null);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_micro);
		int gap = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int smallerGap = getResources().getDimensionPixelSize(R.dimen.padding_small);
		int lineColor = getResources().getColor(R.color.grey_lv2);
		int nickColor = getResources().getColor(R.color.text_black);
		int timeColor = getResources().getColor(R.color.text_grey_dark);
		int contentSize = getResources().getDimensionPixelSize(R.dimen.text_small);
		int timeSize = getResources().getDimensionPixelSize(R.dimen.text_small);
		RelativeLayout.LayoutParams params;

		setPadding(gap, 0, gap, 0);

		RelativeLayout parent = new RelativeLayout(context);
		addView(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		BorderDrawable bg = new BorderDrawable();
		bg.setDraw(true, false, true, true);
		bg.setBackgroundColor(Color.WHITE);
		bg.setColor(lineColor);
		parent.setBackgroundDrawable(bg);
		parent.setPadding(gap, gap, gap, gap);

		params = new RelativeLayout.LayoutParams(size, size);
		params.rightMargin = smallerGap;
		imgAvatar = new ImageView(context);
		imgAvatar.setId(R.id.avatar);
		imgAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
		imgAvatar.setOnClickListener(this);
		parent.addView(imgAvatar, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
		txtNick = new HSZTextView(context);
		txtNick.setId(R.id.nick);
		txtNick.setGravity(Gravity.CENTER_VERTICAL);
		txtNick.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
		txtNick.setTextColor(timeColor);
		parent.addView(txtNick, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.nick);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nick);
		txtTime = new HSZTextView(context);
		txtTime.setId(R.id.time);
		txtTime.setGravity(Gravity.CENTER_VERTICAL);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
		txtTime.setTextColor(timeColor);
		parent.addView(txtTime, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.nick);
		params.addRule(RelativeLayout.BELOW, R.id.nick);
		params.topMargin = smallerGap;
		txtContent = new HSZTextView(context);
		txtContent.setId(R.id.content);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
		txtContent.setTextColor(nickColor);
		// LinkMovementMethod makes the name span clickable. It also makes this TextView clickable,
		// so it takes touches itself.
		txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		parent.addView(txtContent, params);
	}

	public void setDisplayImageOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public void setTodayTimestamp(long timestamp) {
		todayTimestamp = timestamp;
	}

	public void setReplyTemplate(String template) {
		replyTemplate = template;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		// Taps on the content would otherwise stop at the clickable TextView. The tag set in
		// update lets the listener find the comment from the view.
		txtContent.setOnClickListener(listener);
	}

	/**
	 * One builder is reused by every update and emptied after each use.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	private final ClickableSpan spanName = new ClickableSpan() {

		@Override
		public void onClick(View widget) {
			NBSEventTrace.onClickEvent(widget);
			Context context = getContext();
			// Reads the comment held at click time, so after update switches comments the span
			// opens the new reply author's profile.
			if (data != null && context != null) {
				UserProfileActivity.start(context, data.replyAuthorId);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.text_link));
			ds.setUnderlineText(false);
		}

	};

	public void update(Comment data) {
		// The time is refreshed on every call because it is relative to todayTimestamp. Everything
		// else is redone only when a different Comment object is passed, so repeated calls with
		// the same object skip the avatar load and text rebuild.
		txtTime.setText(TimeUtils.getTimeDiff(data.time.getTime(), todayTimestamp));
		if (this.data != data) {
			ImageLoader.getInstance().displayImage(data.avatarUrl, imgAvatar, options);
			txtNick.setText(data.name);
			if (data.replyAuthorId > 0) {
				String str = replyTemplate.replace("$1", data.replyAuthorName);
				builder.append(str);
				// The span ends at the last '：' and starts the name's length before it. With the
				// template "reply $1：" and the name "Ann", str is "reply Ann：", the colon is at
				// index 9, and the span covers 6 to 9, which is "Ann".
				builder.setSpan(spanName, str.lastIndexOf('：') - data.replyAuthorName.length(), str.lastIndexOf('：'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.append(App.SMALLBIAOQING.convert(getContext(), data.content, getResources().getDimensionPixelSize(R.dimen.biaoqing_size)));
				txtContent.setText(builder);
			} else {
				builder.append(App.SMALLBIAOQING.convert(getContext(), data.content, getResources().getDimensionPixelSize(R.dimen.biaoqing_size)));
				txtContent.setText(builder);
			}
			// Emptied after setText so the next update starts with no text or span left from this
			// comment.
			builder.clear();
			builder.clearSpans();
			txtContent.setTag(data);
			// Stored only after the content is set, so the same-object check above skips this
			// block on the next call with this comment.
			this.data = data;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == imgAvatar) {
			Context context = getContext();
			if (data != null && context != null) {
				UserProfileActivity.start(context, data.authorId);
			}
		}
	}

}
