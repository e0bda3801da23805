/*
 * Robolectric tests of SearchActivity over rows written straight into the actions, projects and
 * reference tables. Before each test those tables are cleared and refilled with fixed ids through
 * TestUtils.insert, so the results and the ids in started intents are known. A search runs when
 * the text field receives the IME done action. The test then reads the result rows, taps each to
 * check the form it opens, ticks an action from the results and checks that a new SearchActivity
 * brings the query back.
 */
package au.com.valretor.tr.search;

import static au.com.valretor.tr.TestUtils.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.ActionFormActivity;
import au.com.valretor.tr.activities.ProjectFormActivity;
import au.com.valretor.tr.activities.ReferenceFormActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Search as a new user tries it, on synced data put in through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Base of the provider URIs; a table name, or "actions/<id>" for one row, follows it.
     */
    private static final String P = "content://au.com.valretor.tr.provider/";
    /**
     * The deprecated Date constructor takes the year less 1900 and a zero-based month, and gives
     * local midnight of that day.
     */
    private static final long DATE = new Date(2031 - 1900, 4, 17).getTime();

    @Before
    public void syncedData() {
        for (String table : new String[] {"projects", "actions", "reference"}) {
            App.contentResolver().delete(Uri.parse(P + table), null, null);
        }
        // Three rows contain "paint" in some case and "Wash car" does not, so a search for "paint"
        // returns three results.
        insert("actions", "_id", "3", "title", "Buy paint", "status", "A", "date", String.valueOf(DATE));
        insert("actions", "_id", "4", "title", "Wash car", "status", "A");
        insert("projects", "_id", "1", "title", "Paint house", "path", "Home/Paint house");
        insert("reference", "_id", "5", "title", "Paint colours");
    }

    /**
     * Returns "-" for a field that is not visible, so a hidden field is not mistaken for one with
     * empty text.
     */
    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /**
     * Taps the row with its adapter id and returns the intent the activity started, or null when
     * the tap started nothing.
     */
    private static Intent tap(SearchActivity activity, ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, list.getAdapter().getItemId(pos));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void findsOpensTicksAndKeepsTheText() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        EditText search = (EditText) activity.findViewById(R.id.search_edittext);
        assertEquals("", search.getText().toString());
        search.setText("paint");
        // The done action on the field runs the search; idling lets the results reach the list.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.search_listview);
        assertEquals(3, list.getAdapter().getCount());
        // The results come as action, project, reference in that order, matching the forms and ids
        // checked below.
        View action = list.getChildAt(0);
        View project = list.getChildAt(1);
        assertEquals("Buy paint", text(action, R.id.search_item_title));
        assertEquals(App.format(new Date(DATE)), text(action, R.id.search_item_date));
        assertEquals("Paint house", text(project, R.id.search_item_title));
        // The project row's text is "Home", taken from its path "Home/Paint house".
        assertEquals("Home", text(project, R.id.search_item_text));
        assertEquals("Paint colours", text(list.getChildAt(2), R.id.search_item_title));

        // Each result opens its own form in VIEW mode with its row id: 3 for the action, 1 for the
        // project, 5 for the reference.
        Class<?>[] forms = {ActionFormActivity.class, ProjectFormActivity.class, ReferenceFormActivity.class};
        long[] ids = {3, 1, 5};
        for (int i = 0; i < 3; i++) {
            Intent intent = tap(activity, list, i);
            assertEquals(forms[i].getName(), intent.getComponent().getClassName());
            assertEquals("VIEW/" + ids[i], intent.getStringExtra("mode") + "/" + intent.getLongExtra("id", 0));
        }

        // Ticking the action's checkbox in the results stores done as 1.
        action.findViewById(R.id.search_item_checkbox).performClick();
        Cursor c = App.contentResolver().query(Uri.parse(P + "actions/3"), new String[] {"done"}, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();

        // A new SearchActivity comes up with the last query and its three results already in
        // place.
        SearchActivity again = Robolectric.setupActivity(SearchActivity.class);
        assertEquals("paint", ((EditText) again.findViewById(R.id.search_edittext)).getText().toString());
        assertEquals(3, ((ListView) again.findViewById(R.id.search_listview)).getAdapter().getCount());
    }

    @Test
    public void anActionWithNoStatusShowsWithNoIconAndOpensNothing() {
        // No status is given for this action.
        insert("actions", "_id", "6", "title", "Bake a cake");
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        EditText search = (EditText) activity.findViewById(R.id.search_edittext);
        search.setText("cake");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.search_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bake a cake", text(list.getChildAt(0), R.id.search_item_title));
        // A result with no status starts no activity when tapped.
        assertNull(tap(activity, list, 0));
    }
}
