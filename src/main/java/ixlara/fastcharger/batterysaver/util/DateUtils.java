/*
 * Static helpers that format dates and read the current clock, each building a fresh
 * SimpleDateFormat in the device's default locale and time zone.
 */
package ixlara.fastcharger.batterysaver.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String getYesterday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year, so on the first of March this gives the last day
        // of February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dateFormat.format(calendar.getTime());
    }

    public static String formatDateOrNoRecord(Date d) {
        String date = "No record";
        // A time of -1 ms marks that no date is stored; any other value, including 0, is
        // formatted.
        if (d.getTime() != -1L) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = dateFormat.format(d);
        }

        return date;

    }

    public static String getToday() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static String formatDateTime(Date time) {
        return new SimpleDateFormat("HH:mm MMM dd").format(time);
    }

    public static String getDayBeforeYesterday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        return dateFormat.format(calendar.getTime());
    }

    public static String formatTodayTime(Date d) {
        // The quoted word is literal, so it is appended whatever day d falls on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm 'Today'");
        return dateFormat.format(d);
    }

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static float getCurrentHourFraction() {
        Calendar calendar = Calendar.getInstance();
        // Dividing by 60f keeps the fraction: at 14:45 this gives 14 + 45/60 = 14.75.
        return calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f;
    }


}
