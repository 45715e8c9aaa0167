/*
 * Pins the text formats of chat times, which show more of the date as they age, and of last-online
 * times, which use the largest whole unit.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** The time formats of chat messages and of a friend's last time online. */
public class TimeUtilsTest {
    private static int seconds(Calendar c) {
        // Unix seconds as an int, the unit the formatters take.
        return (int) (c.getTimeInMillis() / 1000);
    }

    @Test
    public void chatTimeShowsMoreOfTheDateTheOlderItIs() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        assertEquals("09:05", TimeUtils.formatTime(seconds(c)));
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 09:05", TimeUtils.formatTime(seconds(c)));
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Guarded because on 1 or 2 January the first of January is today or yesterday, and those
        // formats take precedence.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 2) {
            assertEquals("01-01 09:05", TimeUtils.formatTime(seconds(c)));
        }
        c.set(2019, Calendar.JUNE, 3, 21, 40);
        assertEquals("2019-06-03 21:40", TimeUtils.formatTime(seconds(c)));
    }

    @Test
    public void onlineStatusCountsTheLargestWholeUnit() {
        assertEquals("刚刚在线", TimeUtils.formatOnlineStatus(59));
        assertEquals("1分钟前在线", TimeUtils.formatOnlineStatus(60));
        assertEquals("59分钟前在线", TimeUtils.formatOnlineStatus(3599));
        assertEquals("2小时前在线", TimeUtils.formatOnlineStatus(7200));
        // Counts round down: a second short of 30 days still reads 29 days, and 400 days gives the
        // 30-day text.
        assertEquals("29天前在线", TimeUtils.formatOnlineStatus(86400L * 30 - 1));
        assertEquals("30天前在线", TimeUtils.formatOnlineStatus(86400L * 400));
    }
}
