package au.com.valretor.tr.fragments;

/**
 * Identifies each actions list. A key selects the list's URI (Actions.getContentUri) and its
 * filter (ActionsFilter.getInstance), and its name names the filter's preferences.
 */
public enum ActionsListKey {
    DELEGATED,
    DO_ASAP,
    DATE_PAST,
    DATE_TODAY,
    DATE_WEEK,
    DATE_NEXT_7,
    DATE_BEYOND,
    SEARCH
}
