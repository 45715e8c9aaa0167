package app.util2

import com.ixnelin.moment.utils.TimeTools
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formatters of the app's times. Server times are Unix seconds (Int); the few that take
 * milliseconds say so in their parameter name. All use the device's time zone.
 */
object TimeUtils {

    private fun fmt(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    private fun calendar(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    /** "刚刚在线", "5分钟前在线", "3小时前在线", "2天前在线" for the seconds since the user went offline. */
    @JvmStatic
    fun formatOnlineStatus(seconds: Long): String = when {
        seconds < 60 -> "刚刚在线"
        seconds < 3600 -> "${seconds / 60}分钟前在线"
        seconds < 86400 -> "${seconds / 3600}小时前在线"
        seconds < 86400L * 30 -> "${seconds / 86400}天前在线"
        else -> "30天前在线"
    }

    /** A chat message's time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        val millis = seconds * 1000L
        val now = calendar(System.currentTimeMillis())
        val then = calendar(millis)
        val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
        val yesterday = calendar(System.currentTimeMillis()).apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) -> fmt("HH:mm", millis)
            fmt("yyyyMMdd", yesterday.timeInMillis) == fmt("yyyyMMdd", millis) -> "昨天 " + fmt("HH:mm", millis)
            sameYear -> fmt("MM-dd HH:mm", millis)
            else -> fmt("yyyy-MM-dd HH:mm", millis)
        }
    }

    /** A match's start on two lines: "MM-dd\nHH:mm". */
    @JvmStatic
    fun getScheduleTime(seconds: Int): String = fmt("MM-dd\nHH:mm", seconds * 1000L)

    @JvmStatic
    fun formatDate(seconds: Long): String = fmt("yyyy-MM-dd", seconds * 1000L)

    @JvmStatic
    fun formatMonthDayTime(seconds: Int): String = fmt("MM-dd HH:mm", seconds * 1000L)

    @JvmStatic
    fun formatYearMonth(millis: Long): String = fmt("yyyy年MM月", millis)

    @JvmStatic
    fun formatDateTimeMillis(millis: Long): String = fmt("yyyy-MM-dd HH:mm:ss", millis)

    /** "yyyyMMdd", the day's edition used in file names and once-a-day tags. */
    @JvmStatic
    fun formatCompactDate(millis: Long): String = TimeTools.getYMD(millis)

    /** A duration in seconds as "mm:ss", or "H:mm:ss" from one hour on. */
    @JvmStatic
    fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** A news or comment time: "刚刚", "5分钟前", "3小时前", "2天前", then "yyyy-MM-dd". */
    @JvmStatic
    fun formatRelativeTime(seconds: Int): String {
        val diff = System.currentTimeMillis() / 1000 - seconds
        return when {
            diff < 60 -> "刚刚"
            diff < 3600 -> "${diff / 60}分钟前"
            diff < 86400 -> "${diff / 3600}小时前"
            diff < 86400L * 7 -> "${diff / 86400}天前"
            else -> formatDate(seconds.toLong())
        }
    }

    @JvmStatic
    fun isSameMinute(millis1: Long, millis2: Long): Boolean = millis1 / 60000 == millis2 / 60000

    /** Two chat messages within five minutes of each other share one time header. */
    @JvmStatic
    fun isSamePeriod(millis1: Long, millis2: Long): Boolean = Math.abs(millis1 - millis2) < 5 * 60 * 1000L
}
