/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper. onCreate runs each table's
 * DDL_CREATE on a fresh install, and onUpgrade adds columns to actions for version 2. TABLES lists
 * the same nine tables for code that needs to iterate over them.
 */
package au.com.valretor.tr.provider.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.valretor.tr.App;

public final class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";
    /**
     * Built when the class loads, using App.context(), so the app context must already be
     * available the first time this class is used.
     */
    public static final SQLiteOpenHelper instance = new DbHelper();
    private static final String DATABASE_NAME = "tr.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
     * stored and new numbers.
     */
    private static final int DATABASE_VERSION = 2;

    static public String[] TABLES = new String[] {
        Actions.TABLE,
        Projects.TABLE,
        Contexts.TABLE,
        Energies.TABLE,
        Priorities.TABLE,
        References.TABLE,
        Thoughts.TABLE,
        Times.TABLE,
        Topics.TABLE,
    };

    private DbHelper() {
        super(App.context(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Actions.DDL_CREATE);
        db.execSQL(Projects.DDL_CREATE);
        db.execSQL(Contexts.DDL_CREATE);
        db.execSQL(Energies.DDL_CREATE);
        db.execSQL(Priorities.DDL_CREATE);
        db.execSQL(References.DDL_CREATE);
        db.execSQL(Thoughts.DDL_CREATE);
        db.execSQL(Times.DDL_CREATE);
        db.execSQL(Topics.DDL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // HACK: Switch without breaks!!!
        //
        switch (newVersion) {
            // Only the target version is checked. Moving a version 1 database to 2 adds parent_id
            // and ordinal to actions, and existing rows get NULL in both.
            case 2:
                Log.w(TAG,
                        "UPGRADING DATABASE FROM VERSION: " + oldVersion +
                        " TO VERSION: " + newVersion);

                String statement;
                // Actions table.
                statement = "ALTER TABLE actions ADD COLUMN parent_id INTEGER";
                db.execSQL(statement);
                statement = "ALTER TABLE actions ADD COLUMN ordinal INTEGER";
                db.execSQL(statement);
        }
    }

}
