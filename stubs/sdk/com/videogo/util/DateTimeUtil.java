/*
 * Stand-in for the camera SDK's class of the same name, written from this plug-in's calls: the
 * real SDK is not served by any registry reachable here.
 */
package com.videogo.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    /**
     * 00:00:00.000 of the given day.
     */
    public static Date beginDate(Date date) {
        return dayAt(date, 0, 0, 0, 0);
    }

    /**
     * 23:59:59.999 of the given day.
     */
    public static Date endDate(Date date) {
        return dayAt(date, 23, 59, 59, 999);
    }

    private static Date dayAt(Date date, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }
}
