/*
 * Holds the schema constants for the projects table. Its columns are free-text planning fields, a
 * path and depth, a due date, links to a parent, topic and priority by id, an ordinal, and the
 * sync flag that ProjectsHelper.update sets and ProjectsHelper.fetchToSync selects on.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Projects implements BaseColumns {

    public static final String TABLE = "projects";
    public static final Uri CONTENT_URI = Uri.parse(
            "content://au.com.valretor.tr.provider/" + TABLE);
    public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/vnd.valretor." + TABLE;
    public static final String CONTENT_TYPE_DIR =
            "vnd.android.cursor.dir/vnd.valretor." + TABLE;
    public static final String COL_ID = _ID;
    public static final String COL_TITLE = "title";
    public static final String COL_NOTES = "notes";
    public static final String COL_PURPOSE = "purpose";
    public static final String COL_VISION = "vision";
    public static final String COL_BRAINSTORM = "brainstorm";
    public static final String COL_ORGANISE = "organise";
    public static final String COL_PATH = "path";
    public static final String COL_DEPTH = "depth";
    /**
     * Holds epoch milliseconds, as written by ProjectsHelper.update.
     */
    public static final String COL_DUE = "due";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_TOPIC_ID = "topic_id";
    public static final String COL_PRIORITY_ID = "priority_id";
    public static final String COL_ORDINAL = "ordinal";
    /**
     * Set to 1 whenever ProjectsHelper.update writes the row. Rows with 1 are returned by
     * fetchToSync.
     */
    public static final String COL_SYNC = "sync";

    /**
     * The order of columns here is the physical order in the table, with ordinal last.
     */
    public static final String DDL_CREATE =
        "create table " + TABLE + "("
        + COL_ID + " integer primary key"
        + ", " + COL_TITLE + " text"            // title
        + ", " + COL_NOTES + " text"            // notes
        + ", " + COL_PURPOSE + " text"          // purpose
        + ", " + COL_VISION + " text"           // vision
        + ", " + COL_BRAINSTORM + " text"       // brainstorm
        + ", " + COL_ORGANISE + " text"         // organise
        + ", " + COL_PATH + " text"             // project path
        + ", " + COL_DEPTH + " integer"         // project depth
        + ", " + COL_DUE + " integer"           // due date
        + ", " + COL_PARENT_ID + " integer"     // parent
        + ", " + COL_TOPIC_ID + " integer"      // topic
        + ", " + COL_PRIORITY_ID + " integer"   // priority
        + ", " + COL_SYNC + " integer"          // dirty flag        
        + "," + COL_ORDINAL + " integer"        // ordinal
        + ")";

    public static final Uri getContentUri() {
        return CONTENT_URI;
    }

    public static final Uri getContentUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

}
