/*
 * Renders one selectable product row: an icon from the item's PoiType, a vertical indicator, a
 * check button and a container holding one of two detail views. update binds a ProductItemData and
 * picks the image or the text-only detail view by type. One click listener serves both the check
 * button, which toggles selection and dispatches it, and the whole row, which opens a hotel POI
 * page, dispatches a flight event, or opens product detail when the context is a BaseActivity.
 */
package com.ixrivel.product.order;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrivel.product.event.ProductEvent;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.widget.VerticalIndicatorView;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class ProductChildView extends RelativeLayout {
	/**
	 * Left margin, in pixels, given to the container when the indicator column is hidden.
	 */
	private int paddingSuper;
	
	private ImageView btnSelected,
	imgIcon;
	private VerticalIndicatorView indicator;
	private FrameLayout container;
	
	/**
	 * Created the first time it is needed and reused by later update calls.
	 */
	private ProductDayChildWithImageItemView childWithImageView;
	private ProductDayChildWithNoImageItemView childNoImageView;
	/**
	 * Item last bound by update; the row-click branch reads it, while the check-button branch
	 * reads the button's tag instead.
	 */
	private ProductItemData data;
	
	private final OnClickListener clickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (v == btnSelected) {
				// This local shadows the field and comes from the tag set in update. Toggling
				// isSelected changes the shared item object itself, which is then sent in the
				// event under the key "data".
				ProductItemData data = (ProductItemData) v.getTag();
				if (data != null) {
					data.isSelected = !data.isSelected;
					updateSelecteState(data.isSelected);
					Bundle args = new Bundle();
					args.putParcelable("data", data);
					ProductEvent event = new ProductEvent(9, 1, args);
					BaseApplication.dispatchEvent(event);
				}
			} else {
				Context context = getContext();
				if (context != null && data != null) {
					if (PoiType.HOTEL.equals(data.type)) {
						// Skipped when poiId is empty; Integer.valueOf throws
						// NumberFormatException for a non-numeric id, and the cast requires the
						// context to be an Activity.
						if (!TextUtils.isEmpty(data.poiId))
							PoiDetailActivity.start((Activity) context, Integer.valueOf(data.poiId), 3, data.startTime, data.endTime, data.orderJsonStr, 1);
					} else if (PoiType.FLIGHT.equals(data.type)) {
						ProductEvent e = new ProductEvent(5, 2, null);
						BaseApplication.dispatchEvent(e);
					} else if (context instanceof BaseActivity) {
						OrderActivity.startProductDetail(context, data.productId, -1);
					}
				}
			}
		}
	};
	
	public ProductChildView(Context context) {
		super(context);
		init(context);
	}

	public ProductChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProductChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_order_daylist_child, this, true);
		Resources res = getResources();
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		indicator = (VerticalIndicatorView) findViewById(R.id.indicator);
		indicator.setIndicatorPaddingCenter(res.getDimensionPixelSize(R.dimen.padding_large));
		imgIcon = (ImageView) findViewById(R.id.icon);
		btnSelected = (ImageView) findViewById(R.id.selected_must);
		btnSelected.setOnClickListener(clickListener);
		container = (FrameLayout) findViewById(R.id.container);
		setOnClickListener(clickListener);
	}
	
	/**
	 * Only GONE moves the container to a paddingSuper left margin and hides the divider; a later
	 * VISIBLE call shows the indicator and icon again but leaves that margin and the hidden
	 * divider as they are.
	 */
	public void initIndicatorViewVisible(int visible){
		ViewTools.setViewVisibility(indicator, visible);
		ViewTools.setViewVisibility(imgIcon, visible);
		if(visible == View.GONE){
			RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
			containerLayoutParams.setMargins(paddingSuper, 0, 0, 0);
			container.setLayoutParams(containerLayoutParams);
			View divider = findViewById(R.id.divider);
			ViewTools.setViewVisibility(divider, View.GONE);
		}
	}
	
	public void setDividerHeight(int height){
		View divider = findViewById(R.id.divider);
		// The cast requires the divider's parent to be a RelativeLayout; the height is in pixels.
		LayoutParams dividerParams = (LayoutParams) divider.getLayoutParams();
		dividerParams.height = height;
		divider.setLayoutParams(dividerParams);
	}
	
	public void update(ProductItemData data) {
		Context context = getContext();
		if (context == null || data == null)
			return;
		
		// data.type must be non-null here, since iconResourceId() is called on it before any type
		// check.
		imgIcon.setImageResource(data.type.iconResourceId());
		btnSelected.setTag(data);
		updateSelecteState(data.isSelected);
		indicator.setLineType(data.indicatorType);
		// HOTEL, TICKET_POI, TRANSPORTATION_SERVICE and LOCAL_PLAY items get the cover-image view;
		// every other type, OTHER included, gets the text-only one.
		if (PoiType.HOTEL.equals(data.type) || PoiType.TICKET_POI.equals(data.type) || PoiType.TRANSPORTATION_SERVICE.equals(data.type) || PoiType.LOCAL_PLAY.equals(data.type) ){
			if (childWithImageView == null)
				childWithImageView = new ProductDayChildWithImageItemView(context);
			childWithImageView.update(data);
			// Clearing first keeps exactly one detail view in the container, even when the same
			// reused view is added again.
			container.removeAllViews();
			container.addView(childWithImageView, -1 , -2);
		} else {
			if (childNoImageView == null)
				childNoImageView = new ProductDayChildWithNoImageItemView(context);
			childNoImageView.update(data);
			container.removeAllViews();
			container.addView(childNoImageView, -1 , -2);
		}
		this.data = data;
	}
	
	private void updateSelecteState(boolean select){
		if (select){
			btnSelected.setImageResource(R.drawable.icon_check3_selected);
		} else {
			btnSelected.setImageResource(R.drawable.icon_check3_select);
		}
	}
}
