/*
 * Renders one titled product section on a white background: a top divider, a title with a flag
 * icon, a horizontally scrolling row of product cards, and a bottom divider. update fills the row
 * from a Products object and chooses the statistics type from the title. It creates at most ten
 * cards through createItemView, then sets the row's width explicitly from the card count. Calling
 * update again clears and rebuilds the row.
 */
package com.ixrivel.travel.product;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

import java.util.List;

public class ProductGalleryView extends LinearLayout {

	/**
	 * Caps the cards per section; a longer list is cut to its first ten entries.
	 */
	private final int MAX_ITEM_NUM = 10;

	protected TextView txtTitle;
	protected LinearLayout contianer;
	/**
	 * Kept as a field because createItemView and update reuse it for card padding and for the row
	 * width calculation.
	 */
	private int PADDING_DEFAULT;

	public ProductGalleryView(Context context) {
        this(context, null);
    }

	public ProductGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public ProductGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		PADDING_DEFAULT = context.getResources().getDimensionPixelSize(R.dimen.padding_default);
		int PADDINT_SUPER = context.getResources().getDimensionPixelSize(R.dimen.padding_super);

		int COLOR_BACKGROUND = context.getResources().getColor(R.color.white);
		int COLOR_DIVIDER = context.getResources().getColor(R.color.divider);

		setOrientation(VERTICAL);
		setBackgroundColor(COLOR_BACKGROUND);

		// top divider
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View view = new View(context);
		view.setBackgroundColor(COLOR_DIVIDER);
		addView(view, params);

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = PADDINT_SUPER;
		params.bottomMargin = PADDINT_SUPER;
		// The title is inset by twice the default padding on the left. This lines it up with the
		// first card, which sits behind the row's own padding plus the card's left padding.
		params.leftMargin = PADDING_DEFAULT * 2;
		params.rightMargin = PADDING_DEFAULT;
		txtTitle = new HSZTextView(context);
		txtTitle.setTextColor(context.getResources().getColor(R.color.text_black));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.
				getResources().getDimensionPixelSize(R.dimen.text_medium));
		txtTitle.setCompoundDrawablePadding(getResources().
				getDimensionPixelSize(R.dimen.padding_small));
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_flag_small, 0, 0, 0);

		addView(txtTitle, params);

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setHorizontalScrollBarEnabled(false);
		addView(scrollView, params);

		// The row is the scroll view's only child, and cards are added to it side by side in the
		// LinearLayout default horizontal orientation.
		contianer = new LinearLayout(context);
		contianer.setPadding(PADDING_DEFAULT, 0, PADDING_DEFAULT, 0);
		scrollView.addView(contianer);

		// bottom divider
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view = new View(context);
		view.setBackgroundColor(COLOR_DIVIDER);
		addView(view, params);

	}

	public View createItemView(Product data, String statisticType, int index) {
		View view = null;
		// A null product yields null instead of a card.
		if (data != null) {
			view = new ProductGalleryItemView(getContext());
			view.setPadding(PADDING_DEFAULT, 0, PADDING_DEFAULT, 0);
			((ProductGalleryItemView) view).update(data, statisticType, index);
		}

		return view;
	}

	public void update(Products data) {
		if (data != null) {

			// 判断显示标题
			String title = data.getTitle();
			txtTitle.setText(title);

			String statisticType = "";
			String TITTLE_POPULAR = "人气最高";
			// Only a title equal to the fixed popular-section string is tagged product_popular.
			// Every other title, including an empty one, is tagged product_essential.
			if (title.equals(TITTLE_POPULAR)) {
				statisticType = "product_popular";
			} else {
				statisticType = "product_essential";
			}

			List<Product> tmpList = data.getData();
			// Clearing first lets update run repeatedly without stacking old cards. The index
			// passed to each card is its position in the row, starting at 0.
			contianer.removeAllViews();
			int length = Math.min(tmpList.size(), MAX_ITEM_NUM);

			for (int i = 0; i < length; ++i) {
				contianer.addView(createItemView(tmpList.get(i), statisticType, i));
			}

			int imgHeight = getContext().getResources().
					getDimensionPixelSize(R.dimen.travel_product_gallery_item_image_height);
			ViewGroup.LayoutParams params = contianer.getLayoutParams();
			// Each card is the image width plus PADDING_DEFAULT on both sides, and the row adds
			// its own padding at both ends. With a 200 px image, 10 px padding and 3 cards: (200 +
			// 20) * 3 + 20 = 680 px.
			params.width = (imgHeight + PADDING_DEFAULT * 2) * length
					+ PADDING_DEFAULT * 2;
			contianer.setLayoutParams(params);
		}
	}
}
