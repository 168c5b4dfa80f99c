/*
 * Builds the vertical header above the create-topic list. From top to bottom it holds a
 * create-topic button, a container for recently used topics that starts hidden, and a "hot"
 * section title. Callers get the button through getCreateTopicView to attach their own click
 * handling. They pass cached topics to addUsedTopicView to fill the container. Each recent-topic
 * row carries its TopicItem as a tag, so one shared listener can tell which row was tapped.
 */
package com.ixrivel.shine.topic.create;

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

public class CreateTopicListHeadView extends LinearLayout {

	/**
	 * Pixel sizes and colours are resolved once in the constructor and reused by addUsedTopicView,
	 * so rows added later match the header's own styling.
	 */
	private int paddingSuper;
	private int txtSizePretty, txtSizeSmall;
	private int txtColorGrey, txtColorBlack;

	private TextView btnCreateTopic;
	private LinearLayout containerUsedTopic;

	public CreateTopicListHeadView(Context context) {
		this(context, null);
	}

	public CreateTopicListHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreateTopicListHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		setBackgroundColor(res.getColor(R.color.grey_lv5));
		setOrientation(VERTICAL);
		// paddingSuper also drives the smaller gaps through paddingSuper / 4, which uses integer
		// division: a value of 18 px gives 4 px.
		paddingSuper = res
				.getDimensionPixelSize(R.dimen.padding_super);
		txtSizePretty = res
				.getDimensionPixelSize(R.dimen.text_pretty);
		txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
		txtColorGrey = res.getColor(R.color.text_grey_dark);
		txtColorBlack = res.getColor(R.color.text_black_lv1);

		LinearLayout.LayoutParams create_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		create_param.topMargin = paddingSuper;
		create_param.bottomMargin = paddingSuper;
		create_param.leftMargin = paddingSuper;
		create_param.rightMargin = paddingSuper;
		btnCreateTopic = new HSZTextView(context);
		// The sizes come from getDimensionPixelSize and are already in pixels, so they are applied
		// with COMPLEX_UNIT_PX; a scaled unit would convert them a second time.
		btnCreateTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		btnCreateTopic.setGravity(Gravity.CENTER_VERTICAL);
		btnCreateTopic.setTextColor(txtColorGrey);
		btnCreateTopic.setText(res
				.getString(R.string.shine_create_topic));
		btnCreateTopic.setCompoundDrawablePadding(paddingSuper / 4);
		// The add icon sits on the left and the arrow on the right, with no drawables above or
		// below the text.
		btnCreateTopic.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_add_red, 0, R.drawable.icon_arrow_right, 0);
		btnCreateTopic
				.setBackgroundResource(R.drawable.round_rect_white_with_border_status);
		btnCreateTopic.setPadding(paddingSuper, paddingSuper / 4,
				paddingSuper, paddingSuper / 4);
		addView(btnCreateTopic, create_param);// 加入创建话题按钮

		LinearLayout.LayoutParams lp_container_useTopic = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The container is added between the button and the hot title, so recent topics appear
		// above the hot label. It stays GONE, taking no space, until addUsedTopicView receives a
		// non-empty list.
		containerUsedTopic = new LinearLayout(getContext());
		containerUsedTopic
				.setOrientation(LinearLayout.VERTICAL);
		containerUsedTopic.setVisibility(View.GONE);
		addView(containerUsedTopic, lp_container_useTopic);

		LinearLayout.LayoutParams hot_layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		hot_layoutParams.topMargin = paddingSuper / 4;
		hot_layoutParams.leftMargin = paddingSuper;
		hot_layoutParams.rightMargin = paddingSuper;
		hot_layoutParams.bottomMargin = paddingSuper / 4;
		TextView txtHotTitle = new HSZTextView(getContext());
		txtHotTitle.setTextColor(txtColorBlack);
		txtHotTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
		txtHotTitle.setText(res.getString(R.string.hot));
		addView(txtHotTitle, hot_layoutParams);// 加入热门图标题的名字
	}

	/**
	 * Each call appends a section title plus rows and never removes existing children, so calling
	 * it twice shows the section twice. A null or empty list only hides the container.
	 */
	public void addUsedTopicView(List<TopicItem> cacheDatas,
			View.OnClickListener listener) {
		if (cacheDatas != null && cacheDatas.size() > 0) {
			final Resources res = getContext().getResources();
			containerUsedTopic.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = paddingSuper;
			lp.rightMargin = paddingSuper;
			lp.bottomMargin = paddingSuper / 4;
			TextView title_tv = new HSZTextView(getContext());
			title_tv.setTextColor(txtColorBlack);
			title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
			title_tv.setText(res.getString(R.string.shine_create_topic_lately_used));
			containerUsedTopic.addView(title_tv, lp);// 加入最近使用了的图标题的名字
			int color_lightGray = res
					.getColor(R.color.divider);
			// Each topic adds a fixed-height row followed by a 1 px divider, so n topics produce 1
			// + 2n children in the container, counting the section title.
			for (int i = 0; i < cacheDatas.size(); i++) {
				final TopicItem itemData = cacheDatas.get(i);
				LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// The row height replaces the WRAP_CONTENT set just above, so every recent-topic
				// row has the same height whatever its text.
				lp_item.height = getResources().getDimensionPixelSize(
						R.dimen.list_header_height_default);
				TextView item_tv = new HSZTextView(getContext());
				item_tv.setLayoutParams(lp_item);
				item_tv.setPadding(paddingSuper, 0, paddingSuper, 0);
				item_tv.setGravity(Gravity.CENTER_VERTICAL);
				item_tv.setBackgroundResource(R.drawable.white_and_grey_bg);
				item_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
				item_tv.setTextColor(txtColorBlack);
				// One listener is shared by all rows; the TopicItem tag set below is what lets it
				// recover which topic was tapped through getTag.
				item_tv.setOnClickListener(listener);
				item_tv.setText(itemData.getName());
				item_tv.setTag(itemData);

				containerUsedTopic.addView(item_tv, lp_item);
				LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				View itemLine = new View(getContext());
				itemLine.setBackgroundColor(color_lightGray);
				containerUsedTopic.addView(itemLine, line_lp);// 加入最近使用了的图的下各个条目
			}
		} else {
			containerUsedTopic.setVisibility(View.GONE);
		}
	}

	/**
	 * Exposes the button so the owner can attach a click listener; the view itself sets no click
	 * handling on it.
	 */
	public TextView getCreateTopicView() {
		return btnCreateTopic;
	}

}
