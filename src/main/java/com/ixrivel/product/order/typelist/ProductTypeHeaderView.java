/*
 * Builds a vertical header with these rows in order: a journey group with its products, a flight
 * group header, a flight summary row, and outbound and return flight rows. Each view is created on
 * the first call that supplies its data and is appended in that order. Later calls to update only
 * refresh existing views and add none. The view fields record whether each view already exists.
 * Clicking either flight row dispatches the same application event.
 */
package com.ixrivel.product.order.typelist;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrivel.product.event.ProductEvent;
import com.ixrivel.product.flight.Flight;
import com.ixrivel.product.flight.FlightSimpleItemView;
import com.ixrivel.product.flight.ProductOrderFlight;
import com.ixrivel.product.order.PoiType;
import com.ixrivel.product.order.ProductChildView;
import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.DashedView;

public class ProductTypeHeaderView extends LinearLayout {

	/**
	 * Both values are read once in the constructor. paddingSuper is reused as the side margin of
	 * the flight rows.
	 */
	private final int colorBackground, paddingSuper;
	private ProductTypeGroupView journeyGroupView, flightGroupView;
	private ProductChildView flightChildView;
	private ProductChildView[] journeyItemView;
	private FlightSimpleItemView viewFlightGo, viewFlightBack;

	public ProductTypeHeaderView(Context context) {
		this(context, null);
	}

	public ProductTypeHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductTypeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		Resources res = getResources();
		colorBackground = res.getColor(R.color.grey_lv5);
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		setBackgroundColor(colorBackground);
	}

	public void update(ProductOrderFlight data, final ProductTypeGroupData journeyData) {
		Context context = getContext();
		// Nothing happens without a context or when both arguments are null.
		if (context != null && (data != null || journeyData != null)) {
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (journeyData != null) {
				// The journey header and its rows are built only once. The number of rows is fixed
				// by the products of the first journeyData passed in.
				if (journeyGroupView == null && (journeyItemView == null || journeyItemView.length == 0)) {
					journeyGroupView = new ProductTypeGroupView(context);
					addView(journeyGroupView, params);
					journeyItemView = new ProductChildView[journeyData.products == null ? 0 : journeyData.products.length];
					for (int i = 0; i < journeyItemView.length; i++) {
						ProductChildView itemView = new ProductChildView(context);
						itemView.initIndicatorViewVisible(View.GONE);
						itemView.update(journeyData.products[i]);
						addView(itemView, params);
						journeyItemView[i] = itemView;
					}
				}
				journeyGroupView.update(journeyData.name, journeyData.type.iconResourceId());
				// Later calls refresh the existing rows by index.
				for (int i = 0; journeyData.products != null && i < journeyData.products.length; i++) {
					journeyItemView[i].update(journeyData.products[i]);
				}
			}
			// The flight group header is added on the first call that has either argument, even
			// when data is null. Its title and icon never change after that.
			if (flightGroupView == null) {
				flightGroupView = new ProductTypeGroupView(context);
				String name = context.getString(R.string.product_order_flight_type_title);
				flightGroupView.update(name, PoiType.FLIGHT.iconResourceId());
				addView(flightGroupView, params);
			}
			// The flight summary row appears only once data carries simpleData.
			if (data != null && data.simpleData != null) {
				if (flightChildView == null) {
					flightChildView = new ProductChildView(context);
					flightChildView.initIndicatorViewVisible(View.GONE);
					addView(flightChildView, params);
				}
				flightChildView.update(data.simpleData);
			}
			// Called on every update that has data, so existing flight rows are refreshed.
			if (data != null)
				createFlightView(data.simpleFlightGo, data.simpleFlightBack);
		}
	}

	private void createFlightView(Flight flightGo, Flight flightBack) {
		Context context = getContext();
		if (context != null) {
			Resources res = getResources();
			int dashedStrokeWidth = res.getDimensionPixelSize(R.dimen.dashed_width);
			int dashedStrokeGap = res.getDimensionPixelSize(R.dimen.dashed_gap);
			int colorDivider = res.getColor(R.color.divider);
			int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
			LinearLayout.LayoutParams params;
			// The outbound row is added, with horizontal margins, the first time a non-null
			// flightGo arrives.
			if (flightGo != null) {
				if (viewFlightGo == null) {
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(paddingSuper, 0, paddingSuper, 0);
					viewFlightGo = new FlightSimpleItemView(context);
					viewFlightGo.setOnClickListener(clickListener);
					addView(viewFlightGo, params);
				}
				viewFlightGo.update(flightGo);
			}
			if (flightBack != null) {
				// On first use, the return row gets a 2-pixel dashed separator above it and a
				// white spacer of paddingSmall below it, added in that order.
				if (viewFlightBack == null) {
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
					params.setMargins(paddingSuper, 0, paddingSuper, 0);
					DashedView view = new DashedView(context);
					view.setStrokeWidth(dashedStrokeWidth);
					view.setStrokeColor(colorDivider);
					view.setGap(dashedStrokeGap);
					addView(view, params);

					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(paddingSuper, 0, paddingSuper, 0);
					viewFlightBack = new FlightSimpleItemView(context);
					viewFlightBack.setOnClickListener(clickListener);
					addView(viewFlightBack, params);

					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingSmall);
					View v = new View(context);
					v.setBackgroundColor(res.getColor(R.color.white));
					addView(v, params);
				}
				viewFlightBack.update(flightBack);
			}
		}
	}

	/**
	 * Both flight rows share this listener, so a tap on either dispatches the same ProductEvent
	 * through BaseApplication.
	 */
	private final View.OnClickListener clickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			ProductEvent event = new ProductEvent(5, 2, null);
			BaseApplication.dispatchEvent(event);
		}

	};

}
