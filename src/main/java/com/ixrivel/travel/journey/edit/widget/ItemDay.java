/*
 * Shows a day tile with "D" plus the day number and a remark over a background color, and holds
 * the JourneyDayBean it stands for. Selecting it swaps the background to dark gray and shows a
 * selection mark. Deselecting it restores the color last passed to setColor. setDayData must be
 * called before setDay or setData, because setDay writes the number back into that bean.
 */
package com.ixrivel.travel.journey.edit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.model.JourneyDayBean;

import elmevan.util.ViewTools;

public class ItemDay extends RelativeLayout {

	private TextView textDay;
	private TextView textRemark;
	private View imgSelected;
	private int day;
	private int color;
	private JourneyDayBean dayData;

	public int getColor() {
		return color;
	}

	public ItemDay(Context context) {
		super(context);
		initViews(context);
		// Only the code-built constructor sizes the tile, as a square of the item-day dimension
		// with LinearLayout params, so it expects a LinearLayout parent.
		int w = context.getResources().getDimensionPixelOffset(R.dimen.journey_edit_item_day_width);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
		setLayoutParams(lp);
	}

	public ItemDay(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ItemDay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public void setDayData(JourneyDayBean day) {
		this.dayData = day;
	}

	public JourneyDayBean getDayData() {
		return dayData;
	}

	public void setColor(int color) {
		this.color = color;
		setBackgroundColor(color);
	}

	public void setData(int day, int color, String remark) {
		// setColor runs first so the stored color is in place for any later setSelected(false).
		setColor(color);
		setDay(day);
		setRemark(remark);
	}

	@Override
	public void setSelected(boolean selected) {
		// The stored color is not changed here, which is what lets deselection restore it;
		// 0xFF333333 is an opaque dark gray.
		setBackgroundColor(selected ? 0xFF333333 : color);
		ViewTools.setViewVisibility(imgSelected, selected ? VISIBLE : GONE);
		super.setSelected(selected);
	}

	public void setDay(int day) {
		this.day = day;
		textDay.setText("D" + day);
		dayData.setDays(day);
	}

	public void setRemark(String remark) {
		textRemark.setText(remark);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.journey_edit_day_widget, this);
		textDay = (TextView) findViewById(R.id.text_day);
		textRemark = (TextView) findViewById(R.id.text_day_remark);
		imgSelected = findViewById(R.id.img_selected);
	}

	public int getDay() {
		return day;
	}
}
