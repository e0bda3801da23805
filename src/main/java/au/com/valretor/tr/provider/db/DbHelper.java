package au.com.valretor.tr.provider.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.valretor.tr.App;

public final class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";
    public static final SQLiteOpenHelper instance = new DbHelper();
    private static final String DATABASE_NAME = "tr.db";
    private static final int DATABASE_VERSION = 2;

    static public String[] TABLES = new String[] {
        "actions",
        Projects.TABLE,
        Contexts.TABLE,
        Energies.TABLE,
        Priorities.TABLE,
        References.TABLE,
        "thoughts",
        "times",
        "topics",
    };

    private DbHelper() {
        super(App.context(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table actions(_id integer primary key, title text, notes text, path text, date integer, topic_id integer, context_id integer, time_id integer, energy_id integer, priority_id integer, status character(1), schd_beg_hrs integer, schd_beg_mns integer, schd_len_hrs integer, schd_len_mns integer, delegate text, done integer, sync integer,parent_id integer, ordinal integer)");
        db.execSQL(Projects.DDL_CREATE);
        db.execSQL(Contexts.DDL_CREATE);
        db.execSQL(Energies.DDL_CREATE);
        db.execSQL(Priorities.DDL_CREATE);
        db.execSQL(References.DDL_CREATE);
        db.execSQL("create table thoughts(_id integer primary key, title text, notes text, topic_id integer)");
        db.execSQL("create table times(_id integer primary key, title text, ordinal integer)");
        db.execSQL("create table topics(_id integer primary key, title text, ordinal integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // HACK: Switch without breaks!!!
        //
        switch (newVersion) {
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
