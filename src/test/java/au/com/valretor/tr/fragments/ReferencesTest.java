/*
 * Robolectric tests of the references list and form, working through the provider's "reference"
 * table. Before each test the references and topics are cleared and the topics cache reset. Tests
 * start ReferencesListActivity, wait with TestUtils.awaitRows until the list fragment shows a
 * given row count, follow the intents it starts and build ReferenceFormActivity from them. After a
 * save, stored() reads back the title, notes and the inserted and updated flags, and the first
 * test also checks the row ReferencesHelper.fetchDirty returns.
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
import au.com.valretor.tr.activities.ReferenceFormActivity;
import au.com.valretor.tr.activities.ReferencesListActivity;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.model.Reference;
import au.com.valretor.tr.model.Topic;
import au.com.valretor.tr.provider.db.ReferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * References as a new user meets them: add one, view it, edit it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferencesTest {

    /**
     * The table name in this path is singular, unlike the plural "topics".
     */
    private static final Uri REFERENCES = Uri.parse("content://au.com.valretor.tr.provider/reference");

    @Before
    public void newUser() {
        // The database and the cache outlive a test; a new user has no data yet.
        App.contentResolver().delete(REFERENCES, null, null);
        App.contentResolver().delete(Uri.parse("content://au.com.valretor.tr.provider/topics"), null, null);
        TopicsCache.instance.resetCache();
    }

    /**
     * Builds the form from an intent the list started, then idles so work posted during setup has
     * run before fields are read.
     */
    private static ReferenceFormActivity form(Intent intent) {
        ReferenceFormActivity form = Robolectric.buildActivity(ReferenceFormActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static String text(ReferenceFormActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Renders every reference as title/notes/inserted/updated followed by ";". A null column
     * appends as "null", so a new reference reads "Tax file number/123 456 789/1/null;".
     */
    private static String stored() {
        Cursor c = App.contentResolver().query(REFERENCES,
                new String[] {"title", "notes", "inserted", "updated"}, null, null, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append('/').append(c.getString(1)).append('/')
                    .append(c.getString(2)).append('/').append(c.getString(3)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void addSavesAndLists() throws Exception {
        ReferencesListActivity activity = Robolectric.setupActivity(ReferencesListActivity.class);
        // Waits for an empty list first, so the later count of one comes from the save.
        awaitRows(activity, ReferencesListFragment.TAG, 0);
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The add menu item opens the form in ADD mode.
        assertEquals("ADD", add.getStringExtra("mode"));
        ReferenceFormActivity form = form(add);

        ((EditText) form.findViewById(R.id.title_edit)).setText("Tax file number");
        ((EditText) form.findViewById(R.id.notes_edit)).setText("123 456 789");
        form.findViewById(R.id.action_save).performClick();
        // A reference added in the form is stored with inserted 1 and an empty updated column.
        assertEquals("Tax file number/123 456 789/1/null;", stored());

        // The new reference goes to the desktop as inserted, under the default topic.
        Reference dirty = ReferencesHelper.fetchDirty().get(0);
        assertTrue(dirty.isInserted());
        // With the topics cleared, the new reference falls under Topic.DEFAULT_ID.
        assertEquals(Long.valueOf(Topic.DEFAULT_ID), dirty.topicId);

        ListView list = awaitRows(activity, ReferencesListFragment.TAG, 1);
        assertEquals("Tax file number",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void tapViewsLongPressEdits() throws Exception {
        // Inserted straight through the provider, so its inserted and updated columns stay empty
        // until the edit.
        ContentValues cv = new ContentValues();
        cv.put("title", "Car service");
        cv.put("notes", "every 10000 km");
        assertNotNull(App.contentResolver().insert(REFERENCES, cv));

        ActivityController<ReferencesListActivity> controller = Robolectric.buildActivity(ReferencesListActivity.class).setup();
        ReferencesListActivity activity = controller.get();
        ListView list = awaitRows(activity, ReferencesListFragment.TAG, 1);

        // A tap passes the row's adapter id and opens the form in VIEW mode.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("VIEW", view.getStringExtra("mode"));
        ReferenceFormActivity form = form(view);
        assertEquals("Car service", text(form, R.id.title_view));
        assertEquals("every 10000 km", text(form, R.id.notes_view));

        // A long press opens a menu dialog; its first item is the edit entry used below.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu still works after the screen turns.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the recreate, the menu is found as the latest alert dialog, and its item 0 starts
        // the edit form from the new activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("EDIT", edit.getStringExtra("mode"));
        // The controller is kept so the edit form can be taken through pause and resume below.
        ActivityController<ReferenceFormActivity> editing = Robolectric.buildActivity(ReferenceFormActivity.class, edit).setup();
        form = editing.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Car service", text(form, R.id.title_edit));
        ((EditText) form.findViewById(R.id.notes_edit)).setText("every 15000 km");
        // Leaving the app and coming back keeps the edit.
        editing.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.action_save).performClick();
        // An edit leaves inserted empty and sets updated to 1.
        assertEquals("Car service/every 15000 km/null/1;", stored());
        // After the save the form is back in view mode, showing the new notes.
        assertEquals("every 15000 km", text(form, R.id.notes_view));
    }
}
