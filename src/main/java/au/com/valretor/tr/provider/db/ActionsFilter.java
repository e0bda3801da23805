/*
 * Builds the SQL where clause for an actions list from that list's persisted filter settings.
 * getInstance keeps one filter per ActionsListKey in a static map. Each filter wraps an
 * ActionsFilterPrefs file named after the key, and every getter and setter reads or writes
 * straight through to it. getWhere reads the current settings and joins one condition per set
 * field with AND, so the clause always reflects the latest stored values.
 */
package au.com.valretor.tr.provider.db;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.model.Status;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;

/**
 * Actions filter encapsulates actions where clause and filter preferences.
 */
public final class ActionsFilter {
    
    /**
     * Process-wide cache holding one filter per list key, created on first request and reused
     * afterwards.
     */
    private static final Map<ActionsListKey, ActionsFilter> sMap = new EnumMap<ActionsListKey, ActionsFilter>(ActionsListKey.class);
    
    private final ActionsFilterPrefs mPrefs;
    private final ActionsListKey mKey;

    /**
     * Returns the cached filter, or creates one and seeds the fixed status and period for its key.
     * Because the setters write through to preferences, this seeding overwrites the stored status
     * and period each time a process first creates the filter; other fields keep their stored
     * values. For example, DO_ASAP gets status DO_ASAP with period NO_DATE, while SEARCH gets no
     * seeding.
     */
    public static ActionsFilter getInstance(ActionsListKey key) {
        ActionsFilter filter;
        
        // check if already instantiated
        if (sMap.containsKey(key)) {
            filter = sMap.get(key);
        }
        else {
            filter = new ActionsFilter(key);
            switch (key) {
                case DELEGATED :
                    filter.setStatus(Status.DELEGATED);
                    break;
                case DO_ASAP :
                    filter.setStatus(Status.DO_ASAP);
                    filter.setPeriod(Period.NO_DATE);
                    break;
                case DATE_PAST :
                    filter.setPeriod(Period.PAST);
                    break;
                case DATE_TODAY :
                    filter.setPeriod(Period.TODAY);
                    break;
                case DATE_WEEK :
                    filter.setPeriod(Period.THIS_WEEK);
                    break;
                case DATE_NEXT_7 :
                    filter.setPeriod(Period.NEXT_7_DAYS);
                    break;
                case DATE_BEYOND :
                    filter.setPeriod(Period.BEYOND);
                    break;
                default :
                    break;
            }
            sMap.put(key, filter);
        }

        return filter;
    }
    
