/*
 * Shows one filter group as a row, with its title on the left and its values as tags wrapped into
 * rows on the right. update rebuilds the tags. Tapping a tag toggles the group's selection in
 * place, restyles every tag in the row, and dispatches a TehuiEvent with action 4 carrying the
 * group, which the calendar activity turns into a new fetch.
 */
package com.ixrivel.newproduct.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.tehui.list.event.TehuiEvent;
import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class CalenderFilterItemView extends RelativeLayout {

	private LinearLayout container;
	private TextView txtName;
	private int containerWidth;
	private int textColor;
	private int textColorSelected;
	
	private OnClickListener clickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			// Each tag holds {group, index}, as set in createTags.
			Object[] tag = (Object[]) v.getTag();
			if(tag == null || tag.length != 2){
				return;
			}
			
			CalenderFilterData source = (CalenderFilterData) tag[0];
			int position = (Integer) tag[1];
			
			// tapping the selected tag again deselects it
			String selectedBefore = source.selected;
			// Tapping the already selected value clears it; any other value becomes the selection.
			if(source.getOnePositionData(position).equals(selectedBefore)){
				source.clearSelctedState();
			}
			else {
				source.setSelected(position);
			}
			
			String selectedAfter = source.selected;
			
			// Goes from the tag to its row and then to the tag container, and restyles every tag;
			// each tag whose text equals the new selection is highlighted, so repeated values
			// light up together.
			LinearLayout container = (LinearLayout) v.getParent().getParent();
			LinearLayout children;
			TextView txtChild;
			for(int i = 0 ; i < container.getChildCount() ; i ++){
				children = (LinearLayout) container.getChildAt(i);
				if(children == null){
					return;
				}
				for(int j = 0 ; j < children.getChildCount() ; j ++){
					txtChild = (TextView) children.getChildAt(j);
					if(txtChild == null){
						break;
					}
					else if(txtChild.getText().toString().equals(selectedAfter)){
						txtChild.setBackgroundResource(R.drawable.round_rect_default_bg);
						txtChild.setTextColor(textColorSelected);
					}
					else {
						txtChild.setTextColor(textColor);
						txtChild.setBackgroundResource(R.drawable.round_rect_micro_radius_border_grey_lv5_bg);
					}
				}
			}
			
			// Action 4 is the one the activity's handle refetches on.
			TehuiEvent event = new TehuiEvent(9, 4, source);
			BaseApplication.dispatchEvent(event);
		}
	};
	
	public CalenderFilterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public CalenderFilterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public CalenderFilterItemView(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context){
		Resources res = this.getResources();
		
		final int nameWidth = res.getDimensionPixelSize(R.dimen.product_detail_calender_tag_width);
		final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		
		// The width left for tags: screen width minus the name column and two large paddings, e.g.
		// 1080 − 200 − 2×30 = 820 px.
		this.containerWidth = res.getDisplayMetrics().widthPixels - nameWidth - (paddingLarge * 2);
		
		this.setPadding(0, paddingLarge, 0, paddingLarge);
		
		this.textColor = res.getColor(R.color.text_black);
		this.textColorSelected = res.getColor(R.color.white);
		
		LayoutParams params = new LayoutParams(nameWidth, LayoutParams.WRAP_CONTENT);
		params.setMargins(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_LEFT);
		this.txtName = new HSZTextView(context);
		this.txtName.setId(R.id.name);
		this.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		this.txtName.setTextColor(res.getColor(R.color.text_black));
		this.txtName.setGravity(Gravity.END);
		this.addView(this.txtName, params);
		
		params = new LayoutParams(this.containerWidth, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		// Puts the tag column to the right of the name view, which relies on the name view's id.
		params.addRule(RIGHT_OF, R.id.name);
		this.container = new LinearLayout(context);
		this.container.setOrientation(LinearLayout.VERTICAL);
		this.addView(this.container, params);
	}
	
	public void update(CalenderFilterData data){
		if(data != null){
			this.txtName.setText(this.getResources().getString(R.string.product_detail_calender_tag_tmplate).replace("$1", data.title));
			// Old tags are removed so that calling update again replaces them instead of
			// appending.
			this.container.removeAllViews();
			createTags(getContext(), this.container, this.containerWidth, data);
		}
	}
	
	// lays the tags out in rows, starting a new row when the next tag no longer fits
	private void createTags(Context context, LinearLayout root, int width, CalenderFilterData data){
		
		Resources res = this.getResources();
		
		final int textSize = res.getDimensionPixelSize(R.dimen.text_small);
		final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		final int paddingHorizontal = paddingLarge;
		// Vertical tag padding is a quarter of the horizontal one.
		final int paddingVertical = paddingLarge / 4;
		
		int remainWidth = width, itemWidth;
		Paint paint = new Paint();
		int margin = paddingLarge;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, margin, 0);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootParams.setMargins(0, margin, 0, margin);
		LinearLayout container = null;
		
		String value, selected = data.selected;
		TextView txt;
		for(int i = 0 ; i < data.source.size() ; i ++){
			value = data.source.get(i);
			txt = new TextView(context);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			txt.setTag(new Object[]{data, i});
			txt.setOnClickListener(clickListener);
			txt.setText(value);
			txt.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
			
			if(TextUtils.isEmpty(selected) || !value.equals(selected)){
				txt.setTextColor(this.textColor);
				txt.setBackgroundResource(R.drawable.round_rect_micro_radius_border_grey_lv5_bg);
			}
			else {
				txt.setBackgroundResource(R.drawable.round_rect_default_bg);
				txt.setTextColor(this.textColorSelected);
			}
			
			paint.setTextSize(txt.getTextSize());
			// Counts the text width, padding on both sides and the right margin; text 100 px with
			// padding and margin 30 px gives 100 + 30 + 60 = 190 px.
			itemWidth = (int) paint.measureText(value) + margin + paddingHorizontal * 2;
			
			// The first tag always opens a row.
			if(remainWidth == width){
				container = new LinearLayout(context);
				container.setOrientation(LinearLayout.HORIZONTAL);
				root.addView(container, rootParams);
			}
			else if(container != null && remainWidth < itemWidth){
				remainWidth = width;
				container = new LinearLayout(context);
				container.setOrientation(LinearLayout.HORIZONTAL);
				root.addView(container, rootParams);
			}
			else if(itemWidth > width){
				remainWidth = width;
				container = new LinearLayout(context);
				container.setOrientation(LinearLayout.HORIZONTAL);
				root.addView(container, rootParams);
			}
			
			container.addView(txt, params);
			
			// A tag wider than the whole row drives this negative, so the next tag always starts a
			// new row.
			remainWidth -= itemWidth;
				
		}
	}

}
