/*
 * Checks the time-difference words in two ways. The first test signs in, opens the comments of
 * seed post POST and reads the time label of each row, unwrapping any header adapter. It expects
 * seed comments in whole years and a newly sent comment as "刚刚". The second test calls
 * TimeUtils.getTimeDiff directly at each boundary, against a chosen start of today.
 */
package elmevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.shine.comment.ShineCommentsActivity;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time-difference words (R.array.time_diff_words_template, set by App.init) beside comments and posts. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** A seed post with two comments of 26 February 2017 (createTime 1488110000 and 1488120000, in seconds). */
    private static final int POST = 7001;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    private static List<String> times(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter. Unwrapping it makes index 0
        // the first real row, and makes getCount leave out the headers.
        ListAdapter rows = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        List<String> times = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row. The label is then
            // read from the data at that position, not from a recycled view.
            times.add(((TextView) rows.getView(i, null, list).findViewById(R.id.time)).getText().toString());
        }
        return times;
    }

    @Test
    public void commentsShowHowLongAgoTheyWereWritten() {
        AppRunner runner = new AppRunner();
        // Starts with no signed-in member, so the login steps begin from the signed-out state.
        App.SELF = null;
        AccountSteps.login(runner, "lily@example.com", "lily2016");
        Activity comments = runner.open(new Intent(AppRunner.app(), ShineCommentsActivity.class).putExtra("id", POST));
        final ListView list = (ListView) comments.findViewById(R.id.listview);
        assertTrue(runner.waitFor(() -> times(list).size() >= 2, 10000));

        // Whole years of 365 days, counted from the day of the comment to today.
        LocalDate written = Instant.ofEpochSecond(1488110000L).atZone(ZoneId.systemDefault()).toLocalDate();
        // Integer division of whole days by 365; for example, 2600 days gives 7 and the label
        // "7年前".
        String years = ChronoUnit.DAYS.between(written, LocalDate.now()) / 365 + "年前";
        assertEquals(years, times(list).get(0));
        assertEquals(years, times(list).get(1));

        // A comment sent now is listed last, written "just now".
        final int shown = times(list).size();
        ((EditText) comments.findViewById(R.id.input)).setText("人少的时候再去一次");
        comments.findViewById(R.id.send).performClick();
        // The last toast is the failure message, so a refused send shows its reason.
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> times(list).size() == shown + 1, 10000));
        // The old row count is the index of the new row, so the newest comment must be listed
        // last.
        assertEquals("刚刚", times(list).get(shown));
    }

    @Test
    public void wordsFollowTheMinuteHourAndDayBoundaries() {
        long now = System.currentTimeMillis();
        // A time from today is measured against the clock: here today began two hours ago.
        long today = now - 2 * TimeUtils.HOUR;
        // Inside today, the minute steps fall at 60 s: 50 s gives "刚刚" and 61 s gives "1分钟前". The
        // hour label starts just past 3600 s.
        assertEquals("刚刚", TimeUtils.getTimeDiff(now, today));
        assertEquals("刚刚", TimeUtils.getTimeDiff(now - 50 * 1000L, today));
        assertEquals("1分钟前", TimeUtils.getTimeDiff(now - 61 * 1000L, today));
        assertEquals("59分钟前", TimeUtils.getTimeDiff(now - TimeUtils.HOUR + 10 * 1000L, today));
        assertEquals("1小时前", TimeUtils.getTimeDiff(now - TimeUtils.HOUR - 10 * 1000L, today));
        // The start of today is still measured against the clock, and two hours before now gives
        // "2小时前".
        assertEquals("2小时前", TimeUtils.getTimeDiff(today, today));

        // An earlier time counts days back from the start of today.
        today = TimeUtils.getTodayTimestamp(now);
        long day = TimeUtils.DAY;
        // Anything from 1 ms to one full day before midnight is "昨天". One ms more than a day
        // becomes "2天前".
        assertEquals("昨天", TimeUtils.getTimeDiff(today - 1, today));
        assertEquals("昨天", TimeUtils.getTimeDiff(today - day, today));
        assertEquals("2天前", TimeUtils.getTimeDiff(today - day - 1, today));
        assertEquals("29天前", TimeUtils.getTimeDiff(today - 29 * day, today));
        // One ms past 29 days moves from days to months. 359 days is still "11个月前" and 364 days is
        // "12个月前".
        assertEquals("1个月前", TimeUtils.getTimeDiff(today - 29 * day - 1, today));
        assertEquals("11个月前", TimeUtils.getTimeDiff(today - 359 * day, today));
        assertEquals("12个月前", TimeUtils.getTimeDiff(today - 364 * day, today));
        // One ms past 364 days becomes a year. One ms past 730 days gives "2年前".
        assertEquals("1年前", TimeUtils.getTimeDiff(today - 364 * day - 1, today));
        assertEquals("2年前", TimeUtils.getTimeDiff(today - 730 * day - 1, today));

        // The day start is midnight of the time's own day.
        assertEquals(today, TimeUtils.getTodayTimestamp(today));
        // Noon of the same day maps back to that day's midnight.
        assertEquals(today, TimeUtils.getTodayTimestamp(today + 12 * TimeUtils.HOUR));
    }
}
