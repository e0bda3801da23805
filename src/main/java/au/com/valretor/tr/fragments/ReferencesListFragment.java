/*
 * Lists the rows that the references content URI returns, with no selection, showing each title. A
 * CursorLoader feeds the rows into a SimpleCursorAdapter. A tap opens ReferenceFormActivity in
 * view mode. A long press opens a dialog built from ReferenceContextMenu, whose Edit entry opens
 * the same activity in edit mode. startAdding opens it in add mode. Every launch goes through one
 * lazily created Handler, which the dialog fragment takes from its target fragment.
 */
package au.com.valretor.tr.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.ReferenceFormActivity;
import au.com.valretor.tr.provider.AppContentProvider;
import au.com.valretor.tr.provider.db.References;

public final class ReferencesListFragment
        extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "ReferencesList";
    /**
     * The loader id comes from the shared AppContentProvider.LoaderIDs constants, so it does not
     * clash with other loaders on the same manager.
     */
    private static final int LOADER_ID = AppContentProvider.LoaderIDs.REFERENCES;
    private SimpleCursorAdapter mCursorAdapter;
    private Handler mHandler;

    public static final Fragment newInstance() {
        return new ReferencesListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] uiBindFrom = {"title"};
        int[] uiBindTo = {R.id.item_title};

        getLoaderManager().initLoader(LOADER_ID, null, this);

        // The adapter starts with no cursor. onLoadFinished swaps the loaded cursor in, and
        // onLoaderReset swaps it out.
        mCursorAdapter = new SimpleCursorAdapter(
                App.context(),
                R.layout.list_item_reference,
                null,
                uiBindFrom,
                uiBindTo,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        setListAdapter(mCursorAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getListView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view,
                                                   int pos,
                                                   long rowId) {

                        // The title is read from the row's TextView, not from the cursor. rowId is
                        // the row's _ID value, which the cursor adapter reports as the item id.
                        TextView tvTitle =
                                (TextView) view.findViewById(R.id.item_title);

                        showContextMenu(
                                rowId,
                                tvTitle.getText().toString());

                        // Returning true consumes the long press, so the tap listener does not
                        // also open the view form.
                        return true;
                    }
                });

        getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> av,
                                            View v, int p, long rowId) {

                        getHandler().view(rowId);
                    }
                });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // BaseColumns._ID must be in the projection. The cursor adapter needs it for item ids,
        // which are passed on as reference ids.
        String[] projection =
                new String[]{BaseColumns._ID, "title"};

        return new CursorLoader(
                getActivity(),
                References.CONTENT_URI,
                projection,
                null, // not used
                null, // not used
                null // not used
                );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor cursor) {
        // swapCursor, unlike changeCursor, does not close the old cursor. Closing it is left to
        // the loader that owns it.
        mCursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursorAdapter.swapCursor(null);
    }

    private void showContextMenu(long referenceId, String title) {

        FragmentTransaction ft =
                getFragmentManager().beginTransaction();

        // Any dialog still tagged "dialog" is removed in the same transaction, so only one context
        // menu shows at a time.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            ft.remove(prev);
        }
        // The transaction goes on the back stack, so pressing back pops it and dismisses the
        // dialog.
        ft.addToBackStack(null);

        ContextMenuDialogFragment dialogFragment =
                new ContextMenuDialogFragment();

        // The handler is set directly rather than through the arguments Bundle. Only title and id
        // go in the Bundle. The list is the target, which the fragment manager restores, so a
        // dialog rebuilt after a rotation takes the handler from it again.
        dialogFragment.setHandler(getHandler());
        dialogFragment.setTargetFragment(this, 0);

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putLong(BaseColumns._ID, referenceId);
        dialogFragment.setArguments(arguments);

        dialogFragment.show(ft, "dialog");
    }

    /**
     * A static nested class, so the framework can recreate it by itself. It reaches the list only
     * through getTargetFragment.
     */
    public static final class ContextMenuDialogFragment
            extends DialogFragment {

        private Handler handler;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Context context = getActivity();
            // This replaces whatever setHandler stored with the target's handler. The cast assumes
            // the target is always a ReferencesListFragment.
            handler = ((ReferencesListFragment) getTargetFragment()).getHandler();

            String title = getArguments().getString("title");
            // The id is read from the arguments and kept final, so the click listener can act on
            // it later.
            final long id = getArguments().getLong(BaseColumns._ID);

            final ArrayAdapter<ReferenceContextMenu.MenuItem> adapter =
                    ReferenceContextMenu.createAdapter(context);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setIcon(R.drawable.dark_reference);

            builder.setAdapter(adapter,
                               new DialogInterface.OnClickListener() {

                                   @Override
                                   public void onClick(DialogInterface dialog,
                                                       int which) {

                                       ReferenceContextMenu.MenuItem menuItem =
                                               adapter.getItem(which);

                                       // Only Edit has an action. Any other key falls through to
                                       // default and does nothing.
                                       switch (menuItem.key) {
                                           case Edit:
                                               handler.edit(id);
                                               break;
                                           default:
                                               break;
                                       }
                                   }
                               });

            return builder.create();
        }
    }

    public void startAdding() {
        getHandler().add();
    }

    /**
     * The Handler is created on first use and then reused, so the taps, the dialog and startAdding
     * all share one instance.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * An inner class, so its methods use the enclosing fragment's getActivity and startActivity.
     * It works only while the fragment is attached.
     */
    public class Handler {

        public void add() {
            Intent intent = new Intent(getActivity(),
                                       ReferenceFormActivity.class);
            // Id 0 stands for no existing record. Here it is put as an int extra, whereas edit and
            // view put a long. The mode is passed as the enum's name string.
            intent.putExtra("id", 0);
            intent.putExtra("mode", AbstractFormFragment.Mode.ADD.name());
            startActivity(intent);
        }

        public void edit(long id) {
            Intent intent = new Intent(getActivity(),
                                       ReferenceFormActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("mode", AbstractFormFragment.Mode.EDIT.name());
            startActivity(intent);
        }

        public void view(long id) {
            Intent intent = new Intent(getActivity(),
                                       ReferenceFormActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("mode", AbstractFormFragment.Mode.VIEW.name());
            startActivity(intent);
        }
    }
}
