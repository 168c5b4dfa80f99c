/*
 * Builds one row of a hotel room list entirely in code: a book button pinned to the bottom right,
 * a price above it, a two-line title to its left, and optional refund and confirm tags under the
 * title. update copies a product's fields into these views and keeps the product so clicks can
 * forward it. One listener serves both the book button and the whole row; it dispatches a PoiEvent
 * whose Bundle holds the product under "data", with a different first code for the button than for
 * the row. Until update has received a non-null product, clicks do nothing.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class HotelRoomProductItemView extends RelativeLayout {

	private TextView btnOrder;
	private TextView txtPrice;
	private TextView txtTitle;
	private TextView txtRefund;
	private TextView txtConfirm;

	private HotelRoomProduct data;

	/**
	 * Kept as fields, unlike the other sizes and colours, because the span built in update needs
	 * them after init has returned.
	 */
	private int txtSizePretty;
	private int colorTextGrey;

	public HotelRoomProductItemView(Context context) {
		super(context);
		init(context);
	}

	public HotelRoomProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HotelRoomProductItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Resources res = getResources();
		final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
		// The same padding on all four sides frames the row; the children below add their own
		// margins inside it.
		setPadding(paddingSuper, paddingSuper, paddingSuper, paddingSuper);

		int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
		txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
		int colorMain = res.getColor(R.color.main);
		int colorWhite = res.getColor(R.color.white);
		int colorTextBlack = res.getColor(R.color.text_black);
		colorTextGrey = res.getColor(R.color.text_black_grey);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.leftMargin = paddingLarge;
		btnOrder = new HSZTextView(context);
		// The id lets the price and title place themselves against the button through
		// RelativeLayout rules.
		btnOrder.setId(R.id.action);
		btnOrder.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
		btnOrder.setTextColor(colorWhite);
		btnOrder.setBackgroundResource(R.drawable.round_rect_default_bg_state);
		btnOrder.setPadding(paddingSuper, paddingSmall, paddingSuper, paddingSmall);
		btnOrder.setText(R.string.book);
		// clickListener is a field initializer, so it has already been assigned when the
		// constructor body calls init.
		btnOrder.setOnClickListener(clickListener);
		addView(btnOrder, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(ALIGN_PARENT_TOP);
		// With both ALIGN_LEFT to the button and ALIGN_PARENT_RIGHT, the price spans exactly the
		// button's width, so its centred text sits centred above the button.
		params.addRule(ALIGN_LEFT, R.id.action);
		params.topMargin = paddingLarge * 2;
		txtPrice = new HSZTextView(context);
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
		txtPrice.setTextColor(colorMain);
		txtPrice.setGravity(Gravity.CENTER);
		txtPrice.setSingleLine();
		addView(txtPrice, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title fills the width left of the button, so long descriptions wrap instead of
		// running under it.
		params.addRule(LEFT_OF, R.id.action);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_LEFT);
		txtTitle = new HSZTextView(context);
		txtTitle.setId(R.id.title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
		txtTitle.setTextColor(colorTextBlack);
		txtTitle.setGravity(Gravity.START);
		txtTitle.setLineSpacing(0, 1.2f);
		addView(txtTitle, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, R.id.title);
		params.topMargin = paddingSuper;
		params.rightMargin = paddingSmall;
		txtRefund = new HSZTextView(context);
		// The id lets the confirm tag place itself to the right of this tag.
		txtRefund.setId(R.id.tag);
		txtRefund.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		txtRefund.setTextColor(res.getColor(R.color.poi_detail_hotel_refund));
		txtRefund.setBackgroundResource(R.drawable.poi_detail_hotel_refund);
		txtRefund.setGravity(Gravity.CENTER);
		txtRefund.setSingleLine();
		txtRefund.setPadding(paddingSmall, paddingMicro, paddingSmall, paddingMicro);
		// Both tags start hidden and only appear when update supplies non-empty text for them.
		ViewTools.setViewVisibility(txtRefund, View.GONE);
		addView(txtRefund, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, R.id.title);
		params.addRule(RIGHT_OF, R.id.tag);
		params.topMargin = paddingSuper;
		txtConfirm = new HSZTextView(context);
		txtConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
		txtConfirm.setTextColor(res.getColor(R.color.poi_detail_hotel_confirm));
		txtConfirm.setBackgroundResource(R.drawable.poi_detail_hotel_confirm);
		txtConfirm.setGravity(Gravity.CENTER);
		txtConfirm.setSingleLine();
		txtConfirm.setPadding(paddingSmall, paddingMicro, paddingSmall, paddingMicro);
		ViewTools.setViewVisibility(txtConfirm, View.GONE);
		addView(txtConfirm, params);

		// Registering the same listener on the row itself makes any tap outside the button count
		// as a row click.
		setOnClickListener(clickListener);
	}

	private final OnClickListener clickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			// A click before any successful update is ignored, because there is no product to
			// send.
			if (data != null) {
				// The button is told apart by identity; every other source, in practice the row,
				// takes the second branch.
				if (v == btnOrder) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", data);
					// The button sends first code 5 and the row sends 2; both use second code 3
					// and the same Bundle layout.
					PoiEvent event = new PoiEvent(5, 3, bundle);
					BaseApplication.dispatchEvent(event);
				} else {
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", data);
					PoiEvent event = new PoiEvent(2, 3, bundle);
					BaseApplication.dispatchEvent(event);
				}
			}
		}
	};

	public void update(HotelRoomProduct data) {
		// A null product is ignored, leaving the previous content and stored product in place.
		if (data != null) {
			this.data = data;

			// The price shows as the yuan sign followed by the field's string form, for example
			// 388 gives "¥388".
			txtPrice.setText("¥" + String.valueOf(data.price));

			// Each tag is hidden again on empty or null text, so a reused row does not keep a tag
			// from an earlier product.
			if (TextUtils.isEmpty(data.refundName))
				ViewTools.setViewVisibility(txtRefund, View.GONE);
			else {
				txtRefund.setText(data.refundName);
				ViewTools.setViewVisibility(txtRefund, View.VISIBLE);
			}
			if (TextUtils.isEmpty(data.confrimName))
				ViewTools.setViewVisibility(txtConfirm, View.GONE);
			else {
				txtConfirm.setText(data.confrimName);
				ViewTools.setViewVisibility(txtConfirm, View.VISIBLE);
			}

			SpannableStringBuilder sstr = new SpannableStringBuilder();
			sstr.append(data.roomTypeDescrible);
			// posi marks the end of the description, so the span covers the newline and the second
			// line only; for a 6-character description the span runs from index 6 to the end.
			int posi = sstr.length();
			// The second line reads occupancy, bed type and breakfast separated by slashes.
			sstr.append("\n").append(data.restrictLive).append('/').append(data.restrictBedType).append('/').append(data.restrictBreakfast);
			// An anonymous subclass is used so the span also sets the grey colour, in addition to
			// shrinking that line to the smaller size.
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizePretty) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(colorTextGrey);
				}
			};
			sstr.setSpan(span, posi, sstr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtTitle.setText(sstr);
			sstr.clear();
			sstr.clearSpans();
		}
	}

}
