/*
 * Shows one row of the city list: the names of an EditCityDay's cities joined by commas, and its
 * day count filled into a string template. The owning fragment attaches its listeners to the inner
 * delete, days and drag-handle views. setTag copies the row's position onto the delete and days
 * views, so one listener can tell which row was tapped.
 */
package com.ixrivel.travel.journey.edit.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.EditCity;
import com.ixrivel.travel.journey.edit.EditCityDay;

import elmevan.util.ViewTools;

class EditCityDayItemView extends FrameLayout {
    
    View viewDivider;
    View btnDelete;
    TextView txtName;
    TextView btnDays;
    View btnDragable;
    EditCity data;
    /**
     * Reused by every update call and emptied at the end of each one, so each call starts from
     * zero length.
     */
    private final StringBuilder builder = new StringBuilder();
    private String templateDays;
    
    public EditCityDayItemView(Context context) {
        super(context);
        init(context);
    }
    
    public EditCityDayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public EditCityDayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_journey_city_item, this, true);
        
        // Loaded once; update replaces its "$1" placeholder with the number of days.
        templateDays = getResources().getString(R.string.tian_template);
        viewDivider = findViewById(R.id.divider);
        btnDelete = findViewById(R.id.icon_reduce);
        txtName = (TextView) findViewById(R.id.name);
        btnDays = (TextView) findViewById(R.id.days);
        btnDragable = findViewById(R.id.icon_dragable);
    }
    
    /**
     * Example: cities A and B with three days give the name text "A,B" and the template with "$1"
     * replaced by "3". With no cities the name text is empty and the trim step is skipped.
     */
    void update(EditCityDay data) {
        for (EditCity i : data.cities) {
            builder.append(i.name).append(',');
        }
        // drop the trailing separator
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        txtName.setText(builder);
        btnDays.setText(templateDays.replace("$1", String.valueOf(data.days.size())));
        builder.delete(0, builder.length());
    }
    
    void setDividerVisibile(int visibility) {
        ViewTools.setViewVisibility(viewDivider, visibility);
    }
    
    /**
     * The delete and days buttons get the same tag as the row, so a listener reads the row index
     * from whichever button was clicked.
     */
    @Override
    public void setTag(Object tag) {
        btnDelete.setTag(tag);
        btnDays.setTag(tag);
        super.setTag(tag);
    }
    
}
