/*
 * Exposes the app's SQLite tables to other components through an Android content provider under a
 * single authority. Each public entry point (getType, query, insert, update, delete) matches the
 * incoming URI against a static UriMatcher and turns the resulting code into a table name. It then
 * hands off to a helper that works either on the whole table or on one row, whose _id is the URI's
 * second path segment. Every helper opens its database through the shared DbHelper.instance. After
 * a write, the helpers notify the URI they were given, so cursors that query tied to a matching
 * URI can reload. The four extra action paths only choose a fixed sort order for reading the
 * actions table.
 */
package au.com.valretor.tr.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import au.com.valretor.tr.provider.db.DbHelper;

/**
 * Table names double as URI path segments: each path maps to the table of the same name,
 * 'reference' included. The insert helper relies on this when it builds the new row's URI from the
 * table name.
 */
public class AppContentProvider extends ContentProvider {

    /**
     * URIs with any other authority match nothing in sUriMatcher, so every entry point throws
     * IllegalArgumentException for them; insert also builds its result URIs from this value.
     */
    public static final String AUTHORITY = "au.com.valretor.tr.provider";

    /**
     * Numeric ids, one per collection, for callers to tell their loaders apart; the values only
     * need to be distinct from each other.
     */
    public interface LoaderIDs
    {
        public static final int ACTIONS = 1;
        public static final int CONTEXTS = 2;
        public static final int ENERGIES = 3;
        public static final int PRIORITIES = 4;
        public static final int REFERENCES = 5;
        public static final int THOUGHTS = 6;
        public static final int TIMES = 7;
        public static final int TOPICS = 8;
        public static final int PROJECTS = 9;
    }

    //-----------------------------------------------------
    // These define the codes passed to the URI matcher.
    private interface Codes
    {
        /**
         * Each value must be unique, because sUriMatcher returns it and every switch below picks
         * its case by it. The numeric order carries no meaning, as ACTIONS_DELEGATED = 22 sitting
         * among the action codes shows.
         */
        final int ACTIONS = 1;
        final int ACTIONS_ID = 2;
        final int ACTIONS_DOASAP = 3;
        final int ACTIONS_TODAY = 4;
        final int ACTIONS_OTHER = 5;
        final int ACTIONS_DELEGATED = 22;
        final int CONTEXTS = 6;
        final int CONTEXTS_ID = 7;
        final int ENERGIES = 8;
        final int ENERGIES_ID = 9;
        final int PRIORITIES = 10;
        final int PRIORITIES_ID = 11;
        final int REFERENCES = 12;
        final int REFERENCES_ID = 13;
        final int THOUGHTS = 14;
        final int THOUGHTS_ID = 15;
        final int TIMES = 16;
        final int TIMES_ID = 17;
        final int TOPICS = 18;
        final int TOPICS_ID = 19;
        final int PROJECTS = 20;
        final int PROJECTS_ID = 21;
    }

    // EOF Codes
    //=======================================================

    //-----------------------------------------------------
    // This describes the sort order
    private static final String SORT_ACTIONS = "parent_id, ordinal";
    /**
     * These are ORDER BY clauses handed straight to SQLite, and the query override picks one per
     * collection code. COLLATE NOCASE makes title and delegate comparisons ignore letter case, so
     * 'apple' sorts before 'Banana' instead of after it.
     */
    private static final String SORT_ACTIONS_DO_ASAP = "date, title COLLATE NOCASE";
    private static final String SORT_ACTIONS_OTHER = "date, schd_beg_hrs, schd_beg_mns, title COLLATE NOCASE";
    /**
     * status DESC puts rows with the larger status value first; time of day and then title only
     * break ties within the same status.
     */
    private static final String SORT_ACTIONS_TODAY = "status DESC, schd_beg_hrs, schd_beg_mns, title COLLATE NOCASE";
    private static final String SORT_ACTIONS_DELEGATED = "date, delegate COLLATE NOCASE";
    private static final String SORT_CONTEXTS = "ordinal";
    private static final String SORT_ENERGIES = "ordinal";
    private static final String SORT_PRIORITIES = "ordinal";
    private static final String SORT_REFERENCES = "title COLLATE NOCASE";
    /**
     * Thoughts come back in ascending row id order.
     */
    private static final String SORT_THOUGHTS = "_id";
    private static final String SORT_TIMES = "ordinal";
    private static final String SORT_TOPICS = "ordinal";
    private static final String SORT_PROJECTS = "parent_id, ordinal";
    // EOF sort order
    //=======================================================

