/*
 * Checks that DateUtils bounds a local day from its first to its last millisecond, and that
 * isPastDay and isFutureDay hold only outside those bounds. It also checks that the provider's
 * dated lists split actions at the same edges. Today's bounds are worked out once from mNow, and
 * each neighbouring edge is reached by stepping one millisecond. The list test empties the Actions
 * table, adds titled rows through insert, and then has assertList compare each list key's query
 * result with the titles expected in it.
 */
package au.com.valretor.tr.utils.dates;

import android.content.ContentValues;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.model.Status;
import au.com.valretor.tr.provider.db.Actions;
import au.com.valretor.tr.provider.db.ActionsFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The day edges that date colours and the dated action lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * All three fields come from one Date, so the min and max describe the same day.
     */
    private final Date mNow = new Date();
    private final long mTodayMin = DateUtils.minTime(mNow).getTime();
    private final long mTodayMax = DateUtils.maxTime(mNow).getTime();

    @Test
    public void dayRunsFromMidnightTo23_59_59_999() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(mNow);
        assertEquals(today + " 00:00:00.000", fmt.format(new Date(mTodayMin)));
        assertEquals(today + " 23:59:59.999", fmt.format(new Date(mTodayMax)));
        // The next millisecond on either side belongs to the neighbouring day.
        assertEquals(mTodayMax + 1, DateUtils.minTime(DateUtils.addDays(mNow, 1)).getTime());
        // Stepping a day back and taking its last millisecond must land exactly one millisecond
        // before today's midnight.
        assertEquals(mTodayMin - 1, DateUtils.maxTime(DateUtils.addDays(mNow, -1)).getTime());
    }

    @Test
    public void onlyOtherDaysArePastOrFuture() {
        assertTrue(DateUtils.isPastDay(new Date(mTodayMin - 1)));
        assertFalse(DateUtils.isFutureDay(new Date(mTodayMin - 1)));
        // Both ends of today count as neither past nor future.
        for (long today : new long[] {mTodayMin, mTodayMax}) {
            assertFalse(DateUtils.isPastDay(new Date(today)));
            assertFalse(DateUtils.isFutureDay(new Date(today)));
        }
        assertTrue(DateUtils.isFutureDay(new Date(mTodayMax + 1)));
        assertFalse(DateUtils.isPastDay(new Date(mTodayMax + 1)));
    }

    /**
     * Each dated list queries the provider with its filter, as the list screens do.
     */
    @Test
    public void datedListsSplitActionsAtDayEdges() {
        // The last millisecond of the seventh day ahead, so DATE_NEXT_7 runs from tomorrow's
        // midnight to here.
        long day7End = DateUtils.maxTime(DateUtils.addDays(mNow, 7)).getTime();
        // A null selection deletes every action, so no earlier rows end up in the sets compared
        // below.
        App.contentResolver().delete(Actions.CONTENT_URI, null, null);
        insert("yesterday end", mTodayMin - 1, Status.SCHEDULED);
        insert("today start", mTodayMin, Status.SCHEDULED);
        insert("today end", mTodayMax, Status.DELEGATED);
        insert("tomorrow start", mTodayMax + 1, Status.SCHEDULED);
        insert("day 7 end", day7End, Status.SCHEDULED);
        insert("day 8 start", day7End + 1, Status.SCHEDULED);
        // Undated rows show which lists take no date: in the assertions below, scheduled goes to
        // DATE_BEYOND, asap to DO_ASAP, and inactive to none of them.
        insert("undated asap", null, Status.DO_ASAP);
        insert("undated inactive", null, Status.INACTIVE);
        insert("undated scheduled", null, Status.SCHEDULED);

        assertList(ActionsListKey.DATE_PAST, "yesterday end");
        assertList(ActionsListKey.DATE_TODAY, "today start", "today end");
        assertList(ActionsListKey.DATE_NEXT_7, "tomorrow start", "day 7 end");
        // DATE_BEYOND holds both rows from day eight onward and scheduled rows with no date.
        assertList(ActionsListKey.DATE_BEYOND, "day 8 start", "undated scheduled");
        assertList(ActionsListKey.DO_ASAP, "undated asap");

        // This week starts on the locale's first day of the week and lasts seven days.
        Calendar week = Calendar.getInstance();
        // Walks back to the first day of the week; for example, with Sunday first and today a
        // Wednesday, this takes three steps.
        while (week.get(Calendar.DAY_OF_WEEK) != week.getFirstDayOfWeek()) {
            week.add(Calendar.DAY_OF_MONTH, -1);
        }
        long weekMin = DateUtils.minTime(week.getTime()).getTime();
        week.add(Calendar.DAY_OF_MONTH, 7);
        // Midnight seven days after the week starts, minus one millisecond, is the last
        // millisecond of the week's seventh day.
        long weekMax = DateUtils.minTime(week.getTime()).getTime() - 1;
        // Clears the dated rows above so that only the week rows are queried.
        App.contentResolver().delete(Actions.CONTENT_URI, null, null);
        insert("before week", weekMin - 1, Status.SCHEDULED);
        insert("week start", weekMin, Status.SCHEDULED);
        insert("week end", weekMax, Status.SCHEDULED);
        insert("after week", weekMax + 1, Status.SCHEDULED);
        assertList(ActionsListKey.DATE_WEEK, "week start", "week end");
    }

    private static void insert(String title, Long date, Status status) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // A null date leaves the action undated.
        values.put("date", date);
        values.put("status", status.getCode());
        App.contentResolver().insert(Actions.CONTENT_URI, values);
    }

    private static void assertList(ActionsListKey key, String... titles) {
        // Only the title column is read; the found titles go into a set, so row order and repeated
        // titles do not affect the result.
        Cursor cursor = App.contentResolver().query(Actions.getContentUri(key), new String[] {"title"},
                ActionsFilter.getInstance(key).getWhere(), null, null);
        Set<String> found = new HashSet<String>();
        while (cursor.moveToNext()) {
            found.add(cursor.getString(0));
        }
        cursor.close();
        // The key's name labels the failure, so a mismatch shows which list it was.
        assertEquals(key.name(), new HashSet<String>(Arrays.asList(titles)), found);
    }
}
