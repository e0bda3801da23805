package au.com.valretor.tr.utils.dates;

/**
 * A time of day in hours and minutes.
 */
public class TimePoint {

    public final int hour;
    public final int minute;

    /**
     * A null hour or minute takes the matching default.
     */
    public TimePoint(Integer hour, Integer minute, int defHour, int defMinute) {
        this.hour = hour == null ? defHour : hour;
        this.minute = minute == null ? defMinute : minute;
    }
}
