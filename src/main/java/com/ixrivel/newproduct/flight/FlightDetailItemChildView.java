/*
 * Shows one flight segment in a detail list: departure and arrival airports, departure time,
 * airline, duration, and an arrival time that can carry a "+N" days mark. update first sets the
 * connector line type on the VerticalLine, then fills the text views from the Flight.
 */
package com.ixrivel.newproduct.flight;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.product.flight.VerticalLine;
import com.ixrivel.travel.R;

public class FlightDetailItemChildView extends RelativeLayout {

	private TextView txtFromCity;
	private TextView txtToCity;
	private TextView txtFlightName;
	private TextView txtPeriod;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private VerticalLine viewTip;
	
	public FlightDetailItemChildView(Context context) {
		super(context);
		init(context);
	}
	
	public FlightDetailItemChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FlightDetailItemChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_detail_simple_item_view, this, true);
		txtFromCity = (TextView) findViewById(R.id.from_city);
		txtToCity = (TextView) findViewById(R.id.to_city);
		txtStartTime = (TextView) findViewById(R.id.time);
		txtEndTime = (TextView) findViewById(R.id.end_time);
		txtFlightName = (TextView) findViewById(R.id.tip);
		txtPeriod = (TextView) findViewById(R.id.tip1);
		viewTip = (VerticalLine) findViewById(R.id.tag_image);
	}
	
	/**
	 * lineType is passed straight to the VerticalLine; FlightDetailItemView chooses it from the
	 * segment's position in the trip.
	 */
	public void update(Flight data, final int lineType) {
		setLineState(lineType);
		// Airports, not cities, are shown here; the cities appear in the parent's heading and in
		// the transfer rows.
		txtFromCity.setText(data.startAirport);
		txtToCity.setText(data.endAirport);
		txtStartTime.setText(data.startTime);
		txtFlightName.setText(data.airCompany);
		txtPeriod.setText(data.flightTime);
		final Resources res = getContext().getResources();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(data.endTime);
		// For crossDays 1 and endTime "08:30", the text becomes "08:30+1" and both spans cover the
		// last two characters, "+1", drawing them small, raised and in the highlight colour.
		if (data.crossDays > 0) {
			// The anonymous subclass also sets the paint colour, on top of the size that
			// AbsoluteSizeSpan applies.
			AbsoluteSizeSpan textMicroSpan = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_micro)) {
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(res.getColor(R.color.background_text_tehui));
				}
			};
			builder.append("+" + data.crossDays);
			builder.setSpan(textMicroSpan, builder.length() - 2, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new SuperscriptSpan(), builder.length() - 2, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		txtEndTime.setText(builder);
		builder.clear();
		builder.clearSpans();
		
	}
	
	/**
	 * Public so that a caller can change the connector style without rebinding the text.
	 */
	public void setLineState(int type) {
		viewTip.setLineType(type);
	}
}
