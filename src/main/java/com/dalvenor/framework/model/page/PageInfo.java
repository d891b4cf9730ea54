/*
 * Holds a millisecond timestamp and turns it into a Jalali date string. The Gregorian fields are
 * read in the default time zone, folded into one day count, and then split into year, month and
 * day.
 */
package com.dalvenor.framework.model.page;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * The moment a page was loaded; also shows a time as a Persian (Jalali) date, yyyy/MM/dd.
 */
public class PageInfo implements Serializable {
    private final long time;

    public PageInfo() {
        this(System.currentTimeMillis());
    }

    public PageInfo(long time) {
        this.time = time;
    }

    public PageInfo(Calendar calendar) {
        this(calendar.getTimeInMillis());
    }

    public long getPage() {
        return time;
    }

    public String format() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        // After February, gy2 is one year ahead, so the current year's leap day is counted in the
        // 4-, 100- and 400-year terms. before[gm - 1] adds the days of the earlier months of a
        // common year, for example 59 for March.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Within a four-year block the first year spans days 0 to 365. For example, days 400 adds
        // 399 / 365 = 1 year and leaves 399 % 365 = 34.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first 186 days form six 31-day months and the rest are 30-day months. For example,
        // days 200 gives month 7 + 14 / 30 = 7 and day 1 + 14 = 15.
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        // Locale.US keeps Latin digits whatever the device locale is.
        return String.format(Locale.US, "%d/%02d/%02d", jy, jm, jd);
    }
}
