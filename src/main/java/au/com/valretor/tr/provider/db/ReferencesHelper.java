/*
 * Inserts and updates reference rows through the content resolver, marking each change in its own
 * dirty column, and collects every row with any dirty flag for syncing. Insert results go through
 * Validator.validateInsert on the returned row URI, and update results through
 * Validator.validateUpdate on the row count.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.DirtyFlags;
import au.com.valretor.tr.model.Reference;

import java.util.ArrayList;
import java.util.List;

public class ReferencesHelper {

    /**
     * Adds a new row flagged as inserted. A null or non-positive topicId leaves topic_id unset, so
     * the new row has no topic.
     */
    public static boolean insert(String title, Long topicId, String notes) {
        // get a reference to the Content Resolver
        final ContentResolver cr = App.contentResolver();
        // the values to insert
        final ContentValues contentValues = new ContentValues();

        contentValues.put(References.COL_TITLE, title);
        contentValues.put(References.COL_NOTES, notes);
        contentValues.put(References.COL_INSERTED, Integer.valueOf(1));
        // optional fields
        if (topicId != null && topicId > 0) {
            // Passed as text. The integer affinity of the column converts numeric text such as "7"
            // to the integer 7.
            contentValues.put(References.COL_TOPIC_ID, String.valueOf(topicId));
        }
        // insert data
        final Uri rowUri = cr.insert(References.CONTENT_URI, contentValues);
        // return validated result
        return Validator.validateInsert(rowUri);
    }

    /**
     * When topicId is null or non-positive, topic_id is left out of the values, so the row keeps
     * its current topic rather than losing it.
     */
    public static boolean update(long id, String title, Long topicId, String notes) {
        // get a reference to the Content Resolver
        final ContentResolver cr = App.context().getContentResolver();
        // the values to update
        final ContentValues updatedValues = new ContentValues();

        updatedValues.put(References.COL_TITLE, title);
        updatedValues.put(References.COL_NOTES, notes);
        // Sets only the updated flag. A row that was inserted and then edited before a sync
        // carries both flags.
        updatedValues.put(References.COL_UPDATED, Integer.valueOf(1));
        // optional fields
        if (topicId != null && topicId > 0) {
            updatedValues.put(References.COL_TOPIC_ID, String.valueOf(topicId));
        }
        // URI for the update
        final Uri rowURI = ContentUris.withAppendedId(References.CONTENT_URI, id);
        // update data
        final int rowCount = cr.update(rowURI, updatedValues, null, null);
        // return validated result
        return Validator.validateUpdate(rowCount);
    }

    /**
     * Returns the rows with any of the three flags set, or an empty list.
     */
    public static List<Reference> fetchDirty() {
        final List<Reference> list = new ArrayList<Reference>();
        final Uri uri = References.CONTENT_URI;
        final String[] projection = new String[] {
            References.COL_ID,
            References.COL_TITLE,
            References.COL_NOTES,
            References.COL_TOPIC_ID,
            References.COL_INSERTED,
            References.COL_UPDATED,
            References.COL_DELETED,
        };
        final String selection = 
                References.COL_INSERTED + " == 1" +
                " OR " +
                References.COL_UPDATED + " == 1" +
                " OR " +
                References.COL_DELETED + " == 1";
        final String[] selectionArgs = null;
        final String sortOrder = null;
        final ContentResolver cr = App.context().getContentResolver();
        final Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            // The column indexes follow the projection order above. A NULL topic stays null, and
            // the three flags are read as integers for DirtyFlags.
            final Long id           = cursor.getLong(0);
            final String title      = cursor.getString(1);
            final String notes      = cursor.getString(2);
            final Long topicId      = cursor.isNull(3) ? null : cursor.getLong(3);
            final Integer inserted  = cursor.getInt(4);
            final Integer updated   = cursor.getInt(5);
            final Integer deleted   = cursor.getInt(6);
            final Reference reference = new Reference(
                    id, title, notes, topicId, new DirtyFlags(inserted, updated, deleted));
            list.add(reference);
        }
        cursor.close();
        return list;
    }

}
