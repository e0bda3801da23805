/*
 * Robolectric tests of the action form, run against the app's content provider. Each test writes
 * action rows through the provider and starts ActionFormActivity with an "id" and a "mode" extra.
 * It then works the form's views and picker dialogs, saves, and reads the stored row back to
 * compare. The helpers that open a form, click or press OK all idle the main looper afterwards, so
 * work the activity posts there has run before the next assertion. The first test also clears
 * contexts and topics and resets their caches, since provider data outlives a test.
 */
package au.com.valretor.tr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.ActionFormActivity;
import au.com.valretor.tr.cache.ContextsCache;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.utils.dates.DateUtils;
import au.com.valretor.tr.utils.dates.SpanPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * The action form: viewing an action, editing its date, schedule and notes, and the date check.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionFormTest {

    /**
     * Base of every provider URI used here: a table name follows it, and "actions/<id>" addresses
     * a single action row.
     */
    private static final String PROVIDER = "content://au.com.valretor.tr.provider/";

    /**
     * Returns the new row's id, taken from the last path segment of the URI the provider hands
     * back; a returned ".../actions/42" gives 42.
     */
    private static long insert(String table, ContentValues cv) {
        return Long.parseLong(App.contentResolver().insert(Uri.parse(PROVIDER + table), cv).getLastPathSegment());
    }

    /**
     * Every action made here gets topic 8 and context 9. A null date is stored as an empty column,
     * which the date check tests depend on.
     */
    private static long action(String title, String status, Long date) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("status", status);
        cv.put("date", date);
        cv.put("topic_id", 8);
        cv.put("context_id", 9);
        return insert("actions", cv);
    }

    /**
     * Reads one action by id and copies each column of that row into ContentValues, so assertions
     * can fetch values by column name and type.
     */
    private static ContentValues stored(long id) {
        Cursor c = App.contentResolver().query(Uri.parse(PROVIDER + "actions/" + id), null, null, null, null);
        ContentValues cv = new ContentValues();
        c.moveToFirst();
        DatabaseUtils.cursorRowToContentValues(c, cv);
        c.close();
        return cv;
    }

    /**
     * Runs the tasks waiting on the main looper, so results the activity posts there are in place
     * before the test looks at views or rows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume before the idle; the tests pass
     * "VIEW" or "EDIT" as the mode.
     */
    private static ActionFormActivity open(long id, String mode) {
        Intent intent = new Intent(App.context(), ActionFormActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("mode", mode);
        ActionFormActivity form = Robolectric.buildActivity(ActionFormActivity.class, intent).setup().get();
        idle();
        return form;
    }

    private static String text(ActionFormActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then idles, so the click's effects are visible to the next assertion.
     */
    private static void click(ActionFormActivity form, int id) {
        form.findViewById(id).performClick();
        idle();
    }

    /** Opens the picker dialog behind a button. */
    private static AlertDialog picker(ActionFormActivity form, int button) {
        click(form, button);
        // The latest shown dialog is the one the click just opened; callers narrow it to the
        // picker class they expect.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button, as a user confirming a pick, then idles so the pick reaches the
     * form.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void viewShowsTheActionAndEditSavesItsSchedule() {
        // Clearing these tables frees ids 10 and 9 for the rows inserted next with explicit ids.
        App.contentResolver().delete(Uri.parse(PROVIDER + "contexts"), null, null);
        App.contentResolver().delete(Uri.parse(PROVIDER + "topics"), null, null);
        ContentValues cv = new ContentValues();
        cv.put("_id", 10);
        cv.put("title", "Home");
        cv.put("ordinal", 1);
        insert("contexts", cv);
        // The same values are reused for the topic, so it also carries ordinal 1; only the id and
        // title change.
        cv.put("_id", 9);
        cv.put("title", "Garden");
        insert("topics", cv);
        // Reset so the form reads the new context and topic instead of entries cached by an
        // earlier test.
        ContextsCache.instance.resetCache();
        TopicsCache.instance.resetCache();
        // Dates are stored and compared as DateUtils.minTime of a day, so any pick on that day
        // yields the same value.
        long today = DateUtils.minTime(new Date()).getTime();
        long id = action("Plant trees", "S", today);
        cv = new ContentValues();
        cv.put("context_id", 10);
        cv.put("topic_id", 9);
        cv.put("path", "Garden/Spring");
        cv.put("notes", "Take the spade");
        cv.put("schd_beg_hrs", 9);
        cv.put("schd_beg_mns", 30);
        cv.put("schd_len_hrs", 1);
        cv.put("schd_len_mns", 0);
        // Moves the action onto the context and topic just inserted and gives it a 9:30 start and
        // a one-hour length.
        App.contentResolver().update(Uri.parse(PROVIDER + "actions/" + id), cv, null, null);

        ActionFormActivity form = open(id, "VIEW");
        assertEquals("Plant trees", text(form, R.id.title_view));
        assertEquals(App.format(new Date(today)), text(form, R.id.schd_date_view));
        assertEquals(App.formatTimePoint(9, 30), text(form, R.id.schd_time_view));
        // The length shows as two-digit hours and minutes: 1 and 0 become "01:00".
        assertEquals("01:00", text(form, R.id.schd_length_view));
        assertEquals("Garden", text(form, R.id.topic_view));
        assertEquals("Home", text(form, R.id.context_view));
        assertEquals("Garden/Spring", text(form, R.id.path_view));
        assertEquals("Take the spade", text(form, R.id.notes_view));
        // Status "S" shows its day in the schedule row, so the plain date row stays hidden.
        assertFalse(form.findViewById(R.id.date_row_view).isShown());

        click(form, R.id.action_edit);
        // Three days ahead, a day that differs from the stored one, so the save visibly changes
        // the date.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog date = (DatePickerDialog) picker(form, R.id.schd_date_button);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(date);
        TimePickerDialog start = (TimePickerDialog) picker(form, R.id.schd_time_button);
        start.updateTime(14, 15);
        ok(start);
        SpanPickerDialog length = (SpanPickerDialog) picker(form, R.id.schd_length_button);
        length.updateTime(2, 45);
        ok(length);
        ((EditText) form.findViewById(R.id.notes_edit)).setText(" Take the spade and rake ");
        // Saving writes the row and returns the form to view mode, which the last four assertions
        // check.
        click(form, R.id.action_save);

        cv = stored(id);
        assertEquals(Long.valueOf(DateUtils.minTime(day.getTime()).getTime()), cv.getAsLong("date"));
        // The stored hour and minute columns are plain integers with no padding, so 2 hours 45
        // minutes reads "2:45" here while the view shows "02:45".
        assertEquals("14:15 2:45", cv.getAsString("schd_beg_hrs") + ":" + cv.getAsString("schd_beg_mns")
                + " " + cv.getAsString("schd_len_hrs") + ":" + cv.getAsString("schd_len_mns"));
        // Leading and trailing spaces typed into the notes are trimmed before storing.
        assertEquals("Take the spade and rake", cv.getAsString("notes"));
        // A save from the form sets the row's sync column to 1.
        assertEquals(Integer.valueOf(1), cv.getAsInteger("sync"));
        // Back in view mode with the saved values.
        assertEquals(App.format(day.getTime()), text(form, R.id.schd_date_view));
        assertEquals(App.formatTimePoint(14, 15), text(form, R.id.schd_time_view));
        assertEquals("02:45", text(form, R.id.schd_length_view));
        assertEquals("Take the spade and rake", text(form, R.id.notes_view));
    }

    @Test
    public void aDatePickAndTypedNotesLastUntilSaved() {
        // Status "D" with no date: this form offers the plain date button, not the schedule one.
        long id = action("Ask Ann", "D", null);
        Intent intent = new Intent(App.context(), ActionFormActivity.class).putExtra("id", id).putExtra("mode", "EDIT");
        // The controller is kept so the test can take the activity through pause, stop and restart
        // below.
        ActivityController<ActionFormActivity> controller = Robolectric.buildActivity(ActionFormActivity.class, intent).setup();
        ActionFormActivity form = controller.get();
        idle();
        ((EditText) form.findViewById(R.id.notes_edit)).setText("by Friday");
        // Leaving the app and coming back keeps the form as it was.
        controller.pause().stop().restart().start().resume();
        idle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog date = (DatePickerDialog) picker(form, R.id.date_button);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(date);
        // Opening the picker again and cancelling it keeps the pick.
        picker(form, R.id.date_button).cancel();
        // Idling lets the cancel be handled before the button text is read.
        idle();
        // The button shows the picked day in App's date format, so the cancelled second picker did
        // not clear it.
        assertEquals(App.format(day.getTime()), text(form, R.id.date_button));
        click(form, R.id.action_save);
        // Both the pick made after the restart and the notes typed before it reach the stored row.
        assertEquals(Long.valueOf(DateUtils.minTime(day.getTime()).getTime()), stored(id).getAsLong("date"));
        assertEquals("by Friday", stored(id).getAsString("notes"));
    }

    @Test
    public void saveNeedsADateOnlyForScheduledAndDelegatedActions() {
        // The error text the form is expected to set when a required date is missing.
        String empty = App.string(R.string.validation_not_empty);
        long delegated = action("Ask Ann", "D", null);
        ActionFormActivity form = open(delegated, "EDIT");
        ((EditText) form.findViewById(R.id.notes_edit)).setText("by Friday");
        click(form, R.id.action_save);
        // String.valueOf turns a missing error into "null", so this fails plainly if the button
        // carries no error.
        assertEquals(empty, String.valueOf(((Button) form.findViewById(R.id.date_button)).getError()));
        // No notes in the row shows the failed check stopped the whole save, not just the date.
        assertNull(stored(delegated).getAsString("notes"));
        // The form stays in edit mode after the refusal.
        assertTrue(form.findViewById(R.id.notes_edit).isShown());
        // The date picker opens on today.
        ok(picker(form, R.id.date_button));
        // OK on the untouched picker takes today, so this second save passes the check.
        click(form, R.id.action_save);
        assertEquals(Long.valueOf(DateUtils.minTime(new Date()).getTime()), stored(delegated).getAsLong("date"));
        assertEquals("by Friday", stored(delegated).getAsString("notes"));

        long scheduled = action("Plant trees", "S", null);
        form = open(scheduled, "EDIT");
        ((EditText) form.findViewById(R.id.notes_edit)).setText("spade");
        click(form, R.id.action_save);
        // Status "S" puts the same check on the schedule date button instead.
        assertEquals(empty, String.valueOf(((Button) form.findViewById(R.id.schd_date_button)).getError()));
        assertNull(stored(scheduled).getAsString("notes"));

        // Status "A" needs no date: the save goes through and the date column stays empty.
        long asap = action("Call mum", "A", null);
        form = open(asap, "EDIT");
        ((EditText) form.findViewById(R.id.notes_edit)).setText("after lunch");
        click(form, R.id.action_save);
        assertEquals("after lunch", stored(asap).getAsString("notes"));
        assertNull(stored(asap).getAsLong("date"));
    }
}
