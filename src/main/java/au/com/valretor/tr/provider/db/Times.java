/*
 * Describes the times table: its name, its content URI, the MIME types for one row and for the
 * whole table, its create statement, and its columns, which are an id, a title and an integer
 * ordinal. getContentUri returns the table URI or, given an id, the URI for that one row.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Times table description
 */
public final class Times implements BaseColumns {

    /* Times table name */
    public static final String TABLE = "times";

    /* Content URI */
    public static final Uri CONTENT_URI = Uri.parse("content://au.com.valretor.tr.provider/" + TABLE);

    /* Content MIME type */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.valretor." + TABLE;
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.valretor." + TABLE;

    /* Create DDL */
    public static final String DDL_CREATE =
        "create table " + TABLE + "("
        + Times.COL_ID + " integer primary key, "
        + Times.COL_TITLE + " text, "
        + Times.COL_ORDINAL + " integer"
        + ")";

    /* Table columns */
    public static final String COL_ID = "_id";
    /**
     * These are compile-time constants, like the table's other strings, so the DDL above can use
     * them even though it is declared earlier.
     */
    public static final String COL_TITLE = "title";
    public static final String COL_ORDINAL = "ordinal";

    // Times content URI getter
    public static final Uri getContentUri() {
        return CONTENT_URI;
    }

    // Times content URI getter
    public static final Uri getContentUri(long id) {
        // For example, id 3 gives the table URI with /3 appended.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

}
