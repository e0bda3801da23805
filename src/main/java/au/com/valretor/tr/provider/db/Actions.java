/*
 * Defines the SQLite schema and the content-provider addresses for the actions table. The
 * column-name constants feed both DDL_CREATE and the queries built elsewhere, so renaming one also
 * changes the stored schema. Content URIs are built from the fixed authority plus the actions
 * path. getContentUri(ActionsListKey) picks a sub-path for a list so the provider can tell lists
 * apart, while getContentUri(long) addresses a single row.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentUris;
import android.net.Uri;

import au.com.valretor.tr.fragments.ActionsListKey;

public final class Actions {

    public static final String TABLE = "actions";

    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_NOTES = "notes";
    public static final String COL_PATH = "path";
    public static final String COL_DATE = "date";
    public static final String COL_STATUS = "status";
    public static final String COL_TOPIC_ID = "topic_id";
    public static final String COL_CONTEXT_ID = "context_id";
    public static final String COL_TIME_ID = "time_id";
    public static final String COL_ENERGY_ID = "energy_id";
    public static final String COL_PRIORITY_ID = "priority_id";
    public static final String COL_SCHD_BEG_HRS = "schd_beg_hrs";
    public static final String COL_SCHD_BEG_MNS = "schd_beg_mns";
    public static final String COL_SCHD_LEN_HRS = "schd_len_hrs";
    public static final String COL_SCHD_LEN_MNS = "schd_len_mns";
    public static final String COL_DELEGATE = "delegate";
    public static final String COL_DONE_TIME = "done";
    public static final String COL_SYNC = "sync";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_ORDINAL = "ordinal";

    /**
     * Table creation statement built from the column constants. Every column except the integer
     * primary key is nullable with no default, so a row may omit any field; status is a
     * one-character code.
     */
    public static final String DDL_CREATE = "create table "
            + TABLE
            + "("

            + COL_ID + " integer primary key"
            + ", " + COL_TITLE + " text"
            + ", " + COL_NOTES + " text"
            + ", " + COL_PATH + " text"
            + ", " + COL_DATE + " integer"
            + ", " + COL_TOPIC_ID + " integer"
            + ", " + COL_CONTEXT_ID + " integer"
            + ", " + COL_TIME_ID + " integer"
            + ", " + COL_ENERGY_ID + " integer"
            + ", " + COL_PRIORITY_ID + " integer"
            + ", " + COL_STATUS + " character(1)"
            + ", " + COL_SCHD_BEG_HRS + " integer"
            + ", " + COL_SCHD_BEG_MNS + " integer"
            + ", " + COL_SCHD_LEN_HRS + " integer"
            + ", " + COL_SCHD_LEN_MNS + " integer"
            + ", " + COL_DELEGATE + " text"
            + ", " + COL_DONE_TIME + " integer"
            + ", " + COL_SYNC + " integer"
            + "," + COL_PARENT_ID + " integer"
            + ", " + COL_ORDINAL + " integer"

            + ")";

    /**
     * Authority and path segments shared by every URI built below; they have to match what the
     * provider registers and matches incoming URIs against.
     */
    private static final String AUTHORITY = "au.com.valretor.tr.provider";
    private static final String BASE_PATH = "actions";
    private static final String SUB_PATH_DELEGATED = "DELEGATED";
    private static final String SUB_PATH_DOASAP = "DOASAP";
    private static final String SUB_PATH_TODAY = "TODAY";
    private static final String SUB_PATH_OTHER = "OTHER";

    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.valretor.actions";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.valretor.actions";
    /**
     * Each per-list MIME type appends the same sub-path segment as the matching URI, e.g. the
     * directory type followed by "/DELEGATED".
     */
    public static final String CONTENT_TYPE_DIR_DELEGATED = CONTENT_TYPE_DIR
            + "/" + SUB_PATH_DELEGATED;
    public static final String CONTENT_TYPE_DIR_DOASAP = CONTENT_TYPE_DIR + "/" + SUB_PATH_DOASAP;
    public static final String CONTENT_TYPE_DIR_TODAY = CONTENT_TYPE_DIR + "/" + SUB_PATH_TODAY;
    public static final String CONTENT_TYPE_DIR_OTHER = CONTENT_TYPE_DIR + "/" + SUB_PATH_OTHER;

    public static final Uri CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Appends the row id as the last path segment, so id 42 gives the base URI followed by "/42".
     */
    public static final Uri getContentUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Maps a list key to a URI. The delegated, do-ASAP and today lists each get their own
     * sub-path. The four other date lists share the OTHER sub-path, so the URI alone cannot tell
     * them apart. Any remaining key, such as SEARCH, falls back to the plain base URI.
     */
    public static final Uri getContentUri(ActionsListKey key) {
        Uri uri;
        switch (key) {
            case DELEGATED:
                uri = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + SUB_PATH_DELEGATED);
                break;
            case DO_ASAP:
                uri = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + SUB_PATH_DOASAP);
                break;
            case DATE_TODAY:
                uri = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + SUB_PATH_TODAY);
                break;
            case DATE_PAST:
            case DATE_WEEK:
            case DATE_NEXT_7:
            case DATE_BEYOND:
                uri = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + SUB_PATH_OTHER);
                break;
            default:
                uri = CONTENT_URI;
                break;
        }
        return uri;
    }
}
