/*
 * Feeds an ExpandableListView from a list of product type groups, each shown as one header row
 * with its products as child rows. The data list is the only state. The count and getter methods
 * read it by position, and getGroupView and getChildView reuse or create row views and fill them
 * from those lookups. Child rows are not selectable, and ids come from positions, so they are not
 * declared stable.
 */
package com.ixrivel.product.order.typelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixrivel.product.order.ProductChildView;
import com.ixrivel.product.order.ProductItemData;

import java.util.ArrayList;

public class ProductTypeAdapterImpl extends BaseExpandableListAdapter {
	
	/**
	 * Callers fill this list directly, and the adapter keeps no copy of it.
	 */
	public ArrayList<ProductTypeGroupData> data;

	public ProductTypeAdapterImpl() {
		data = new ArrayList<ProductTypeGroupData>();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose products array is null counts as having no children.
		return data != null && data.get(groupPosition) != null && data.get(groupPosition).products != null ? data.get(groupPosition).products.length : 0;
	}

	@Override
	public ProductTypeGroupData getGroup(int groupPosition) {
		return data == null ? null : data.get(groupPosition);
	}

	@Override
	public ProductItemData getChild(int groupPosition, int childPosition) {
		// Returns null for a group index past the end, for a null group, or for a child index past
		// the products array; otherwise it returns the product itself.
		return groupPosition >= data.size() ? null : data.get(groupPosition) == null ? null : data.get(groupPosition) != null && childPosition >= data.get(groupPosition).products.length ? null : data.get(groupPosition).products[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Group 2, child 3 gives id 203.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ProductTypeGroupView itemView = null;
		if (convertView == null)
			itemView = new ProductTypeGroupView(parent.getContext());
		else
			itemView = (ProductTypeGroupView) convertView;
		final ProductTypeGroupData itemData = getGroup(groupPosition);
		itemView.update(itemData.name, itemData.type.iconResourceId());
		return itemView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ProductChildView itemView = null;
		if (convertView == null) {
			itemView = new ProductChildView(parent.getContext());
			itemView.initIndicatorViewVisible(View.GONE);
		} else
			itemView = (ProductChildView) convertView;
		final ProductItemData itemData = getChild(groupPosition, childPosition);
		itemView.update(itemData);
		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
