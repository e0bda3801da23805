/*
 * Holds the schema constants for the contexts table: the table name, the provider URI, the
 * single-row and directory MIME types, the column names, and the create statement that DbHelper
 * runs.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Contexts implements BaseColumns {

    public static final String TABLE = "contexts";
    public static final Uri CONTENT_URI = Uri.parse(
            "content://au.com.valretor.tr.provider/" + TABLE);
    public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/vnd.valretor." + TABLE;
    public static final String CONTENT_TYPE_DIR =
            "vnd.android.cursor.dir/vnd.valretor." + TABLE;
    /**
     * Maps the id to BaseColumns._ID ("_id"), the key column that cursor-based adapters look for.
     */
    public static final String COL_ID = _ID;
    public static final String COL_TITLE = "title";
    public static final String COL_ORDINAL = "ordinal";
    public static final String DDL_CREATE =
        "create table " + TABLE + "("
        + COL_ID + " integer primary key"
        + ", " + COL_TITLE + " text"            // title
        + ", " + COL_ORDINAL + " integer"       // ordinal
        + ")";

    public static final Uri getContentUri() {
        return CONTENT_URI;
    }

    public static final Uri getContentUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

}
