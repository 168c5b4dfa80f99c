package com.ixrivel.travel.journey.edit.model;

/**
 * Plain data holder for one day of an edited journey: its day number.
 */
public class JourneyDayBean {

    private int days;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
