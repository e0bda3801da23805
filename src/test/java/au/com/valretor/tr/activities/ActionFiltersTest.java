/*
 * Drives the do-ASAP and delegated action screens under Robolectric, against rows put in through
 * the content provider, and checks which action titles their list loaders end up showing. Each
 * test starts from the same lookup rows, so the spinners offer a known set of titles. After each
 * spinner change or dialog button click, the main looper is idled so the listeners and the reloads
 * they start can run before TestUtils.assertRows reads the list. The do-ASAP test also reads the
 * action bar's filter icon, which turns green while any filter is set.
 */
package au.com.valretor.tr.activities;

import static au.com.valretor.tr.TestUtils.assertRows;
import static au.com.valretor.tr.TestUtils.insert;
import static au.com.valretor.tr.TestUtils.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.ContextsCache;
import au.com.valretor.tr.cache.DelegatesCache;
import au.com.valretor.tr.cache.EnergiesCache;
import au.com.valretor.tr.cache.PrioritiesCache;
import au.com.valretor.tr.cache.TimesCache;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.provider.db.ActionsFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Narrowing the do-ASAP list with its spinners and the filter dialog, and the delegated list with
 * its delegate spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionFiltersTest {

    /**
     * Base of the provider's table URIs; a table name appended to it gives the URI that the delete
     * in lookups() uses to remove every row of that table.
     */
    private static final String PROVIDER = "content://au.com.valretor.tr.provider/";

    /** Lookups as a sync leaves them, caches reset as it does. */
    @Before
    public void lookups() {
        // The actions table is emptied too, so assertRows sees only the actions the running test
        // inserts. Deleting before inserting keeps the fixed _id values below from meeting rows
        // left by an earlier test.
        for (String table : new String[] {"actions", "contexts", "times", "energies", "priorities", "topics"}) {
            App.contentResolver().delete(Uri.parse(PROVIDER + table), null, null);
        }
        // Contexts 10 and 11 are the context_id values the do-ASAP test gives its two actions, so
        // choosing Home or Work keeps exactly one of them.
        insert("contexts", "_id", 9, "title", "None", "ordinal", 0);
        insert("contexts", "_id", 10, "title", "Home", "ordinal", 1);
        insert("contexts", "_id", 11, "title", "Work", "ordinal", 2);
        // One row each for times, energies and priorities is enough to give those spinners an
        // entry.
        insert("times", "_id", 1, "title", "Short", "ordinal", 1);
        insert("energies", "_id", 1, "title", "Low", "ordinal", 1);
        insert("priorities", "_id", 1, "title", "High", "ordinal", 1);
        insert("topics", "_id", 8, "title", "None", "ordinal", 0);
        // The resets come after the inserts, so the next read from each cache loads these rows.
        // DelegatesCache is reset as well, although its choices come from the delegate column of
        // the actions each test inserts.
        ContextsCache.instance.resetCache();
        TimesCache.instance.resetCache();
        EnergiesCache.instance.resetCache();
        PrioritiesCache.instance.resetCache();
        TopicsCache.instance.resetCache();
        DelegatesCache.instance.resetCache();
    }

    /** The filters outlive the test, as they outlive a screen; leave them clear. */
    @After
    public void clearFilters() {
        // Every filter that the do-ASAP spinners or dialog can set is nulled, along with the
        // delegate that the delegated test sets.
        ActionsFilter filter = ActionsFilter.getInstance(ActionsListKey.DO_ASAP);
        filter.setContextId(null);
        filter.setTimeId(null);
        filter.setEnergyId(null);
        filter.setPriorityId(null);
        filter.setTopicId(null);
        ActionsFilter.getInstance(ActionsListKey.DELEGATED).setDelegate(null);
    }

    /**
     * Runs the messages queued on the main looper, such as posted spinner selection callbacks, so
     * their effects land before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares String.valueOf of each item, so it works with whatever item type the adapter holds,
     * as long as its string form is the title. The first match wins. An empty title picks the
     * delegate spinner's empty choice. A missing title fails the test with that title.
     */
    private static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (title.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /** True when the filter button in the action bar shows the green icon. */
    private static boolean greenFilter(ActionsDoASAPActivity activity) {
        // The icon is the left compound drawable, at index 0, and the shadow reports the drawable
        // resource it was created from.
        TextView button = (TextView) activity.findViewById(R.id.action_filter);
        return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.dark_filter_green;
    }

    /**
     * Clicking the button and then idling lets the dialog show. The latest dialog Robolectric
     * recorded is taken to be the filter dialog.
     */
    private static AlertDialog openFilter(ActionsDoASAPActivity activity) {
        activity.findViewById(R.id.action_filter).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The button is one of the DialogInterface constants: POSITIVE is Done and NEUTRAL is Clear in
     * this test.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void doAsapSpinnersAndFilterDialogNarrowTheList() throws Exception {
        // Both actions have status A and differ only in their context.
        insert("actions", "title", "Call mum", "status", "A", "context_id", 10);
        insert("actions", "title", "Weed beds", "status", "A", "context_id", 11);
        ActionsDoASAPActivity activity = Robolectric.setupActivity(ActionsDoASAPActivity.class);
        ListFragment list = list(activity, R.id.actions_doasap_list);
        Spinner context = (Spinner) activity.findViewById(R.id.filter_context_spin);
        assertRows(list, "Call mum", "Weed beds");
        assertFalse(greenFilter(activity));

        // Home is context 10, so only Call mum stays listed.
        select(context, "Home");
        assertRows(list, "Call mum");
        assertTrue(greenFilter(activity));
        // Position 0 clears the context filter: both rows come back and the icon stops being
        // green.
        context.setSelection(0);
        idle();
        assertRows(list, "Call mum", "Weed beds");
        assertFalse(greenFilter(activity));

        // Done applies the dialog's choice; the screen's spinner follows it.
        AlertDialog dialog = openFilter(activity);
        // The dialog has its own context spinner, filter_context_spinner, which is separate from
        // the screen's filter_context_spin checked at the end of this step.
        select((Spinner) dialog.findViewById(R.id.filter_context_spinner), "Work");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertRows(list, "Weed beds");
        assertEquals("Work", String.valueOf(context.getSelectedItem()));
        assertTrue(greenFilter(activity));

        // Clear resets the dialog's spinners only; cancelling then keeps the filter.
        dialog = openFilter(activity);
        Spinner dialogContext = (Spinner) dialog.findViewById(R.id.filter_context_spinner);
        assertEquals("Work", String.valueOf(dialogContext.getSelectedItem()));
        // The dialog is still showing after Clear, so the neutral button does not close it.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(dialog.isShowing());
        assertEquals(0, dialogContext.getSelectedItemPosition());
        // Back cancels the dialog, which keeps the Work filter from before.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertRows(list, "Weed beds");
        assertTrue(greenFilter(activity));

        // Clear then Done removes the filter.
        dialog = openFilter(activity);
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertRows(list, "Call mum", "Weed beds");
        assertEquals(0, context.getSelectedItemPosition());
        assertFalse(greenFilter(activity));
    }

    @Test
    public void delegateSpinnerNarrowsTheDelegatedList() throws Exception {
        // Ann is the delegate of two actions, so the spinner count of 3 shows she is offered once.
        insert("actions", "title", "Ask Ann", "status", "D", "delegate", "Ann");
        insert("actions", "title", "Pay Ann", "status", "D", "delegate", "Ann");
        insert("actions", "title", "Ask Bob", "status", "D", "delegate", "Bob");
        // With status A and no delegate, Call mum never appears in the delegated list.
        insert("actions", "title", "Call mum", "status", "A");
        ActionsDelegatedActivity activity = Robolectric.setupActivity(ActionsDelegatedActivity.class);
        Spinner delegate = (Spinner) activity.findViewById(R.id.filter_delegate_spin);
        ListFragment list = list(activity, R.id.actions_delegated_list);
        assertRows(list, "Ask Ann", "Pay Ann", "Ask Bob");
        // Each delegate is offered once, after the empty choice.
        assertEquals(3, delegate.getCount());

        select(delegate, "Bob");
        assertRows(list, "Ask Bob");
        // The empty title selects the empty choice, which lifts the delegate filter.
        select(delegate, "");
        assertRows(list, "Ask Ann", "Pay Ann", "Ask Bob");
    }
}
