package elmevan.util;

import java.util.Calendar;

/**
 * Day timestamps and the relative time words shown beside posts, comments and messages.
 */
public class TimeUtils {

    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    /**
     * Templates, in this order: just now, $1 minutes ago, $1 hours ago, yesterday, $1 days ago,
     * $1 months ago, $1 years ago. Set once by the application from
     * R.array.time_diff_words_template.
     */
    private static String[] diffWords;

    public static void setDiffWords(String[] words) {
        diffWords = words;
    }

    /**
     * Start of the local day that holds the given time, in milliseconds. For example, any time on
     * 3 May gives 3 May 00:00:00.000.
     */
    public static long getTodayTimestamp(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return getTodayTimestamp(calendar);
    }

    /**
     * Moves the calendar itself back to the start of its day and returns that time.
     */
    public static long getTodayTimestamp(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Words for how long ago time was. A time from today (not before todayTimestamp) is measured
     * against now: under a minute is "just now", under an hour counts minutes, else hours. An
     * earlier time counts whole days back from the start of today: the day before is "yesterday",
     * then days up to 29, months of 30 days up to 12 (360 to 364 days), then years of 365 days.
     */
    public static String getTimeDiff(long time, long todayTimestamp) {
        if (time >= todayTimestamp) {
            long diff = System.currentTimeMillis() - time;
            if (diff < MINUTE) {
                return diffWords[0];
            } else if (diff < HOUR) {
                return fill(diffWords[1], diff / MINUTE);
            } else {
                return fill(diffWords[2], diff / HOUR);
            }
        }
        // Days back from the start of today, counting the day the time falls in.
        long days = (todayTimestamp - time - 1) / DAY + 1;
        if (days == 1) {
            return diffWords[3];
        } else if (days < 30) {
            return fill(diffWords[4], days);
        } else if (days < 365) {
            return fill(diffWords[5], days / 30);
        } else {
            return fill(diffWords[6], days / 365);
        }
    }

    private static String fill(String template, long value) {
        return template.replace("$1", String.valueOf(value));
    }
}
