package au.com.valretor.tr.fragments;

import au.com.valretor.tr.provider.db.ActionsFilter;

/**
 * Lists the do-ASAP actions. activity_actions_doasap embeds it by this class name.
 */
public final class ActionsDoASAPListFragment extends ActionsListFragment {

    @Override
    protected ActionsFilter getActionsFilter() {
        return ActionsFilter.getInstance(ActionsListKey.DO_ASAP);
    }
}
