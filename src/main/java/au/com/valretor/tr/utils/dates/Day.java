package au.com.valretor.tr.utils.dates;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A calendar day without a time, with the month zero-based as in Calendar and DatePickerDialog.
 */
public class Day {

    public final int year;
    public final int monthOfYear;
    public final int dayOfMonth;

    public Day(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * @param date The date whose day is taken; null means today.
     */
    public Day(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        year = cal.get(Calendar.YEAR);
        monthOfYear = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return The start (midnight) of the day.
     */
    public Date getDate() {
        return new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
    }
}
