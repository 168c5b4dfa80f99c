/*
 * Shows one IndexProductItem as a wide card with a cover image, an optional tag flag, a title and
 * a price, and opens the product detail when tapped. init sizes the cover from the screen and
 * loads the price template once. update fills the child views from the item and keeps it in data.
 * The click listener reads data to pick the detail mode and the statistics label, so taps do
 * nothing until update has stored a non-null item.
 */
package com.ixrivel.travel.index.product;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class ProductItemView extends RelativeLayout {

	protected ImageView imgCover;

	protected TextView txtFlag, txtTitle, txtPrice;

	protected DisplayImageOptions options;

	protected int width, height;

	/**
	 * Reused by every update call to build the price text, so it must be emptied after each use.
	 */
	protected final SpannableStringBuilder builder = new SpannableStringBuilder();

	protected AbsoluteSizeSpan spanCurrency;

	protected String priceTemplate;

	protected IndexProductItem data;

	public ProductItemView(Context context) {
		super(context);
		init(context);
	}

	public ProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The cover is the screen width less padding_large on both sides, and its height is half that:
	 * on a 1080-pixel screen with 30-pixel padding it is 1020 by 510. The width field keeps the
	 * full screen width, so in that example getItemWidth returns 1080, not 1020.
	 */
	protected void init(Context context) {
		Resources res = context.getResources();
		int widthScreen = res.getDisplayMetrics().widthPixels;
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		int itemWidth = widthScreen - padding * 2, itemHeight = itemWidth / 2;
		this.width = widthScreen;
		this.height = itemHeight;
		this.options = App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS;
		this.spanCurrency = new AbsoluteSizeSpan(
				res.getDimensionPixelSize(R.dimen.text_small));
		this.priceTemplate = res.getString(R.string.index_product_price_template);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.index_product_item, this, true);
		this.imgCover = (ImageView) this.findViewById(R.id.cover);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.imgCover.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		this.imgCover.setLayoutParams(params);
		this.txtFlag = (TextView) this.findViewById(R.id.flag);
		this.txtTitle = (TextView) this.findViewById(R.id.item_title);
		this.txtPrice = (TextView) this.findViewById(R.id.price);
		this.setOnClickListener(this.onClickListener);
	}

	public void update(IndexProductItem data) {
		if (data != null) {
			// The image is loaded only when a different object is passed; calling update again
			// with the same instance keeps the loaded cover and refreshes only the texts.
			if (this.data != data) {
				ImageLoader.getInstance().displayImage(data.coverUrl, this.imgCover, this.options);
			}
			this.txtTitle.setText(data.title);
			// An empty or null tag hides the flag, so a reused view shows no stale tag.
			if (TextUtils.isEmpty(data.tag)) {
				this.txtFlag.setText(null);
				ViewTools.setViewVisibility(this.txtFlag, View.GONE);
			} else {
				this.txtFlag.setText(data.tag);
				ViewTools.setViewVisibility(this.txtFlag, View.VISIBLE);
			}

			// Every "$1" in the template becomes the price, for example "2999", and the first
			// character of the result is drawn at the text_small size.
			String temp = this.priceTemplate.replace("$1", data.price);
			this.builder.append(temp);
			this.builder.setSpan(this.spanCurrency, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			this.txtPrice.setText(this.builder);
			// Spans and text are cleared after setText so the next update appends to an empty
			// builder; without this, each new price would be added after the old one.
			this.builder.clearSpans();
			this.builder.clear();
		}
		// Stored even when null, which disables taps until a new item arrives.
		this.data = data;
	}

	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (ProductItemView.this.data != null) {
				Context context = ProductItemView.this.getContext();
				if (context != null) {
					// A "line" item opens the detail screen in mode 1 and logs under "baokuan". A
					// "store" item uses mode 2 and "product". Any other type does nothing. Both
					// branches log the item's id and list position through a background statistics
					// task.
					if (IndexProductItem.TYPE_TRAVEL.equals(ProductItemView.this.data.type)) {
						NewProductDetailActivity.start(context, String.valueOf(ProductItemView.this.data.id), 1);
						StatisticsBuilder builder = StatisticsBuilder
								.getIntstance()
								.homeRecommendation(
										context.getApplicationContext(),
										"baokuan",
										ProductItemView.this.data.id,
										ProductItemView.this.data.index);
						StatisticsBackstageExecutor.submitBackstageTask(builder);
					} else if (IndexProductItem.TYPE_FRAGMENT.equals(ProductItemView.this.data.type)) {
						NewProductDetailActivity.start(context, String.valueOf(ProductItemView.this.data.id), 2);
						StatisticsBuilder builder = StatisticsBuilder
								.getIntstance()
								.homeRecommendation(
										context.getApplicationContext(),
										"product",
										ProductItemView.this.data.id,
										ProductItemView.this.data.index);
						StatisticsBackstageExecutor.submitBackstageTask(builder);
					}
				}
			}
		}
	};

	public int getItemWidth() {
		return this.width;
	}

	public int getItemHeight() {
		return this.height;
	}

}
