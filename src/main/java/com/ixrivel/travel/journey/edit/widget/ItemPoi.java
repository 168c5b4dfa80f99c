/*
 * Shows a POI row with its name, an index tinted by POI type, a favorite mark and a delete button.
 * As in the note row, touch and scroll are handed to a SlideViewUtil set up in init. The PoiBean
 * last passed to setData is kept, so getPoi and updateFavor only make sense after setData.
 */
package com.ixrivel.travel.journey.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.MapController;
import com.ixrivel.travel.journey.edit.model.PoiBean;
import com.ixrivel.travel.util.StringUtil;
import com.ixrivel.travel.widget.slide.OnSlideListener;
import com.ixrivel.travel.widget.slide.SlideViewUtil;

import elmevan.util.ViewTools;

public class ItemPoi extends LinearLayout {

	private TextView textName;
	private TextView textPoiIndex;
	private View btnDel;
	private View imgFavor;

	private PoiBean poi;

	private SlideViewUtil svu = new SlideViewUtil();

	private Resources res;

	public ItemPoi(Context context) {
		super(context);
		init(context);
	}

	public ItemPoi(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ItemPoi(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.journey_edit_poi_widget, this);
		res = context.getResources();

		textName = (TextView) findViewById(R.id.text_poi_name);
		textPoiIndex = (TextView) findViewById(R.id.text_poi_index);
		btnDel = findViewById(R.id.btn_del);
		imgFavor = findViewById(R.id.img_favor);

		// Each constructor sets full width, wrapped height and a 1px bottom margin, leaving a 1px
		// gap between stacked rows.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 1);
		setLayoutParams(lp);

		svu.initView(this);
		svu.setHolderWidth(context.getResources().getDimensionPixelOffset(R.dimen.journey_edit_poi_delete_btn_width));
	}

	public void setOnBtnDelClickListener(OnClickListener l) {
		btnDel.setOnClickListener(l);
	}

	public void setData(PoiBean poi, int index) {
		this.poi = poi;
		textName.setText(poi.getCnName());
		// setData shows index exactly as given, while setIndex shows index + 1. So setData expects
		// a one-based number and setIndex a zero-based position, e.g. position 2 through setIndex
		// shows "3".
		textPoiIndex.setText(index + "");
		// poiType is parsed to an int, with -1 given as the default, before MapController maps it
		// to a color using the cached resources.
		textPoiIndex.setTextColor(MapController.getPoiColor(StringUtil.parseInt(poi.getPoiType(), -1), res));
		ViewTools.setViewVisibility(imgFavor, poi.is_isFavor() ? VISIBLE : GONE);
	}

	public void setIndex(int index) {
		textPoiIndex.setText((index + 1) + "");
	}

	public PoiBean getPoi() {
		return poi;
	}

	public void updateFavor() {
		// Re-reads the flag from the held bean, so a favorite change made on that same bean shows
		// only after this call.
		ViewTools.setViewVisibility(imgFavor, poi.is_isFavor() ? VISIBLE : GONE);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slide helper's result is returned directly, bypassing LinearLayout's own touch
		// handling.
		return svu.handleTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		svu.computeScroll();
	}

	public void shrink() {
		svu.shrink();
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		svu.setOnSlideListener(onSlideListener);
	}
}
