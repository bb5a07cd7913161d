/*
 * Saves biking tips into an FTS3 virtual table in the shared Dradario_DB file and hands back
 * cursors over them. Every data method works through the sqLiteDatabase field, which only
 * openToRead or openToWrite fills. close then releases the extra helper those calls created.
 * insertOrUpdate runs isTipPresent first and then updates or inserts by tip_id. Nothing here
 * closes the handle between calls, and the caller owns every returned cursor.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradario.android.p1.model.BikingTips;

/**
 * Stores biking tips in a full-text (FTS3) virtual table inside the shared Dradario_DB file. The
 * query methods use a separately opened handle, so openToRead or openToWrite must be called first.
 */
public class BikeTipsDbHelper extends SQLiteHelperClass {

    /**
     * This must match the version used by the other Dradario_DB helpers, since they share one file.
     */
    public static final int DB_VERSION = 10;
    public static final String DATABASE_NAME = "Dradario_DB";
    public static final String DATABASE_TABLE = "BikeTips";

    public static final String KEY_ID = "_id";
    public static final String KEY_TIP_ID = "tip_id";
    public static final String KEY_TIPTITLE = "tip_title";
    public static final String KEY_TIPCATEGORY = "tip_category";
    public static final String KEY_TIPDESCRIPTION = "tip_description";
    public static final String KEY_COUNTRY = "Country";


    /**
     * Plain equality filters on tip_id and Country are the only queries run against this table
     * here.
     */
    public static final String SCRIPT_CREATE_TABLE =
            "CREATE VIRTUAL TABLE "
                    + DATABASE_TABLE + " USING fts3("
                    + KEY_ID + " integer primary key autoincrement, "
                    + KEY_TIP_ID + " text , "
                    + KEY_TIPTITLE + " text , "
                    + KEY_TIPCATEGORY + " text , "
                    + KEY_TIPDESCRIPTION + " text , "
                    + KEY_COUNTRY + " text , "
                    + " UNIQUE (" + KEY_TIP_ID + "));";

    public static String TAG = BikeTipsDbHelper.class.getName();

    /**
     * Shared by every data method. It stays null until openToRead or openToWrite runs.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * A new helper on the same file is created on each open call, replacing the previous
     * reference.
     */
    private SQLiteHelperClass sqLiteHelper;
    private Context context;


    public BikeTipsDbHelper(Context c) {
        super(c, DATABASE_NAME, null, DB_VERSION);
        this.context = c;
        Log.e("DB: ", SCRIPT_CREATE_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The parent's onCreate runs first, then this table is created in the same database.
        super.onCreate(database);
        database.execSQL(SCRIPT_CREATE_TABLE);
    }

    public BikeTipsDbHelper openToRead() throws SQLException {
        // Returns this so calls can chain, for example openToRead().queueAll(country).
        sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null, DB_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public BikeTipsDbHelper openToWrite() throws SQLException {
        sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null, DB_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    @Override
    public void close() {
        // Closes the helper made by the last open call. Before any open, sqLiteHelper is null and
        // this throws a NullPointerException.
        sqLiteHelper.close();

    }

    /**
     * Returns the new row id (or -1) when inserting, or the number of updated rows when updating.
     * The handle stays open.
     */
    public long insertOrUpdate(BikingTips bikeTips) {
        Log.e("TIPS", "Bike Tip: " + bikeTips.getTipTitle() + "   Country: " + bikeTips.getCountry());
        ContentValues values = new ContentValues();

        values.put(KEY_TIP_ID, bikeTips.getTipId());
        values.put(KEY_TIPTITLE, bikeTips.getTipTitle());
        values.put(KEY_TIPCATEGORY, bikeTips.getTipCategory());
        values.put(KEY_TIPDESCRIPTION, bikeTips.getTipDescription());
        values.put(KEY_COUNTRY, bikeTips.getCountry());

        String where = KEY_TIP_ID + "=?";

        long count;
        if (isTipPresent(bikeTips.getTipId())) {
            count = sqLiteDatabase.update(DATABASE_TABLE, values, where, new String[]{String.valueOf(bikeTips.getTipId())});
        } else {
            count = sqLiteDatabase.insert(DATABASE_TABLE, null, values);
        }

        return count;
    }


    public boolean isTipPresent(String tipId) {
        String where = KEY_TIP_ID + "=?";
        Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE, null, where, new String[]{String.valueOf(tipId)}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * The deleted-row count is discarded, so the caller cannot tell whether the id existed.
     */
    public void deleteTip(String deleteTipId) {
        String where = KEY_TIP_ID + "=?";
        sqLiteDatabase.delete(DATABASE_TABLE, where, new String[]{String.valueOf(deleteTipId)});
    }

    /**
     * Removes every tip and returns how many rows went.
     */
    public int deleteAll() {
        return sqLiteDatabase.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Matches tips whose Country equals the argument plus tips with no country, so country-less
     * tips appear for every country. All columns are returned.
     */
    public Cursor queueAll(String SelelctedCountry) {
        Cursor c = null;

        String where = KEY_COUNTRY + " =?  OR " + KEY_COUNTRY + " IS NULL ";

        String columns[] = {KEY_ID, KEY_TIP_ID, KEY_TIPCATEGORY, KEY_TIPDESCRIPTION, KEY_TIPTITLE};


        c = sqLiteDatabase.query(DATABASE_TABLE, null, where, new String[]{String.valueOf(SelelctedCountry)}, null, null, null);
        Log.e("TIPS", where);
        return c;
    }

    /**
     * Fetches only the tip_id column, for every row. The caller must close the cursor.
     */
    public Cursor queueTipIds() {
        Cursor c = null;
        String columns[] = {KEY_TIP_ID};
        c = sqLiteDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);

        return c;
    }

}
