/*
 * Shows a block of text that is clipped to maxLines once laid out, with a toggle label below it
 * when the text is longer. update sets the text and waits for the next global layout, where the
 * full line count is read once and the label is created if needed. The click handler then switches
 * between full and clipped height. setMaxLines should come before that first layout, since it
 * decides whether the label exists; setTextCanFold only affects later clicks.
 */
package com.ixrivel.travel.poi.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

/**
 * 可折叠显示view,默认6行
 *
 * 会有几种情况: 
 * 1、行数小于6行,不可折叠
 * 2、当前是折叠显示,可折叠查看
 * 3、当前是已展开显示,可折叠查看
 * 
 */
public class UnFoldTextView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

	private int paddingLarge;

	private TextView txtContent, btnMore;

	/**
	 * maxLines is the clipped height, 6 by default; lines holds the full count measured on the
	 * first layout.
	 */
	private int maxLines = 6, lines;

	/**
	 * With canFold false, expanding is one-way: the label disappears after the first click.
	 */
	private boolean canFold = false;// 是否可以被折叠
	private boolean hasMeasure = false;// 判断是否测量过
	private boolean isFold = false;// 是否是折叠状态
	private boolean isOpened = false;// 是否是展开状态

	private String openStr;

	private String closeStr;

	public UnFoldTextView(Context context) {
		super(context);

		init(context);
	}

	public UnFoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public UnFoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		Resources res = getResources();
		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		openStr = res.getString(R.string.open);
		closeStr = res.getString(R.string.content_to_simple);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtContent = new HSZTextView(context);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txtContent.setTextColor(res.getColor(R.color.text_black_grey));
		txtContent.setLineSpacing(0, 1.3f);
		// Once a max line count is set, the end ellipsis marks clipped text.
		txtContent.setEllipsize(TextUtils.TruncateAt.END);
		addView(txtContent, params);
	}

	/**
	 * Null or empty text is ignored and leaves the previous text in place. Removing before adding
	 * keeps repeated calls from registering this listener twice.
	 */
	public void update(String text) {
		if (!TextUtils.isEmpty(text)) {
			txtContent.setText(text);
			txtContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			txtContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setTextCanFold(boolean canFold) {
		this.canFold = canFold;
	}

	@Override
	public void onGlobalLayout() {
		// hasMeasure is never reset and the listener is removed after each pass, so only the first
		// layout decides whether the button exists.
		txtContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		if (!hasMeasure) {
			// No line limit is set yet at this point, so getLineCount reports the full count.
			// Example: 9 lines with maxLines 6 clips to 6 lines and adds the label showing
			// openStr; 6 or fewer lines adds no label.
			lines = txtContent.getLineCount();
			hasMeasure = true;
			if (lines > maxLines) {
				txtContent.setMaxLines(maxLines);
				isFold = true;

				Resources res = getResources();
				int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
				int colorTxt = res.getColor(R.color.text_grey_dark);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				btnMore = new HSZTextView(getContext());
				btnMore.setGravity(Gravity.CENTER);
				btnMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				btnMore.setTextColor(colorTxt);
				btnMore.setText(openStr);
				btnMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down_expand3, 0, 0, 0);
				btnMore.setCompoundDrawablePadding(paddingLarge / 2);
				btnMore.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
				btnMore.setOnClickListener(clickListener);
				addView(btnMore, params);
			} else {
				isFold = false;
			}
		}
	}

	private final OnClickListener clickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// A folded click expands to the measured line count. With canFold the label switches
			// to the collapse text; without it the label is hidden and isFold stays true, so no
			// further click can arrive. An unfolded click clips back to maxLines.
			if (isFold) {
				if (canFold) {
					txtContent.setMaxLines(lines);
					ViewTools.setViewVisibility(btnMore, VISIBLE);
					btnMore.setText(closeStr);
					btnMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_up_expand, 0, 0, 0);
					isFold = false;
				} else {
					txtContent.setMaxLines(lines);
					ViewTools.setViewVisibility(btnMore, GONE);
				}
			} else {
				txtContent.setMaxLines(maxLines);
				btnMore.setText(openStr);
				btnMore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down_expand3, 0, 0, 0);
				isFold = true;
			}
		}
	};

}
