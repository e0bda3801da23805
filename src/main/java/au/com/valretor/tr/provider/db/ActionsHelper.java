/*
 * Writes edits to action rows through the app's content resolver and reads actions back as model
 * objects. Each update sets the row's sync column to 1, which is the condition fetchToSync selects
 * on, so any row edited here is returned by the next sync fetch. After each update,
 * refreshActionLists sends a change notification on the URI of every ActionsListKey so that
 * observers of any action list can reload. Update results are passed through
 * Validator.validateUpdate with the affected row count.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import au.com.valretor.tr.App;
import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.model.Action;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionsHelper {

    /**
     * Replaces every editable column of one action at once. A null field in values is written as
     * SQL NULL rather than skipped, so a caller must fill in every field it wants to keep.
     */
    public static boolean update(UpdateValues values) {
        // get a reference to the Content Resolver
        final ContentResolver cr = App.contentResolver();
        // the values to update
        final ContentValues updatedValues = new ContentValues();
        updatedValues.put("done", values.done);
        // Dates are stored as epoch milliseconds. For example, a Date 1000 ms after the epoch is
        // written as 1000.
        updatedValues.put("date", values.date == null ? null : values.date.getTime());
        updatedValues.put("notes", values.notes);
        updatedValues.put("schd_beg_hrs", values.schdBegHrs);
        updatedValues.put("schd_beg_mns", values.schdBegMns);
        updatedValues.put("schd_len_hrs", values.schdLenHrs);
        updatedValues.put("schd_len_mns", values.schdLenMns);
        // Marks the row as dirty so that fetchToSync picks it up.
        updatedValues.put("sync", Integer.valueOf(1));
        // row URI as Uri
        Uri rowURI = ContentUris.withAppendedId(Actions.CONTENT_URI, values.id);
        // update data
        final int rowCount = cr.update(rowURI, updatedValues, null, null);
        // refresh all the action lists
        refreshActionLists();
        // return validated result
        return Validator.validateUpdate(rowCount);
    }

    /**
     * Carries the arguments for update(). The id is primitive and must always be set, while the
     * other fields are boxed so they can be null, which clears the column.
     */
    public static class UpdateValues {
        public long id;
        public Long done;
        public Date date;
        public String notes;
        public Integer schdBegHrs;
        public Integer schdBegMns;
        public Integer schdLenHrs;
        public Integer schdLenMns;
    }

    /**
     * Narrower variant that writes only done and the sync flag and leaves every other column
     * untouched.
     */
    public static boolean updateDone(long id, Integer done) {
        final ContentResolver cr = App.context().getContentResolver();
        final ContentValues updatedValues = new ContentValues();
        updatedValues.put("done", done);
        updatedValues.put("sync", Integer.valueOf(1));
        // URI for the update
        Uri rowURI = ContentUris.withAppendedId(Actions.CONTENT_URI, id);
        // update data
        final int rowCount = cr.update(rowURI, updatedValues, null, null);
        // refresh all the action lists
        refreshActionLists();
        // return validated result
        return Validator.validateUpdate(rowCount);
    }

    /**
     * Sends one notification per list key because a single action can appear in several filtered
     * lists. The false argument asks for no network sync.
     */
    private static void refreshActionLists() {
        final ContentResolver contentResolver = App.contentResolver();
        for (ActionsListKey actionsListKey : ActionsListKey.values()) {
            Uri uri = Actions.getContentUri(actionsListKey);
            // notify
            contentResolver.notifyChange(uri, null, false);
        }
    }    

    /**
     * Collects every action whose sync flag is 1, or an empty list when there are none. The
     * projection order is the column order that Action(Cursor) receives.
     */
    public static List<Action> fetchToSync() {
        final List<Action> actions = new ArrayList<Action>();
        final Uri uri = Actions.CONTENT_URI;
        final String[] projection = new String[] {
            "_id",
            "done",
            "date",
            "notes",            
            "schd_beg_hrs",            
            "schd_beg_mns",            
            "schd_len_hrs",            
            "schd_len_mns",            
        };
        final String selection = "sync = 1";
        final String[] selectionArgs = null;
        final String sortOrder = null;
        final ContentResolver cr = App.context().getContentResolver();
        final Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            actions.add(new Action(cursor));
        }
        cursor.close();
        return actions;
    }

    /**
     * Returns null when no row has the given id.
     */
    public static Action fetch(long id) {
        Action action = null;
        final Uri uri = Actions.getContentUri(id);
        final ContentResolver cr = App.contentResolver();
        final Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor.moveToNext()) {
            action = new Action(cursor);
        }
        cursor.close();
        return action;
    }

}
