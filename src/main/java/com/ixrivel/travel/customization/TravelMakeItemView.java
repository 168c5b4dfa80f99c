/*
 * Builds a vertical block for one Option: a title, a hidden loading row, and then either a
 * GridView of square items (key "toPoi") or hand-placed tag cells in three columns. The
 * constructor adds the title and loading row first, so update must be called afterwards to append
 * the option's content below them. A tag or grid-item click toggles selection in the option's
 * source data, restyles the items, and passes the index, the option and the toggle result to the
 * registered ItemClickResponse. The grid adapter reads the same option field that update sets.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;

import elmevan.widget.DashedView;
import elmevan.widget.HSZTextView;

import java.util.List;

public class TravelMakeItemView extends LinearLayout implements View.OnClickListener {
	/**
	 * Created once and shared by every GridView bind; it reads the outer option field, so it shows
	 * nothing until update has run.
	 */
	private final AdapterImpl adapter = new AdapterImpl();
	private LinearLayout root;
	/**
	 * Hidden at construction and shown only through setLoadingViewVisible.
	 */
	private LinearLayout containLoading;//must包含的poi加载进度条
	private TextView txtTitle;
	private ItemClickResponse resp;
	/**
	 * Set by update; onClick and the adapter both dereference it, so no click or grid bind can be
	 * handled before update.
	 */
	private Option option;
	
	private final int COLUMNS = 3;
	/**
	 * itemSize is the side of each square grid cell. padding is reused as the margin and the
	 * spacing throughout.
	 */
	private int itemSize, padding;
	
	private GridView grid;
	
	public TravelMakeItemView(Context context) {
		this(context, null);
	}
	
	public TravelMakeItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TravelMakeItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
		// Leaves two paddings per column; e.g. a 1080 px screen with 30 px padding gives (1080 -
		// 180) / 3 = 300 px per item.
		itemSize = (getResources().getDisplayMetrics().widthPixels - padding * COLUMNS * 2) / COLUMNS;
		
		int tabTextSize = getResources().getDimensionPixelSize(R.dimen.text_pretty);
		int txtColor = getResources().getColor(R.color.white);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//顶层根元素,竖向摆放
		// The view has no parent while its constructor runs, so getRootView returns this view
		// itself, and all children below are added to it.
		root  = (LinearLayout) this.getRootView();
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//标题元素模板p
		params.leftMargin = padding;
		params.rightMargin = padding;
		params.topMargin = padding;
		params.bottomMargin = padding;
		
		
		txtTitle = new HSZTextView(getContext());//标题
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		txtTitle.setTextColor(txtColor);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtTitle.setPadding(padding * 2,padding,padding,padding);
		root.addView(txtTitle, params);
		
		// Added right after the title, so it always sits above any content that update appends
		// later.
		containLoading = createLoadingView();
		containLoading.setVisibility(GONE);
		root.addView(containLoading, params);
	}
	
	/**
	 * Puts a one-pixel dashed line and a centred text in the same FrameLayout; the text is added
	 * second, so it draws over the middle of the dash.
	 */
	private void createHaveMoreDestinationTipView(){
		int dashedStrokeWidth = getResources().getDimensionPixelSize(R.dimen.dashed_width);
		int dashedStrokeGap = getResources().getDimensionPixelSize(R.dimen.dashed_gap);
		int dashedStrokeColor = getResources().getColor(R.color.grey_lv2);
		
		FrameLayout tipContainer = new FrameLayout(getContext());
		DashedView dashView = new DashedView(getContext());
		dashView.setStrokeWidth(dashedStrokeWidth);
		dashView.setStrokeColor(dashedStrokeColor);
		dashView.setGap(dashedStrokeGap);
		// -1 is MATCH_PARENT, so the dash spans the width minus the side margins.
		FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(-1, 1);
		tipParams.setMargins(padding, 0, padding, 0);
		tipParams.gravity = Gravity.CENTER_VERTICAL;
		tipContainer.addView(dashView, tipParams);
		
		FrameLayout.LayoutParams tipParams1 = new FrameLayout.LayoutParams(-2, -2);
		tipParams1.gravity = Gravity.CENTER;
		TextView txt = new HSZTextView(getContext());
		txt.setText(getResources().getString(R.string.travel_make_have_more_countries));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
		txt.setTextColor(dashedStrokeColor);
		txt.setBackgroundColor(getResources().getColor(R.color.background_grey));
		txt.setPadding(padding, padding, padding, padding);
		tipContainer.addView(txt, tipParams1);
		root.addView(tipContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Optional listener; when it is null, clicks still toggle selection but nothing is passed on.
	 */
	public void setClickResponse(ItemClickResponse resp){
		this.resp = resp;
	}
	
	/**
	 * Any call switches the title background and text, but only the "toPoi" branch reuses its
	 * child; the other branch appends a new tag block (and, for "country", a new tip) on every
	 * call.
	 */
	public void update(Option data){
		option = data;
		// "country" and "days" get the distinct title background; every other key gets the plain
		// one.
		if("country".equals(data.getKey()) || "days".equals(data.getKey())){
			txtTitle.setBackgroundResource(R.drawable.travel_make_title_must);
		}else{
			txtTitle.setBackgroundResource(R.drawable.travel_make_title);
		}
		txtTitle.setText(data.getTitle());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = padding;
		params.rightMargin = padding;
		
		if("toPoi".equals(option.getKey())){//处理必去poi
			// The GridView is created on the first call only; later calls resize it and refresh
			// the shared adapter.
			if(grid == null) {
				grid = new GridView(getContext());
				grid.setNumColumns(COLUMNS);
				grid.setHorizontalSpacing(padding);
				grid.setVerticalSpacing(padding);
				grid.setAdapter(adapter);
				int count = data.getSourceData().getListData().size();
				// The float division lets ceil round up a partial row, e.g. 7 items give ceil(7 /
				// 3.0) = 3 rows.
				int row = (int) Math.ceil(count / (float) COLUMNS);
				// Rows times (item + spacing), minus the spacing after the last row: with 300 px
				// items, 30 px padding and 3 rows this gives 330 * 3 - 30 = 960 px. The GridView
				// is given this explicit height.
				params.height = (itemSize + padding) * row - padding;
				root.addView(grid, params);
			} else {
				params = (LayoutParams) grid.getLayoutParams();
				int count = data.getSourceData().getListData().size();
				int row = (int) Math.ceil(count / (float) COLUMNS);
				params.height = (itemSize + padding) * row - padding;
				grid.setLayoutParams(params);
				adapter.notifyDataSetChanged();
			}
		}else{
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			p.leftMargin = padding;
			p.rightMargin = padding;
			p.topMargin = padding;
			p.bottomMargin = padding;
			createTags(data, root, p);
			if("country".equals(data.getKey())){
				createHaveMoreDestinationTipView();
			}
		}
	}
	
	/**
	 * Returns a horizontal row holding a small ProgressBar and a tip text, both vertically
	 * centred.
	 */
	private LinearLayout createLoadingView(){//添加文字加载,返回包含进度条文字的容器指针
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(HORIZONTAL);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		root.addView(progress, params);
		TextView txtTip = new HSZTextView(getContext());
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_micro));
		txtTip.setTextColor(getResources().getColor(R.color.text_grey_dark));
		txtTip.setText(getResources().getString(R.string.travel_make_must_poi_tip));
		root.addView(txtTip, params);
		
		return root;
	}
	public void setLoadingViewVisible(int visibility){
		containLoading.setVisibility(visibility);
	}
	
	/**
	 * Lays out one TextView per list entry at absolute margins inside a FrameLayout, rather than
	 * in a grid widget, and sizes the frame to fit the rows used.
	 */
	private void createTags(Option data, LinearLayout group, LayoutParams groupContentParams){
		int columnMax = 3;
		int groupWidth = getResources().getDisplayMetrics().widthPixels;
		// Three cells and four paddings share the screen width, e.g. (1080 - 4 * 30) / 3 = 320 px.
		int cellWidth = (groupWidth - padding * 4) / columnMax;
		int cellHeight = getResources().getDimensionPixelSize(R.dimen.country_lines_bottom_margin);
		int tabTextSize = getResources().getDimensionPixelSize(R.dimen.text_small);
		
		FrameLayout containerTabs = new FrameLayout(getContext());//标签容器
		int rows = 0;
		int columns = 0;
		for(int i=0; i<data.getSourceData().getListData().size(); i++){
			OptionItem item = (OptionItem) data.getSourceData().getListData().get(i);
			//每一个item的位置
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
			
			TextView txt = new HSZTextView(getContext());
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			txt.setText(item.getText());
			// Selection is stored as list indices, so the loop index itself is looked up.
			if(data.getSourceData().getselectedList().contains(i)){
				txt.setBackgroundResource(R.drawable.round_rect_white_bg_red_border);
				txt.setTextColor(getResources().getColor(R.color.background));
			}else{
				txt.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border);
				txt.setTextColor(getResources().getColor(R.color.text_black));
			}
			txt.setOnClickListener(this);
			// onClick reads this tag back as the item's position in the list.
			txt.setTag(i);
			
			// Item i lands in column i % 3 and row i / 3; e.g. the fourth item (i = 3) finds
			// columns == 3, wraps to row 1, and gets leftMargin 0 and topMargin padding +
			// cellHeight.
			if(columns < columnMax){//若格子未排满则接着排
				params.leftMargin = (padding + cellWidth) * columns;
				params.topMargin = (padding + cellHeight) * rows;
				columns ++;
			}else{//否则，换行
				columns = 0;
				rows ++;
				params.leftMargin = (padding + cellWidth) * columns;
				params.topMargin = (padding + cellHeight) * rows;
				columns ++;
			}
			
			containerTabs.addView(txt, params);
		}
		// rows is the index of the last row used, hence rows + 1 rows in total; with no items it
		// stays 0 and the frame is one cell high.
		LayoutParams tabsParams = new LayoutParams(groupWidth, (padding + cellHeight) * (rows + 1) - padding);
		tabsParams.leftMargin = groupContentParams.leftMargin;
		tabsParams.rightMargin = groupContentParams.rightMargin;
		tabsParams.topMargin = groupContentParams.topMargin;
		tabsParams.bottomMargin = groupContentParams.bottomMargin;
		group.addView(containerTabs, tabsParams);
	}
	
	/**
	 * Handles both kinds of item: tag TextViews made by createTags and grid items made by the
	 * adapter.
	 */
	@Override
	public void onClick(View v){
		if(v instanceof TextView){
			int position = (int) v.getTag();
			// Toggles the index in the source data; the returned flag is passed to the listener as
			// isAdd.
			boolean isAdd = option.getSourceData().setSelected(position);
			List<Integer> selected = option.getSourceData().getselectedList();
			// Restyles every sibling by its child index, which equals its tag because createTags
			// adds the cells in list order.
			ViewGroup parant = (ViewGroup) v.getParent() ;
			for(int i=0; i<parant.getChildCount(); i++){ //重新设置样式，比较浪费性能
				TextView item = (TextView) parant.getChildAt(i);
				if(selected.contains(i)){
					item.setBackgroundResource(R.drawable.round_rect_white_bg_red_border);
					item.setTextColor(getResources().getColor(R.color.background));
				}else{
					item.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border);
					item.setTextColor(getResources().getColor(R.color.text_black));
				}
			}
			
			//事件上升
			if(resp != null){
				// Passed on after the styling, so the listener sees the already updated selection.
				resp.onEvent(position, option, isAdd);
			}
		} else {
			if (v instanceof MustSelectorItem) {
				Integer index = (Integer) v.getTag();
				boolean isAdd = option.getSourceData().setSelected(index);
				// Grid items are rebound by the adapter instead of being restyled here, so getView
				// applies the new status.
				adapter.notifyDataSetChanged();
				//事件上升
				if(resp != null){
					resp.onEvent(index, option, isAdd);
				}
			}
		}
	}
	
	/**
	 * Binds the option's list to square MustSelectorItem cells for the "toPoi" grid and routes
	 * their clicks to the outer view.
	 */
	protected class AdapterImpl extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Returns 0 until update sets an option.
			return option == null ? 0 : option.getSourceData().getListData().size();
		}

		@Override
		public Object getItem(int position) {
			return option.getSourceData().getListData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MustSelectorItem item;
			// Listener and size are set only when a cell is created; recycled cells keep them.
			if (convertView == null) {
				item = new MustSelectorItem(parent.getContext());
				item.setOnClickListener(TravelMakeItemView.this);
				item.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			} else {
				item = (MustSelectorItem) convertView;
			}
			
			// The tag is set again on every bind because a recycled cell may now show a different
			// position, and the click handler reads it.
			item.setTag(position);
			item.update((OptionItem) option.getSourceData().getListData().get(position));
			item.updateStatus(option.getSourceData().getselectedList().contains(position));
			
			return item;
		}
		
	}
}
