/*
 * A tab view for one Custom request: init inflates tehui_tab into this layout and finds the name
 * and indicator views. update binds the tab's position and chooses its label. updateIndicator
 * shows the indicator and main color only when that position equals the selected index; otherwise
 * the indicator is hidden and the text is grey.
 */
package com.ixrivel.tehui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class MyCustomTabView extends LinearLayout {

    protected Custom data;
    protected int position;

    protected TextView txtName;
    protected View viewIndicator;

    public MyCustomTabView(Context context) {
        this(context, null);
    }

    public MyCustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public MyCustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tehui_tab, this, true);
        txtName = (TextView) findViewById(R.id.name);
        viewIndicator = findViewById(R.id.indicator);
    }

    public void update(int position, Custom data) {
        this.position = position;
        this.data = data;
        // When destinationId is "areaId-0" and budgetName is non-empty, the tab is labelled by
        // budget; otherwise it is labelled by destination name.
        if("areaId-0".equals(data.destinationId)&&!TextUtils.isEmpty(data.budgetName)){
            txtName.setText(data.budgetName);
        }else{
            txtName.setText(data.destinationName);
        }
    }

    /**
     * Relies on `position` being set by update or setPosition first; a tab never bound keeps
     * position 0.
     */
    public void updateIndicator(int selectedIndex) {
        if (this.position == selectedIndex) {
            viewIndicator.setVisibility(View.VISIBLE);
            txtName.setTextColor(getResources().getColor(R.color.main));
        } else {
            viewIndicator.setVisibility(View.GONE);
            txtName.setTextColor(getResources().getColor(R.color.text_grey_dark));
        }
    }

    public Custom getData() {
        return data;
    }

    public void setData(Custom data) {
        this.data = data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
