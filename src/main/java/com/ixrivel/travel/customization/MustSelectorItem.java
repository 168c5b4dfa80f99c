/*
 * A selectable tile: a cover image filling the frame, a selection icon in the top-right corner,
 * and a centered white title. update fills the title and loads the cover from an OptionItem, and
 * updateStatus swaps the icon between the selected and unselected drawables. The icon has no image
 * until updateStatus is called, since update never touches it.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.OptionItem;

import elmevan.widget.HSZTextView;

public class MustSelectorItem extends FrameLayout {
	protected ImageView imgIcon, imgCover;
	protected TextView txtTitle;
	protected OptionItem data;

	public MustSelectorItem(Context context) {
		this(context, null);
	}

	public MustSelectorItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MustSelectorItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int paddingParent = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
		imgCover = new ImageView(context);
		// -1, -1 is MATCH_PARENT both ways, so the cover fills the tile behind the icon and title.
		addView(imgCover, -1, -1);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		params.rightMargin = padding;
		// RIGHT gravity with only a top margin pins the icon to the top-right corner.
		params.gravity = Gravity.RIGHT;
		imgIcon = new ImageView(context);
		addView(imgIcon, params);

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = paddingParent;
		params.topMargin = paddingParent;
		params.rightMargin = paddingParent;
		params.leftMargin = paddingParent;
		// Centered with large margins on every side so the title stays clear of the tile edges.
		params.gravity = Gravity.CENTER;
		txtTitle = new HSZTextView(context);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		addView(txtTitle, params);
	}
	
	public void updateStatus(boolean selected){
		imgIcon.setImageResource(selected ? R.drawable.icon_select1_selected : R.drawable.icon_select1);
	}
	
	public void update(OptionItem data){
		txtTitle.setText(data.getText());
		// The cover uses the shared no-delay options, so each update loads it directly without
		// extra per-tile configuration.
		ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
	}
}