    private ActionsFilter(ActionsListKey key) {
        // The key's enum name becomes the preferences file suffix, so renaming a constant leaves
        // its stored settings behind under the old name.
        mPrefs = new ActionsFilterPrefs(key.name());
        mKey = key;
    }
    
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterListener(listener);
    }

    public ActionsListKey getKey() {
        return mKey;
    }
    
    public void setPeriod(Period period) {
        mPrefs.setPeriod(period);
    }
    
    public Period getPeriod() {
        return mPrefs.getPeriod();
    }

    public void setStatus(Status status) {
        mPrefs.setStatus(status);
    }

    public Status getStatus() {
        return mPrefs.getStatus();
    }

    public void setContextId(Long contextId) {
        mPrefs.setContextId(contextId);
    }

    public Long getContextId() {
        return mPrefs.getContextId();
    }

    public void setTimeId(Long timeId) {
        mPrefs.setTimeId(timeId);
    }

    public Long getTimeId() {
        return mPrefs.getTimeId();
    }

    public void setEnergyId(Long energyId) {
        mPrefs.setEnergyId(energyId);
    }

    public Long getEnergyId() {
        return mPrefs.getEnergyId();
    }

    public void setPriorityId(Long priorityId) {
        mPrefs.setPriorityId(priorityId);
    }

    public Long getPriorityId() {
        return mPrefs.getPriorityId();
    }

    public void setTopicId(Long topicId) {
        mPrefs.setTopicId(topicId);
    }

    public Long getTopicId() {
        return mPrefs.getTopicId();
    }

    public void setSearch(String search) {
        mPrefs.setSearch(search);
    }

    public String getSearch() {
        return mPrefs.getSearch();
    }

    public void setDelegate(String delegate) {
        mPrefs.setDelegate(delegate);
    }

    public String getDelegate() {
        return mPrefs.getDelegate();
    }
    
    /**
     * Get sql where clause based on filter preferences.
     */
    public String getWhere() {
        // Conditions are added in a fixed order: search, period, status, the five lookup ids, then
        // delegate. An empty result means no restriction.
        StringBuilder builder = new StringBuilder();

        String string; // temp use

        // search
        string = getSearch();
        // if non-empty search, or if search key
        if (!TextUtils.isEmpty(string)) {
            append(builder, Search.getWhereCondition(string));
        } else if (mKey == ActionsListKey.SEARCH) {
            // A SEARCH list with no search text matches nothing rather than every action; other
            // lists just skip the search condition.
            return "0 = 1"; // a way to produce an empty result
        }

        // period
        Period period = getPeriod();
        if (period != null) {
            append(builder, period.getWhereCondition());
        }
        
        // status
        Status status = getStatus();
        if (status != null) {
            append(builder, status.getWhereCondition());
        }

        // topic ID
        Long id = getTopicId();
        if (id != null) {
            // Ids are Long values, so direct concatenation yields only digits, e.g. topic 7 gives
            // "topic_id = 7".
            append(builder, Actions.COL_TOPIC_ID + " = " + id);
        }

        // context ID
        id = getContextId();
        if (id != null) {
            append(builder, Actions.COL_CONTEXT_ID + " = " + id);
        }

        // time ID
        id = getTimeId();
        if (id != null) {
            append(builder, Actions.COL_TIME_ID + " = " + id);
        }

        // energy ID
        id = getEnergyId();
        if (id != null) {
            append(builder, Actions.COL_ENERGY_ID + " = " + id);
        }

        // priority ID
        id = getPriorityId();
        if (id != null) {
            append(builder, Actions.COL_PRIORITY_ID + " = " + id);
        }

        // text search
        string = getSearch();
        if (!TextUtils.isEmpty(string)) {
            append(builder, Search.getWhereCondition(string));
        }

        // delegated
        string = getDelegate();
        if (string != null && string.trim().length() > 0) {
            // The trimmed delegate name is quoted and escaped, so O'Neil becomes 'O''Neil', and is
            // compared by exact equality.
            append(builder, Actions.COL_DELEGATE + " = " + DatabaseUtils.sqlEscapeString(string.trim()));
        }

        return builder.toString();
    }
    
    /**
     * Skips null or empty conditions and puts " AND " only between entries, so conditions A,
     * empty, B give "A AND B".
     */
    private void append(StringBuilder builder, String condition) {
        if (!TextUtils.isEmpty(condition))
        {
            if (builder.length() > 0)
                builder.append(" AND ");
            builder.append(condition);
        }
    }    
    /**
     * Matches the search text anywhere in title, notes or delegate. The % wildcards are added
     * before escaping so they sit inside the quotes: "milk" yields (title LIKE '%milk%' OR notes
     * LIKE '%milk%' OR delegate LIKE '%milk%'). A percent sign or underscore typed by the user
     * still acts as a wildcard.
     */
    private static final class Search {
        static final String FMT = "({0} LIKE {1} OR {2} LIKE {3} OR {4} LIKE {5})";
        static final String getWhereCondition(String search) {
            String mask = DatabaseUtils.sqlEscapeString("%" + search + "%");
            return MessageFormat.format(FMT
                    , Actions.COL_TITLE, mask
                    , Actions.COL_NOTES, mask, Actions.COL_DELEGATE, mask);
        }
    }
}
