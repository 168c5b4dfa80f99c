/*
 * Displays a group header with a title and an optional subtitle, inflated from a layout into this
 * vertical LinearLayout. update fills both texts and stores the group, which getData later
 * returns, and setShowIcon toggles an expand icon beside the title.
 */
package com.ixrivel.travel.index.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.index.IndexGroup;

import elmevan.util.ViewTools;

public class GroupItemView extends LinearLayout {

    protected TextView txtTitle;
    protected TextView txtSubTitle;

    protected IndexGroup data;

    public GroupItemView(Context context) {
        super(context);
        init(context);
    }
    
    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    protected void init(Context context) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflating with attachToRoot true makes the layout's views children of this view, so the
    	// findViewById calls below find them here.
    	inflater.inflate(R.layout.index_group_item, this, true);
    	int paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
    	setOrientation(LinearLayout.VERTICAL);
    	setPadding(0, paddingVertical, 0, paddingVertical);
    	txtTitle = (TextView) this.findViewById(R.id.item_title);
    	txtSubTitle = (TextView) findViewById(R.id.item_sub_title);
    }

    public void update(IndexGroup data) {
    	txtTitle.setText(data.title);
    	// isEmpty covers both a null and an empty description. In either case the subtitle is
    	// cleared and removed from the layout rather than left as a blank line.
    	if (TextUtils.isEmpty(data.description)) {
    		txtSubTitle.setText(null);
    		ViewTools.setViewVisibility(txtSubTitle, View.GONE);
    	} else {
    		txtSubTitle.setText(data.description);
    		ViewTools.setViewVisibility(txtSubTitle, View.VISIBLE);
    	}
    	this.data = data;
    }
    
    public void setShowIcon(boolean isShow) {
    	// Only the end (right) drawable is set, and passing 0 removes it.
    	txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShow ? R.drawable.icon_expand : 0, 0);
    }
    
    public IndexGroup getData() {
    	return data;
    }
}
