/*
 * Shows a compact summary of a flight: a direction icon, departure time over city, arrival time
 * with an optional "+N" days mark over city, duration over an arrow with direct or transfer-count
 * text, and the airline name. One SpannableStringBuilder is reused for the three text views and is
 * cleared of text and spans between them, so each block's span offsets start at zero.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class FlightSimpleItemView extends LinearLayout {
	
	private ImageView imgFrom;
	private TextView txtStart;
	private TextView txtEnd;
	private TextView txtMessage;
	private TextView txtFlightName;
	
	public FlightSimpleItemView(Context context) {
		super(context);
		init(context);
	}
	
	public FlightSimpleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FlightSimpleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_simple_item_view, this, true);
		imgFrom = (ImageView) findViewById(R.id.from);
		txtStart = (TextView) findViewById(R.id.start);
		txtEnd = (TextView) findViewById(R.id.end);
		txtMessage = (TextView) findViewById(R.id.time);
		txtFlightName = (TextView) findViewById(R.id.name);
	}
	
	public void update(Flight flight, boolean isGo) {
		// A null flight leaves the previous content in place.
		if (flight == null) {
			return;
		}
		if (isGo) {
			imgFrom.setImageResource(R.drawable.product_detail_flight_go);
		} else {
			imgFrom.setImageResource(R.drawable.product_detail_flight_back);
		}
		final Resources res = getContext().getResources();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_small));
		builder.append(flight.startTime).append("\n\n").append(flight.startCity);
		// The span starts at the length minus the city length, so only the city after the two line
		// breaks is drawn smaller.
		builder.setSpan(textSpan, builder.length() - flight.startCity.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtStart.setText(builder);
		builder.clear();
		builder.clearSpans();
		
		AbsoluteSizeSpan textSpan1 = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_small));
		// Created before the crossDays check, but attached only when crossDays is above zero.
		AbsoluteSizeSpan textMicroSpan = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_micro)) {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(res.getColor(R.color.background_text_tehui));
			}
		};
		builder.append(flight.endTime);
		if (flight.crossDays > 0) {
			builder.append("+" + flight.crossDays);
			// Offsets are computed from the strings rather than from the builder length, which
			// relies on the builder being empty before endTime; "23:50" plus "+1" gives a span
			// from 5 to 7.
			int len = flight.endTime.length();
			int len1 = ("+" + flight.crossDays).length();
			builder.setSpan(textMicroSpan, len, len + len1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new SuperscriptSpan(), len, len + len1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The city span is measured from the end, so it comes after the optional days mark.
		builder.append("\n\n").append(flight.endCity);
		builder.setSpan(textSpan1, builder.length() - flight.endCity.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtEnd.setText(builder); 
		builder.clear();
		builder.clearSpans();
		
		builder.append(flight.flightTime).append("\n").append("——————>").append("\n");
		// A transCount of 0 shows the direct-flight string with no span; any other value fills the
		// transfer template.
		if (flight.transCount == 0) {
			builder.append(res.getString(R.string.flight_direct));
		} else {
			AbsoluteSizeSpan textSpan2 = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_micro)) {
				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(res.getColor(R.color.background_text_tehui));
				}
			};
			// Each "$1" in the template is replaced by the count, so 2 becomes "2", and the whole
			// result is drawn in the small highlight style.
			String tmp = res.getString(R.string.product_detail_flight_transfer_count_template).replace("$1", String.valueOf(flight.transCount));
			builder.append(tmp);
			builder.setSpan(textSpan2, builder.length() - tmp.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		txtMessage.setText(builder);
		builder.clear();
		builder.clearSpans();
		
		txtFlightName.setText(flight.airCompany);
	}

}
