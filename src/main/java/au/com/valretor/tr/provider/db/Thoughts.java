/*
 * Describes the thoughts table for SQLite and the content provider: its name, its content URI, the
 * MIME types for one row and for the whole table, its create statement and its four columns. The
 * two getters return either the table URI or a URI for a single row, made by appending the id.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Thoughts table description
 */
public final class Thoughts implements BaseColumns {

    /* Thoughts table name */
    public static final String TABLE = "thoughts";

    /* Content URI */
    public static final Uri CONTENT_URI = Uri.parse("content://au.com.valretor.tr.provider/" + TABLE);

    /* Content MIME type */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.valretor." + TABLE;
    /**
     * The item type is for a single row URI and the dir type is for the whole table. Both end in
     * the table name.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.valretor." + TABLE;

    /* Create DDL */
    public static final String DDL_CREATE =
        "create table " + TABLE + "("
        + Thoughts.COL_ID + " integer primary key, "
        + Thoughts.COL_TITLE + " text, "
        + Thoughts.COL_NOTES + " text, "
        + Thoughts.COL_TOPIC_ID + " integer"
        + ")";

    /* Table columns */
    public static final String COL_ID = "_id";
    /**
     * The DDL above uses these names even though it is declared first. They are compile-time
     * constant strings, so Java inlines them and declaration order does not matter.
     */
    public static final String COL_TITLE = "title";
    public static final String COL_NOTES = "notes";
    public static final String COL_TOPIC_ID = "topic_id";

    // Thoughts content URI getter
    public static final Uri getContentUri() {
        return CONTENT_URI;
    }

    // Thoughts content URI getter
    public static final Uri getContentUri(long id) {
        // For example, id 7 yields the table URI with /7 appended.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

}
