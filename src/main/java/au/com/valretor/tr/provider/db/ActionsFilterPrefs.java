/*
 * Stores one action list's filter settings in its own private SharedPreferences file, named from a
 * fixed prefix plus the list key. Every setting is optional: a null value removes the key, and
 * getters return null when the key is absent, so "unset" stays distinct from a stored zero. Period
 * and status are kept as enum ordinals and rebuilt through fromOrdinal, ids as longs, and search
 * and delegate as strings. Public methods are synchronized on the instance, and each write is
 * committed synchronously before returning.
 */
package au.com.valretor.tr.provider.db;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Status;

/**
 * Encapsulate action list filter preferences.
 */
final class ActionsFilterPrefs {

    private static final int MODE = Context.MODE_PRIVATE;
    /**
     * File names take the form "actions_filter_DELEGATED", one file per list key.
     */
    private static final String BASE_FILENAME = "actions_filter_";

    private static final String KEY_PERIOD_ORD = "period.ord";
    private static final String KEY_STATUS_ORD = "status.ord";
    private static final String KEY_CONTEXT_ID = "context.id";
    private static final String KEY_TIME_ID = "time.id";
    private static final String KEY_ENERGY_ID = "energy.id";
    private static final String KEY_PRIORITY_ID = "priority.id";
    private static final String KEY_TOPIC_ID = "topic.id";
    private static final String KEY_SEARCH_STR = "search.str";
    private static final String KEY_DELEGATE = "delegate";

    /**
     * All defaults are null, meaning no filter on that field while its key is absent.
     */
    private static final String DEF_SEARCH_STR = null;
    private static final Integer DEF_PERIOD_ORD = null;
    private static final Integer DEF_STATUS_ORD = null;
    private static final Long DEF_CONTEXT_ID = null;
    private static final Long DEF_TIME_ID = null;
    private static final Long DEF_ENERGY_ID = null;
    private static final Long DEF_PRIORITY_ID = null;
    private static final Long DEF_TOPIC_ID = null;
    private static final String DEF_DELEGATE = null;

    private final SharedPreferences mPrefs;

    /**
     * @param key key added to filename.
     */
    public ActionsFilterPrefs(String key) {
        mPrefs =
                App.context().getSharedPreferences(
                BASE_FILENAME + key,
                MODE);
    }

    /**
     * Listeners hear changes to this list's file only, including changes made through the setters
     * below.
     */
    public synchronized void registerListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {

        // register for changes
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public synchronized void unregisterListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {

        // unregister for changes
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Set period filter.
     *
     * @param period - period, or null for no period filter
     */
    public synchronized void setPeriod(Period period) {
        // Stored as the enum ordinal, so reordering the Period constants changes what saved values
        // mean; the same holds for Status below.
        setInt(KEY_PERIOD_ORD
                , period == null ? null : period.ordinal()
                );
    }
    
    /**
     * Get period filter.
     * 
     * @return - period, or null if no period filter
     */
    public synchronized Period getPeriod() {
        Integer ordinal = getInt(KEY_PERIOD_ORD, DEF_PERIOD_ORD);

        return ordinal == null ? null : Period.fromOrdinal(ordinal);
    }

    /**
     * Set status filter.
     *
     * @param status null for all statuses.
     */
    public synchronized void setStatus(Status status) {
        setInt(KEY_STATUS_ORD
                , status == null ? null : status.ordinal()
                );
    }

    /**
     * Get status in filter preferences.
     *
     * @return status, or null for all.
     */
    public synchronized Status getStatus() {
        Integer ordinal = getInt(KEY_STATUS_ORD, DEF_STATUS_ORD);

        return ordinal == null ? null : Status.fromOrdinal(ordinal);
    }

    /**
     * Skips the write when the new value is the same reference as the current one, for example
     * when both are null, so no commit or listener callback happens in that case.
     */
    public synchronized void setContextId(Long id) {
        if (id != getContextId()) {
            setLong(KEY_CONTEXT_ID, id);
        }
    }

    public synchronized Long getContextId() {
        return getLong(KEY_CONTEXT_ID, DEF_CONTEXT_ID);
    }

    public synchronized void setTimeId(Long id) {
        if (id != getTimeId()) {
            setLong(KEY_TIME_ID, id);
        }
    }

    public synchronized Long getTimeId() {
        return getLong(KEY_TIME_ID, DEF_TIME_ID);
    }

    public synchronized void setEnergyId(Long id) {
        if (id != getEnergyId()) {
            setLong(KEY_ENERGY_ID, id);
        }
    }

    public synchronized Long getEnergyId() {
        return getLong(KEY_ENERGY_ID, DEF_ENERGY_ID);
    }

    public synchronized void setPriorityId(Long id) {
        if (id != getPriorityId()) {
            setLong(KEY_PRIORITY_ID, id);
        }
    }

    public synchronized Long getPriorityId() {
        return getLong(KEY_PRIORITY_ID, DEF_PRIORITY_ID);
    }

    public synchronized void setTopicId(Long id) {
        if (id != getTopicId()) {
            setLong(KEY_TOPIC_ID, id);
        }
    }

    public synchronized Long getTopicId() {
        return getLong(KEY_TOPIC_ID, DEF_TOPIC_ID);
    }

    /**
     * The search text is stored untrimmed and only null removes it, so an empty string is saved
     * as-is and getWhere treats it as no search.
     */
    public synchronized void setSearch(String value) {
        setString(KEY_SEARCH_STR, value);
    }

    public synchronized String getSearch() {
        return getString(KEY_SEARCH_STR, DEF_SEARCH_STR);
    }

    /**
     * Blank or whitespace-only names remove the key; other names are stored trimmed, so "  team
     * lead " is saved as "team lead".
     */
    public synchronized void setDelegate(String value) {
        if (value == null || value.trim().length() == 0) {
            setString(KEY_DELEGATE, null);
        } else {
            setString(KEY_DELEGATE, value.trim());
        }
    }

    public synchronized String getDelegate() {
        String value = getString(KEY_DELEGATE, DEF_DELEGATE);
        return value == null ? null : value.trim();
    }

    /**
     * Null removes the key instead of storing a placeholder, which is what lets getLong report an
     * unset value as null.
     */
    private void setLong(String key, Long value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
        editor.commit();
    }

    /**
     * The 0L fallback is never returned because contains is checked first; an absent key yields
     * the supplied default.
     */
    private Long getLong(String key, Long defaultValue) {
        return mPrefs.contains(key) ? Long.valueOf(mPrefs.getLong(key, 0L)) : defaultValue;
    }

    private void setInt(String key, Integer value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
        editor.commit();
    }

    /**
     * Same presence check as getLong, so a removed ordinal reads back as the default rather than
     * 0, which would be the first enum constant.
     */
    private Integer getInt(String key, Integer defaultValue) {
        return mPrefs.contains(key) ? Integer.valueOf(mPrefs.getInt(key, 0)) : defaultValue;
    }
    
    private void setString(String key, String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
    
    /**
     * Uses the same presence check as the numeric getters, so a removed key returns the default.
     */
    private String getString(String key, String defaultValue) {
        return mPrefs.contains(key) ? mPrefs.getString(key, defaultValue) : defaultValue;
    }

}