    private static final UriMatcher sUriMatcher;
    static {
        // NO_MATCH is the code match returns for unregistered URIs; it falls to each switch's
        // default branch and throws.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "actions", Codes.ACTIONS);
        // '#' matches only a segment made of digits, so actions/42 gets ACTIONS_ID while the word
        // segments DELEGATED, DOASAP, TODAY and OTHER below get their own codes without clashing.
        sUriMatcher.addURI(AUTHORITY, "actions/#", Codes.ACTIONS_ID);
        sUriMatcher.addURI(AUTHORITY, "actions/DELEGATED", Codes.ACTIONS_DELEGATED);
        sUriMatcher.addURI(AUTHORITY, "actions/DOASAP", Codes.ACTIONS_DOASAP);
        sUriMatcher.addURI(AUTHORITY, "actions/TODAY", Codes.ACTIONS_TODAY);
        sUriMatcher.addURI(AUTHORITY, "actions/OTHER", Codes.ACTIONS_OTHER);
        sUriMatcher.addURI(AUTHORITY, "contexts", Codes.CONTEXTS);
        sUriMatcher.addURI(AUTHORITY, "contexts/#", Codes.CONTEXTS_ID);
        sUriMatcher.addURI(AUTHORITY, "energies", Codes.ENERGIES);
        sUriMatcher.addURI(AUTHORITY, "energies/#", Codes.ENERGIES_ID);
        sUriMatcher.addURI(AUTHORITY, "priorities", Codes.PRIORITIES);
        sUriMatcher.addURI(AUTHORITY, "priorities/#", Codes.PRIORITIES_ID);
        // The path is the singular 'reference' although the constants say REFERENCES; callers must
        // use the singular form or the URI matches nothing.
        sUriMatcher.addURI(AUTHORITY, "reference", Codes.REFERENCES);
        sUriMatcher.addURI(AUTHORITY, "reference/#", Codes.REFERENCES_ID);
        sUriMatcher.addURI(AUTHORITY, "thoughts", Codes.THOUGHTS);
        sUriMatcher.addURI(AUTHORITY, "thoughts/#", Codes.THOUGHTS_ID);
        sUriMatcher.addURI(AUTHORITY, "times", Codes.TIMES);
        sUriMatcher.addURI(AUTHORITY, "times/#", Codes.TIMES_ID);
        sUriMatcher.addURI(AUTHORITY, "topics", Codes.TOPICS);
        sUriMatcher.addURI(AUTHORITY, "topics/#", Codes.TOPICS_ID);
        sUriMatcher.addURI(AUTHORITY, "projects", Codes.PROJECTS);
        sUriMatcher.addURI(AUTHORITY, "projects/#", Codes.PROJECTS_ID);
    }

