/*
 * Feeds an expandable list with one group row per itinerary day and one child row per product of
 * that day. Callers fill the public data list directly, and the adapter reads counts and items
 * from it on demand. Group rows are ProductGroupView and child rows ProductChildView, and each is
 * reused when the list passes back an earlier row.
 */
package com.ixrivel.product.order.daylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.ixrivel.product.order.ProductChildView;
import com.ixrivel.product.order.ProductItemData;

import java.util.ArrayList;

/**
 * <p>产品订单的日详情数据适配器</p>
 */
public class ProductDayAdapterImpl extends BaseExpandableListAdapter{
	/**
	 * Callers mutate this list directly. The list only picks up the changes once
	 * notifyDataSetChanged is called.
	 */
	public final ArrayList<ProductDayGroupData> data = new ArrayList<>();

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A day whose products array is null counts as having no children, so a day parsed without
		// products shows only its header row.
		return data == null || data.get(groupPosition) == null || data.get(groupPosition).products == null ? 0 : 
			data.get(groupPosition).products.length;
	}

	@Override
	public ProductDayGroupData getGroup(int groupPosition) {
		return data == null ? null : data.get(groupPosition);
	}

	@Override
	public ProductItemData getChild(int groupPosition, int childPosition) {
		// Returns null when the group index is past the end, when the day entry is null, or when
		// the child index is past that day's products.
		return groupPosition >= data.size() ? null : data.get(groupPosition) == null ? null : 
			data.get(groupPosition) != null && childPosition >= data.get(groupPosition).products.length ? 
			null : data.get(groupPosition).products[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, so group 2, child 3 gives 203. Ids stay distinct only
		// while no group has 100 or more children.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ProductGroupView itemView;
		if(convertView == null) {
			itemView = new ProductGroupView(parent.getContext());
		} else {
			// The recycled view is cast back, so it must be a row that this method created
			// earlier.
			itemView = (ProductGroupView) convertView;
		}
		ProductDayGroupData itemData = getGroup(groupPosition);
		itemView.update(itemData);
		AbsListView.LayoutParams params;
		// 天数为-1的分组只占1像素高度
		if(-1 == itemData.days) {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
		} else {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		}
		// Params are set on every bind because a recycled row may still carry the 1-pixel params
		// from a hidden day.
		itemView.setLayoutParams(params);
		return itemView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ProductChildView itemView;
		if(convertView == null) {
			itemView = new ProductChildView(parent.getContext());
		} else {
			itemView = (ProductChildView) convertView;
		}
		// Null is passed on to update when the positions do not resolve to a product.
		ProductItemData itemData = getChild(groupPosition, childPosition);
		itemView.update(itemData);
		
		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
