/*
 * Names the date ranges an action list can be filtered by and turns each one into an SQL condition
 * on date, stored as epoch milliseconds, and for BEYOND also on status. Bounds come from the
 * current time on every call, through DateUtils day-start and day-end helpers, so the same period
 * yields different condition text on different days. ProjectsFilter ANDs this condition with the
 * others, and an empty string means no restriction.
 */
package au.com.valretor.tr.provider.db;

import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.model.Status;
import au.com.valretor.tr.utils.dates.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public enum Period {

    NO_DATE,
    ANYTIME,
    PAST,
    TODAY,
    FUTURE,
    THIS_WEEK,
    NEXT_7_DAYS,
    BEYOND;

    public String getWhereCondition() {
        String whereCondition;
        switch (this) {
            case NO_DATE:
                whereCondition = NO_DATE_WHERE;
                break;
            case PAST:
                {
                // date is before today
                long msMinToday = DateUtils.minTime(new Date()).getTime();
                // Strictly before the start of today, so nothing dated today qualifies.
                whereCondition = DATE_COL + " < " + msMinToday;
                }
                break;
            case FUTURE:
                {
                // date is after today
                long msMaxToday = DateUtils.maxTime(new Date()).getTime();
                // Strictly after the end of today.
                whereCondition = DATE_COL + " > " + msMaxToday;
                }
                break;
            case TODAY:
                {
                Date today = new Date();
                long msMin = DateUtils.minTime(today).getTime();
                long msMax = DateUtils.maxTime(today).getTime();
                // date is between today min & max
                whereCondition = DATE_COL + " >= " + msMin + " AND " + DATE_COL + " <= " + msMax;
                }
                break;
            case THIS_WEEK:
                {
                // Spans seven days starting on the configured first day of the week, from the
                // start of that day to the end of the sixth day after it.
                Date dateMin = getFirstDayOfWeekDate();
                Date dateMax = DateUtils.addDays(dateMin, 6);
                long msMin = DateUtils.minTime(dateMin).getTime();
                long msMax = DateUtils.maxTime(dateMax).getTime();
                // date is between min & max
                whereCondition = DATE_COL + " >= " + msMin + " AND " + DATE_COL + " <= " + msMax;
                }
                break;
            case NEXT_7_DAYS:
                {
                Date today = new Date();
                // Starts tomorrow, so today is excluded. For example, if today is the 10th, the
                // range runs from the start of the 11th to the end of the 17th.
                long msMin = DateUtils.minTime(DateUtils.addDays(today, 1)).getTime();
                long msMax = DateUtils.maxTime(DateUtils.addDays(today, 7)).getTime();
                // date is between min & max
                whereCondition = DATE_COL + " >= " + msMin + " AND " + DATE_COL + " <= " + msMax;
                }
                break;
            case BEYOND:
                {
                Date today = new Date();
                // Starts after the end of day seven, right where NEXT_7_DAYS stops, so the two
                // ranges do not overlap.
                long msMin = DateUtils.maxTime(DateUtils.addDays(today, 7)).getTime();
                // date is after min or doesn't have a date but is not Do ASAP or Inactive
                whereCondition = "(" + DATE_COL + " > " + msMin + " OR (" +
                        DATE_COL + " IS NULL AND " + 
                        STATUS_COL + " <> '" + Status.DO_ASAP.getCode() + "' AND " +
                        STATUS_COL + " <> '" + Status.INACTIVE.getCode() + "'" +
                        "))"; 
                }
                break;
            case ANYTIME:
            default:
                // ANYTIME gives an empty string, which ProjectsFilter.append skips, so dates are
                // not restricted.
                whereCondition = "";
        }
        return whereCondition;
    }

    private static final String DATE_COL    = "date";
    private static final String STATUS_COL  = "status";

    private static final String NO_DATE_WHERE = DATE_COL + " IS NULL";

    /**
     * Keeps the current time of day. Callers widen the result to whole-day bounds with minTime and
     * maxTime.
     */
    private Date getFirstDayOfWeekDate() {
        Calendar c = GregorianCalendar.getInstance();
        // The day is set inside the week that starts on the app's first day, not the locale's.
        c.setFirstDayOfWeek(AppSettings.getFirstDayOfWeek());
        c.set(Calendar.DAY_OF_WEEK, AppSettings.getFirstDayOfWeek());
        return c.getTime();
    }

    /**
     * Maps a stored ordinal back to a constant. Any out-of-range value, including a negative one,
     * returns null because ArrayIndexOutOfBoundsException extends IndexOutOfBoundsException. For
     * example, 3 gives TODAY and 8 gives null.
     */
    static public Period fromOrdinal(int ordinal) {
        Period period = null;
        try {
            period = Period.values()[ordinal];
        } catch (IndexOutOfBoundsException ex) {
        }
        return period;
    }

}