    /**
     * Nothing to set up here; the database is opened on demand.
     * @return true
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Collection URIs get a vnd.android.cursor.dir type and single-row URIs a
     * vnd.android.cursor.item type. The four action list URIs get directory types with their list
     * name appended to the actions type.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
            case Codes.ACTIONS:
                type = "vnd.android.cursor.dir/vnd.valretor.actions";
                break;
            case Codes.ACTIONS_ID:
                type = "vnd.android.cursor.item/vnd.valretor.actions";
                break;
            case Codes.ACTIONS_DELEGATED:
                type = "vnd.android.cursor.dir/vnd.valretor.actions/DELEGATED";
                break;
            case Codes.ACTIONS_DOASAP:
                type = "vnd.android.cursor.dir/vnd.valretor.actions/DOASAP";
                break;
            case Codes.ACTIONS_TODAY:
                type = "vnd.android.cursor.dir/vnd.valretor.actions/TODAY";
                break;
            case Codes.ACTIONS_OTHER:
                type = "vnd.android.cursor.dir/vnd.valretor.actions/OTHER";
                break;
            case Codes.CONTEXTS:
                type = "vnd.android.cursor.dir/vnd.valretor.contexts";
                break;
            case Codes.CONTEXTS_ID:
                type = "vnd.android.cursor.item/vnd.valretor.contexts";
                break;
            case Codes.ENERGIES:
                type = "vnd.android.cursor.dir/vnd.valretor.energies";
                break;
            case Codes.ENERGIES_ID:
                type = "vnd.android.cursor.item/vnd.valretor.energies";
                break;
            case Codes.PRIORITIES:
                type = "vnd.android.cursor.dir/vnd.valretor.priorities";
                break;
            case Codes.PRIORITIES_ID:
                type = "vnd.android.cursor.item/vnd.valretor.priorities";
                break;
            case Codes.REFERENCES:
                type = "vnd.android.cursor.dir/vnd.valretor.reference";
                break;
            case Codes.REFERENCES_ID:
                type = "vnd.android.cursor.item/vnd.valretor.reference";
                break;
            case Codes.THOUGHTS:
                type = "vnd.android.cursor.dir/vnd.valretor.thoughts";
                break;
            case Codes.THOUGHTS_ID:
                type = "vnd.android.cursor.item/vnd.valretor.thoughts";
                break;
            case Codes.TIMES:
                type = "vnd.android.cursor.dir/vnd.valretor.times";
                break;
            case Codes.TIMES_ID:
                type = "vnd.android.cursor.item/vnd.valretor.times";
                break;
            case Codes.TOPICS:
                type = "vnd.android.cursor.dir/vnd.valretor.topics";
                break;
            case Codes.TOPICS_ID:
                type = "vnd.android.cursor.item/vnd.valretor.topics";
                break;
            case Codes.PROJECTS:
                type = "vnd.android.cursor.dir/vnd.valretor.projects";
                break;
            case Codes.PROJECTS_ID:
                type = "vnd.android.cursor.item/vnd.valretor.projects";
                break;
            // An unknown URI is rejected with an exception rather than given a null type.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    /**
     * Collection URIs delete by the caller's selection across the whole table, and item URIs
     * restrict the delete to the row id in the path. The action list URIs and unknown URIs reach
     * the default branch and throw IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;
        switch (sUriMatcher.match(uri)) {
            case Codes.ACTIONS:
                result = delete("actions", uri, selection, selectionArgs);
                break;
            case Codes.ACTIONS_ID:
                result = deleteRow("actions", uri, selection,  selectionArgs);
                break;
            case Codes.CONTEXTS:
                result = delete("contexts", uri, selection, selectionArgs);
                break;
            case Codes.CONTEXTS_ID:
                result = deleteRow("contexts", uri, selection,  selectionArgs);
                break;
            case Codes.ENERGIES:
                result = delete("energies", uri, selection, selectionArgs);
                break;
            case Codes.ENERGIES_ID:
                result = deleteRow("energies", uri, selection,  selectionArgs);
                break;
            case Codes.PRIORITIES:
                result = delete("priorities", uri, selection, selectionArgs);
                break;
            case Codes.PRIORITIES_ID:
                result = deleteRow("priorities", uri, selection,  selectionArgs);
                break;
            case Codes.REFERENCES:
                result = delete("reference", uri, selection, selectionArgs);
                break;
            case Codes.REFERENCES_ID:
                result = deleteRow("reference", uri, selection,  selectionArgs);
                break;
            case Codes.THOUGHTS:
                result = delete("thoughts", uri, selection, selectionArgs);
                break;
            case Codes.THOUGHTS_ID:
                result = deleteRow("thoughts", uri, selection,  selectionArgs);
                break;
            case Codes.TIMES:
                result = delete("times", uri, selection, selectionArgs);
                break;
            case Codes.TIMES_ID:
                result = deleteRow("times", uri, selection,  selectionArgs);
                break;
            case Codes.TOPICS:
                result = delete("topics", uri, selection, selectionArgs);
                break;
            case Codes.TOPICS_ID:
                result = deleteRow("topics", uri, selection,  selectionArgs);
                break;
            case Codes.PROJECTS:
                result = delete("projects", uri, selection, selectionArgs);
                break;
            case Codes.PROJECTS_ID:
                result = deleteRow("projects", uri, selection,  selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }

    /**
     * Only collection URIs accept inserts; an item URI, an action list URI or an unknown URI
     * throws. The result is the new row's item URI, or null when the insert helper reports that no
     * row was created.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        switch (sUriMatcher.match(uri)) {
            case Codes.ACTIONS:
                result = insert("actions",  uri, values);
                break;
            case Codes.CONTEXTS:
                result = insert("contexts",  uri, values);
                break;
            case Codes.ENERGIES:
                result = insert("energies",  uri, values);
                break;
            case Codes.PRIORITIES:
                result = insert("priorities",  uri, values);
                break;
            case Codes.REFERENCES:
                result = insert("reference",  uri, values);
                break;
            case Codes.THOUGHTS:
                result = insert("thoughts",  uri, values);
                break;
            case Codes.TIMES:
                result = insert("times",  uri, values);
                break;
            case Codes.TOPICS:
                result = insert("topics",  uri, values);
                break;
            case Codes.PROJECTS:
                result = insert("projects",  uri, values);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }

    /**
     * Dispatches the same way as delete: collection codes update by selection across the table,
     * item codes update one row by id, and everything else throws.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result;
        switch (sUriMatcher.match(uri)) {
            case Codes.ACTIONS:
                result = update("actions", uri, values,  selection, selectionArgs);
                break;
            case Codes.ACTIONS_ID:
                result = updateRow("actions", uri, values,  selection, selectionArgs);
                break;
            case Codes.CONTEXTS:
                result = update("contexts", uri, values,  selection, selectionArgs);
                break;
            case Codes.CONTEXTS_ID:
                result = updateRow("contexts", uri, values,  selection, selectionArgs);
                break;
            case Codes.ENERGIES:
                result = update("energies", uri, values,  selection, selectionArgs);
                break;
            case Codes.ENERGIES_ID:
                result = updateRow("energies", uri, values,  selection, selectionArgs);
                break;
            case Codes.PRIORITIES:
                result = update("priorities", uri, values,  selection, selectionArgs);
                break;
            case Codes.PRIORITIES_ID:
                result = updateRow("priorities", uri, values,  selection, selectionArgs);
                break;
            case Codes.REFERENCES:
                result = update("reference", uri, values,  selection, selectionArgs);
                break;
            case Codes.REFERENCES_ID:
                result = updateRow("reference", uri, values,  selection, selectionArgs);
                break;
            case Codes.THOUGHTS:
                result = update("thoughts", uri, values,  selection, selectionArgs);
                break;
            case Codes.THOUGHTS_ID:
                result = updateRow("thoughts", uri, values,  selection, selectionArgs);
                break;
            case Codes.TIMES:
                result = update("times", uri, values,  selection, selectionArgs);
                break;
            case Codes.TIMES_ID:
                result = updateRow("times", uri, values,  selection, selectionArgs);
                break;
            case Codes.TOPICS:
                result = update("topics", uri, values,  selection, selectionArgs);
                break;
            case Codes.TOPICS_ID:
                result = updateRow("topics", uri, values,  selection, selectionArgs);
                break;
            case Codes.PROJECTS:
                result = update("projects", uri, values,  selection, selectionArgs);
                break;
            case Codes.PROJECTS_ID:
                result = updateRow("projects", uri, values,  selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }

    /**
     * The sortOrder argument is never consulted. Each collection code supplies its own fixed order
     * and item codes use none. The four action list codes read the same actions table and differ
     * only in order, so any narrowing to a list must come from the caller's selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;
        switch (sUriMatcher.match(uri)) {
            case Codes.ACTIONS:
                result = query("actions", uri, projection,  selection, selectionArgs, SORT_ACTIONS);
                break;
            case Codes.ACTIONS_ID:
                result = queryRow("actions", uri, projection,  selection, selectionArgs);
                break;
            case Codes.ACTIONS_DOASAP:
                result = query("actions", uri, projection,  selection, selectionArgs, SORT_ACTIONS_DO_ASAP);
                break;
            case Codes.ACTIONS_TODAY:
                result = query("actions", uri, projection,  selection, selectionArgs, SORT_ACTIONS_TODAY);
                break;
            case Codes.ACTIONS_OTHER:
                result = query("actions", uri, projection,  selection, selectionArgs, SORT_ACTIONS_OTHER);
                break;
            case Codes.ACTIONS_DELEGATED:
                result = query("actions", uri, projection,  selection, selectionArgs, SORT_ACTIONS_DELEGATED);
                break;
            case Codes.CONTEXTS:
                result = query("contexts", uri, projection,  selection, selectionArgs, SORT_CONTEXTS);
                break;
            case Codes.CONTEXTS_ID:
                result = queryRow("contexts", uri, projection,  selection, selectionArgs);
                break;
            case Codes.ENERGIES:
                result = query("energies", uri, projection,  selection, selectionArgs, SORT_ENERGIES);
                break;
            case Codes.ENERGIES_ID:
                result = queryRow("energies", uri, projection,  selection, selectionArgs);
                break;
            case Codes.PRIORITIES:
                result = query("priorities", uri, projection,  selection, selectionArgs, SORT_PRIORITIES);
                break;
            case Codes.PRIORITIES_ID:
                result = queryRow("priorities", uri, projection,  selection, selectionArgs);
                break;
            case Codes.REFERENCES:
                result = query("reference", uri, projection,  selection, selectionArgs, SORT_REFERENCES);
                break;
            case Codes.REFERENCES_ID:
                result = queryRow("reference", uri, projection,  selection, selectionArgs);
                break;
            case Codes.THOUGHTS:
                result = query("thoughts", uri, projection,  selection, selectionArgs, SORT_THOUGHTS);
                break;
            case Codes.THOUGHTS_ID:
                result = queryRow("thoughts", uri, projection,  selection, selectionArgs);
                break;
            case Codes.TIMES:
                result = query("times", uri, projection,  selection, selectionArgs, SORT_TIMES);
                break;
            case Codes.TIMES_ID:
                result = queryRow("times", uri, projection,  selection, selectionArgs);
                break;
            case Codes.TOPICS:
                result = query("topics", uri, projection,  selection, selectionArgs, SORT_TOPICS);
                break;
            case Codes.TOPICS_ID:
                result = queryRow("topics", uri, projection,  selection, selectionArgs);
                break;
            case Codes.PROJECTS:
                result = query("projects", uri, projection,  selection, selectionArgs, SORT_PROJECTS);
                break;
            case Codes.PROJECTS_ID:
                result = queryRow("projects", uri, projection,  selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }


    /**
     * Builds a SELECT over one table with the caller's projection and selection and the given
     * order, then ties the returned cursor to uri for change notifications.
     */
    public Cursor query(String tableName, Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder)
    {
        SQLiteDatabase db;
        try
        {
            // DbHelper.instance must already be set when any provider method runs, since onCreate
            // prepares nothing. A writable handle is tried first; if opening it throws
            // SQLiteException, a read-only handle is requested so the read can still go ahead.
            db = DbHelper.instance.getWritableDatabase();
        }
        catch (SQLiteException ex)
        {
            db = DbHelper.instance.getReadableDatabase();
        }

        Cursor cursor;

        // No GROUP BY or HAVING is applied, so rows come back one per table row except in the
        // DISTINCT case below.
        String groupBy = null;
        String having = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);

