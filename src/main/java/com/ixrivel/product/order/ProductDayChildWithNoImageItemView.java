/*
 * Text-only version of the product row: a title, an optional time line and a price in one or two
 * coloured lines. init caches the colours, views and templates once, and update rewrites every
 * field on each call using a reused SpannableStringBuilder.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ProductDayChildWithNoImageItemView extends RelativeLayout {
	protected TextView txtTitle,
	txtTimeDescrible,
	txtPrice;
	
	protected String priceTmplate,priceAdultTmplate,priceChildTmplate;
	private int colorTxtMain, colorTxtBlack;
	/**
	 * Shared across calls; its text and spans are cleared right after each two-line price is set,
	 * so nothing carries over into the next row.
	 */
	protected final SpannableStringBuilder builder = new SpannableStringBuilder();
	
	public ProductDayChildWithNoImageItemView(Context context) {
		super(context);
		init(context);
	}

	public ProductDayChildWithNoImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductDayChildWithNoImageItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_order_daylist_child_with_no_image, this, true);
		Resources res = getResources();
		colorTxtBlack = res.getColor(R.color.text_black);
		colorTxtMain = res.getColor(R.color.main);
		txtTitle = (TextView) findViewById(R.id.title);
		txtTimeDescrible = (TextView) findViewById(R.id.time);
		txtPrice = (TextView) findViewById(R.id.price);
		
		priceTmplate = res.getString(R.string.price_template2);
		priceAdultTmplate = res.getString(R.string.price_adult_tmplate);
		priceChildTmplate = res.getString(R.string.price_child_template);
	}
	
	public void update(ProductItemData data) {
		if (data == null)
			return;
		
		txtTitle.setText(data.title);
		
		if (TextUtils.isEmpty(data.timeDescrible)) {
			// GONE collapses the time line's space, unlike the image view, which keeps that space
			// with INVISIBLE.
			ViewTools.setViewVisibility(txtTimeDescrible, View.GONE);
		} else {
			ViewTools.setViewVisibility(txtTimeDescrible, View.VISIBLE);
			txtTimeDescrible.setText(data.timeDescrible);
		}
		
		// A single red line from priceTmplate unless childPrice is positive and not equal to
		// price; for example, a price of 120 with a childPrice of 120 or 0 shows one line.
		if (data.childPrice > 0 && data.childPrice != data.price) {
			txtPrice.setTextColor(colorTxtBlack);
			builder.append(priceAdultTmplate.replace("$1", String.valueOf(data.price))).append("\n");
			ForegroundColorSpan audltSpan = new ForegroundColorSpan(colorTxtMain);
			// Measured after the newline, so the first span colours the adult line from its third
			// character through the newline and the second starts at the child line's third
			// character; the first two characters of each line stay black.
			int start = builder.length();
			builder.setSpan(audltSpan, 2, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(priceChildTmplate.replace("$2", String.valueOf(data.childPrice)));
			ForegroundColorSpan childSpan = new ForegroundColorSpan(colorTxtMain);
			builder.setSpan(childSpan, start + 2, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtPrice.setText(builder);
			builder.clear();
			builder.clearSpans();
		} else {
			txtPrice.setTextColor(colorTxtMain);
			txtPrice.setText(priceTmplate.replace("$1", String.valueOf(data.price)));
		}
	}
}
