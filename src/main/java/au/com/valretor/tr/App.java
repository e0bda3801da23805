package au.com.valretor.tr;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.com.valretor.tr.utils.dates.DateUtils;
import au.com.valretor.tr.utils.dates.Day;
import au.com.valretor.tr.utils.dates.TimePoint;
import au.com.valretor.tr.utils.dates.TimeSpan;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Android Application
 */
public final class App extends Application {
    
    private static final boolean DEBUG = false;

    /**
     * Set in onCreate; every static accessor below reads it, so calling them before the
     * Application is created dereferences null.
     */
    private static Context sContext;
    /**
     * Built lazily from the device's date and time settings and cached until resetDateTimeFormats
     * clears them.
     */
    private static DateFormat sDateFormat;    
    private static DateFormat sTimeFormat;    
    
    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this.getApplicationContext();
        if (DEBUG) new Thread(new TestDataTask()).start();
    }

    /**
     * @return The Application's Context.
     */
    public static Context context() {
        return sContext;
    }

    /**
     * @return The Application's Context's ContentResolver.
     */
    public static ContentResolver contentResolver() {
        return sContext.getContentResolver();
    }    

    /**
     * @param resId
     * @return The String for the id provided.
     */
    public static String string(int resId) {
        return sContext.getString(resId);
    }
    
    /**
     * @param resId
     * @param args
     * @return The String for the id provided with arguments applied.
     */
    public static String string(int resId, Object... args) {
        return sContext.getString(resId, args);
    }
    
    /**
     * @param resId
     * @return the color for the id provided.
     */
    public static int color(int resId) {
        return sContext.getResources().getColor(resId);
    }    
    
    /**
     * Clearing the cache makes the next format call rebuild both formats from the current system
     * settings.
     */
    public static void resetDateTimeFormats() {
        sDateFormat = null;
        sTimeFormat = null;
    }
    
    private static DateFormat getDateFormat() {
        if (sDateFormat == null) {
            sDateFormat = android.text.format.DateFormat.getDateFormat(sContext);
        }
        return sDateFormat;
    }        
    
    private static DateFormat getTimeFormat() {
        if (sTimeFormat == null) {
            sTimeFormat = android.text.format.DateFormat.getTimeFormat(sContext);
        }
        return sTimeFormat;
    }            
    
    /**
     *
     * @param day
     * @return The formatted date.
     */
    public static String format(Day day) {
        return day == null ? "" : format(day.getDate());
    }

      /**
     *
     * @param date
     * @return The formatted date.
     */
    public static String format(Date date) {
        return date == null ? "" : getDateFormat().format(date);
    }

    /**
     *
     * @param date
     * @param hour
     * @param minute
     * @return The formatted date/time.
     */
    public static String format(Date date, Integer hour, Integer minute) {
        // Two spaces join the parts, and trim drops them when either part is empty. For example, a
        // null date with 9 and 5 gives just the formatted time.
        final String result = format(date) + "  " + formatTimePoint(hour, minute);
        return result.trim();
    }
    
    /**
     * @param time The TimePoint to format.
     * @return The time formatted as per preferences
     */
    public static String format(TimePoint time) {
        return time == null ? "" : formatTimePoint(time.hour, time.minute);
    }
      
    /**
     * @param hour
     * @param minute
     * @return The time formatted as per preferences
     */
    public static String formatTimePoint(Integer hour, Integer minute) {
        String result = "";
        if (hour != null && minute != null) {
            // Only hour and minute are overwritten. The rest of the calendar keeps the current
            // instant, so only the time fields are meant to show.
            Calendar cal = GregorianCalendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            result = getTimeFormat().format(cal.getTime());
        }
        return result;
    }
    
    /**
     * @param span The time span to format.
     * @return The time span formatted as hours and minutes
     */
    public static String format(TimeSpan span) {
        return span == null ? "" : formatTimeSpan(span.hours, span.minutes);
    }
      
    /**
     * @param hrs
     * @param mns
     * @return The formatted time span formatted as hr:min; eg 02:30
     */
    @SuppressLint("DefaultLocale")
    public static String formatTimeSpan(Integer hrs, Integer mns) {
        // A null part counts as zero, so (2, null) gives "02:00". %02d only pads, so 125 minutes
        // stays "125".
        return String.format("%02d:%02d", 
                (hrs == null ? 0 : hrs), 
                (mns == null ? 0 : mns));        
    }

    /**
     * @param date
     * @return the color relevant to the provided date
     */
    public static int color(Date date) {
        // Past is tested first, then future. Anything else counts as today.
        return DateUtils.isPastDay(date)
                ? color(R.color.text_date_past)
                : DateUtils.isFutureDay(date)
                ? color(R.color.text_date_future)
                : color(R.color.text_date_today);
    }

    /**
     * @return True if 24hr time preferred
     */
    public static boolean is24hr() {
        // Not cached, so this reflects a change to the device setting at once.
        return android.text.format.DateFormat.is24HourFormat(sContext);
    }
    
    public static boolean isOnline() {
        ConnectivityManager cm =  (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and this then reports
        // offline.
        return ni != null
            && ni.isAvailable()
            && ni.isConnected();        
    }

    
    
}
