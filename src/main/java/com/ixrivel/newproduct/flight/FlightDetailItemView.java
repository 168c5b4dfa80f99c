/*
 * Renders one direction of a trip, outbound or return. It shows a heading with an icon and "start
 * - end" cities taken from a summary Flight, then one FlightDetailItemChildView per segment, with
 * a TransferItemView between consecutive segments. Each segment's position decides its connector
 * line type, so the vertical line reads as one path from the first departure to the last arrival.
 */
package com.ixrivel.newproduct.flight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.product.flight.VerticalLine;
import com.ixrivel.travel.R;

public class FlightDetailItemView extends RelativeLayout {

	private TextView txtTitle;
	private TextView txtDestination;
	private LinearLayout container;
	
	public FlightDetailItemView(Context context) {
		super(context);
		init(context);
	}
	
	public FlightDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FlightDetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_detail_item_view, this, true);
		txtTitle = (TextView) findViewById(R.id.title);
		txtDestination = (TextView) findViewById(R.id.destination);
		container = (LinearLayout) findViewById(R.id.container);
	}
	
	public void update(boolean isGo, Flight simpleFlight, Flight[] data) {
		// isGo picks both the heading text and its left drawable.
		if (isGo) {
			txtTitle.setText(R.string.flight_go);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_detail_flight_go, 0, 0, 0);
		} else {
			txtTitle.setText(R.string.flight_back);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_detail_flight_back, 0, 0, 0);
		}
		// String.valueOf turns a null start city into the text "null" instead of throwing.
		txtDestination.setText(new StringBuilder(String.valueOf(simpleFlight.startCity)).append(" - ").append(simpleFlight.endCity).toString());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int size = data.length;
		// A single segment gets type 4 and no transfer rows, and the method returns before the
		// loop.
		if (size == 1) {
			FlightDetailItemChildView item = new FlightDetailItemChildView(getContext());
			// 单段航班
			item.update(data[0], 4);
			container.addView(item, params);
			
			return;
		}
		Flight itemData;
		int lineType;
		FlightDetailItemChildView item;
		// For three segments the types are 3, 1, 2 and transfer rows follow the first and second
		// segments; two segments give 3 then 2. An empty array adds nothing.
		for (int i = 0; i < size; ++i) {
			itemData = data[i];
			// 线型：3 起点，1 中间，2 终点
			if (i == 0) {
				lineType = 3;
			} else if (i > 0 && i < size - 1) {
				lineType = 1;
			} else {
				lineType = 2;
			}
			item = new FlightDetailItemChildView(getContext());
			item.update(itemData, lineType);
			container.addView(item, params);
			if (i < size - 1) {
				// The transfer row names the city where this segment lands and the layover time
				// stored on this same segment.
				createFlightView(container, itemData.endCity, itemData.transferTime);
			}
		}
		
	}
	
	/**
	 * Adds a full-width transfer row; it does nothing when the view has no context.
	 */
	private void createFlightView(LinearLayout container, String transferCity, String time) {
		Context context = getContext();
		if (context == null) return;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TransferItemView transferView = new TransferItemView(context);
		transferView.update(transferCity, time);
		container.addView(transferView, params);
	}
	/**
	 * Transfer row shown between segments; its own line uses type 1, the same as a middle segment,
	 * so the connector runs through it.
	 */
	private class TransferItemView extends RelativeLayout {
		
		private TextView txtName;
		private TextView txtPeroid;
		
		public TransferItemView(Context context) {
			super(context);
			init(context);
		}
		
		public TransferItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		
		public TransferItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
		
		private void init(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.product_detail_flight_detail_transfer_item_view, this, true);
			VerticalLine imageTag = (VerticalLine) findViewById(R.id.tag);
			imageTag.setLineType(1);
			txtName = (TextView) findViewById(R.id.name);
			txtPeroid = (TextView) findViewById(R.id.time);
		}
		
		public void update(String transferCityName, String Peroid) {
			// Puts a fixed transfer label and two spaces before the city name.
			txtName.setText(new StringBuilder("中转").append("  ").append(transferCityName).toString());
			txtPeroid.setText(Peroid);
		}
	}
}
