/*
 * Builds one fixed-size product card for the horizontal gallery: a square cover image, a two-line
 * title and a one-line price, stacked vertically. update has to run before a tap does anything. It
 * stores the product as the view's tag, along with the statistics type and the list position.
 * onClick reads those back to open the product detail screen and, when a statistics type was
 * given, queue a click statistic.
 */
package com.ixrivel.travel.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.widget.HSZTextView;

public class ProductGalleryItemView extends LinearLayout implements View.OnClickListener {

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtTip;
	private String statisticsType;
	private int index;

	public ProductGalleryItemView(Context context) {
		this(context, null);
	}

	public ProductGalleryItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductGalleryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(VERTICAL);

		// Width and height come from the same dimension, so the cover is always square. Both text
		// rows below are made exactly that wide so they line up with it.
		final int width = getResources().getDimensionPixelSize(R.dimen.travel_product_gallery_item_image_height);
		final int height = width;
		final int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);

		imgCover = new ImageView(context);
		imgCover.setId(R.id.cover);
		imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imgCover, width, height);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);

		txtTitle = new HSZTextView(context);
		txtTitle.setTextColor(context.getResources().getColor(R.color.text_grey_lv1));
		txtTitle.setPadding(0, padding, 0, 0);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_small));
		txtTitle.setLineSpacing(0, 1.2f);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		// setLines(2) fixes the height at two lines even for a short title, so cards in one row
		// keep the same height. A longer title ends in an ellipsis.
		txtTitle.setLines(2);
		txtTitle.setMaxLines(2);
		addView(txtTitle, p);

		p = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		txtTip = new HSZTextView(context);
		txtTip.setPadding(0, 0, 0, padding);
		txtTip.setTextColor(context.getResources().getColor(R.color.text_black_lv1));
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtTip.setSingleLine();
		addView(txtTip, p);

		setOnClickListener(this);
	}

	public void update(Product data, String statisticsType, int index) {
		setTag(data);
		this.statisticsType = statisticsType;
		this.index = index;
		ImageLoader.getInstance().displayImage(data.avatarUrl, imgCover);
		txtTitle.setText(data.title);
		String price = getContext().getString(R.string.price_template1);
		// The pattern \\$1 is an escaped regex that matches the literal text $1 in the template.
		// For example, a template of "$1 up" with price 120 becomes "120 up".
		txtTip.setText(price.replaceAll("\\$1", String.valueOf(data.price)));
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The tag is the product stored by update, and this class registers the listener only on
		// the card itself. Before update runs the tag is null and the tap does nothing.
		Product data = (Product) v.getTag();
		Context context = getContext();
		if (data != null && context != null) {
			NewProductDetailActivity.start(context, data.getId() + "", 2);
			// Statistics are optional: an empty or null type skips the event, while the detail
			// screen still opens.
			if (!TextUtils.isEmpty(statisticsType)) {
				StatisticsBuilder stat = StatisticsBuilder.getIntstance().statistics(
						context.getApplicationContext(), "product", statisticsType, "id", data.getId() + "", index);
				StatisticsBackstageExecutor.submitBackstageTask(stat);

			}
		}
	}
}
