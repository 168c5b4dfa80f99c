/*
 * Renders one direction of a flight product as a vertical stack: a header row with a direction
 * label and a city pair, a one-pixel divider, then one row per leg with transfer rows between
 * legs. init builds the header and divider once from dimension and color resources. update fills
 * the header and appends the leg rows, choosing a VerticalLine type for each so the connecting
 * line runs unbroken from the first leg through the transfer rows to the last. TransferItemView is
 * the row placed between two consecutive legs.
 */
package com.ixrivel.product.flight;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class ProductDetailFlightDetailItemView extends LinearLayout{
	
	private TextView txtTitle;
	private TextView txtDestination;
	
	public ProductDetailFlightDetailItemView(Context context) {
		super(context);
		init(context);
	}
	
	public ProductDetailFlightDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductDetailFlightDetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.setOrientation(VERTICAL);
		
		Resources res = getResources();
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		
		int txtSizeLarge = res.getDimensionPixelSize(R.dimen.text_large);
		int txtSizeMedium = res.getDimensionPixelSize(R.dimen.text_medium);
		
		int colorTxtBlack = res.getColor(R.color.text_black);
		int colorTxtBlackGrey = res.getColor(R.color.text_black_grey);
		int colorDivider = res.getColor(R.color.divider);
	
		FrameLayout frame = new FrameLayout(context);
		// The FrameLayout lets the title sit at the left edge while the destination, given RIGHT
		// gravity below, overlays the right edge of the same row.
		this.addView(frame, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams paramsSub = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtTitle = new HSZTextView(context);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeLarge);
		txtTitle.setTextColor(colorTxtBlack);
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setCompoundDrawablePadding(paddingLarge);
		// No left padding keeps the title flush with the row start; the icon set in update is
		// spaced from the text by paddingLarge.
		txtTitle.setPadding(0, paddingSuper, paddingSuper, paddingLarge);
		frame.addView(txtTitle, paramsSub);
		
		paramsSub = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsSub.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		txtDestination = new HSZTextView(context);
		txtDestination.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
		txtDestination.setTextColor(colorTxtBlackGrey);
		txtDestination.setGravity(Gravity.RIGHT);
		frame.addView(txtDestination, paramsSub);
	
		View divider = new View(context);
		divider.setBackgroundColor(colorDivider);
		// The height of 1 is in raw pixels, not a dimension resource.
		this.addView(divider, LayoutParams.MATCH_PARENT, 1);
	}
	
	/**
	 * Appends rows without removing earlier ones, so each call adds another set below the header.
	 * A single leg gets no connecting line. With several legs, for example three, the types are
	 * BOTTOM, ALL, TOP, and transfer rows follow the first and second legs, each showing that
	 * leg's endCity and transferTime. An empty array adds no leg rows.
	 */
	public void update(boolean isGo, Flight simpleFlight, Flight[] data) {
		if (isGo) {
			txtTitle.setText(R.string.flight_go);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_detail_flight_go, 0, 0, 0);
		} else {
			txtTitle.setText(R.string.flight_back);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_detail_flight_back, 0, 0, 0);
		}
		
		txtDestination.setText(simpleFlight.startCity + " - " + simpleFlight.endCity);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int size = data.length;
		if(size == 1){
			FlightDetailItemChildView childView = new FlightDetailItemChildView(getContext());
			childView.update(data[0], VerticalLine.LINE_TYPE_NONE);
			this.addView(childView, params);
		}else{
			int lineType;
			for(int i = 0; i< size; i++){
				Flight item = data[i];
				if(i == 0){
					lineType = VerticalLine.LINE_TYPE_BOTTOM;
				}else if(i > 0 && i < size-1){
					lineType = VerticalLine.LINE_TYPE_ALL;
				} else {
					lineType = VerticalLine.LINE_TYPE_TOP;
				}
				FlightDetailItemChildView childView = new FlightDetailItemChildView(getContext());
				childView.update(item, lineType);
				this.addView(childView, params);
				// The last leg has no transfer after it, so no transfer row follows it.
				if(i < size-1){
					String stopTime = item.transferTime;
					createFlightView(item.endCity, stopTime);	
				}
			}
		}
	}
	
	private void createFlightView(String name, String time){
		Context context = getContext();	
		// Rows are only added while getContext() returns a context.
		if(context != null){
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TransferItemView transferView = new TransferItemView(context);
			transferView.update(name, time);
			this.addView(transferView, params);
		}
	}
	
	/**
	 * Inner row placed between two legs; its line is set to the full-height type so it joins the
	 * half lines of the leg rows above and below.
	 */
	private class TransferItemView extends RelativeLayout{
		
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
		
		private void init(Context context){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with attachToRoot true makes this RelativeLayout the parent of the
			// layout's views, so the findViewById calls below search inside it.
			inflater.inflate(R.layout.product_detail_flight_detail_transfer_item_view, this, true);
			
			VerticalLine imageTag = (VerticalLine)findViewById(R.id.tag);
			imageTag.setLineType(VerticalLine.LINE_TYPE_ALL);
			
			txtName = (TextView)findViewById(R.id.name);
			txtPeroid = (TextView)findViewById(R.id.time);
		}
		
		public void update(String transferCityName, String Peroid){
			// A fixed label precedes the city name; the period text is shown as given.
			txtName.setText("中转  " + transferCityName);
			txtPeroid.setText(Peroid);
		}
	}
	
}
