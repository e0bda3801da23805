/*
 * Shows a list of actions chosen by a filter that each subclass supplies, and opens the action
 * form in view mode when a row is tapped. onCreate takes the filter and starts a cursor loader
 * whose URI and where clause come from that filter. Loaded cursors go to a CursorAdapterActions.
 * Through the filter, the fragment also listens for shared-preference changes and restarts the
 * loader when one arrives; it registers in onActivityCreated and unregisters in onDestroyView.
 */
package au.com.valretor.tr.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import au.com.valretor.tr.activities.ActionFormActivity;
import au.com.valretor.tr.provider.AppContentProvider;
import au.com.valretor.tr.provider.db.Actions;
import au.com.valretor.tr.provider.db.ActionsFilter;

/**
 * Actions list fragment.
 */
abstract class ActionsListFragment
        extends ListFragment
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Both initLoader and restartLoader use this one ID, so a restart replaces the existing loader
     * rather than adding a second one.
     */
    private static final int LOADER_ID = AppContentProvider.LoaderIDs.ACTIONS;
    private CursorAdapter mCursorAdapter;
    private ActionHandler mActionHandler;
    private ActionsFilter mActionsFilter;

    /* Override to get the filter.
     */
    protected abstract ActionsFilter getActionsFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This must be set before initLoader, which can call onCreateLoader at once, and
        // onCreateLoader reads mActionsFilter.
        mActionsFilter = getActionsFilter();
        
        getLoaderManager().initLoader(LOADER_ID, null, this);
        
        // The adapter keeps this URI to notify after a done tick; onCreateLoader derives the same
        // URI again from the same key.
        Uri uri = Actions.getContentUri(mActionsFilter.getKey());
        
        mCursorAdapter = new CursorAdapterActions(uri);
        
        setListAdapter(mCursorAdapter);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        mActionsFilter.unregisterListener(this);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long rowId) {
        // rowId is taken from the cursor's _id column, which the adapter's projection includes.
        getActionHandler().view(rowId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // This pairs with the unregister in onDestroyView, so each view lifetime holds exactly one
        // registration.
        mActionsFilter.registerListener(this);
    }

    // ---------- LoaderManager.LoaderCallbacks<Cursor>
    
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        
        String[] projection = CursorAdapterActions.PROJECTION;
        // The where clause is read on every loader creation, so a restart after a preference
        // change picks up a new clause. No selection arguments are passed.
        String where = mActionsFilter.getWhere();
        Uri uri = Actions.getContentUri(mActionsFilter.getKey());

        return new CursorLoader(getActivity(), uri, projection, where, null, null);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        mCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from touching it after the loader releases
        // it.
        mCursorAdapter.swapCursor(null);
    }

    private ActionHandler getActionHandler() {
        if (mActionHandler == null) {
            mActionHandler = new ActionHandler();
        }
        return mActionHandler;
    }

    /**
     * edit and view both start ActionFormActivity with the row id under "id" and the mode's enum
     * name under "mode". They differ only in that mode.
     */
    public class ActionHandler {
    
        public void edit(long id) {
            Intent intent = new Intent(getActivity(), ActionFormActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("mode", AbstractFormFragment.Mode.EDIT.name());
            startActivity(intent);
        }

        public void view(long id) {
            Intent intent = new Intent(getActivity(), ActionFormActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("mode", AbstractFormFragment.Mode.VIEW.name());
            startActivity(intent);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is not checked, so a change to any preference reloads the list.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

}
