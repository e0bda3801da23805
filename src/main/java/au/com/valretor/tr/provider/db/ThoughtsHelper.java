/*
 * Static helpers that write and read thought rows through the app's content resolver at the
 * thoughts URI. The three writes build ContentValues, call the resolver and pass the outcome to
 * Validator, which shows a toast and turns it into a boolean. Update and delete count as success
 * only when exactly one row changed, and insert when a row URI comes back. fetchAll reads four
 * columns and maps each row to a Thought, keeping a missing topic as null.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Thought;

import java.util.ArrayList;
import java.util.List;

public class ThoughtsHelper {

    public static boolean update(long id, String title, Long topic_id, String notes) {
        ContentResolver cr = App.contentResolver();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put(Thoughts.COL_TITLE, title);
        updatedValues.put(Thoughts.COL_NOTES, notes);
        // A topic id is written only when it is positive. A null or zero id leaves the column
        // untouched on update and unset, so NULL, on insert. The value is passed as text, and the
        // column's integer affinity stores it as a number.
        if (topic_id != null && topic_id > 0) {
            updatedValues.put(Thoughts.COL_TOPIC_ID, String.valueOf(topic_id));
        }
        // The id is appended to the URI and no selection is given, so the provider decides which
        // row the update reaches.
        Uri rowURI = ContentUris.withAppendedId(Thoughts.CONTENT_URI, id);
        int rowCount = cr.update(rowURI, updatedValues, null, null);
        return Validator.validateUpdate(rowCount);
    }

    public static boolean insert(String title, Long topic_id, String notes) {
        ContentResolver cr = App.contentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Thoughts.COL_TITLE, title);
        contentValues.put(Thoughts.COL_NOTES, notes);
        if (topic_id != null && topic_id > 0) {
            contentValues.put(Thoughts.COL_TOPIC_ID, String.valueOf(topic_id));
        }
        Uri rowUri = cr.insert(Thoughts.CONTENT_URI, contentValues);
        return Validator.validateInsert(rowUri);
    }

    public static boolean delete(long id) {
        ContentResolver cr = App.contentResolver();
        Uri rowURI = ContentUris.withAppendedId(Thoughts.CONTENT_URI, id);
        int rowCount = cr.delete(rowURI, null, null);
        return Validator.validateDelete(rowCount);
    }

    public static List<Thought> fetchAll() {
        List<Thought> thoughts = new ArrayList<Thought>();
        Uri uri = Thoughts.CONTENT_URI;
        String[] projection = new String[]{
        Thoughts.COL_ID,
        Thoughts.COL_TITLE,
        Thoughts.COL_NOTES,
        Thoughts.COL_TOPIC_ID
    };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        ContentResolver cr = App.context().getContentResolver();
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        // Column indexes follow the order of the projection above.
        while (cursor.moveToNext()) {
            Long id = cursor.getLong(0);
            String title = cursor.getString(1);
            String notes = cursor.getString(2);
            // isNull is checked first because getLong would not give null for a NULL cell, and a
            // NULL topic must stay distinct from a real id.
            Long topic_id = cursor.isNull(3) ? null : cursor.getLong(3);
            Thought thought = new Thought(id, title, notes, topic_id);
            thoughts.add(thought);
        }
        cursor.close();
        return thoughts;
    }

}
