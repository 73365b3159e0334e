/*
 * Checks the bands of StringUtils.friendly_time for a "yyyy-MM-dd HH:mm:ss" timestamp: just now,
 * minutes, hours and days ago, an old date cut to its day, and plain text and null passed through.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.lorvaria.diminshingassist.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class StringUtilsTest {

    /**
     * Formats the instant `seconds` before now in the string form friendly_time parses; the extra
     * 20 or 60 seconds in the cases below keep each value clear of a band edge, since formatting
     * drops milliseconds and the clock moves on.
     */
    private static String ago(long seconds) {
        return StringUtils.friendly_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - seconds * 1000)));
    }

    @Test
    public void friendlyTimeBands() {
        assertEquals("刚刚", ago(5));
        assertEquals("5分钟前", ago(5 * 60 + 20));
        assertEquals("59分钟前", ago(59 * 60 + 20));
        // 3620 s is just past one hour, so the band switches from minutes to hours.
        assertEquals("1小时前", ago(60 * 60 + 20));
        assertEquals("23小时前", ago(23 * 3600 + 60));
        // One day plus a minute crosses into the days band, which still holds at nine days.
        assertEquals("1天前", ago(24 * 3600 + 60));
        assertEquals("9天前", ago(9 * 24 * 3600 + 60));
        String old = "2020-01-02 03:04:05";
        // An old timestamp is expected as its date part only.
        assertEquals("2020-01-02", StringUtils.friendly_time(old));
        // A string that is not a date comes back unchanged, and null gives null.
        assertEquals("未知", StringUtils.friendly_time("未知"));
        assertNull(StringUtils.friendly_time(null));
    }
}
