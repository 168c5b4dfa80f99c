package com.ixrivel.travel.pre.gallery;

import com.ixrivel.travel.App;

import elmevan.util.TimeUtils;

import java.util.Date;

/**
 * Times of the gallery, on the server's clock. Times are in milliseconds.
 */
class TimeUtil {

    private TimeUtil() {
    }

    static Date now() {
        return new Date(System.currentTimeMillis() + App.SERVER_TIME_OFFSET);
    }

    /**
     * The day of the time, e.g. "2017-03-08".
     */
    static String format(long time) {
        return App.YYYY_MM_DD_FORMAT.format(new Date(time));
    }

    /**
     * Whole days from today to the day of the time: 0 for today, negative for a day past.
     */
    static int getDayFromToday(long time) {
        long today = TimeUtils.getTodayTimestamp(now().getTime());
        return (int) ((TimeUtils.getTodayTimestamp(time) - today) / TimeUtils.DAY);
    }
}
