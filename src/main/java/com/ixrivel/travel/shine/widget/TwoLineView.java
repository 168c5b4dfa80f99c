/*
 * Builds a two-line row in code with no layout file: a fixed-size icon at the left, a single-line
 * title beside its top edge, a single-line subtitle beside its bottom edge, and an action button
 * at the right. The children are placed with RelativeLayout rules that refer to each other's ids,
 * so those ids and the rules that use them must stay consistent. setEnabled passes the enabled
 * state on to all four children.
 */
package com.ixrivel.travel.shine.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.travel.R;

import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

/**
 * |[||||]|==title======       |
 * |[icon]|===subtitle===|||||
 */
public class TwoLineView extends RelativeLayout {

	protected DisplayImageOptions options;

	protected ImageView imgIcon;
	protected TextView txtTitle;
	protected TextView txtContent;
	protected Button btnAction;

	public TwoLineView(Context context) {
		super(context);
		init(context);
	}

	public TwoLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	protected void init(Context context) {
		Resources res = getResources();

		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		int paddingMedium = res.getDimensionPixelSize(R.dimen.padding_medium);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);

		// Padding is only horizontal; the row height comes from its children.
		setPadding(paddingLarge, 0, paddingLarge, 0);

		// 头像
		int iconSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		// A square icon, avatar_size_micro on each side, centred vertically.
		LayoutParams lpImgIcon = new LayoutParams(iconSize, iconSize);
		lpImgIcon.addRule(CENTER_VERTICAL);

		imgIcon = new ImageView(context);
		imgIcon.setId(R.id.icon);
		addView(imgIcon, lpImgIcon);

		// 标题
		LayoutParams lpTxtTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtTitle.leftMargin = paddingMedium;
		lpTxtTitle.rightMargin = paddingLarge;
		lpTxtTitle.addRule(CENTER_VERTICAL);
		lpTxtTitle.addRule(RIGHT_OF, R.id.icon);
		// The title is placed right of the icon and lined up with the icon's top edge.
		lpTxtTitle.addRule(ALIGN_TOP, R.id.icon);

		txtTitle = new HSZTextView(context);
		txtTitle.setId(R.id.item_title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txtTitle.setTextColor(res.getColor(R.color.text_black));
		txtTitle.setSingleLine();
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_micro));
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		addView(txtTitle, lpTxtTitle);

		// 副标题
		LayoutParams lpTime = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTime.rightMargin = paddingLarge;
		lpTime.addRule(ALIGN_BOTTOM, R.id.icon);
		lpTime.addRule(ALIGN_LEFT, R.id.item_title);
		// The subtitle starts where the title starts and ends left of the button; RelativeLayout
		// resolves R.id.action during layout, so adding the button afterwards still works.
		lpTime.addRule(LEFT_OF, R.id.action);

		txtContent = new HSZTextView(context);
		// The subtitle uses the id R.id.time; rules that refer to it need that id.
		txtContent.setId(R.id.time);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		txtContent.setTextColor(res.getColor(R.color.text_grey_dark));
		txtContent.setSingleLine();
		txtContent.setEllipsize(TextUtils.TruncateAt.END);
		addView(txtContent, lpTime);

		// 动作按钮
		LayoutParams lpBtnAction = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge and centred vertically, with its own padding and a rounded
		// background.
		lpBtnAction.addRule(ALIGN_PARENT_RIGHT);
		lpBtnAction.addRule(CENTER_VERTICAL);

		btnAction = new HSZButton(context);
		btnAction.setId(R.id.action);
		btnAction.setPadding(paddingLarge, paddingSmall, paddingLarge, paddingSmall);
		btnAction.setBackgroundResource(R.drawable.round_rect_default_bg_state);
		btnAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		btnAction.setTextColor(Color.WHITE);

		addView(btnAction, lpBtnAction);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A ViewGroup does not pass its enabled state down, so each child is set here so that
		// state-based colours and backgrounds follow the row.
		super.setEnabled(enabled);
		
		txtTitle.setEnabled(enabled);
		txtContent.setEnabled(enabled);
		imgIcon.setEnabled(enabled);
		btnAction.setEnabled(enabled);
	}

}
