/*
 * Shows a flight itinerary panel: init inflates the panel layout into this view, blocks touches on
 * its title bar and keeps the container, then update appends an outbound leg view, a divider and a
 * return leg view to that container from one ProductDetailFlight.
 */
package com.ixrivel.product.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrivel.product.flight.FlightDetailItemView;
import com.ixrivel.product.flight.ProductDetailFlight;
import com.ixrivel.travel.R;

@SuppressLint("ClickableViewAccessibility")
public class FlightDetailPanelView extends RelativeLayout {
	/**
	 * Holds the leg views; only update fills it and nothing here clears it, so each update call
	 * appends another set of rows.
	 */
	private LinearLayout container;
	
	/**
	 * Returning true consumes every touch on the title bar, so those events are not passed on to
	 * the title bar's own handling or to its parents.
	 */
	private final OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	public FlightDetailPanelView(Context context) {
		super(context);
		init(context);
	}
	
	public FlightDetailPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FlightDetailPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_view, this, true);
		findViewById(R.id.title_bar).setOnTouchListener(onTouchListener);
		container = (LinearLayout) findViewById(R.id.container);
	}
	
	public void update(ProductDetailFlight data, String startDate, String endDate) {
		Context context = getContext();
		if (context == null || data == null)
			return;
		
		// Full width and wrap-content height (-1 and -2); a leg is drawn only when both its
		// summary and a non-empty segment array are present.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		if (data.flightGo != null && data.flightGos != null && data.flightGos.length > 0) {
			FlightDetailItemView flightGoView = new FlightDetailItemView(context);
			flightGoView.update(true, data.flightGo, data.flightGos, startDate);
			container.addView(flightGoView, params);
			
			// A 4-pixel-high, full-width bar follows the outbound leg whether or not a return leg
			// is added after it.
			params = new LinearLayout.LayoutParams(-1, 4);
			View divider = new View(context);
			Resources res = context.getResources();
			divider.setBackgroundColor(res.getColor(R.color.divider));
			container.addView(divider, params);
		}
		
		if (data.flightBack != null && data.flightBacks != null && data.flightBacks.length > 0) {
			params = new LinearLayout.LayoutParams(-1, -2);
			FlightDetailItemView flightBackView = new FlightDetailItemView(context);
			flightBackView.update(false, data.flightBack, data.flightBacks, endDate);
			container.addView(flightBackView, params);
		}
	}
}
