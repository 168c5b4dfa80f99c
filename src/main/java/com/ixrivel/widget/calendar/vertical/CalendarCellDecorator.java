/*
 * Callback that customizes a calendar cell view for the date it shows.
 */
package com.ixrivel.widget.calendar.vertical;

import java.util.Date;

public interface CalendarCellDecorator {
    void decorate(CalendarCellView cell, Date item);
}
