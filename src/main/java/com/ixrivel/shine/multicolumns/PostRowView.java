/*
 * Builds each column cell of a multi-column row as a DetailInfoTextImageView whose image is square
 * at the column width and whose caption is white, left-padded and has no compound drawables,
 * through the overridden createItemView hook.
 */
package com.ixrivel.shine.multicolumns;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.topic.detail.DetailInfoTextImageView;
import com.ixrivel.travel.R;

import elmevan.widget.list.multicolumns.view.ColumnController;
import elmevan.widget.list.multicolumns.view.HSZMutliColumnsRowView;

public class PostRowView extends HSZMutliColumnsRowView{

	public PostRowView(Context context) {
		this(context,null);
	}

	public PostRowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PostRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ColumnController createItemView(int positionInRow, Object... tags) {
		int padding_small = this.getResources().getDimensionPixelSize(R.dimen.padding_small);
		DisplayImageOptions options = (DisplayImageOptions) tags[0];
		DetailInfoTextImageView item = new DetailInfoTextImageView(this.getContext());
		item.setDisplayImageOptions(options);
		// Width and height both take columnWidth, so the image is a square as wide as the column.
		item.setImageSize(columnWidth, columnWidth);
		TextView txt = item.getTextView();
		txt.setPadding(padding_small, txt.getPaddingTop(), txt.getPaddingRight(), txt.getPaddingBottom());
		txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txt.setTextColor(Color.WHITE);
		return item;
	}

}
