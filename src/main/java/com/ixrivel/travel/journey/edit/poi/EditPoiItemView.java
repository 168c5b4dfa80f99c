/*
 * A POI row that inflates its layout into itself, shows the POI's name and its 1-based number, and
 * exposes a top divider and a drag handle for the fragment to wire up.
 */
package com.ixrivel.travel.journey.edit.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.EditPoi;

import elmevan.util.ViewTools;

public class EditPoiItemView extends FrameLayout {

	TextView txtDays;
	View viewDivider;
	TextView txtName;
	View btnDragable;

	public EditPoiItemView(Context context) {
		super(context);
		init(context);
	}

	public EditPoiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditPoiItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edit_journey_poi_item, this, true);

		viewDivider = findViewById(R.id.divider);
		txtDays = (TextView)findViewById(R.id.days);
		txtName = (TextView)findViewById(R.id.name);
		btnDragable = findViewById(R.id.icon_dragable);
	}

	void update(EditPoi data) {

		// The number shown is index + 1, so an EditPoi at index 0 reads 1.
		txtName.setText(data.name);
		txtDays.setText(String.valueOf(data.index + 1));
	}

	void setDividerVisibile(int visibility) {
		ViewTools.setViewVisibility(viewDivider, visibility);
	}

	@Override
	public void setTag(Object tag) {
		// The tag is also set on the number label, so both the label and the row carry the
		// position.
		txtDays.setTag(tag);
		super.setTag(tag);
	}
}
