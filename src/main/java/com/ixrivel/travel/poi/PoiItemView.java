/*
 * Builds one square grid tile for a point of interest: a cover image, a translucent two-line
 * caption laid over the cover's bottom edge with the name and a smaller address, and a
 * fixed-height distance strip below it. The tile's starting size comes from getCoverSize, and once
 * laid out the cover is resized to the tile's real width. update(Poi) fills the three views from a
 * Poi or blanks them for null. A click opens PlaceActivity with the id of the Poi last passed to
 * update.
 */
package com.ixrivel.travel.poi;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;

import elmevan.widget.HSZTextView;

public class PoiItemView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Fits two tiles across the screen with three default paddings (left edge, middle gap, right
	 * edge); e.g. a 1080 px screen with 30 px padding gives (1080 - 90) / 2 = 495, so {495, 495}.
	 */
	public static int[] getCoverSize(Context context) {
		int width = (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.padding_default) * 3) / 2;
		return new int[] { width, width };
	}

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtTip;

	protected ForegroundColorSpan spanPercent;
	protected ForegroundColorSpan spanAddress;

	protected Poi data;

	public PoiItemView(Context context) {
		super(context);
		init(context);
	}

	public PoiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOnClickListener(this);

		spanPercent = new ForegroundColorSpan(getResources().getColor(R.color.poi_tip_percent));
		// White span for the address that also shrinks the text to text_micro when drawn, so the
		// address reads smaller than the name in the same caption.
		spanAddress = new ForegroundColorSpan(0xFFFFFFFF) {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_micro));
			}

		};

		int[] coverSize = getCoverSize(context);
		imgCover = new ImageView(context);
		imgCover.setId(R.id.cover);
		imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
		// Starts square at the estimated column width; the posted runnable below corrects it once
		// the tile's real width is known.
		addView(imgCover, coverSize[0], coverSize[1]);

		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_micro);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Aligning to the cover's bottom lays the caption over the image, not beneath it.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.cover);
		txtTitle = new HSZTextView(context);
		txtTitle.setBackgroundResource(R.color.transparent_black_50p);
		txtTitle.setPadding(padding, padding, padding, padding);
		// Two lines leave room for the name and the address; longer text is cut with an ellipsis
		// at the end.
		txtTitle.setLines(2);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setTextColor(0xFFFFFFFF);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_small));
		addView(txtTitle, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.poi_grid_item_tip_height));
		// The distance strip sits under the cover at a fixed height, so tiles in one row line up.
		params.addRule(RelativeLayout.BELOW, R.id.cover);
		txtTip = new HSZTextView(context);
		txtTip.setBackgroundColor(0xFFFFFFFF);
		txtTip.setPadding(padding, padding, padding, padding);
		txtTip.setGravity(Gravity.CENTER_VERTICAL);
		txtTip.setTextColor(context.getResources().getColor(R.color.text_grey_dark));
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_micro));
		txtTip.setLineSpacing(0, 1.2f);
		addView(txtTip, params);

		// Runs after layout so getWidth() holds the tile's actual width; the cover is then set to
		// width times width to stay square.
		imgCover.post(new Runnable() {

			@Override
			public void run() {
				LayoutParams params = (LayoutParams) imgCover.getLayoutParams();
				params.width = params.height = getWidth();
				imgCover.setLayoutParams(params);
			}

		});
	}

	public void update(Poi data) {
		this.data = data;
		if (data == null) {
			txtTitle.setText(null);
			txtTip.setText(null);
			imgCover.setImageBitmap(null);
		} else {
			// Name, newline, then address; the span covers only the address, e.g. name "Park" (4)
			// and address "Main St" (7) give length 12 and a span over 5..12.
			SpannableStringBuilder builder = new SpannableStringBuilder(data.chineseName).append('\n').append(data.address);
			builder.setSpan(spanAddress, builder.length() - data.address.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtTitle.setText(builder);
			builder.clear();

			txtTip.setText(data.distance);

			ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
		}
	}

	/**
	 * Drops only the bound Poi; the views keep whatever they last showed.
	 */
	public void clear() {
		data = null;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		PlaceActivity.start(getContext(), data.id);
	}

}
