/*
 * Shows a list of facility filter items inside a PoiListFilterPanelView, with a clean button and
 * an OK button. update hands the item list to the panel and keeps the same list reference, so
 * clean can rewrite each item's isSelected flag in place and then ask the panel to redraw. OK
 * dispatches a PoiEvent through BaseApplication and then hides the TopLayerView given to
 * setLayerView.
 */
package com.ixrivel.travel.poi.list.filter.hotel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiEvent;
import com.ixrivel.travel.poi.list.filter.PoiFilterItem;
import com.ixrivel.travel.poi.list.filter.PoiListFilterPanelView;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.layer.TopLayerView;

import java.util.ArrayList;

public class HotelFacilitiesPenleView extends LinearLayout {
	
	private LinearLayout container;
	private PoiListFilterPanelView panelView;
	private Button btnClean;
	private Button btnOk;
	private TopLayerView layerView;
	/**
	 * This is the same list object passed to update, not a copy. It stays null until update is
	 * called, so clean does nothing before then.
	 */
	private ArrayList<PoiFilterItem> dataPrividers;

    private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (v == btnClean) {
                if (dataPrividers != null) {
                	PoiFilterItem item;
                	for (int i = 0; i < dataPrividers.size(); i++) {
                		item = dataPrividers.get(i);
                		// Clean leaves selected only the items whose id is "0" and unselects every
                		// other item. PoiHotelFilter also selects such an item by default when it
                		// comes first in its JSON list.
                		if ("0".equals(item.id)) {
							item.isSelected = true;
						}else {
							item.isSelected = false;
                		}
                	}
                	panelView.refresh();
                }
			}else if (v == btnOk) {
				// The event carries only these two numbers. Any selection change already lives in
				// the isSelected flags of the shared items.
				PoiEvent event = new PoiEvent(9, 6);
                BaseApplication.dispatchEvent(event);
				hide();
			}
		}
	};

	public HotelFacilitiesPenleView(Context context) {
		super(context);
		init(context);
	}
	
	public HotelFacilitiesPenleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HotelFacilitiesPenleView(Context context, AttributeSet attrs) {
		super(context, attrs);  
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.poi_list_filter_hotel_facilities, this, true);

		int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);

		container = (LinearLayout) findViewById(R.id.container_facilities);

		panelView = new PoiListFilterPanelView(context);
		panelView.setPadding(0, 0, 0, paddingLarge);
		panelView.setNeedScroll(false);
		container.addView(panelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		btnClean = (Button) findViewById(R.id.clean);
		btnClean.setOnClickListener(onClickListener);

		btnOk = (Button) findViewById(R.id.ok);
		btnOk.setOnClickListener(onClickListener);
	}

	public void update(ArrayList<PoiFilterItem> dataPrividers, boolean isSingleChoose){
		panelView.createFilterItemView(dataPrividers, isSingleChoose);
		this.dataPrividers = dataPrividers;
	}

    public void setLayerView(TopLayerView layerView) {
        this.layerView = layerView;
    }

    /**
     * The view closes only if setLayerView was called; otherwise OK dispatches its event and the
     * view stays shown.
     */
    protected void hide() {
        if (layerView != null) {
            layerView.hide();
        }
    }

}
