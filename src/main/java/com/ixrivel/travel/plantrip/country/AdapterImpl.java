/*
 * Feeds an ExpandableListView with region groups: each group shows its title as a header, and its
 * children are the Row objects that the group's getRowData() returns, each drawn by a
 * PlanCountryRowView. The fragment that owns it fills the data list directly while holding a lock
 * on this adapter. The child click listener is handed to a row view only when that view is
 * created, so it has to be set before the list builds rows.
 */
package com.ixrivel.travel.plantrip.country;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;
import elmevan.widget.list.multicolumns.Row;

import java.util.ArrayList;

/**
 * 目的地列表数据适配器
 */
public class AdapterImpl extends BaseExpandableListAdapter implements OnGroupClickListener {

	protected final ArrayList<PlanCountryGroup> data = new ArrayList<>();
	public View.OnClickListener onClickListener;

	@Override
	public int getGroupCount() {
		return data.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Group positions at or past the end give 0 children instead of throwing.
		return (groupPosition >= getGroupCount()) ? 0 : data.get(groupPosition).getRowData().size();
	}
	
	@Override
	public PlanCountryGroup getGroup(int groupPosition) {
		return (groupPosition >= getGroupCount()) ? null : data.get(groupPosition);
	}
	
	@Override
	public Row<PlanCountry> getChild(int groupPosition, int childPosition) {
		// Returns null when either position is past the end.
		return (groupPosition < getGroupCount() && childPosition < getChildrenCount(groupPosition)) ? getGroup(groupPosition).getRowData().get(childPosition) : null;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, e.g. group 2, row 5 gives 205; ids stay distinct only
		// while a group has fewer than 100 rows.
		return groupPosition * 100 + childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView txt;
		// Headers are built in code, with text size, colours and padding taken from resources; a
		// recycled view is cast back to TextView because this method is what creates group views.
		if (convertView == null) {
			final Context context = parent.getContext();
			final Resources res = context.getResources();
			final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
			final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
			
			txt = new HSZTextView(context);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.account_text_small));
			txt.setTextColor(res.getColor(R.color.text_black));
			txt.setBackgroundColor(res.getColor(R.color.grey_lv6));
			txt.setPadding(paddingSuper, paddingLarge, paddingSuper, paddingLarge);
		} else {
			txt = (TextView) convertView;
		}
		txt.setText(getGroup(groupPosition).title);
		return txt;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		PlanCountryRowView itemView;
		if (convertView == null) {
			itemView = new PlanCountryRowView(parent.getContext());
			// The listener is attached only here, so recycled rows keep whatever listener they
			// were created with.
			itemView.setItemOnClickListener(onClickListener);
		} else {
			itemView = (PlanCountryRowView) convertView;
		}
		// Only a group's first row keeps top padding, so the rows below it sit flush.
		itemView.updatePaddingState(childPosition == 0);
		itemView.update(getChild(groupPosition, childPosition));
		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Returning true consumes the tap, so tapping a header never collapses or expands its group;
	 * the fragment expands every group itself.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	public void setChildOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
