/*
 * Feeds an ExpandableListView from a list of PlanPreferenceGroup objects that the owning fragment
 * fills directly through the data field. Each group is shown as a padded text header with its
 * title. Its children are the rows returned by getRowData, each drawn by a PlanPreferenceRowView
 * that receives the shared child click listener when it is built. Group clicks are consumed, so
 * headers never toggle.
 */
package com.ixrivel.travel.plantrip.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;
import elmevan.widget.list.multicolumns.Row;

import java.util.ArrayList;

public class AdapterImpl extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

	/**
	 * This listener is applied only when a row view is first built in getChildView, so it must be
	 * set before the list draws children; recycled row views keep the listener they were built
	 * with.
	 */
	public View.OnClickListener onClickListener;

	protected final ArrayList<PlanPreferenceGroup> data = new ArrayList<PlanPreferenceGroup>();

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions past the end give zero children, and a group with no tags also has zero rows.
		return groupPosition >= getGroupCount() ? 0 : data.get(
				groupPosition).getRowData().size();
	}

	@Override
	public PlanPreferenceGroup getGroup(int groupPosition) {
		return groupPosition >= getGroupCount() ? null : data.get(groupPosition);
	}

	@Override
	public Row<PlanPreference> getChild(int groupPosition, int childPosition) {
		return groupPosition < getGroupCount() && childPosition < getChildrenCount(groupPosition) ? getGroup(groupPosition).getRowData().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positional: group 2, child 3 gives 2 * 100 + 3 = 203.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView txt;
		// A header is styled only when it is newly created; a recycled view already carries the
		// styling and only needs its text reset.
		if (convertView == null) {
			Context context = parent.getContext();
			Resources res = context.getResources();

			int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
			int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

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

		PlanPreferenceRowView view;
		if (convertView == null) {
			view = new PlanPreferenceRowView(parent.getContext());
			view.setItemOnClickListener(onClickListener);
		} else {
			view = (PlanPreferenceRowView) convertView;
		}

		// The second argument asks for full bottom padding. In a three-row group, row 0 gets false
		// and rows 1 and 2 get true, while the only row of a one-row group gets true.
		view.update(getChild(groupPosition, childPosition), (getChildrenCount(groupPosition) > 1 && childPosition > 0) || getChildrenCount(groupPosition) == 1);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Groups stay expanded; consume the click
		return true;
	}

	public void setChildOnClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
	}
}
