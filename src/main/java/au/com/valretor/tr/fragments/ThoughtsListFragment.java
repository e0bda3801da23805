/*
 * Lists every thought's title from the content provider through a CursorLoader feeding a
 * SimpleCursorAdapter. Tapping a row opens ThoughtFormActivity in view mode. A long press opens
 * ContextMenuDialogFragment, which offers edit and delete for that row. ThoughtActionHandler is
 * shared by the list and the dialog and turns each action into a form-activity intent or a
 * ThoughtsHelper call.
 */
package au.com.valretor.tr.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.ThoughtFormActivity;
import au.com.valretor.tr.provider.AppContentProvider;
import au.com.valretor.tr.provider.db.Thoughts;
import au.com.valretor.tr.provider.db.ThoughtsHelper;

public final class ThoughtsListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "ThoughtsList";
    /**
     * The id comes from the provider's shared loader ids so this loader does not collide with
     * other lists.
     */
    private static final int LOADER_ID = AppContentProvider.LoaderIDs.THOUGHTS;

    /**
     * Created with no cursor; the loader supplies one through onLoadFinished.
     */
    private SimpleCursorAdapter mCursorAdapter;

    public static final Fragment newInstance() {
        return new ThoughtsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Choose data fields
        String[] dataFields = new String[]{
             "title"
        };
        // ID of list item's control to which data field should be added (in passed layout file)
        int[] displayFields = new int[] {
            R.id.item_title
        };

        // Starts the loader, or reconnects to an existing one; the rows arrive later through the
        // callbacks below.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        // The single "title" column maps by index onto R.id.item_title.
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for changes on the cursor it
        // holds.
        mCursorAdapter = new SimpleCursorAdapter(App.context(),
            R.layout.list_item_thought, // layout - for individual list item
            null,
            dataFields,
            displayFields,
            CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        setListAdapter(mCursorAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long rowId) {

                // The title is taken from the row's own text view, so the dialog shows exactly
                // what the list displayed.
                TextView tvTitle = (TextView)view.findViewById(R.id.item_title);

                showContextMenu(rowId, tvTitle.getText().toString());

                // Returning true consumes the long press, so the item click listener does not also
                // open the thought.
                return true;
            }
        });
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // rowId is the cursor's _id column, which the adapter reports as each item's id.
                getThoughtActionHandler().view(rowId);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // "_id" must be in the projection because CursorAdapter requires that column to provide
        // item ids.
        String[] projection = new String[] {
            "_id",
            "title"
        };

        // No selection or sort order is passed, so all thoughts come back in the provider's
        // default order.
        return new CursorLoader(
            getActivity(),              // context
            Thoughts.CONTENT_URI,       // URI
            projection,                 // projection
            null,
            null,
            null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open; the loader owns and closes the cursors it
        // produces.
        mCursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mCursorAdapter.swapCursor(null);
    }

    private void showContextMenu(long thoughtId, String title) {

        // Any dialog already shown under the "dialog" tag is removed so that only one menu is open
        // at a time. addToBackStack lets Back undo the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ContextMenuDialogFragment dialogFragment = new ContextMenuDialogFragment();

        dialogFragment.setHandler(getThoughtActionHandler());
        // The fragment manager restores the target, so a dialog rebuilt after a rotation takes the
        // handler from this list again.
        dialogFragment.setTargetFragment(this, 0);

        // Title and id travel in the arguments, which the fragment manager keeps when it recreates
        // the dialog.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putLong("_id", thoughtId);
        dialogFragment.setArguments(arguments);

        dialogFragment.show(ft, "dialog");
    }

    public void startAdding() {
        getThoughtActionHandler().add();
    }

    /**
     * Created lazily and reused, so list clicks and dialogs call the same handler object.
     */
    private ThoughtActionHandler mActionHandler;

    private ThoughtActionHandler getThoughtActionHandler() {
        if (mActionHandler == null) {
            mActionHandler = new ThoughtActionHandler();
        }
        return mActionHandler;
    }

    /**
     * Static so the framework can recreate the dialog without an enclosing list instance.
     */
    public static final class ContextMenuDialogFragment extends DialogFragment {

        private ThoughtActionHandler handler;

        public void setHandler(ThoughtActionHandler handler) {
            this.handler = handler;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Context context = getActivity();
            // The handler is always fetched again from the target fragment here, replacing
            // whatever setHandler stored. This cast requires the target to be a
            // ThoughtsListFragment.
            handler = ((ThoughtsListFragment) getTargetFragment()).getThoughtActionHandler();

            final String title = getArguments().getString("title");
            final long thoughtId = getArguments().getLong("_id");

            final ArrayAdapter<ThoughtContextMenu.MenuItem> adapter = ThoughtContextMenu.createAdapter(context);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);

            builder.setIcon(R.drawable.dark_thought);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row's index into the adapter; keys other than Edit and
                    // Delete are ignored.
                    ThoughtContextMenu.MenuItem menuItem = adapter.getItem(which);
                    switch (menuItem.key) {
                        case Edit:
                            handler.edit(thoughtId);
                            break;
                        case Delete:
                            handler.delete(thoughtId);
                            break;
                        default:
                            break;
                    }
                }
            };
            builder.setAdapter(adapter, listener);

            return builder.create();
        }

    }

    /**
     * Inner, not static, because it launches activities through the enclosing fragment's
     * getActivity and startActivity.
     */
    public class ThoughtActionHandler {

        public void add() {

            // Each action opens ThoughtFormActivity with the thought id and a Mode name as extras.
            Intent intent = new Intent(getActivity(), ThoughtFormActivity.class);

            intent.putExtra("id", 0);
            intent.putExtra("mode", AbstractFormFragment.Mode.ADD.name());

            startActivity(intent);
        }

        public void edit(long thoughtId) {

            Intent intent = new Intent(getActivity(), ThoughtFormActivity.class);

            intent.putExtra("id", thoughtId);
            intent.putExtra("mode", AbstractFormFragment.Mode.EDIT.name());

            startActivity(intent);
        }

        public void view(long thoughtId) {

            Intent intent = new Intent(getActivity(), ThoughtFormActivity.class);

            intent.putExtra("id", thoughtId);
            intent.putExtra("mode", AbstractFormFragment.Mode.VIEW.name());

            startActivity(intent);
        }

        public void delete(long thoughtId) {
            // The row is deleted as soon as Delete is chosen; no confirmation is asked in this
            // code.
            ThoughtsHelper.delete(thoughtId);
        }

    }

}
