/*
 * Shows one Info entry as a card: a title row with a follow button, a horizontally scrolling strip
 * of up to five image tiles, an optional one-line description, a thin divider and a bottom spacer.
 * The constructor builds every child once, and update(Info, boolean) fills them in, so the same
 * card can be reused for different entries. A tap anywhere on the card opens either a topic list
 * or a detail screen, depending on the entry's type.
 */
package com.ixrivel.shine.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;

import elmevan.widget.HSZTextView;

public class SimpleTopicView extends LinearLayout implements OnClickListener {

	/**
	 * The number of tiles created up front. setDisplayImageOptions and update both expect
	 * containerItems to hold exactly this many children, at indices 0 to ITEMS-1.
	 */
	protected final int ITEMS = 5;

	protected InfoTitleView viewTitle;
	protected HorizontalScrollView viewScroll;
	protected LinearLayout containerItems;

	protected TextView txtDescription;

	/**
	 * The bottom margin given to the scroll strip when the description row is hidden, so the card
	 * keeps some space below the images.
	 */
	protected int bottomPaddingContainer;

	/**
	 * The entry last passed to update. onClick reads it to choose which screen to open.
	 */
	protected Info data;

	public SimpleTopicView(Context context) {
		this(context, null);
	}

	public SimpleTopicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.white));
		// The whole card is its own click target. The follow button in the title row keeps its own
		// listener.
		setOnClickListener(this);

		final int picSize = getResources().getDimensionPixelSize(R.dimen.shine_topic_pic_size);
		final int textSizeLocation = getResources().getDimensionPixelSize(R.dimen.text_pretty);
		final int paddingSuper = getResources().getDimensionPixelSize(R.dimen.padding_super);
		final int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		final int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
		final int colorLine = getResources().getColor(R.color.grey_lv2);

		bottomPaddingContainer = paddingLarge;

		viewTitle = new InfoTitleView(context);
		addView(viewTitle, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.shine_topic_banner_height));

		viewScroll = new HorizontalScrollView(context);
		viewScroll.setHorizontalScrollBarEnabled(false);
		addView(viewScroll, ViewGroup.LayoutParams.MATCH_PARENT, picSize);

		containerItems = new LinearLayout(context);
		containerItems.setOrientation(HORIZONTAL);
		containerItems.setDividerDrawable(getResources().getDrawable(R.drawable.divider_vertical_small));
		containerItems.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		viewScroll.addView(containerItems, ViewGroup.LayoutParams.MATCH_PARENT, picSize);

		// These shared params give every tile after the first a left gap of paddingSmall. The
		// first tile is added with a plain size, so the strip has no leading gap.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(picSize, picSize);
		itemParams.leftMargin = paddingSmall;

		for (int i = 0; i < ITEMS; i++) {
			InfoTextImageView item = new InfoTextImageView(context);
			item.setImageSize(picSize, picSize);

			TextView txt = item.getTextView();
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLocation);
			txt.setTextColor(Color.WHITE);

			if (i == 0) {
				containerItems.addView(item, picSize, picSize);
			} else {
				containerItems.addView(item, itemParams);
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.shine_topic_banner_height));

		txtDescription = new HSZTextView(context);
		txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtDescription.setTextColor(getResources().getColor(R.color.text_grey_dark));
		txtDescription.setGravity(Gravity.CENTER_VERTICAL);
		txtDescription.setSingleLine();
		txtDescription.setEllipsize(TruncateAt.END);
		txtDescription.setPadding(paddingLarge, 0, paddingLarge, 0);
		txtDescription.setCompoundDrawablePadding(paddingLarge);
		txtDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right1, 0);
		addView(txtDescription, params);

		// The order of these two views matters. update treats the last child as the bottom spacer,
		// and that is the second view added here.
		View line = new View(context);
		line.setBackgroundColor(colorLine);
		addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);

		line = new View(context);
		line.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
		// The spacer is paddingSuper tall and separates this card from the next one in a list.
		addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingSuper));
	}

	/**
	 * Casts each of the first ITEMS children to InfoTextImageView, which works because the
	 * constructor adds only those tiles to containerItems.
	 */
	public void setDisplayImageOptions(DisplayImageOptions coverOptions) {
		for (int i = 0; i < ITEMS; i++) {
			InfoTextImageView item = (InfoTextImageView) containerItems.getChildAt(i);
			item.setDisplayImageOptions(coverOptions);
		}
	}

	public void update(Info topic, boolean isLast) {
		data = topic;

		viewTitle.update(topic);

		// An empty or null description hides its row and moves the bottom spacing onto the scroll
		// strip. Otherwise the row is shown and the strip's margin is set back to 0, which is
		// needed because the same params object stays in place across reuses.
		if (TextUtils.isEmpty(topic.description)) {
			txtDescription.setText(null);
			txtDescription.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewScroll.getLayoutParams();
			params.bottomMargin = bottomPaddingContainer;
			viewScroll.setLayoutParams(params);
		} else {
			txtDescription.setText(topic.description);
			txtDescription.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewScroll.getLayoutParams();
			params.bottomMargin = 0;
			viewScroll.setLayoutParams(params);
		}

		// Tiles at or beyond the shown total are cleared with null and hidden, so a reused card
		// keeps no images from an earlier entry. For example, a count of 3 shows tiles 0 to 2 and
		// hides tiles 3 and 4. A count above ITEMS still shows only the first five.
		final int count = topic.getShownTotal();
		for (int i = 0; i < ITEMS; i++) {
			InfoTextImageView item = (InfoTextImageView) containerItems.getChildAt(i);
			if (i < count) {
				InfoItem itemData = topic.getItem(i);
				item.update(itemData);
				item.setVisibility(View.VISIBLE);
			} else {
				item.update(null);
				item.setVisibility(View.GONE);
			}
		}

		// the last child is the bottom spacer, hidden for the last item
		if (isLast) {
			getChildAt(getChildCount() - 1).setVisibility(View.GONE);
		} else {
			getChildAt(getChildCount() - 1).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		
		if (view == this) {
			// Entries of type "topic" open the topic list by id. Every other type opens the detail
			// screen with both the id and the type.
			if ("topic".equals(data.type)) {
				ShineTopicsActivity.start(getContext(), data.id);
			} else {
				InfoDetailActivity.start(getContext(), data.id, data.type);
			}
		}
	}
}
