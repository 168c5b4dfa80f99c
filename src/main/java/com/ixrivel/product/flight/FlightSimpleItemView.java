/*
 * Compact one-row summary of a Flight: an optional go or back icon, departure and arrival blocks
 * with time above city, the duration, a direct or transfer-count label and the flight name. update
 * formats each block with spans in a single reused builder, emptied after each setText so the next
 * block starts at index 0. setShowFlightIcon only takes effect on the next update.
 */
package com.ixrivel.product.flight;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class FlightSimpleItemView extends LinearLayout {

	private ImageView imgFrom;// 右侧图标
	private TextView txtStart;// 出发
	private TextView txtEnd;// 到达
	private TextView txtTime;// 时长
	private TextView txtTransit;// 是否是直达
	private TextView txtFlightName;// 航班号
	/**
	 * Defaults to true; when false, update hides the icon instead of picking the go or back image.
	 */
	private boolean showFlightIcon = true;// 是否显示上面的飞机图标

	public FlightSimpleItemView(Context context) {
		super(context);
		init(context);
	}

	public FlightSimpleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlightSimpleItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_simple_item_view, this,
				true);
		imgFrom = (ImageView) findViewById(R.id.from);
		txtStart = (TextView) findViewById(R.id.start);
		txtEnd = (TextView) findViewById(R.id.end);
		txtTime = (TextView) findViewById(R.id.time);
		txtTransit = (TextView) findViewById(R.id.transit);
		txtFlightName = (TextView) findViewById(R.id.name);
	}

	/**
	 * Expects a View visibility constant such as View.VISIBLE or View.GONE for the divider in the
	 * layout.
	 */
	public void setDividerVisible(int visible) {
		View divider = findViewById(R.id.divider);
		ViewTools.setViewVisibility(divider, visible);
	}

	public void setShowFlightIcon(boolean show) {
		showFlightIcon = show;
	}

	public void update(Flight flight) {
		// A null flight leaves every field as it was.
		if (flight != null) {
			if (showFlightIcon) {
				ViewTools.setViewVisibility(imgFrom, View.VISIBLE);
				if (flight.isGo) {
					imgFrom.setImageResource(R.drawable.product_detail_flight_go);
				} else {
					imgFrom.setImageResource(R.drawable.product_detail_flight_back);
				}
			} else {
				ViewTools.setViewVisibility(imgFrom, View.GONE);
			}

			final Resources res = getContext().getResources();

			SpannableStringBuilder builder = new SpannableStringBuilder();
			AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(
					res.getDimensionPixelSize(R.dimen.text_medium));

			builder.append(flight.startTime).append("\n").append(flight.startCity);
			// The size span starts at the length minus the city's length, so only the city line is
			// enlarged, not the time.
			builder.setSpan(textSpan,
					builder.length() - flight.startCity.length(),
					builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			txtStart.setText(builder);
			builder.clear();
			builder.clearSpans();


			// Draws the day offset at text_pretty size in a highlight color; it is only attached
			// when crossDays is above zero.
			AbsoluteSizeSpan textMicroSpan = new AbsoluteSizeSpan(
					res.getDimensionPixelSize(R.dimen.text_pretty)) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(res.getColor(R.color.background_text_tehui));
				}
			};


			builder.append(flight.endTime);
			if (flight.crossDays > 0) {

				builder.append("+" + flight.crossDays);
				// The offset spans run from the end of endTime over the exact length of "+N".
				// "06:10" with crossDays 2 gives "06:10+2" and covers indices 5 to 7, and longer
				// offsets such as "+12" are covered whole.
				int len = flight.endTime.length();
				int len1 = ("+" + flight.crossDays).length();

				builder.setSpan(textMicroSpan, len, len + len1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.setSpan(new SuperscriptSpan(), len, len + len1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			builder.append("\n").append(flight.endCity);
			AbsoluteSizeSpan textSpan1 = new AbsoluteSizeSpan(
					res.getDimensionPixelSize(R.dimen.text_medium));

			builder.setSpan(textSpan1,
					builder.length() - flight.endCity.length(),
					builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			txtEnd.setText(builder);
			builder.clear();
			builder.clearSpans();

			txtTime.setText(flight.flightTime);

			String tmp;
			// Zero transfers shows the direct-flight string; otherwise $1 in the transfer template
			// becomes the count, for example 2.
			if (flight.transCount == 0) {
				tmp = res.getString(R.string.flight_direct);
			} else {
				tmp = res
						.getString(R.string.product_detail_flight_transfer_count_template)
						.replace("$1", String.valueOf(flight.transCount));
			}

			txtTransit.setText(tmp);
			txtFlightName.setText(flight.airCompany);

		}
	}
}
