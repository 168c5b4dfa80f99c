/*
 * Builds one direction of an itinerary, go or back. It shows a header with a direction label and
 * icon, the route as start city dash end city, and an optional date. Below that it adds one
 * FlightDetailItemChildView per leg, with a transfer row between consecutive legs. Each leg's
 * position in the array decides the line type handed to its row's marker, and rows are appended to
 * this vertical layout on every update call.
 */
package com.ixrivel.product.flight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class FlightDetailItemView extends LinearLayout {

	private TextView txtTitle;// 去程或者返程
	private TextView txtDestination;// 飞行路线
	private TextView txtDate;// 出发日期

	public FlightDetailItemView(Context context) {
		super(context);
		init(context);
	}

	public FlightDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlightDetailItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_detail_item_view, this,
				true);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.white));

		txtTitle = (TextView) findViewById(R.id.title);
		txtDestination = (TextView) findViewById(R.id.destination);
		txtDate = (TextView) findViewById(R.id.start_date);
		// The date stays hidden until update receives a non-empty start date.
		ViewTools.setViewVisibility(txtDate, View.GONE);
	}

	public void update(boolean isGo, Flight simpleFlight, Flight[] data,
			String startDate) {

		if (TextUtils.isEmpty(startDate)) {
			ViewTools.setViewVisibility(txtDate, View.GONE);
		} else {
			txtDate.setText(startDate);
			ViewTools.setViewVisibility(txtDate, View.VISIBLE);
		}

		if (isGo) {
			txtTitle.setText(R.string.flight_go);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.product_detail_flight_go, 0, 0, 0);
		} else {
			txtTitle.setText(R.string.flight_back);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.product_detail_flight_back, 0, 0, 0);
		}

		// The route text comes from the summary flight, while the leg rows come from the data
		// array; data must not be null, since its length is read.
		txtDestination.setText(simpleFlight.startCity + " - "
				+ simpleFlight.endCity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int size = data.length;
		// A single leg gets line type 4; with several, the first gets 3, inner legs 1 and the last
		// 2. For three legs the added views run leg(3), transfer, leg(1), transfer, leg(2), and an
		// empty array adds no rows.
		if (size == 1) {
			FlightDetailItemChildView item = new FlightDetailItemChildView(
					getContext());
			item.update(data[0], 4);
			addView(item, params);
		} else {
			Flight itemData;
			FlightDetailItemChildView item;
			int lineType;

			for (int i = 0; i < size; i++) {
				itemData = data[i];
				if (i == 0) {
					lineType = 3;
				} else if (i > 0 && i < size - 1) {
					lineType = 1;
				} else {
					lineType = 2;
				}
				
				item = new FlightDetailItemChildView(getContext());
				item.update(itemData, lineType);
				addView(item, params);

				// The transfer row uses the current leg's arrival city and its transferTime, so no
				// transfer row follows the last leg.
				if (i < size - 1) {
					createFlightView(itemData.endCity, itemData.transferTime);
				}
			}
		}
	}

	private void createFlightView(String transferCity, String time) {
		Context context = getContext();
		if (context != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TransferItemView transferView = new TransferItemView(context);
			transferView.update(transferCity, time);
			addView(transferView, params);
		}
	}

	/**
	 * Non-static inner view for a connection between legs; its marker is fixed to line type 1, the
	 * same value used for inner legs.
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

		public TransferItemView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
		
		private void init(Context context) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.product_detail_flight_detail_transfer_item_view, this, true);
			
			VerticalLine imageTag = (VerticalLine) findViewById(R.id.tag);
			imageTag.setLineType(1);
			
			txtName = (TextView) findViewById(R.id.name);
			txtPeroid = (TextView) findViewById(R.id.time);
		}

		public void update(String transferCityName, String Peroid) {
			// Prefixes the city with the fixed label 中转 followed by two spaces.
			txtName.setText("中转  "+transferCityName);
			txtPeroid.setText(Peroid);
		}
	}
}
