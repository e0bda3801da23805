package au.com.valretor.tr.fragments;

import au.com.valretor.tr.provider.db.ActionsFilter;

/**
 * Lists the actions dated from tomorrow to seven days ahead, on the actions by date screen.
 */
public final class ActionsDateNext7ListFragment extends ActionsListFragment {

    @Override
    protected ActionsFilter getActionsFilter() {
        return ActionsFilter.getInstance(ActionsListKey.DATE_NEXT_7);
    }
}
