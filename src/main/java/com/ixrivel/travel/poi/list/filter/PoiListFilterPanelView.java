/*
 * Lays out a list of filter options as single-line text items wrapped into rows, and turns taps on
 * them into selection changes plus an app-wide event. createFilterItemView builds the rows from a
 * list of IFilterDataPrivider items and stores that list and the single or multi choice mode. The
 * shared click listener then updates the items' selected flags, calls refresh to recolor every
 * item view from those flags, and dispatches a PoiEvent carrying the tapped item. refresh and the
 * listener both rely on item views appearing row by row in list order, each tagged with its list
 * index.
 */
package com.ixrivel.travel.poi.list.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;

public class PoiListFilterPanelView extends LinearLayout {
	/**
	 * Row count above which createFilterItemView reports overflow, and only when needScroll is
	 * set.
	 */
	private int MAX_LINE = 5;
	
	private LinearLayout root;
	/**
	 * Set by createFilterItemView and read by refresh and the click listener; view tags index into
	 * it, so it must match the views currently built.
	 */
	private ArrayList<? extends IFilterDataPrivider> dataPrividers = null;
	
	private boolean needScroll = true; //行数超过限制时候 判断是否要scroll;
	private int gapHorizontal;
	private int gapVertical;
	private int paddingLeft;
	private int paddingRight;
	private int colorTxt, colorMain;
	
	private boolean isSingleChoose;

	public PoiListFilterPanelView(Context context) {
		super(context);
		init(context);
	}

