/*
 * Robolectric tests of the thoughts list and form, working through the provider's "thoughts"
 * table. Before each test the thoughts and topics are cleared and the topics cache reset. Tests
 * start ThoughtsListActivity, wait with TestUtils.awaitRows until the list fragment shows a given
 * row count, and open ThoughtFormActivity from the intents a tap, the add menu item or the
 * long-press menu starts. stored() reads every row back as title and notes, so each save or delete
 * can be checked against the whole table.
 */
package au.com.valretor.tr.fragments;

import static au.com.valretor.tr.TestUtils.awaitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.ThoughtFormActivity;
import au.com.valretor.tr.activities.ThoughtsListActivity;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.model.Topic;
import au.com.valretor.tr.provider.db.ThoughtsHelper;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Thoughts as a new user meets them: collect one, see it listed, view, edit and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThoughtsTest {

    /**
     * The thoughts table; the delete and queries here cover every thought row.
     */
    private static final Uri THOUGHTS = Uri.parse("content://au.com.valretor.tr.provider/thoughts");

    @Before
    public void newUser() {
        // The database and the cache outlive a test; a new user has no data yet.
        App.contentResolver().delete(THOUGHTS, null, null);
        App.contentResolver().delete(Uri.parse("content://au.com.valretor.tr.provider/topics"), null, null);
        TopicsCache.instance.resetCache();
    }

    /**
     * Builds the form from an intent the list started, then idles so work posted during setup has
     * run before fields are read.
     */
    private static ThoughtFormActivity form(Intent intent) {
        ThoughtFormActivity form = Robolectric.buildActivity(ThoughtFormActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Renders every thought as title/notes followed by ";", so an empty table gives "" and one
     * saved thought gives "Buy milk/2 litres;".
     */
    private static String stored() {
        Cursor c = App.contentResolver().query(THOUGHTS, new String[] {"title", "notes"}, null, null, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append('/').append(c.getString(1)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void collectRefusesAnEmptyTitleThenSavesAndLists() throws Exception {
        ThoughtsListActivity activity = Robolectric.setupActivity(ThoughtsListActivity.class);
        // Waits for an empty list first, so the later count of one comes from the save.
        awaitRows(activity, ThoughtsListFragment.TAG, 0);
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("ADD", add.getStringExtra("mode"));
        // The controller is kept so the add form can be taken through pause and resume below.
        ActivityController<ThoughtFormActivity> controller = Robolectric.buildActivity(ThoughtFormActivity.class, add).setup();
        ThoughtFormActivity form = controller.get();

        EditText title = (EditText) form.findViewById(R.id.title_edit);
        EditText notes = (EditText) form.findViewById(R.id.notes_edit);
        // A title of only spaces counts as empty: the save sets an error on the field and stores
        // nothing.
        title.setText("   ");
        form.findViewById(R.id.action_save).performClick();
        assertEquals("Must not be empty", String.valueOf(title.getError()));
        assertEquals("", stored());

        title.setText(" Buy milk ");
        notes.setText("2 litres");
        // Leaving the app and coming back keeps the form as it was.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The title field is still shown, so the form is still in add mode after the restart.
        assertTrue(title.isShown());
        // The padding typed in survives the restart; trimming happens only on save.
        assertEquals(" Buy milk ", title.getText().toString());
        form.findViewById(R.id.action_save).performClick();
        // The stored title is trimmed to "Buy milk", while the notes are kept as typed.
        assertEquals("Buy milk/2 litres;", stored());
        // A successful add shows a short "Added" toast.
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        // With no topics yet, the sync hands the thought over under the default topic.
        assertEquals(Long.valueOf(Topic.DEFAULT_ID), ThoughtsHelper.fetchAll().get(0).topicId);
        // The form is blank again for the next thought.
        assertEquals("", title.getText().toString());

        // The list activity started before the add picks up the new row without being rebuilt.
        ListView list = awaitRows(activity, ThoughtsListFragment.TAG, 1);
        assertEquals("Buy milk", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void tapViewsLongPressEditsAndDeletes() throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("title", "Call Bob");
        cv.put("notes", "about the boat");
        // Inserted straight through the provider, so no form is involved in creating it.
        assertNotNull(App.contentResolver().insert(THOUGHTS, cv));

        ActivityController<ThoughtsListActivity> controller = Robolectric.buildActivity(ThoughtsListActivity.class).setup();
        ThoughtsListActivity activity = controller.get();
        ListView list = awaitRows(activity, ThoughtsListFragment.TAG, 1);

        // A tap passes the row's adapter id and opens the form showing that thought.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ThoughtFormActivity view = form(shadowOf(activity).getNextStartedActivity());
        assertEquals("Call Bob", ((TextView) view.findViewById(R.id.title_view)).getText().toString());
        assertEquals("about the boat", ((TextView) view.findViewById(R.id.notes_view)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the long-press menu is edit; item 1, used at the end, is delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("EDIT", edit.getStringExtra("mode"));
        ThoughtFormActivity form = form(edit);
        EditText title = (EditText) form.findViewById(R.id.title_edit);
        assertEquals("Call Bob", title.getText().toString());
        title.setText("Call Bob today");
        form.findViewById(R.id.action_save).performClick();
        // Only the title changed; the notes are kept as they were.
        assertEquals("Call Bob today/about the boat;", stored());
        // After the save the form switches to view mode with the new title.
        assertEquals("Call Bob today", ((TextView) form.findViewById(R.id.title_view)).getText().toString());

        // The list is fetched again once it shows the row, so the second long press works on the
        // current ListView.
        list = awaitRows(activity, ThoughtsListFragment.TAG, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu still works after the screen turns.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing delete removes the thought at once, with no further dialog before the table
        // reads empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("", stored());
        // The recreated list activity follows the delete and ends with no rows.
        awaitRows(activity, ThoughtsListFragment.TAG, 0);
    }
}
