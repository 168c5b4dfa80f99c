package com.ixrivel.widget.calendar.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One week of the calendar: a horizontal row whose children share the width by weight, Sunday
 * first. Also used for the weekday header above a picker.
 */
public class CalendarRowView extends LinearLayout {

    public CalendarRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
