/*
 * Keeps one status string and type per record id in the latest_activity table of the shared
 * Dradario_DB file. Each method gets its own handle from this helper and closes it before
 * returning, so callers need no open or close step. insertOrUpdate adds or overwrites by id,
 * getStatusForID reads one status back, and delete, deleteUpdatedRecord and deleteAll remove rows.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.LatestStatus;
import com.dradario.android.p1.model.OfflineMode;

/**
 * Keeps at most one status per record id in the shared Dradario_DB file; each method opens and
 * closes its own database.
 */
public class LatestStatusDBHelper extends SQLiteHelperClass {
    private static final String TAG = LatestStatusDBHelper.class.getName();
    public static final String TABLE_NAME = "latest_activity";
    public static final String DB_NAME = "Dradario_DB";
    public static final String LATEST_ACTIVITY = "status";
    public static final String Record_ID = "record_id";
    public static final String Record_TYPE = "type";

    public static final int DB_VERSION = 10;
    /**
     * record_id is the primary key, which limits the table to one row per id and lets
     * insertOrUpdate replace an existing row by id.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + Record_ID + " TEXT PRIMARY KEY,"
            + LATEST_ACTIVITY  + " TEXT,"
            + Record_TYPE  + " TEXT)";

    public LatestStatusDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    public long insertOrUpdate(LatestStatus latest_activity){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Record_ID,latest_activity.getId());
        values.put(Record_TYPE,latest_activity.getType());
        values.put(LATEST_ACTIVITY, latest_activity.getLatest_Status());

        // CONFLICT_REPLACE deletes any row with the same record_id before inserting. For example,
        // two saves for id "7" leave one row that holds the second status. The return value is the
        // new row id, or -1 on error.
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }

    public int delete(String ID){
        SQLiteDatabase db = getWritableDatabase();
        String where_clause = Record_ID + "=?";
        // String.valueOf turns the id into the bound text; a null id becomes "null" and matches
        // only a row stored with that id.
        int ret = db.delete(TABLE_NAME, where_clause, new String[]{String.valueOf(ID)});
        db.close();
        return ret;
    }

    public int deleteAll(){
        SQLiteDatabase db = getWritableDatabase();
        int ret = db.delete(TABLE_NAME, null, null);
        db.close();
        return ret;
    }

    public String getStatusForID(String ID){
        String where_clause = Record_ID + "=?";
        // The writable handle is used for this read. The method returns "" when no row matches, so
        // a missing row and an empty stored status give the same result.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, where_clause, new String[]{String.valueOf(ID)}, null, null, null);
        String value = "";
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndexOrThrow(LATEST_ACTIVITY));
        }
        db.close();
        return value;
    }

    public  int deleteUpdatedRecord(OfflineMode offMode){
        String where_clause = Record_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        // Deletes by the OfflineMode object's id in the same way that delete does, and returns the
        // number of rows removed (0 or 1, given the primary key).
        int ret = db.delete(TABLE_NAME, where_clause, new String[]{String.valueOf(offMode.getId())});
        db.close();
        return ret;
    }
}
