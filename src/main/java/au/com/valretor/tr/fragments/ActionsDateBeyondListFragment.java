package au.com.valretor.tr.fragments;

import au.com.valretor.tr.provider.db.ActionsFilter;

/**
 * Lists the actions dated later than seven days ahead, and the undated ones that are neither
 * do-ASAP nor inactive, on the actions by date screen.
 */
public final class ActionsDateBeyondListFragment extends ActionsListFragment {

    @Override
    protected ActionsFilter getActionsFilter() {
        return ActionsFilter.getInstance(ActionsListKey.DATE_BEYOND);
    }
}
