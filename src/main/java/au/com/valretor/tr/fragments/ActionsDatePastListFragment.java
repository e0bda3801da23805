package au.com.valretor.tr.fragments;

import au.com.valretor.tr.provider.db.ActionsFilter;

/**
 * Lists the actions dated before today, on the actions by date screen.
 */
public final class ActionsDatePastListFragment extends ActionsListFragment {

    @Override
    protected ActionsFilter getActionsFilter() {
        return ActionsFilter.getInstance(ActionsListKey.DATE_PAST);
    }
}
