/*
 * Opens one shared SQLite database file holding a single ad table, and offers thin insert, update,
 * delete and query wrappers over one writable handle. getInstance builds the helper once and
 * reopens the handle if closeDb has closed it, so callers reach the handle through getInstance
 * each time. onCreate and onUpgrade both end in createTables, whose statement uses IF NOT EXISTS,
 * so running it on an existing schema keeps the stored rows.
 */
package common.Moreapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.Moreapp.adapter.config.AppApplication;
import common.Moreapp.manager.Logging;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass in the constructor. Raising it, for example from 1 to 2, makes the
     * next open call onUpgrade, which only adds missing tables and drops nothing.
     */
    public static int DATABASE_VERSION = 1;
    private static DBHelper dbHelper = null;
    private Context mContext;
    private SQLiteDatabase sqLiteDatabase;

    /**
     * getWritableDatabase runs onCreate or onUpgrade before mContext is assigned, so on this path
     * those callbacks see a null mContext.
     */
    private DBHelper(Context context) {
        super(context, "translator.db", null, DATABASE_VERSION);
        sqLiteDatabase = this.getWritableDatabase();
        this.mContext = context;
    }

    public SQLiteDatabase getSqLiteDb() {
        return sqLiteDatabase;
    }

    /**
     * The helper is built once from the first context passed, and later contexts are ignored. A
     * handle closed by closeDb is reopened here before it is returned.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        if (!dbHelper.sqLiteDatabase.isOpen()) {
            dbHelper.sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        boolean dbCreateFail = false;
        try {
            DBRunnable runnable = new DBRunnable(db);
            // run() is called directly, not on a new thread, so the tables are made on the
            // caller's thread. If it throws, createTables is tried once more.
            runnable.run();
        } catch (Exception e) {
            dbCreateFail = true;
        }
        if (dbCreateFail) {
            createTables(db);
        }

    }

    /**
     * Every column is TEXT and there is no key, so the manager finds rows by target_url. The
     * statement is both executed and returned.
     */
    private String createSponsorAdsTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        sb.append("sponsorads_table" + "(");
        sb.append(
                "advertisement_id" + " TEXT, "
                        + "title" + " TEXT, "
                        + "iconurl" + " TEXT, "
                        + "target_url" + " TEXT, "
                        + "category" + " TEXT, "
                        + "clicks" + " TEXT, "
                        + "packagename" + " TEXT"
                        + " );");

        Logging.d("TEST", "createSponsorAdsTable", "createSponsorAdsTable() query = " + sb.toString());
        db.execSQL(sb.toString());
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logging.d("TEST", "newVersion:" + newVersion + "oldVersion:" + oldVersion);
        try {
            if (mContext == null) {
                mContext = AppApplication.getAppContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Equal or lower versions do nothing, and failures while creating tables are ignored.
        if (newVersion > oldVersion) {
            try {
                createTables(db);
            } catch (Exception e) {

            }
        }
    }

    private void createTables(SQLiteDatabase db) {
        createSponsorAdsTable(db);
    }

    public long insert(String tableName, ContentValues values) {
        return sqLiteDatabase.insert(tableName, null, values);
    }

    public int update(String tableName, ContentValues values, String whereCaluse,
                      String[] whereArgs) {
        return sqLiteDatabase.update(tableName, values, whereCaluse, whereArgs);
    }

    public int delete(String tableName, String whereCaluse, String[] whereArgs) {
        return sqLiteDatabase.delete(tableName, whereCaluse, whereArgs);
    }

    /**
     * Null columns read every column. The caller must close the returned cursor.
     */
    public Cursor select(String tableName, String[] mColumnsToReadFromDb,
                         String whereClause, String[] whereArgs, String groupBy, String having,
                         String orderBy) {
        return sqLiteDatabase.query(tableName, mColumnsToReadFromDb, whereClause,
                whereArgs, groupBy, having, orderBy);
    }

    public class DBRunnable implements Runnable {
        private SQLiteDatabase db = null;

        public DBRunnable(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public void run() {
            createTables(db);
        }
    }

    public void closeDb() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }
}
