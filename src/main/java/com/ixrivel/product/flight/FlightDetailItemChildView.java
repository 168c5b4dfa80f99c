/*
 * A row for one flight leg inside the detailed itinerary. It inflates its layout once; update then
 * copies a Flight's airports, times, flight name and duration into the text fields and sets the
 * line type on the VerticalLine marker. The arrival time gets a small superscript "+N" when
 * crossDays is above zero.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class FlightDetailItemChildView extends RelativeLayout {

	private TextView txtFromCity;// 出发城市
	private TextView txtToCity;// 目的城市
	private TextView txtStartTime;// 出发时间
	private TextView txtEndTime;// 到达时间
	private TextView txtFlightName;// 航班信息
	private TextView txtPeriod;// 航量时间
	private VerticalLine viewTip;// 航班点

	public FlightDetailItemChildView(Context context) {
		super(context);
		init(context);
	}

	public FlightDetailItemChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlightDetailItemChildView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(
				R.layout.product_detail_flight_detail_simple_item_view, this,
				true);
		txtFromCity = (TextView) findViewById(R.id.from_city);
		txtToCity = (TextView) findViewById(R.id.to_city);
		txtStartTime = (TextView) findViewById(R.id.time);
		txtEndTime = (TextView) findViewById(R.id.end_time);
		txtFlightName = (TextView) findViewById(R.id.tip);
		txtPeriod = (TextView) findViewById(R.id.tip1);
		viewTip = (VerticalLine) findViewById(R.id.tag_image);
	}

	/**
	 * lineType is passed straight to the VerticalLine marker. FlightDetailItemView passes 4 for a
	 * single leg, and 3, 1 and 2 for the first, middle and last legs.
	 */
	public void update(Flight data, int lineType) {

		setLineState(lineType);
		
		txtFromCity.setText(data.startAirport);
		txtToCity.setText(data.endAirport);

		txtStartTime.setText(data.startTime);

		txtFlightName.setText(data.airCompany);

		txtPeriod.setText(data.flightTime);

		final Resources res = getContext().getResources();

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(data.endTime);

		if (data.crossDays > 0) {
			// Subclassed so the day-offset suffix is drawn in a highlight color as well as at the
			// smaller text_micro size.
			AbsoluteSizeSpan textMicroSpan = new AbsoluteSizeSpan(
					res.getDimensionPixelSize(R.dimen.text_micro)) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(res.getColor(R.color.background_text_tehui));
				}
			};

			builder.append("+" + data.crossDays);
			// Both spans cover the last two characters, which are the "+N" just appended. For
			// example, endTime "08:30" with crossDays 1 gives "08:30+1", and the spans run over
			// indices 5 to 7.
			builder.setSpan(textMicroSpan, builder.length() - 2,
					builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new SuperscriptSpan(), builder.length() - 2,
					builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		txtEndTime.setText(builder);

		builder.clear();
		builder.clearSpans();
	}

	public void setLineState(int lineType) {
		viewTip.setLineType(lineType);
	}

}
