/*
 * Fills a product row with a title, optional time and tag lines, a coloured price and a cover
 * image loaded through the shared ImageLoader. init caches the colours, views and three price
 * templates once. update rewrites all text on every call but reloads the cover only when a
 * different item object arrives.
 */
package com.ixrivel.product.order;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ProductDayChildWithImageItemView extends RelativeLayout {
	protected ImageView imgCover;
	protected TextView txtTitle,
	txtTimeDescrible,
	txtTag,
	txtPrice;
	
	protected String priceTmplate,priceAdultTmplate,priceChildTmplate;
	protected int textColorRed, textColorBlack;
	/**
	 * Reused for the two-line price; update empties it right after use, or the next call would
	 * append to the old text.
	 */
	protected final SpannableStringBuilder builder = new SpannableStringBuilder();
	
	/**
	 * Last bound item, compared by reference to skip repeated cover loads.
	 */
	private ProductItemData data;
	
	public ProductDayChildWithImageItemView(Context context) {
		super(context);
		init(context);
	}

	public ProductDayChildWithImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductDayChildWithImageItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_order_daylist_child_with_image, this, true);
		Resources res = getResources();
		textColorBlack = res.getColor(R.color.text_black);
		textColorRed = res.getColor(R.color.main);
		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.title);
		txtTimeDescrible = (TextView) findViewById(R.id.time);
		txtTag = (TextView) findViewById(R.id.tag);
		txtPrice = (TextView) findViewById(R.id.price);
		
		priceTmplate = res.getString(R.string.price_template2);
		priceAdultTmplate = res.getString(R.string.price_adult_tmplate);
		priceChildTmplate = res.getString(R.string.price_child_template);
	}
	
	public void update(ProductItemData data) {
		if (data == null)
			return;
		
		txtTitle.setText(data.title);
		
		// INVISIBLE keeps the line's space, so the row height stays the same whether or not the
		// time or tag is shown.
		if (TextUtils.isEmpty(data.timeDescrible)) {
			ViewTools.setViewVisibility(txtTimeDescrible, View.INVISIBLE);
		} else {
			ViewTools.setViewVisibility(txtTimeDescrible, View.VISIBLE);
			txtTimeDescrible.setText(data.timeDescrible);
		}
		
		if (TextUtils.isEmpty(data.tags)) {
			ViewTools.setViewVisibility(txtTag, View.INVISIBLE);
		} else {
			ViewTools.setViewVisibility(txtTag, View.VISIBLE);
			txtTag.setText(data.tags);
		}
		
		// Two lines appear only when a child price exists and differs: a childPrice of 80 with a
		// price of 120 gives adult and child lines, while a childPrice of 0 or 120 gives one red
		// line from priceTmplate.
		if (data.childPrice > 0 && data.childPrice != data.price) {
			txtPrice.setTextColor(textColorBlack);
			builder.append(priceAdultTmplate.replace("$1", String.valueOf(data.price))).append("\n");
			ForegroundColorSpan audltSpan = new ForegroundColorSpan(textColorRed);
			// start is taken after the newline, so the adult span runs from index 2 through the
			// newline and the child span begins 2 characters into the second line, leaving the
			// first 2 characters of each line black. For example, a 9-character adult line plus
			// its newline gives start 10, with spans 2–10 and 12–end.
			int start = builder.length();
			builder.setSpan(audltSpan, 2, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(priceChildTmplate.replace("$2", String.valueOf(data.childPrice)));
			ForegroundColorSpan childSpan = new ForegroundColorSpan(textColorRed);
			builder.setSpan(childSpan, start + 2, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtPrice.setText(builder);
			builder.clear();
			builder.clearSpans();
		} else {
			txtPrice.setTextColor(textColorRed);
			txtPrice.setText(priceTmplate.replace("$1", String.valueOf(data.price)));
		}
		
		// Identity check: binding the same object again skips displayImage even if its coverUrl
		// has changed.
		if(this.data == null || this.data != data){
			ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			this.data = data;
		}
	}
}
