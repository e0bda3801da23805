/*
 * Robolectric tests of the date, do-ASAP and delegated action lists. Each test starts from an
 * empty actions table, inserts actions through the provider the way a sync stores them, starts the
 * list activities and checks each list fragment's titles with TestUtils.assertRows. The done tick
 * is followed from a list into the provider and back, including through an edit in the action
 * form. Dates are built with day(), so they match the DateUtils.minTime values stored rows carry.
 */
package au.com.valretor.tr.fragments;

import static au.com.valretor.tr.TestUtils.assertRows;
import static au.com.valretor.tr.TestUtils.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.ActionFormActivity;
import au.com.valretor.tr.activities.ActionsByDateActivity;
import au.com.valretor.tr.activities.ActionsDelegatedActivity;
import au.com.valretor.tr.activities.ActionsDoASAPActivity;
import au.com.valretor.tr.utils.dates.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The action lists as a new user sees them: which actions each list shows, and ticking one done.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionListsTest {

    /**
     * The actions table; the delete and queries on it here cover every action row.
     */
    private static final Uri ACTIONS = Uri.parse("content://au.com.valretor.tr.provider/actions");

    /**
     * Runs before each test so the lists show only the rows that test inserts.
     */
    @Before
    public void emptyActions() {
        App.contentResolver().delete(ACTIONS, null, null);
    }

    /** Inserts an action as a sync stores it: status, midnight date, default topic and context. */
    private static long insert(String title, String status, Long date, String delegate) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("status", status);
        cv.put("date", date);
        cv.put("delegate", delegate);
        cv.put("topic_id", 8);
        cv.put("context_id", 9);
        // The new id is the last segment of the returned row URI.
        return Long.parseLong(App.contentResolver().insert(ACTIONS, cv).getLastPathSegment());
    }

    /**
     * A day a given number of days from date, cut with DateUtils.minTime: day(now, 7) is the
     * stored value for a week from today.
     */
    private static long day(Date date, int days) {
        return DateUtils.minTime(DateUtils.addDays(date, days)).getTime();
    }

    /**
     * Asks the adapter for a new row view at position i, so a row's fields can be read without
     * depending on the list's layout.
     */
    private static View row(ListFragment list, int i) {
        return list.getListAdapter().getView(i, null, list.getListView());
    }

    /**
     * Reads one action's done column, giving null when it is empty instead of the 0 that getLong
     * would return.
     */
    private static Long done(long id) {
        Cursor c = App.contentResolver().query(ACTIONS, new String[] {"done"}, "_id = " + id, null, null);
        c.moveToFirst();
        Long done = c.isNull(0) ? null : c.getLong(0);
        c.close();
        return done;
    }

    @Test
    public void eachListShowsTheActionsOfItsKey() throws Exception {
        Date now = new Date();
        long today = day(now, 0);
        Calendar week = Calendar.getInstance();
        // Steps back a day at a time until the default locale's first day of the week; when today
        // is that day the loop does not run.
        while (week.get(Calendar.DAY_OF_WEEK) != week.getFirstDayOfWeek()) {
            week.add(Calendar.DAY_OF_MONTH, -1);
        }
        long weekStart = day(week.getTime(), 0);
        insert("Past", "S", day(now, -30), null);
        insert("Today", "S", today, null);
        insert("Week", "S", weekStart, null);
        insert("Soon", "S", day(now, 7), null);
        insert("Later", "S", day(now, 30), null);
        insert("Asap", "A", null, null);
        insert("Ask Ann", "D", null, "Ann");
        // An action with no status but today's date still lands in the today and week lists.
        insert("No status", null, today, null);

        ActionsByDateActivity byDate = Robolectric.setupActivity(ActionsByDateActivity.class);
        // The first day of the week is either today or a past day.
        if (weekStart < today) {
            // A week start before today counts as past, so it joins the past list and is absent
            // from today's.
            assertRows(list(byDate, R.id.actions_past_list), "Past", "Week");
            assertRows(list(byDate, R.id.actions_today_list), "Today", "No status");
        } else {
            assertRows(list(byDate, R.id.actions_past_list), "Past");
            assertRows(list(byDate, R.id.actions_today_list), "Today", "Week", "No status");
        }
        // This week holds today's actions and the week start whether or not that day is past.
        assertRows(list(byDate, R.id.actions_week_list), "Today", "Week", "No status");
        // Seven days out falls in the next-7 list, while thirty days out is left for beyond.
        assertRows(list(byDate, R.id.actions_next_7_list), "Soon");
        // A scheduled action with no start time shows its date alone.
        assertEquals(App.format(new Date(day(now, 7))), ((TextView) row(list(byDate, R.id.actions_next_7_list), 0)
                .findViewById(R.id.action_date)).getText().toString());
        // Undated actions other than do-ASAP and inactive ones wait beyond.
        assertRows(list(byDate, R.id.actions_beyond_list), "Later", "Ask Ann");

        // Only the "A" action shows in the do-ASAP list.
        ActionsDoASAPActivity asap = Robolectric.setupActivity(ActionsDoASAPActivity.class);
        assertRows(list(asap, R.id.actions_doasap_list), "Asap");
        ActionsDelegatedActivity delegated = Robolectric.setupActivity(ActionsDelegatedActivity.class);
        ListFragment delegatedList = list(delegated, R.id.actions_delegated_list);
        assertRows(delegatedList, "Ask Ann");
        // The delegated row shows the delegate's name as its detail.
        assertEquals("Ann", ((TextView) row(delegatedList, 0).findViewById(R.id.action_detail)).getText().toString());
    }

    @Test
    public void thisWeekHoldsTodayWhenTheSettingStartsTheWeekOnAnotherDay() throws Exception {
        insert("Today", "S", day(new Date(), 0), null);
        // The default locale is JVM-wide, so it is saved here and restored in finally to keep the
        // change from reaching other tests.
        Locale locale = Locale.getDefault();
        try {
            // The app's week starts a day after the locale's, then a day before it.
            Object[][] pairs = {{Locale.US, Calendar.MONDAY}, {Locale.UK, Calendar.SUNDAY}};
            // For each pair the list activity is built after both changes, and today's action must
            // still be in this week.
            for (Object[] pair : pairs) {
                Locale.setDefault((Locale) pair[0]);
                AppSettings.setFirstDayOfWeek((Integer) pair[1]);
                ActionsByDateActivity byDate = Robolectric.setupActivity(ActionsByDateActivity.class);
                assertRows(list(byDate, R.id.actions_week_list), "Today");
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tickingDoneIsStoredAndSurvivesTheActionForm() throws Exception {
        long id = insert("Call mum", "A", null, null);
        ActionsDoASAPActivity asap = Robolectric.setupActivity(ActionsDoASAPActivity.class);
        ListFragment list = list(asap, R.id.actions_doasap_list);
        assertRows(list, "Call mum");

        list.getListView().getChildAt(0).findViewById(R.id.action_done).performClick();
        // Ticking stores done as 1 straight away.
        assertEquals(Long.valueOf(1), done(id));
        // No list hides done actions: it stays, ticked, after the reload.
        assertRows(list, "+Call mum");

        // Editing the ticked action's notes in its form keeps it ticked in the list.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, id);
        // The item click starts the action form; its intent is taken from the list activity's
        // shadow and used to build the form.
        Intent view = shadowOf(asap).getNextStartedActivity();
        ActionFormActivity form = Robolectric.buildActivity(ActionFormActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.action_edit).performClick();
        ((EditText) form.findViewById(R.id.notes_edit)).setText("after lunch");
        form.findViewById(R.id.action_save).performClick();
        // After the form's save, done is larger than the 1 the tick stored, yet the rebuilt list
        // below still shows the action ticked.
        assertTrue(done(id) > 1);
        // A new list activity reads the rows afresh instead of reusing the earlier adapter.
        asap = Robolectric.setupActivity(ActionsDoASAPActivity.class);
        list = list(asap, R.id.actions_doasap_list);
        assertRows(list, "+Call mum");

        list.getListView().getChildAt(0).findViewById(R.id.action_done).performClick();
        // Unticking stores 0, and the row then shows without the tick.
        assertEquals(Long.valueOf(0), done(id));
        assertRows(list, "Call mum");
    }
}
