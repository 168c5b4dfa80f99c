/*
 * Feeds an ExpandableListView from a list of JourneyLine groups, each with its POIs as children.
 * Group rows are JourneyGroupView and child rows JourneyChildNewView, reused when the list passes
 * a view back. Both kinds read from the host activity whether the user is the journey author, and
 * child rows also get the offline directory and offline mode. Group clicks are consumed, so
 * tapping a header never toggles expansion.
 */
package com.ixrivel.travel.journey.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

public class JourneyDetailAdapterImpl extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener {

    /**
     * Groups in display order; the list reads it directly, so the adapter must be notified through
     * notifyDataSetChanged after its contents change.
     */
    protected final ArrayList<JourneyLine> data = new ArrayList<JourneyLine>();
    
    private JourneyDetailActivity host;
    
    public JourneyDetailAdapterImpl(JourneyDetailActivity host) {
        super();
        this.host = host;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getChild, this makes no null or range check on the group.
        return data.get(groupPosition).getPois().size();
    }

    @Override
    public JourneyLine getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public JourneyPoi getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when the group index is past the end, the group is
        // null, or the child index is past its POI list; getChildView relies on this when it asks
        // for the POI after the current one.
        return groupPosition >= data.size() ? null
                : (data.get(groupPosition) == null ? null
                        : (data.get(groupPosition) != null
                                && childPosition >= data.get(groupPosition).getPois()
                                        .size() ? null
                                                : data.get(groupPosition).getPois()
                                                        .get(childPosition)));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Distinct while each group has fewer than 100 children; for example, group 2, child 5
        // gives 205.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        JourneyGroupView groupView;
        if (convertView == null) {
            groupView = new JourneyGroupView(parent.getContext());
        } else {
            // The cast assumes the list only hands back views that this method created.
            groupView = (JourneyGroupView) convertView;
        }

        JourneyLine itemData = getGroup(groupPosition);

        groupView.update(itemData, host.isJourneyAuthor());
        
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        
        JourneyChildNewView childView;

        if (convertView == null) {
            childView = new JourneyChildNewView(parent.getContext());
        } else {
            childView = (JourneyChildNewView) convertView;
        }

        JourneyPoi itemData = getChild(groupPosition, childPosition);
        // Null for the last child of a group, through getChild's range check.
        JourneyPoi nextItemData = getChild(groupPosition, childPosition + 1);
        // Non-authors always get isClose true; for the author it is true only in the last group.
        boolean isClose = true;
        if (host.isJourneyAuthor()) {
            isClose = groupPosition == getGroupCount() - 1;
        }
        childView.update(itemData, nextItemData, isClose, host.getOfflineDirPath(), host.isOfflineMode);

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true marks the click as handled, so the list does not expand or collapse the
        // group itself.
        return true;
    }

}
