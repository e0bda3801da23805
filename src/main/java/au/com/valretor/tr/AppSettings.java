package au.com.valretor.tr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Easy access to persistent application settings.
 */
public final class AppSettings {

    /**
     * All settings share one private preferences file named "settings".
     */
    private static final String FILENAME = "settings";
    private static final int MODE = Context.MODE_PRIVATE;
    
    private static final String KEY_DATA_ID = "data.id";
    /**
     * A null default makes getDataID return null until an id has been saved.
     */
    private static final String DEF_DATA_ID = null;    

    private static final String KEY_FIRST_DAY = "first.day"; // first day of the week      
    
    private static final String KEY_SEARCH = "search";
    private static final String DEF_SEARCH = "";    

    /**
     * Key constants for <code>KEY_FIRST_DAY</code> preference.
     */
    public static final int FIRST_DAY_SUNDAY = Calendar.SUNDAY;
    public static final int FIRST_DAY_MONDAY = Calendar.MONDAY;    

    //
    // ** FILE SETTINGS START ************************************************
    //

    /**
     * Save the data id.
     * 
     * @param value
     * @return True if successful, False if not.
     */
    public static synchronized boolean setDataID(String value) {
        return setString(KEY_DATA_ID, value);
    }
    
    /**
     * @return The saved data id, or <code>null</code> if none
     *         found.
     */
    public static synchronized String getDataID() {
        return getString(KEY_DATA_ID, DEF_DATA_ID);
    }      
    

    /**
     * Set the first day (of the week) preference.
     * 
     * @param val
     * @return True if successful or removed, False if not.
     */
    public static synchronized boolean setFirstDayOfWeek(Integer val) {
        // A null value removes the key and reports true whatever the removal returns. Values other
        // than Sunday or Monday store nothing and return false.
        boolean result = true;    
        if (val == null) {
            remove(KEY_FIRST_DAY);
        } else if ((val == FIRST_DAY_SUNDAY) || (val == FIRST_DAY_MONDAY)) {
            result = setInt(KEY_FIRST_DAY, val);
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * @return One of the following: 
     * Calendar.SUNDAY, 
     * Calendar.MONDAY, 
     * Calendar.TUESDAY, 
     * Calendar.WEDNESDAY, 
     * Calendar.THURSDAY, 
     * Calendar.FRIDAY, or 
     * Calendar.SATURDAY.
     */
    public static synchronized int getFirstDayOfWeek() {
        // -1 is never a Calendar day constant (those run 1 to 7), so it marks "not set". The
        // locale's first day is then used instead.
        int defVal = -1;
        int val = getInt(KEY_FIRST_DAY, defVal);
        if (val == defVal) {
            val = Calendar.getInstance().getFirstDayOfWeek();
        }
        return val;
    }      

    /**
     * Set the search string.
     * 
     * @param val
     * @return True if successful, False if not.
     */
    public static synchronized boolean setSearch(String val) {
        boolean result;
        // Null or empty removes the key, so getSearch falls back to "". A whitespace-only value is
        // not empty, so it is stored trimmed to "".
        if (TextUtils.isEmpty(val)) {
            result = remove(KEY_SEARCH);
        } else {
            result = setString(KEY_SEARCH, val.trim());
        }
        return result;
    }
    
    /**
     * @return The saved search string, or an empty string if none found.
     */
    public static synchronized String getSearch() {
        return getString(KEY_SEARCH, DEF_SEARCH);
    }      
    
    //
    // ** FILE SETTINGS END **************************************************
    //   
    
    /**
     * @param key
     * @return True if successful, False if not.
     */
    private static boolean remove(String key) {
        // commit writes synchronously and returns whether it succeeded. The synchronized public
        // setters keep two writes from interleaving.
        SharedPreferences.Editor se = getEditor();
        se.remove(key);
        return se.commit();
    }
    
    /**
     * private helper method.
     * 
     * @param key
     * @param value
     * @return True if successful, False if not.
     */
    private static boolean setString(String key, String value) {
        SharedPreferences.Editor se = getEditor();
        se.putString(key, value);
        return se.commit();
    }

    /**
     * Private helper method.
     * 
     * @param key
     * @param defValue
     * @return the String saved for the specified <code>key</code>, or the
     * provided <code>defValue</code> if none exists for the specified
     * <code>key</code>.
     */
    private static String getString(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(key, defValue);
    }
    
    /**
     * private helper method.
     * 
     * @param key
     * @param value
     * @return True if successful, False if not.
     */
    private static boolean setInt(String key, int value) {
        SharedPreferences.Editor se = getEditor();
        se.putInt(key, value);
        return se.commit();
    }

    /**
     * Private helper method.
     * 
     * @param key
     * @param defValue
     * @return the Integer saved for the specified <code>key</code>, or the
     * provided <code>defValue</code> if none exists for the specified
     * <code>key</code>.
     */
    private static int getInt(String key, int defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt(key, defValue);
    }    
    
    /**
     * Private helper method.
     * 
     * @return an Editor for the app specific SharedPreferences
     */
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }
    
    /**
     * Private helper method.
     * 
     * @return an app specific SharedPreferences
     */
    private static SharedPreferences getPrefs() {
        // Depends on App.context(), so settings are usable only after App.onCreate has run.
        return App.context().getSharedPreferences(FILENAME, MODE);
    }    
    
}
