/*
 * Hosts the flight section of a detail page: a title bar, plus a container filled with outbound
 * and return FlightDetailItemViews built from a TehuiDetailFlight. Each direction is added only
 * when its summary Flight exists and its segment array is non-empty. A divider follows the
 * outbound block only.
 */
package com.ixrivel.newproduct.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

@SuppressLint("ClickableViewAccessibility")
public class FlightDetailPanelView extends RelativeLayout {

	private LinearLayout container;
	
	/**
	 * Returning true consumes every touch on the title bar after passing it to the event trace
	 * hook, so those touches do not reach the views behind it.
	 */
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			NBSEventTrace.onTouchEvent(v, event);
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
		// Only the title bar gets this listener; the container's children handle their own
		// touches.
		findViewById(R.id.title_bar).setOnTouchListener(onTouchListener);
		container = (LinearLayout) findViewById(R.id.container);
	}
	
	@SuppressWarnings("deprecation")
	public void update(TehuiDetailFlight flight) {
		// A null flight leaves the panel unchanged.
		if (flight == null) {
			return;
		}
		Context context = getContext();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (flight.flightGo != null && flight.flightGos != null && flight.flightGos.length > 0) {
			FlightDetailItemView go = new FlightDetailItemView(context);
			go.update(true, flight.flightGo, flight.flightGos);
			container.addView(go, params);
			// The divider is 4 px tall at full width and is added only with the outbound block, so
			// a return-only panel has none.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 4);
			View divider = new View(context);
			divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
			container.addView(divider, params1);
		}
		// Uses the same three checks as the outbound block; an empty return array skips the block
		// even when flightBack is set.
		if (flight.flightBack != null && flight.flightBacks != null && flight.flightBacks.length > 0) {
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			FlightDetailItemView back = new FlightDetailItemView(context);
			back.update(false, flight.flightBack, flight.flightBacks);
			container.addView(back, params1);
		}
		
	}
	
}
