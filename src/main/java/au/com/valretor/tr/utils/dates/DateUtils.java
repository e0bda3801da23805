package au.com.valretor.tr.utils.dates;

import java.util.Calendar;
import java.util.Date;

/**
 * Day-based date helpers, in the device's time zone.
 */
public final class DateUtils {

    private DateUtils() { }

    /**
     * @return The start of the date's day, 00:00:00.000.
     */
    public static Date minTime(Date date) {
        return atTime(date, 0, 0, 0, 0);
    }

    /**
     * @return The end of the date's day, 23:59:59.999.
     */
    public static Date maxTime(Date date) {
        return atTime(date, 23, 59, 59, 999);
    }

    /**
     * @return The date moved by the given number of days (negative moves back), keeping the time
     *         of day.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * @return True if the date falls on a day before today.
     */
    public static boolean isPastDay(Date date) {
        return date.before(minTime(new Date()));
    }

    /**
     * @return True if the date falls on a day after today.
     */
    public static boolean isFutureDay(Date date) {
        return date.after(maxTime(new Date()));
    }

    private static Date atTime(Date date, int hour, int minute, int second, int ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, ms);
        return cal.getTime();
    }
}
