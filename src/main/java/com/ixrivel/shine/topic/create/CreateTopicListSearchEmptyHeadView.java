/*
 * Builds the header shown when a topic search finds nothing: a centred tip message above a
 * create-topic button. updateTopicName rewrites the button label to the create string, two spaces
 * and the typed name, with the name styled in its own size and colour. It also stores the raw name
 * as the button's tag, so a click handler obtained through getCreateTopicView can read which name
 * to create.
 */
package com.ixrivel.shine.topic.create;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class CreateTopicListSearchEmptyHeadView extends LinearLayout {

	private String createTopicStr;
	private TextView btnCreateTopic;

	public CreateTopicListSearchEmptyHeadView(Context context) {
		this(context, null);
	}

	public CreateTopicListSearchEmptyHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	} 

	public CreateTopicListSearchEmptyHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);

		Resources res = getResources();
		int paddingSuper = res
				.getDimensionPixelSize(R.dimen.padding_super);
		int paddingLarge = res
				.getDimensionPixelSize(R.dimen.padding_large);
		int txtSizePretty = res
				.getDimensionPixelSize(R.dimen.text_pretty);
		// Kept so updateTopicName can rebuild the label from scratch on every call instead of
		// appending to the previous text.
		createTopicStr = res.getString(R.string.shine_create_topic);

		// 1.noSuchTopic
		TextView txtTip = new HSZTextView(context);
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		txtTip.setTextColor(res.getColor(R.color.text_black));
		txtTip.setText(res
				.getString(R.string.shine_create_topic_search_empty_tip));
		txtTip.setGravity(Gravity.CENTER_HORIZONTAL);
		txtTip.setPadding(0, paddingSuper, 0, paddingSuper);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tlp.topMargin = paddingSuper;
		tlp.bottomMargin = paddingSuper;
		// The tip's own gravity centres its text horizontally; combined with MATCH_PARENT width,
		// the layout gravity here has no extra horizontal effect.
		tlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		addView(txtTip, tlp);
		// 2.create_topicButton
		LinearLayout.LayoutParams creatrp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		creatrp.leftMargin = paddingLarge;
		creatrp.rightMargin = paddingLarge;
		creatrp.gravity = Gravity.CENTER_VERTICAL;

		btnCreateTopic = new HSZTextView(context);
		btnCreateTopic.setGravity(Gravity.CENTER_VERTICAL);
		btnCreateTopic.setTextColor(res
				.getColor(R.color.text_grey_dark));
		btnCreateTopic.setText(res
				.getString(R.string.shine_create_topic));
		btnCreateTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		btnCreateTopic.setCompoundDrawablePadding(paddingSuper / 4);
		btnCreateTopic.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_add_red, 0, R.drawable.icon_arrow_right, 0);
		btnCreateTopic
				.setBackgroundResource(R.drawable.round_rect_white_with_border_status);
		btnCreateTopic.setPadding(paddingSuper, paddingSuper / 4,
				paddingSuper, paddingSuper / 4);
		// Single-line keeps a long typed name from wrapping the button to several lines.
		btnCreateTopic.setSingleLine();
		addView(btnCreateTopic, creatrp);
	}

	public TextView getCreateTopicView() {
		return btnCreateTopic;
	}

	/**
	 * A new builder and span are made on each call, so nothing from the previous name survives.
	 */
	public void updateTopicName(String topicName) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(createTopicStr).append("  ").append(topicName);
		AbsoluteSizeSpan spanHighlight = new AbsoluteSizeSpan(
				getResources().getDimensionPixelSize(
						R.dimen.text_pretty)) {
			// Besides the size set by AbsoluteSizeSpan, this override recolours the name with the
			// background colour resource at draw time.
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(
						R.color.background));
			}
		};
		// The span covers exactly the appended name. With a five-character create string and the
		// name "Tea", the builder holds 10 characters and the span runs from 7 to 10.
		builder.setSpan(spanHighlight, builder.length() - topicName.length(),
				builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		btnCreateTopic.setText(builder);
		btnCreateTopic.setTag(topicName);
	}
}