	public PoiListFilterPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PoiListFilterPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Inflates the panel layout into this view and uses its container as the host for rows. The
	 * default left padding and vertical gap are both padding_super, and the right padding is half
	 * of it.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.poi_list_filter_panel, this, true);
		Resources res = getResources();
		root = (LinearLayout) findViewById(R.id.container);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(res.getColor(R.color.grey_lv6));
		
		final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		gapHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
		gapVertical = paddingSuper;
		paddingLeft = paddingSuper;
		paddingRight = paddingSuper/2;
		colorTxt = res.getColor(R.color.text_black_grey);
		colorMain = res.getColor(R.color.main);
	}
	
	/**
	 * Replaces the left padding every time, but a zero for any of the other three keeps its
	 * current value. The new values only take effect on the next createFilterItemView call, since
	 * only that method reads these fields.
	 */
	public void setPadding(int paddingLeft, int paddingRight, int gapHorizontal, int gapVertical) {
		this.paddingLeft = paddingLeft;
		if (paddingRight != 0)
			this.paddingRight = paddingRight;
		if (gapHorizontal !=0)
		    this.gapHorizontal = gapHorizontal;
		if (gapVertical !=0)
		    this.gapVertical = gapVertical;
	}
	
	
	/**
	 * 行数超过限制scroll true;
	 * @param needScroll
	 */
	public void setNeedScroll(boolean needScroll){
		this.needScroll = needScroll;
	}
	
	/**
	 * 创建Item的View;
	 * @param dataPrividers
	 * @param isSingleChoose
	 * @return
	 */
	public boolean createFilterItemView(ArrayList<? extends IFilterDataPrivider> dataPrividers, boolean isSingleChoose) {
	    boolean isexceedLines=false;
        Context context = getContext();
        // Null or empty input, or a missing context, returns false and leaves the existing rows
        // and stored list untouched.
        if (context != null && dataPrividers != null && dataPrividers.size() != 0) {
            this.isSingleChoose = isSingleChoose;
            this.dataPrividers = dataPrividers;
            root.removeAllViews();
            Resources res = getResources();
            root.setPadding(0, 0, 0, gapVertical);
            LinearLayout childContainer = null;
            // Rows are sized against the full screen width minus the side paddings, not against
            // this view's measured width.
            final int containerWidth = res.getDisplayMetrics().widthPixels - paddingLeft - paddingRight;
            int itemWidth = 0;
            int milliliter = containerWidth;
            
            final int paddingLarge = res.getDimensionPixelSize(R.dimen.text_large);
            final int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            final int sizeTxt = res.getDimensionPixelSize(R.dimen.text_pretty);
            int line = 0; // 菜单行数；
            IFilterDataPrivider itemData = null;
            TextView txt;
            Paint p = new Paint();
            
            // One params object is shared by every row: each row gets the side paddings and a top
            // gap, and the root's bottom padding adds the same gap after the last row.
            LayoutParams LLParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LLParams.gravity = Gravity.CENTER;
            LLParams.setMargins(paddingLeft, gapVertical, paddingRight, 0);
            
            // Shared by every item; its left margin of gapHorizontal separates items within a row
            // and is counted in itemWidth.
            LinearLayout.LayoutParams txtPrams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtPrams.setMargins(gapHorizontal, 0, 0, 0);
            for (int i = 0; i < dataPrividers.size(); i++) {
                itemData = dataPrividers.get(i);
                txt = new HSZTextView(context);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
                txt.setSingleLine();
                txt.setPadding(paddingLarge, paddingSmall, paddingLarge, paddingSmall);
                txt.setOnClickListener(onClickListener);
                txt.setText(itemData.getText());
                // The index tag is how the click listener and refresh map a view back to its entry
                // in dataPrividers.
                txt.setTag(i);
                txt.setTextColor(itemData.isSelected() ? colorMain : colorTxt);
                txt.setBackgroundResource(itemData.isSelected() ? R.drawable.round_rect_white_bg_red_border_micro : R.drawable.round_rect_white_bg_grey_border_micro);
                p.setTextSize(txt.getTextSize());
                // Estimated item width, covering text, both horizontal paddings and the left
                // margin. Example: with containerWidth 1000 and items 400, 400 and 300 wide, the
                // first opens row 1 leaving 600 and the second fits, leaving 200. The third does
                // not fit, so row 2 starts with 1000 and leaves 700, and line ends at 2.
                itemWidth = (int)p.measureText(itemData.getText()) + gapHorizontal + paddingLarge*2;
                // milliliter is the width left in the current row, and equal to containerWidth
                // means no row exists yet. A new row starts when an item does not fit the
                // remaining space, or is wider than a whole row.
                if (milliliter == containerWidth) { // 当前行没有Item，创建一行;
                    childContainer = new LinearLayout(context);
                    childContainer.setOrientation(LinearLayout.HORIZONTAL);
                    root.addView(childContainer, LLParams);
                    line++;
                } else if (milliliter < itemWidth) { //当前行剩余空间不足放下当前txt，强制换行
                    milliliter = containerWidth;
                    childContainer = new LinearLayout(context);
                    childContainer.setOrientation(LinearLayout.HORIZONTAL);
                    root.addView(childContainer, LLParams);
                    line++;
                } else if (itemWidth > containerWidth) {//txt width 超过行 宽度；
                    milliliter = containerWidth;
                    childContainer = new LinearLayout(context);
                    childContainer.setOrientation(LinearLayout.HORIZONTAL);
                    root.addView(childContainer, LLParams);
                    line++;
                }
                childContainer.addView(txt, txtPrams);
                milliliter -= itemWidth;
            }
            // True only with needScroll on and at least six rows, since MAX_LINE is 5.
            isexceedLines = needScroll && line > MAX_LINE ? true : false; 
        }
        return isexceedLines;
    }
	
	/**
	 * 重置Item Views;
	 */
	public void refresh() {
	    TextView txt;
	    IFilterDataPrivider tmpItemData = null;
	    int currentPosition = 0;
		// Walks rows and their items in order with a running index, so the nth item view is
		// recolored from the nth list entry, matching how createFilterItemView filled the rows.
		final int size = root.getChildCount();
		for (int i = 0; i < size; i++) {
		    LinearLayout child = (LinearLayout) root.getChildAt(i);
		    for (int j = 0; j < child.getChildCount(); j++) {
		        tmpItemData = dataPrividers.get(currentPosition);
		        txt = (TextView) child.getChildAt(j);
	            txt.setTextColor(tmpItemData.isSelected() ? colorMain : colorTxt);
	            txt.setBackgroundResource(tmpItemData.isSelected() ? R.drawable.round_rect_white_bg_red_border_micro : R.drawable.round_rect_white_bg_grey_border_micro);
	            currentPosition ++;
	        }
		}
	}
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// The position comes from the tag set in createFilterItemView; the bounds check
			// ignores taps whose index is past the end of the stored list.
			int position = (Integer) v.getTag();
			if (dataPrividers != null && position < dataPrividers.size()) {
				IFilterDataPrivider itemData = dataPrividers.get(position);
				// Single choice always selects the tapped item, so tapping it again keeps it
				// selected; multi choice toggles it.
				itemData.setIsSelected(isSingleChoose ? true : !itemData.isSelected());// 非单选，直接取反面状态;	
				if (isSingleChoose) { // 单选状态处理;
				    for (int i = 0; i < dataPrividers.size(); i++) {
                        itemData = dataPrividers.get(i);
                        if (i != position)  //取消选中
                            itemData.setIsSelected(false);
                    }
				} else { // 多选状态处理;
				    // In multi choice, an item whose id is the Integer 0 or the String "0" clears
				    // every other item, whether the tap just selected or deselected it. Other ids
				    // leave the rest unchanged, and a null id matches neither check.
				    Object id = itemData.getId();
				    if (id instanceof Integer) {
				        int tmpId = (Integer) id;
				        if (tmpId == 0) {  //0 是所有状态，作为特殊处理;
		                    for (int i = 0; i < dataPrividers.size(); i++) {
		                        IFilterDataPrivider tmpItemData = dataPrividers.get(i);
		                        if (i != position)  //取消选中
		                            tmpItemData.setIsSelected(false);
		                    }
		                }
				    } else {
				        String tmpIdStr = (String) id;
				        if (!TextUtils.isEmpty(tmpIdStr) && "0".equals(tmpIdStr)) { //要排除"0"id 包含("0",...)
                            for (int i = 0; i < dataPrividers.size(); i++) {
                                IFilterDataPrivider tmpItemData = dataPrividers.get(i);
                                if (i != position)  //取消选中
                                    tmpItemData.setIsSelected(false);
                            }
                        }
				    }
				}
				// Views are recolored only after all flags have changed; then the tapped item
				// itself is sent to listeners under the key "data".
				refresh();
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", dataPrividers.get(position));
				PoiEvent event = new PoiEvent(9, 4, bundle);
				BaseApplication.dispatchEvent(event);
			}
		}
	};
	
	public interface IFilterDataPrivider extends Parcelable {
		String getText();
		boolean isSelected();
		void setIsSelected(boolean isSelect);
		Object getId();
	}
}
