/*
 * Renders one journey as a clickable card. update fills the cover, the title, a day/POI summary
 * line and a row of tag chips, and a click opens the journey detail screen for the last bound
 * journey. One SpannableStringBuilder is reused for both the summary text and the tag text, so
 * update empties it after each use. Nothing is shown until update is called, and clicks before
 * that do nothing.
 */
package com.ixrivel.travel.account.center.customization.consulting;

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

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.BaseJourney;
import com.ixrivel.travel.journey.JourneyDetailActivity;

import elmevan.drawable.DrawableSpan;

public class ConsultingJourneyView extends RelativeLayout implements View.OnClickListener {

	protected ImageView imgCover;
	protected TextView txtTitle;
	protected TextView txtTip;
	protected TextView txtTag;

	protected BaseJourney data;
	protected DisplayImageOptions coverOptions;

	protected final SpannableStringBuilder builder = new SpannableStringBuilder();

	/**
	 * Field initializers run after the superclass constructor returns, so getResources() already
	 * works here.
	 */
	protected int paddingTag = getResources().getDimensionPixelSize(R.dimen.tag_padding);

	public ConsultingJourneyView(Context context) {
		this(context, null);
	}

	public ConsultingJourneyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConsultingJourneyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);
		txtTitle.setText(data.title);

		// Builds e.g. "3<tian> | 12<poi>" for days 3 and pois 12. A zero count drops its part and
		// the separator, and both counts zero hides the tip line.
		if (data.days > 0) {
			builder.append(String.valueOf(data.days)).append(getResources().getText(R.string.tian));
		}
		if (data.pois > 0) {
			if (builder.length() > 0) {
				builder.append(" | ");
			}
			builder.append(String.valueOf(data.pois)).append(getResources().getText(R.string.poi));
		}
		if (builder.length() > 0) {
			txtTip.setText(builder);
			txtTip.setVisibility(VISIBLE);
			// Empties the shared builder so the tag text below starts at index 0, which the span
			// offsets rely on.
			builder.clear();
		} else {
			txtTip.setText(null);
			txtTip.setVisibility(GONE);
		}

		String[] tags = data.tags;
		if (tags.length > 0) {
			String gap = "  ";
			for (int i = 0; i < tags.length; i++) {
				builder.append(tags[i]);
				if (i != tags.length - 1) {
					builder.append(gap);
				}
			}
			// Offsets advance by each tag's length plus the two-space gap. Tags "Sea" and "Food"
			// give "Sea  Food" with spans over [0,3) and [5,9).
			int start = 0;
			for (int i = 0; i < tags.length; i++) {
				// A new span for each tag, whose getDrawable returns the grey rounded border,
				// covering only that tag's characters and not the gap.
				DrawableSpan drawableSpan = new DrawableSpan(paddingTag, paddingTag, paddingTag, paddingTag) {
					@Override
					public Drawable getDrawable() {
						return ConsultingJourneyView.this.getResources().getDrawable(R.drawable.round_rect_micro_radius_border_grey_lv6_bg);
					}
				};
				int labelLength = tags[i].length();
				builder.setSpan(drawableSpan, start, start + labelLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				start += labelLength + gap.length();
			}

			txtTag.setText(builder);
			txtTag.setVisibility(VISIBLE);
			builder.clear();
			// clear() removes the text, and clearSpans() also drops the chip spans so they don't
			// carry into the next update.
			builder.clearSpans();
		} else {
			txtTag.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Every path pairs onClickEventEnter with onClickEventExit, including this early return
		// when nothing has been bound yet.
		if (data == null) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		JourneyDetailActivity.start(App.ACTIVITIES.getCurrent(), data.id);
		NBSEventTraceEngine.onClickEventExit();
	}
}
