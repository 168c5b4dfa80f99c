/*
 * A vertical item: a square image button, a mark drawn over it that is shown only while selected,
 * and a name label below. Each constructor calls init, which builds the views and applies the
 * SelectableImageItemView styled attributes for name, text size, image and selected mark.
 * setSelected keeps the button's selected state and the mark's visibility in step with the view's
 * own.
 */
package com.ixrivel.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class SelectableImageItemView extends LinearLayout {

	private TextView txtName;
	private ImageView btnImage;
	private ImageView imgSelected;
	
	public SelectableImageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SelectableImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SelectableImageItemView(Context context) {
		super(context);
		init(context, null);
	}

	protected void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			FrameLayout container = new FrameLayout(context);
			addView(container, params);
			// The image is a square twice the selector radius dimension. The padding_micro inset
			// keeps the state background visible around the drawable.
			int size = getResources().getDimensionPixelSize(R.dimen.shine_image_filter_selector_radius) * 2;
			int px = getResources().getDimensionPixelSize(R.dimen.padding_micro);
			int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
			{
				FrameLayout.LayoutParams  ps = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
				btnImage = new ImageView(context);
				btnImage.setBackgroundResource(R.drawable.image_filter_selector_bg_state);
				btnImage.setPadding(px, px, px, px);
				container.addView(btnImage, ps);
			}
			{
				// imgSelected is added after btnImage in the same FrameLayout, so the mark draws
				// on top, centred. It starts GONE to match the unselected state.
				FrameLayout.LayoutParams  ps = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				imgSelected = new ImageView(context);
				imgSelected.setVisibility(View.GONE);
				container.addView(imgSelected, ps);
			}
			{
				LinearLayout.LayoutParams  ps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ps.gravity = Gravity.CENTER_HORIZONTAL;
				ps.topMargin = padding;
				txtName = new HSZTextView(context);
				txtName.setTextColor(getResources().getColor(R.color.text_black));
				addView(txtName, ps);
			}
		}
		
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectableImageItemView);
			// Values are read by index in the styleable array: 0 is the name, 1 the text size, 2
			// the image and 3 the selected mark. A size of 0, the default when absent, keeps the
			// label's own text size.
			int size = typedArray.getDimensionPixelSize(1, 0);
			String name = typedArray.getString(0);
			txtName.setText(name);
			if (size != 0) {
				txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			Drawable d = typedArray.getDrawable(2);
			btnImage.setImageDrawable(d);
			d = typedArray.getDrawable(3);
			imgSelected.setImageDrawable(d);
			// recycle hands the TypedArray back for reuse, so it must not be read after this.
			typedArray.recycle();
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		btnImage.setSelected(selected);
		if (selected) {
			imgSelected.setVisibility(View.VISIBLE);
		} else {
			imgSelected.setVisibility(View.GONE);
		}
	}

	/**
	 * The size is taken in raw pixels, not scaled units.
	 */
	public void setNameTextSize(int size) {
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setNameTextColor(int color) {
		txtName.setTextColor(color);
	}

	public void setName(CharSequence name) {
		txtName.setText(name);
	}

	public ImageView getIconView() {
		return btnImage;
	}

	public ImageView getIconSelectedView() {
		return imgSelected;
	}

}
