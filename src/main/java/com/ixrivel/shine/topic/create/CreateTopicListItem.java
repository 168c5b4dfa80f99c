/*
 * Renders one row of the topic list: the topic name, an optional grey description beneath it, and
 * an image count with an icon pinned top-right. update(TopicItem) fills the row plainly.
 * update(TopicItem, String) also styles the first occurrence of the search keywords in the name.
 * That second path uses a builder and span supplied through initialize, which must be called
 * first, because builder and spanHighlight start null.
 */
package com.ixrivel.shine.topic.create;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class CreateTopicListItem extends RelativeLayout {

	private TextView txtCount, txtTitle, txtContent;

	private int txtSizeSmall, txtColorGrey;
	/**
	 * Supplied by initialize and reused for every keyword update; it is cleared after each use, so
	 * one builder can serve many calls.
	 */
	private SpannableStringBuilder builder;
	private AbsoluteSizeSpan spanHighlight;

	public CreateTopicListItem(Context context) {
		this(context, null);
	}

	public CreateTopicListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreateTopicListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		setBackgroundResource(R.drawable.white_and_grey_bg);
		// AbsListView.LayoutParams suits a view that is a direct child of a list view, where other
		// LayoutParams types would not match.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
		txtColorGrey = res.getColor(R.color.text_grey_dark);
		int txtColorBlack = res.getColor(R.color.text_black);
		int txtSizePretty = res.getDimensionPixelOffset(R.dimen.text_pretty);
		int paddingSuper = res
				.getDimensionPixelSize(R.dimen.padding_super);
		int paddingLarge = res
				.getDimensionPixelSize(R.dimen.padding_large);

		txtTitle = new HSZTextView(context);
		// The ids exist so the RelativeLayout rules below can place the title and content relative
		// to the count and to each other.
		txtTitle.setId(R.id.title);
		txtTitle.setSingleLine();
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		txtTitle.setTextColor(txtColorBlack);

		txtContent = new HSZTextView(context);
		txtContent.setId(R.id.content);
		txtContent.setSingleLine();
		txtContent.setEllipsize(TextUtils.TruncateAt.END);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
		txtContent.setTextColor(txtColorGrey);
		txtContent.setPadding(0, 0, 0, paddingSuper);

		txtCount = new HSZTextView(context);
		txtCount.setId(R.id.count);
		txtCount.setCompoundDrawablePadding(paddingSuper / 4);
		txtCount.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_pic_small_grey, 0, 0, 0);
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
		txtCount.setTextColor(txtColorGrey);
		txtCount.setPadding(paddingLarge, paddingSuper, paddingSuper, paddingSuper);

		RelativeLayout.LayoutParams rlp_count = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The count is pinned to the top-right corner; the title and description are laid out
		// LEFT_OF it, so long text ellipsizes before reaching the count.
		rlp_count.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp_count.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(txtCount, rlp_count);

		RelativeLayout.LayoutParams rlp_name = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp_name.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp_name.addRule(RelativeLayout.LEFT_OF, R.id.count);
		rlp_name.leftMargin = paddingSuper;
		rlp_name.topMargin = paddingSuper;
		rlp_name.bottomMargin = paddingLarge / 2;
		addView(txtTitle, rlp_name);

		RelativeLayout.LayoutParams rlp_info = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp_info.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The description sits BELOW the title, so it moves up or down with the title's height.
		rlp_info.addRule(RelativeLayout.BELOW, R.id.title);
		rlp_info.addRule(RelativeLayout.LEFT_OF, R.id.count);
		rlp_info.leftMargin = paddingSuper;
		addView(txtContent, rlp_info);
	}

	public void update(TopicItem data) {
		int count = data.getImageCount();
		if (count > 0) {
			txtCount.setVisibility(View.VISIBLE);
			txtCount.setText(String.valueOf(count));
		} else {
			// INVISIBLE keeps the count's width, so titles in rows without images stay as narrow
			// as in rows with them; the keyword path uses GONE instead and frees that space.
			txtCount.setVisibility(View.INVISIBLE);
		}
		txtTitle.setText(data.getName());
		// An empty or null description hides the line entirely, so the row shrinks to the title
		// and its margins.
		if (TextUtils.isEmpty(data.getDescrible())) {
			txtContent.setVisibility(View.GONE);
		} else {
			txtContent.setText(data.getDescrible());
			txtContent.setVisibility(View.VISIBLE);
		}
	}
	void initialize(SpannableStringBuilder builder,
			AbsoluteSizeSpan spanHighlight){
		this.builder = builder;
		this.spanHighlight = spanHighlight;
	}

	/**
	 * Preconditions: initialize must have run, and keywords must be non-null, since indexOf and
	 * length are called on it.
	 */
	public void update(TopicItem data, String keywords) {
		int count = data.getImageCount();
		if (count > 0) {
			txtCount.setVisibility(View.VISIBLE);
			txtCount.setText(String.valueOf(count));
		} else {
			txtCount.setVisibility(View.GONE);
		}
		builder.append(data.getName());
		// Only the first match is styled. For the name "Beijing food" and keywords "food", start
		// is 8 and end is 12, so characters 8 to 11 get the span. A missing match gives start -1,
		// and empty keywords give end == start; both skip the span.
		int start = data.getName().indexOf(keywords);
		int end = start + keywords.length();
		if (start >= 0 && end > start) {
			builder.setSpan(spanHighlight, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		txtTitle.setText(builder);
		// The builder is emptied and its spans dropped after setText, so the next row starts with
		// no leftover text or styling.
		builder.clear();
		builder.clearSpans();

		if (TextUtils.isEmpty(data.getDescrible())) {
			txtContent.setVisibility(View.GONE);
		} else {
			txtContent.setText(data.getDescrible());
			txtContent.setVisibility(View.VISIBLE);
		}
	}
}
