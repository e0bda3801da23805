package au.com.valretor.tr.utils.dates;

/**
 * A length of time in hours and minutes.
 */
public class TimeSpan {

    public final int hours;
    public final int minutes;

    /**
     * A null hours or minutes value takes the matching default.
     */
    public TimeSpan(Integer hours, Integer minutes, int defHours, int defMinutes) {
        this.hours = hours == null ? defHours : hours;
        this.minutes = minutes == null ? defMinutes : minutes;
    }
}
