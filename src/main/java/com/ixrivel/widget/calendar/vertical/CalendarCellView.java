package com.ixrivel.widget.calendar.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

/**
 * One day of the calendar. It shows the day of month and, on a second line, the extra text or
 * lunar day the picker gives it. An empty cell (date null) pads the first and last week.
 */
public class CalendarCellView extends TextView {

    Date date;

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * The day this cell shows, or null for an empty cell.
     */
    public Date getDate() {
        return date;
    }
}