        // With exactly one column requested, the query becomes SELECT DISTINCT and returns each
        // value of that column once. For example, projection {"parent_id"} on actions yields one
        // row per distinct parent_id. A null projection or one with several columns keeps
        // duplicates.
        if (projection != null && projection.length == 1)
        {
            qb.setDistinct(true);
        }

        cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
        // Registers the cursor against uri, so a notifyChange on that URI, such as the write
        // helpers below send, tells the cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    public Cursor queryRow(String tableName, Uri uri, String[] projection, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db;
        try
        {
            db = DbHelper.instance.getWritableDatabase();
        }
        catch (SQLiteException ex)
        {
            db = DbHelper.instance.getReadableDatabase();
        }

        Cursor cursor;

        String groupBy = null;
        String having = null;
        String sortOrder = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Through the query override, only URIs matched by a 'segment/#' pattern reach here, so
        // segment 1 exists and consists of digits before it is placed into the WHERE text.
        String rowID = uri.getPathSegments().get(1);
        qb.appendWhere(BaseColumns._ID + " = " + rowID);

        qb.setTables(tableName);

        cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Applies values to every row matching the caller's selection; a null selection updates every
     * row in the table. Returns the number of rows changed and sends the notification even when
     * that number is zero.
     */
    public int update(String tableName, Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;

        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();

        count = db.update(tableName, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    public int updateRow(String tableName, Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;

        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();

        // The row id comes first, and the caller's selection is kept in parentheses so its OR
        // terms cannot widen the match. For example, id 7 with 'a = ? OR b = ?' becomes '_id =7
        // AND (a = ? OR b = ?)', and a null or empty selection leaves just '_id =7'. Because the
        // id is written inline, selectionArgs bind only to the caller's own placeholders.
        String rowID = uri.getPathSegments().get(1);
        selection = BaseColumns._ID + " =" +
                rowID + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");

        count = db.update(tableName, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    public Uri insert(String tableName, Uri uri, ContentValues values)
    {
        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();

        Uri result = null;

        long id;
        try
        {
            // insertOrThrow reports constraint and other SQL failures as an exception rather than
            // as -1. Both that exception and a negative id end in a null result, and neither case
            // sends a notification.
            id = db.insertOrThrow(tableName, null, values);
            if (id <= -1)
            {
                return null;
            }
        }
        catch (Exception ex)
        {
            // insert failed: report that no row was created
            return result;
        }

        Uri contentUri = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + tableName);
        result = ContentUris.withAppendedId(contentUri, id);

        // The collection inserted into is notified, as update and delete notify their URI. This
        // reaches the new item's observers and every list under the collection, such as the
        // filtered action lists.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    /**
     * Deletes the rows matching the caller's selection across the table and returns how many were
     * removed.
     */
    private int delete(String tableName, Uri uri, String selection, String[] selectionArgs)
    {
        int count;

        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();

        // A null selection becomes '1', a clause that is true for every row, so the whole table is
        // emptied with an explicit WHERE clause and the returned count reflects the rows removed.
        if (selection == null)
        {
            selection = "1";
        }

        count = db.delete(tableName, selection, selectionArgs);

        // The collection URI is notified after every delete, including one that removed nothing.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Removes the single row named by the URI's id, combined with any extra caller condition.
     */
    private int deleteRow(String tableName, Uri uri, String selection, String[] selectionArgs)
    {
        int count;

        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();

        // Builds the same id-plus-selection clause as updateRow. For example, id 3 with 'status =
        // ?' deletes only if row 3 also has that status, so the count is 0 when the row is absent
        // or the extra condition fails.
        String rowID = uri.getPathSegments().get(1);
        selection = BaseColumns._ID + " =" +
                rowID + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");

        count = db.delete(tableName, selection, selectionArgs);

        // The item URI is notified whether or not a row was actually deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
