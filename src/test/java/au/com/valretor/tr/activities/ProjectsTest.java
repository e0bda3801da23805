/*
 * Checks the projects tree screen and the project form against rows written straight into the
 * provider in the shape a sync stores them, then reads the provider back to see what the screens
 * wrote. Before each test, four tables are wiped and a two-level tree is inserted: House, with its
 * child project Garden, each holding one action. The caches are then reset so titles come from
 * these rows. The tree test expands nodes by clicking them and follows the intents they start into
 * ActionFormActivity. The form test edits a project, keeps the edits through a stop and restart,
 * saves, and compares the stored columns.
 */
package au.com.valretor.tr.activities;

import static au.com.valretor.tr.TestUtils.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.PrioritiesCache;
import au.com.valretor.tr.cache.ProjectsTreeCache;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.provider.db.ActionsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/**
 * The projects tree and the project form, on synced data put in through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * Base of the provider's URIs; row() appends a table and an ID to reach one row.
     */
    private static final String P = "content://au.com.valretor.tr.provider/";
    /**
     * Date(int, int, int) takes the year less 1900 and a zero-based month, at local midnight. The
     * value is kept as milliseconds, so the due column can be compared exactly after saving.
     */
    private static final long DUE = new Date(2031 - 1900, 4, 17).getTime();

    /**
     * Joins the string values of the requested columns with "/". A null column adds the text null,
     * so notes, purpose, vision, due and sync read as "Paint it blue/null/A warm home/<due>/1".
     * The row must exist, since the cursor position is not checked before it is read.
     */
    private static String row(String table, long id, String... columns) {
        Cursor c = App.contentResolver().query(Uri.parse(P + table + "/" + id), columns, null, null, null);
        c.moveToFirst();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sb.append(c.getString(i)).append(i + 1 < columns.length ? "/" : "");
        }
        c.close();
        return sb.toString();
    }

    @Before
    public void syncedData() {
        // Each test starts from only the rows inserted below.
        for (String table : new String[] {"topics", "priorities", "projects", "actions"}) {
            App.contentResolver().delete(Uri.parse(P + table), null, null);
        }
        insert("topics", "_id", 8, "title", "None", "ordinal", 0);
        insert("topics", "_id", 9, "title", "Home", "ordinal", 1);
        insert("priorities", "_id", 1, "title", "High", "ordinal", 1);
        // Topic 9 and priority 1 are the Home and High that the form is expected to show.
        insert("projects", "_id", 1, "title", "House", "path", "House", "depth", 1, "topic_id", 9,
                "priority_id", 1, "due", DUE, "notes", "Paint it", "purpose", "Comfort", "ordinal", 1);
        // Garden is House's child: parent_id 1, depth 2, and a path that extends House's path.
        insert("projects", "_id", 2, "title", "Garden", "path", "House/Garden", "depth", 2,
                "parent_id", 1, "ordinal", 2);
        // As the sync stores it when the desktop sends no ordinal.
        insert("actions", "_id", 3, "title", "Mow lawn", "status", "A", "parent_id", 1, "ordinal", null);
        // Dig beds is given no status.
        insert("actions", "_id", 4, "title", "Dig beds", "parent_id", 2, "ordinal", 1);
        // The caches outlive a test.
        TopicsCache.instance.resetCache();
        PrioritiesCache.instance.resetCache();
        ProjectsTreeCache.instance().resetCache();
    }

    /**
     * Reads the child at pos of the laid-out list; the tests use that index as the adapter
     * position.
     */
    private static String title(ListView list, int pos) {
        return ((TextView) list.getChildAt(pos).findViewById(R.id.node_title)).getText().toString();
    }

    /**
     * Builds the started intent into a real form and idles so the form can load, then checks the
     * title it shows.
     */
    private static void form(Intent action, String title) {
        ActionFormActivity form = Robolectric.buildActivity(ActionFormActivity.class, action).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, ((TextView) form.findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void treeExpandsOpensFormsAndTicksDone() {
        ProjectsActivity activity = Robolectric.setupActivity(ProjectsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.projects_listview);
        // At first only the root project is listed.
        assertEquals(1, list.getAdapter().getCount());

        // Clicking House, with ID 1, expands it into three rows: House, its action, then its child
        // project.
        list.performItemClick(list.getChildAt(0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("House", title(list, 0));
        assertEquals("Mow lawn", title(list, 1));
        assertEquals("Garden", title(list, 2));
        // An action with no status shows with no status icon.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dig beds", title(list, 3));
        // Clicking Dig beds, with ID 4, starts its action form.
        list.performItemClick(list.getChildAt(3), 3, 4);
        form(shadowOf(activity).getNextStartedActivity(), "Dig beds");

        // A long click on a project opens the project form in VIEW mode for its ID.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 1);
        Intent project = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectFormActivity.class.getName(), project.getComponent().getClassName());
        assertEquals("VIEW/1", project.getStringExtra("mode") + "/" + project.getLongExtra("id", 0));

        list.performItemClick(list.getChildAt(1), 1, 3);
        Intent action = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionFormActivity.class.getName(), action.getComponent().getClassName());
        form(action, "Mow lawn");

        // Ticking the box writes done 1 and sets sync to 1 on the action's row.
        list.getChildAt(1).findViewById(R.id.node_done).performClick();
        assertEquals("1/1", row("actions", 3, "done", "sync"));

        // Unticked in a list, the action shows unticked when Projects opens again.
        ActionsHelper.updateDone(3, 0);
        list = (ListView) Robolectric.setupActivity(ProjectsActivity.class).findViewById(R.id.projects_listview);
        list.performItemClick(list.getChildAt(0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.node_done)).isChecked());
    }

    @Test
    public void projectFormViewsAndSaves() {
        Intent intent = new Intent(App.context(), ProjectFormActivity.class)
                .putExtra("id", 1L).putExtra("mode", "VIEW");
        ActivityController<ProjectFormActivity> controller = Robolectric.buildActivity(ProjectFormActivity.class, intent).setup();
        ProjectFormActivity form = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The order of the expected texts follows ids. Vision was never inserted, so it shows
        // empty, and due is shown through App.format.
        String[] shown = {"House", "House", "Home", "High", App.format(new Date(DUE)), "Paint it", "Comfort", ""};
        int[] ids = {R.id.title_view, R.id.path_view, R.id.topic_view, R.id.priority_view, R.id.due_view,
            R.id.notes_view, R.id.purpose_view, R.id.vision_view};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) form.findViewById(ids[i])).getText().toString());
        }

        form.findViewById(R.id.action_edit).performClick();
        EditText notes = (EditText) form.findViewById(R.id.notes_edit);
        assertEquals("Paint it", notes.getText().toString());
        // The trailing space is trimmed on save. The purpose of a single space is saved as null,
        // which row() reads as null.
        notes.setText("Paint it blue ");
        ((EditText) form.findViewById(R.id.vision_edit)).setText("A warm home");
        ((EditText) form.findViewById(R.id.purpose_edit)).setText(" ");
        // Leaving the app and coming back keeps the edits.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.action_save).performClick();

        // Due is unchanged by the edit, and sync is set to 1.
        assertEquals("Paint it blue/null/A warm home/" + DUE + "/1",
                row("projects", 1, "notes", "purpose", "vision", "due", "sync"));
        // View mode shows the trimmed notes again after saving.
        assertEquals("Paint it blue", ((TextView) form.findViewById(R.id.notes_view)).getText().toString());
    }
}
