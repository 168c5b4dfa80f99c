/*
 * Lays out one entry of a city list: cover, names, and optional tag, rating, description and
 * point-of-interest lines, each hidden when its data is empty. initialize must be called before
 * the first update with the image options, tall cover height, rating suffix and icon span, because
 * update uses all four. update resizes the cover for hot rows and reloads the image only when it
 * gets a different row object. It builds the styled texts in one shared builder.
 */
package com.ixrivel.travel.city;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.Tools;

class ItemView extends RelativeLayout {
	/**
	 * Shared by the rating and point-of-interest texts. Each use ends with clearSpans and clear,
	 * so the next one starts empty.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	private final ForegroundColorSpan spanRate;
	/**
	 * The last row bound. It is compared by identity to decide whether the cover must be reloaded.
	 */
	private City data;
	private DisplayImageOptions options;
	private int largeCoverHeight;
	private ImageView imgCover;
	private TextView txtTitle;
	private TextView txtSubTitle;
	private TextView txtTag;
	private TextView txtTip;
	private TextView txtDescription;
	private TextView txtPoi;
	private String rateTemplate;
	private ImageSpan spanIcon;

	public ItemView(final Context context) {
		this(context, null, 0);
	}

	public ItemView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cities_item, this, true);

		final Resources res = getResources();
		final int padding = res.getDimensionPixelSize(R.dimen.padding_default);
		setPadding(padding, padding, padding, padding);

		// Colours the number part of the rating. One instance is reused for every update.
		spanRate = new ForegroundColorSpan(res.getColor(R.color.background));

		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.title);
		txtSubTitle = (TextView) findViewById(R.id.sub_title);
		txtTag = (TextView) findViewById(R.id.tag);
		txtTip = (TextView) findViewById(R.id.tip);
		txtDescription = (TextView) findViewById(R.id.description);
		txtPoi = (TextView) findViewById(R.id.poi);
	}

	void initialize(final DisplayImageOptions options, final int largeCoverHeight, final String rateTemplate, final ImageSpan spanIcon) {
		this.options = options;
		this.largeCoverHeight = largeCoverHeight;
		this.rateTemplate = rateTemplate;
		this.spanIcon = spanIcon;
	}

	void update(final City row) {
		ViewGroup.LayoutParams params = imgCover.getLayoutParams();
		// Hot rows get the tall cover height and the others a square one. The equality test
		// detects the current shape, so setLayoutParams, which requests a new layout, is called
		// only when the shape has to change.
		if (row.isHot && params.height == params.width) {
			params.height = largeCoverHeight;
			imgCover.setLayoutParams(params);
		} else if (!row.isHot && params.height != params.width) {
			params.height = params.width;
			imgCover.setLayoutParams(params);
		}

		if (data == null || data != row) {
			ImageLoader.getInstance().displayImage(Tools.isHttp(row.coverUrl) ? row.coverUrl : "file://" + row.coverUrl, imgCover, options);
		}

		txtTitle.setText(row.chineseName);
		txtSubTitle.setText(row.englishName);

		if (TextUtils.isEmpty(row.tag)) {
			// A hidden field is also cleared. Visibility is set only when it would change, here
			// and in the blocks below.
			if (txtTag.getVisibility() != View.GONE){
				txtTag.setText(null);
				txtTag.setVisibility(View.GONE);
			}
		} else {
			txtTag.setText(row.tag);
			if (txtTag.getVisibility() != View.VISIBLE) {
				txtTag.setVisibility(View.VISIBLE);
			}
		}

		// A rate of 0 means there is no rating, so the tip line is hidden.
		if (row.rate == 0) {
			if (txtTip.getVisibility() != View.GONE) {
				txtTip.setText(null);
				txtTip.setVisibility(View.GONE);
			}
		} else {
			builder.append(String.valueOf(row.rate)).append(rateTemplate);
			// The span ends one character past the number. With rate 85 and a 4-character template
			// the text is 6 characters, so the span runs from 0 to 6 - 4 + 1 = 3 and covers the
			// digits plus the template's first character.
			builder.setSpan(spanRate, 0, builder.length() - rateTemplate.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtTip.setText(builder);
			builder.clearSpans();
			builder.clear();

			if (txtTip.getVisibility() != View.VISIBLE) {
				txtTip.setVisibility(View.VISIBLE);
			}
		}

		if (TextUtils.isEmpty(row.description)) {
			txtDescription.setText(null);
			if (txtDescription.getVisibility() != View.GONE) {
				txtDescription.setVisibility(View.GONE);
			}
		} else {
			txtDescription.setText(row.description);
			if (txtDescription.getVisibility() != View.VISIBLE) {
				txtDescription.setVisibility(View.VISIBLE);
			}
		}

		if (row.pois == null || row.pois.length == 0) {
			txtPoi.setText(null);
			if (txtPoi.getVisibility() != View.GONE) {
				txtPoi.setVisibility(View.GONE);
			}
		} else {
			// The 'I' is a placeholder that spanIcon draws over with the icon. A space follows it
			// before the names.
			builder.append('I');
			builder.setSpan(spanIcon, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(' ');
			for (int i = 0; i < row.pois.length; ++ i) {
				builder.append(row.pois[i]).append('、');
			}
			// Every name is followed by '、', so the last one is removed. For example, pois A and B
			// give "I A、B".
			builder.delete(builder.length() - 1, builder.length());
			txtPoi.setText(builder);
			builder.clearSpans();
			builder.clear();
			if (txtPoi.getVisibility() != View.VISIBLE) {
				txtPoi.setVisibility(View.VISIBLE);
			}
		}

		// Stored last, so the identity test above compares against the previous row.
		data = row;
	}
}
