/*
 * A text row that shows a destination result's display text with the search keyword highlighted.
 * init sets padding, vertical centering, text size and color from resources. update fills a reused
 * span builder, renders it, and then empties it for the next call.
 */
package com.ixrivel.travel.shine.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

class DestinationItemView extends HSZTextView {

	/**
	 * Highlight color passed to ViewTools.highlight. It is package-private with no setter here, so
	 * it stays 0 unless something in the package assigns it.
	 */
	int colorHightlight;

	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	public DestinationItemView(Context context) {
		super(context);
	}

	public DestinationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DestinationItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		Resources res = context.getResources();

		int itemHorizontalPadding = res.getDimensionPixelSize(R.dimen.padding_large);
		setPadding(itemHorizontalPadding, 0, itemHorizontalPadding, 0);

		setGravity(Gravity.CENTER_VERTICAL);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		setTextColor(res.getColor(R.color.text_black));
	}

	public void update(DestinationSearchResult data, String keyword) {
		// The builder must be empty at this point. It is cleared after every use, so the text
		// appended here is only this result's text and not the previous row's.
		builder.append(data.text);
		setText(ViewTools.highlight(builder, data.text, keyword, colorHightlight));

		// 释放资源
		builder.clearSpans();
		builder.clear();
	}
}
