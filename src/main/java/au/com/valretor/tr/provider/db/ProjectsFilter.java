/*
 * Keeps one filter per action list key, each backed by an ActionsFilterPrefs created with the
 * key's name, and builds an SQL where clause from its search text, period, status and context.
 * getInstance caches instances in a static EnumMap and, the first time each key is requested in a
 * process, passes list-specific defaults to the setters. Listeners registered here are handed on
 * to the preference store so that lists can re-query when a filter changes.
 */
package au.com.valretor.tr.provider.db;

import android.content.SharedPreferences;
import android.text.TextUtils;

import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.model.Status;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;

public final class ProjectsFilter {

    /**
     * Shared by all callers for the life of the process, with one entry per key.
     */
    private static final Map<ActionsListKey, ProjectsFilter> sMap = new EnumMap<ActionsListKey, ProjectsFilter>(ActionsListKey.class);

    private final ActionsFilterPrefs mPrefs;
    private final ActionsListKey mKey;

    /**
     * Returns the cached filter for the key, or creates it. Only on creation, DO_ASAP gets status
     * DO_ASAP with NO_DATE, and each DATE_ key gets its matching Period.
     */
    public static ProjectsFilter getInstance(ActionsListKey key) {
        ProjectsFilter filter;
        if (sMap.containsKey(key)) {
            filter = sMap.get(key);
        } else {
            filter = new ProjectsFilter(key);
            // set default filter values for various filters 
            switch (key) {
                case DO_ASAP:
                    filter.setStatus(Status.DO_ASAP);
                    filter.setPeriod(Period.NO_DATE);
                    break;
                case DATE_PAST:
                    filter.setPeriod(Period.PAST);
                    break;
                case DATE_TODAY:
                    filter.setPeriod(Period.TODAY);
                    break;
                case DATE_WEEK:
                    filter.setPeriod(Period.THIS_WEEK);
                    break;
                case DATE_NEXT_7:
                    filter.setPeriod(Period.NEXT_7_DAYS);
                    break;
                case DATE_BEYOND:
                    filter.setPeriod(Period.BEYOND);
                    break;
                default:
                    break;
            }
            sMap.put(key, filter);
        }
        return filter;
    }

    private ProjectsFilter(ActionsListKey key) {
        mPrefs = new ActionsFilterPrefs(key.name());
        mKey = key;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterListener(listener);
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

    public void setSearch(String string) {
        mPrefs.setSearch(string);
    }

    public String getSearch() {
        return mPrefs.getSearch();
    }

    /**
     * Get 'where' component for content provider query
     * @return 'where' component for content provider query
     */
    public String getWhere() {
        // Conditions are joined with AND in the order search, period, status, context. For
        // example, TODAY with context 4 and no search gives "date >= m AND date <= n AND
        // context_id = 4". An empty result means no filtering.
        StringBuilder sb = new StringBuilder();

        String search = getSearch();

        if (!TextUtils.isEmpty(search)) {
            append(sb, Search.getWhereCondition(search));
        } else if (mKey == ActionsListKey.SEARCH) {
            // The search list with no text returns a condition that is always false, so it shows
            // nothing instead of every row.
            return "0 = 1"; // force nothing
        }

        // Period
        Period period = getPeriod();
        if (period != null) {
            append(sb, period.getWhereCondition());
        }

        // Status
        Status status = getStatus();
        if (status != null) {
            append(sb, status.getWhereCondition());
        }

        // Context
        Long contextId = getContextId();
        if (contextId != null) {
            append(sb, "context_id = " + contextId);
        }

        if (!TextUtils.isEmpty(search)) {
            append(sb, Search.getWhereCondition(search));
        }

        return sb.toString();
    }

    /**
     * Empty conditions are dropped, and " AND " is added only after existing text, so the clause
     * never starts or ends with a bare AND.
     */
    private void append(StringBuilder sb, String condition) {
        if (!TextUtils.isEmpty(condition)) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(condition);
        }
    }

    private final static class Search {

        /**
         * Wraps the text in % wildcards inside double quotes and doubles any embedded quote. For
         * example, ab"c becomes "%ab""c%", giving (title LIKE "%ab""c%" OR notes LIKE "%ab""c%" OR
         * delegate LIKE "%ab""c%").
         */
        final static String getWhereCondition(String text) {
            // double any quotes so the search text stays inside the literal
            final String likeArg = "\""+"%" + text.replace("\"", "\"\"") + "%"+"\"";
            final Object[] args = new String[] {
                "title",
                likeArg,
                "notes",
                likeArg,
                "delegate",
                likeArg,
            };
            return MessageFormat.format(FMT, args);
        }

        /**
         * Placeholders 0, 2 and 4 are column names, and 1, 3 and 5 are the same quoted pattern.
         */
        final static String FMT =
                "({0} LIKE {1} OR {2} LIKE {3} OR {4} LIKE {5})";
        
    }

}
