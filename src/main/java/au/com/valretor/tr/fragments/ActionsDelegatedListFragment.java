package au.com.valretor.tr.fragments;

import au.com.valretor.tr.provider.db.ActionsFilter;

/**
 * Lists the delegated actions, narrowed to the delegate the delegated screen picks.
 */
public final class ActionsDelegatedListFragment extends ActionsListFragment {

    @Override
    protected ActionsFilter getActionsFilter() {
        return ActionsFilter.getInstance(ActionsListKey.DELEGATED);
    }
}
