/*
 * Item view for a Product that shows its cover, a title of up to three lines, an optional tag over
 * the cover's top-right corner and an optional price at the view's bottom-right. The constructor
 * adds the tag and price text views in code on top of the title, cover and padding provided by
 * BaseInfoView. update fills all of them from the product.
 */
package com.ixrivel.travel.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.io.File;

public class HotChoiceItemView extends BaseInfoView<Product> {

	protected TextView txtTag, txtPrice;

	public HotChoiceItemView(Context context) {
		this(context, null);
	}

	public HotChoiceItemView(Context context, AttributeSet attributeset) {
		this(context, attributeset, 0);
	}

	public HotChoiceItemView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);

		final int paddingMicro = getResources().getDimensionPixelSize(R.dimen.padding_micro);
		txtTitle.setMaxLines(3);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The tag is pinned to the cover's top-right corner and inset by paddingMicro on both
		// sides.
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.cover);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cover);
		params.topMargin = paddingMicro;
		params.rightMargin = paddingMicro;
		txtTag = new HSZTextView(context);
		txtTag.setTextColor(getResources().getColor(R.color.white));
		txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_micro));
		txtTag.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
		txtTag.setPadding(paddingMicro, paddingMicro / 2, paddingMicro, paddingMicro / 2);
		addView(txtTag, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The price is anchored to this view's bottom-right corner, not to the cover.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		txtPrice = new HSZTextView(context);
		txtPrice.setSingleLine();
		txtPrice.setTextColor(getResources().getColor(R.color.background));
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtPrice.setPadding(padding, padding, padding, padding);
		addView(txtPrice, params);
	}

	@Override
	public void update(Product data) {
		// Null data leaves whatever the view showed before.
		if (data == null) {
			return;
		}
		File diskCache = ImageLoader.getInstance().getDiskCache().get(data.getAvatarUrl());
		if (diskCache != null && diskCache.exists()) {
			ImageLoader.getInstance().displayImage("file://" + diskCache.getAbsolutePath(), imgCover);
		} else {
			ImageLoader.getInstance().displayImage(data.getAvatarUrl(), imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
		}
		txtTitle.setText(data.getTitle());
		if (TextUtils.isEmpty(data.getLabel())) {
			txtTag.setVisibility(GONE);
		} else {
			txtTag.setVisibility(VISIBLE);
			txtTag.setText(data.getLabel());
		}

		// An empty price hides the label, and "0" shows the free text. Any other value fills the
		// $1 placeholder with data.price, so a template "from $1" with price 120 gives "from 120".
		if (TextUtils.isEmpty(data.getPrice())) {
			txtPrice.setVisibility(GONE);
		} else if ("0".equals(data.getPrice())) {
			txtPrice.setVisibility(VISIBLE);
			txtPrice.setText(getContext().getString(R.string.price_free));
		} else {
			txtPrice.setVisibility(VISIBLE);
			final String price = getContext().getString(R.string.price_template1);
			String sPrice = price.replaceAll("\\$1", String.valueOf(data.price));
			txtPrice.setText(sPrice);
		}
	}

}
