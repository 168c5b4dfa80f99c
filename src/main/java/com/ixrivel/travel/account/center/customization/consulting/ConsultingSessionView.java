/*
 * Shows one side of a consulting exchange: either the asker, taken from App.SELF, or the answering
 * designer of a ConsultingGroup. The constructor lays out the avatar, name line, relative time and
 * message text in code. update uses isQuestion to choose whose avatar, name, time and text to
 * show, and tapping the avatar opens that person's profile. The name templates, grey span and
 * avatar options are not set in this class. They must be assigned before update, which calls
 * replace on the templates.
 */
package com.ixrivel.travel.account.center.customization.consulting;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.TimeUtils;
import elmevan.widget.HSZTextView;

public class ConsultingSessionView extends RelativeLayout implements View.OnClickListener {

	protected ImageView imgAvatar;
	protected TextView txtName;
	protected TextView txtTime;
	protected TextView txtContent;

	protected boolean isQuestion;
	protected ConsultingGroup data;

	protected ForegroundColorSpan spanTextGrey;
	protected DisplayImageOptions avatarOptions;

	protected String templeteQuestion;
	protected String templeteAnswer;

	protected final SpannableStringBuilder builder = new SpannableStringBuilder();

	public ConsultingSessionView(Context context) {
		this(context, null);
	}

	public ConsultingSessionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConsultingSessionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final int paddingDefault = getResources().getDimensionPixelSize(R.dimen.padding_default);
		final int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);

		LayoutParams params;
		final int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
		params = new LayoutParams(size, size);
		imgAvatar = new ImageView(context);
		imgAvatar.setId(R.id.avatar);
		// Only the avatar listens for clicks, so taps elsewhere on this view don't reach onClick.
		imgAvatar.setOnClickListener(this);
		addView(imgAvatar, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = paddingDefault;
		// The name sits right of the avatar, and the time and content views are anchored to the
		// name's id.
		params.addRule(RIGHT_OF, R.id.avatar);
		txtName = new HSZTextView(context);
		txtName.setId(R.id.name);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtName.setTextColor(getResources().getColor(R.color.text_black));
		addView(txtName, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = paddingDefault;
		params.addRule(ALIGN_PARENT_RIGHT);
		// Aligning top and bottom to the name gives the time view the name's height, and
		// CENTER_VERTICAL then centres its text on that line.
		params.addRule(ALIGN_TOP, R.id.name);
		params.addRule(ALIGN_BOTTOM, R.id.name);
		txtTime = new HSZTextView(context);
		txtTime.setId(R.id.time);
		txtTime.setGravity(Gravity.CENTER_VERTICAL);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
		txtTime.setTextColor(getResources().getColor(R.color.text_grey_dark));
		addView(txtTime, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = paddingSmall;
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(BELOW, R.id.name);
		params.addRule(ALIGN_LEFT, R.id.name);
		txtContent = new HSZTextView(context);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtContent.setTextColor(getResources().getColor(R.color.text_black));
		// Reserves at least two lines of height even for a one-line message.
		txtContent.setMinLines(2);
		addView(txtContent, params);
	}

	public void update(boolean isQuestion, ConsultingGroup data) {
		this.isQuestion = isQuestion;
		this.data = data;

		if (isQuestion) {
			ImageLoader.getInstance().displayImage(App.SELF.avatarUrl, imgAvatar, avatarOptions);
			String name = App.SELF.nickname;
			// The name replaces the "$1" placeholder. The grey span covers characters 0 to
			// name.length(), which is the name only when the template starts with the placeholder.
			builder.append(templeteQuestion.replace("$1", name));
			builder.setSpan(spanTextGrey, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The time text comes from TimeUtils.getTimeDiff of the question timestamp against
			// getTodayTimestamp of the current clock.
			txtTime.setText(TimeUtils.getTimeDiff(data.questionAt, TimeUtils.getTodayTimestamp(System.currentTimeMillis())));
			txtContent.setText(data.question);
		} else {
			// Answer side: avatar, name and time come from the designer and answerAt rather than
			// from the signed-in user.
			ImageLoader.getInstance().displayImage(data.designer.getAvatarUrl(), imgAvatar, avatarOptions);
			String name = data.designer.getNickname();
			builder.append(templeteAnswer.replace("$1", name));
			builder.setSpan(spanTextGrey, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtTime.setText(TimeUtils.getTimeDiff(data.answerAt, TimeUtils.getTodayTimestamp(System.currentTimeMillis())));
			txtContent.setText(data.answer);
		}
		txtName.setText(builder);
		builder.clear();
		// Clears both the text and the spans, including the shared spanTextGrey, so the next
		// update starts from an empty builder.
		builder.clearSpans();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		final Context context = getContext();
		if (isQuestion) {
			// isQuestion and data come from the last update. Before any update, isQuestion is
			// false and data is null, so the else branch's null checks skip the launch.
			if (App.SELF != null) {
				UserProfileActivity.start(context, App.SELF.getId());
			}
		} else {
			if (data != null && data.designer != null && context != null) {
				UserProfileActivity.start(context, data.designer.getId());
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
