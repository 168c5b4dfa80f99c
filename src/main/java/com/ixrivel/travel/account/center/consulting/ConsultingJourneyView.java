/*
 * Shows a journey preview: cover image, title, a tip line of day and point counts, and a line of
 * tags each drawn inside a rounded border drawable. One builder is reused for both text lines and
 * is emptied after each use. Tapping the view opens the journey from the last update.
 */
package com.ixrivel.travel.account.center.consulting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.BaseJourney;
import com.ixrivel.travel.journey.JourneyActivity;

import elmevan.drawable.DrawableSpan;

public class ConsultingJourneyView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Shared by the tip and tag lines; update relies on it being empty when it starts.
	 */
	protected final SpannableStringBuilder builder = new SpannableStringBuilder();

	protected BaseJourney data;
	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtTip;
	protected TextView txtTag;
	protected DisplayImageOptions coverOptions;
	protected int paddingTag;

	public ConsultingJourneyView(Context context) {
		this(context, null, 0);
	}

	public ConsultingJourneyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConsultingJourneyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paddingTag = context.getResources().getDimensionPixelSize(R.dimen.tag_padding);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.journey_item_1, this, true);

		setBackgroundColor(context.getResources().getColor(R.color.white));

		imgCover = (ImageView) findViewById(R.id.cover);

		txtTitle = (TextView) findViewById(R.id.title);
		txtTip = (TextView) findViewById(R.id.tip);
		txtTag = (TextView) findViewById(R.id.tag);

		setOnClickListener(this);
	}

	public void update(BaseJourney data) {
		this.data = data;
		ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, coverOptions);
		txtTitle.setText(data.getTitle());

		// Days and points are joined with " | " only when both are positive: 3 days and 5 points
		// give "3" + tian + " | 5" + poi, 0 days and 5 points give only the point part, and two
		// zeros hide the tip line.
		int days = data.getDays();
		if (days > 0) {
			builder.append(String.valueOf(days)).append(getResources().getText(R.string.tian));
		}
		int pois = data.getPois();
		if (pois > 0) {
			if (builder.length() > 0) {
				builder.append(" | ");
			}
			builder.append(String.valueOf(pois)).append(getResources().getText(R.string.poi));
		}

		if (builder.length() > 0) {
			txtTip.setText(builder);
			txtTip.setVisibility(View.VISIBLE);
			builder.clear();
		} else {
			txtTip.setText(null);
			txtTip.setVisibility(View.GONE);
		}

		String[] tags = data.getTags();
		if (tags.length > 0) {
			int i;
			String gap = "  ";
			// Tags are joined with two spaces between them and none after the last.
			for (i = 0; i < tags.length; i++) {
				builder.append(tags[i]);
				if (i != tags.length - 1) {
					builder.append(gap);
				}
			}

			// start walks past each tag plus the gap: for tags "ab" and "cde" the text is "ab
			// cde" and the spans cover [0,2) and [4,7).
			int start = 0;
			for (i = 0; i < tags.length; i++) {
				// Each tag gets its own span object, padded equally on all sides by paddingTag.
				DrawableSpan drawableSpan = new DrawableSpan(paddingTag, paddingTag, paddingTag, paddingTag) {

					public Drawable getDrawable() {
						return ConsultingJourneyView.this.getResources().getDrawable(R.drawable.round_rect_micro_radius_border_grey_lv6_bg);
					}
				};
				int labelLength = tags[i].length();
				builder.setSpan(drawableSpan, start, start + labelLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				start += labelLength + gap.length();
			}

			txtTag.setText(builder);
			txtTag.setVisibility(View.VISIBLE);

			// Both text and spans are cleared so the next update starts from an empty builder.
			builder.clear();
			builder.clearSpans();
		} else {
			txtTag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks before the first update do nothing because data is still null.
		if (data != null) {
			JourneyActivity.start(null, data.getId());
		}
	}
}
