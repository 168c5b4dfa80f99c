/*
 * The header of the topic selection list, built entirely in code. From top to bottom it holds a
 * create-topic button, a divider, a "lately used" heading, a divider, a container for recently
 * used topics and a travel record heading. The container starts with a tip for when there are no
 * topics, and addUsedTopicView swaps its contents between that tip and one clickable row per
 * topic. getCreateTopicView exposes the button so the host can attach its own click handling.
 */
package com.ixrivel.travel.shine.topic.select;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.List;

/**
 * 主题列表HeadView
 *
 */
public class TopicListHeadView extends LinearLayout {

    /**
     * Kept as fields because addUsedTopicView reuses the padding, text size and colour for each
     * row it builds.
     */
    private int paddingSuper;
    private int txtSizePretty;
    private int txtColorBlack;
	private LinearLayout containerUsedTopic;
	private TextView txtNoneUsedTopic;
	/**
	 * Has an add icon on the left and an arrow on the right, with the text centred vertically
	 * between them.
	 */
	private TextView btnCreateTopic;

	public TopicListHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TopicListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicListHeadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        setBackgroundColor(res.getColor(R.color.white));
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
        txtColorBlack = res.getColor(R.color.text_black_grey);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int backgroundGrey = res.getColor(R.color.background_grey);
        int dividerColor = res.getColor(R.color.divider);
        int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
        int txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
        int txtColorGrey = res.getColor(R.color.text_grey_dark);
        int txtColorWhite = res.getColor(R.color.white);
        {
            // The create-topic button comes first, above the lately used topics.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
            btnCreateTopic = new HSZTextView(context);
            btnCreateTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
            btnCreateTopic.setGravity(Gravity.CENTER_VERTICAL);
            btnCreateTopic.setTextColor(txtColorGrey);
            btnCreateTopic.setText(res.getString(R.string.shine_create_topic));
            btnCreateTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_red, 0, R.drawable.icon_arrow_right, 0);
            btnCreateTopic.setPadding(paddingSuper, paddingLarge, paddingSuper, paddingLarge);
            addView(btnCreateTopic, params);
        }
        {
            // Dividers are exactly 1 px tall and fill the full width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            View divider = new View(context);
            divider.setBackgroundColor(dividerColor);
            addView(divider, params);
        }
        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            TextView tv = new HSZTextView(context);
            tv.setTextColor(txtColorBlack);
            tv.setBackgroundColor(backgroundGrey);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
            tv.setText(res.getString(R.string.shine_create_topic_lately_used));
            tv.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
            addView(tv, params);
        }
        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            View divider = new View(context);
            divider.setBackgroundColor(dividerColor);
            addView(divider, params);
        }
		{
			// Created once and not added here; addUsedTopicView places it in the container
			// whenever the list is empty.
			txtNoneUsedTopic = new HSZTextView(context);
			txtNoneUsedTopic.setTextColor(txtColorGrey);
			txtNoneUsedTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
			txtNoneUsedTopic.setText(res.getString(R.string.shine_none_used_topic_tip));
			txtNoneUsedTopic.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
			// Keeps the empty-state area at least three lines tall even when the tip is short.
			txtNoneUsedTopic.setMinLines(3);
		}
		{
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			containerUsedTopic = new LinearLayout(context);
			containerUsedTopic.setOrientation(VERTICAL);
			addView(containerUsedTopic, params);
			// Fills the container with the empty tip at first, so the header never shows a blank
			// section before the real list arrives.
			addUsedTopicView(null, null);
		}
        {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            TextView tv = new HSZTextView(context);
            tv.setTextColor(txtColorBlack);
            tv.setBackgroundColor(backgroundGrey);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
            tv.setText(res.getString(R.string.shine_self_travel_record));
            tv.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
            addView(tv, params);
        }
    }

	/**
	 * Callers attach the create-topic action to this view.
	 */
	public TextView getCreateTopicView() {
		return btnCreateTopic;
	}

	public void addUsedTopicView(List<TopicItem> usedTopicList, OnClickListener listener) {
		if (usedTopicList != null && usedTopicList.size() > 0) {
			int count = usedTopicList.size();
			int lineColor = getContext().getResources().getColor(R.color.divider);
			// Clears the old rows, or the tip, before rebuilding, so repeated calls replace the
			// list rather than append to it.
			containerUsedTopic.removeAllViews();
			for (int i = 0; i < count; i++) {
				final TopicItem itemData = usedTopicList.get(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// A fixed height from the list header dimension replaces the WRAP_CONTENT height
				// just requested.
				params.height = getResources().getDimensionPixelSize(R.dimen.list_header_height_default);
				TextView item = new HSZTextView(getContext());
				item.setLayoutParams(params);
				item.setPadding(paddingSuper, 0, paddingSuper, 0);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundResource(R.drawable.white_and_grey_bg);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
				item.setTextColor(txtColorBlack);
				item.setOnClickListener(listener);
				item.setText(itemData.getName());
				// The topic is stored as the tag so the shared listener can tell which row was
				// clicked.
				item.setTag(itemData);
				containerUsedTopic.addView(item, params);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				View line = new View(getContext());
				line.setBackgroundColor(lineColor);
				// A 1 px line follows every row, including the last one.
				containerUsedTopic.addView(line, lineParams);
			}
		} else {
			// The tip view is reused, and removeAllViews detaches it first; adding a view that
			// still has a parent would throw.
			containerUsedTopic.removeAllViews();
			containerUsedTopic.addView(txtNoneUsedTopic, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

	}

}
