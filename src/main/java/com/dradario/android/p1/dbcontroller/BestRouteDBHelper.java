/*
 * Keeps a local copy of best-route trips in one table keyed by trip id. insertOrUpdate first asks
 * isBestRoutePresent, then updates the existing row or inserts a new one. Besides the server's
 * updated-at text, each row stores that time parsed into milliseconds, and getMaxBestRouteData
 * returns the largest of these. getBestRoutes reads every row back into BestRoute objects, and the
 * delete methods remove one trip by id or clear the whole table.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dradario.android.p1.model.BestRoute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Caches best-route trips in the shared "Dradario_DB" file, keyed by the server's trip id, and
 * records each row's update time in milliseconds for incremental sync.
 */
public class BestRouteDBHelper extends SQLiteHelperClass{

    public static final String DB_NAME = "Dradario_DB";
    /**
     * This version must match the other helpers that open "Dradario_DB".
     */
    public static final int DB_VERSION =10;
    private static final String TAG = BestRouteDBHelper.class.getName();
    public static final String TABLE_NAME = "bestroute_trip";

    public static final String BEST_TRIP_ID = "best_trip_id";
    public static final String BEST_TRIP_SOURCE = "source";
    public static final String BEST_TRIP_DESTINITION = "destinition";
    public static final String BEST_TRIP_DISTANCE = "distance";
    public static final String BEST_TRIP_IMAGE = "image";
    public static final String KEY_OWNER = "owner";
    public static final String BEST_TRIP_DISCRIPTION = "discription";
    public static final String BEST_TRIP_SHORT_DISCRIPTION = "short_discription";
    /**
     * Holds the server's updated-at text as given; the parsed form goes in
     * KEY_UPDATEDAT_MILLISECONDS.
     */
    public static final String KEY_UPDATEDAT = "updated_at";
    public static final String KEY_UPDATEDAT_MILLISECONDS = "updated_at_milliseconds";

    /**
     * best_trip_id is a TEXT primary key, so two routes with the same id cannot both be stored;
     * insertOrUpdate works with this by updating the existing row instead of inserting a second
     * one.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
            + BEST_TRIP_ID + " TEXT PRIMARY KEY,"
            + BEST_TRIP_DISCRIPTION + " TEXT,"
            +BEST_TRIP_SHORT_DISCRIPTION +" TEXT,"
            + KEY_UPDATEDAT + " INTEGER,"
            + KEY_UPDATEDAT_MILLISECONDS + " INTEGER,"
            + BEST_TRIP_DISTANCE + " TEXT,"
            + BEST_TRIP_DESTINITION + " TEXT,"
            + KEY_OWNER + " TEXT,"
            + BEST_TRIP_IMAGE + " TEXT,"
            + BEST_TRIP_SOURCE + " TEXT)";

    /**
     * Passes the shared file name and version up with a null cursor factory.
     */
    public BestRouteDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its rows in place.
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    public void openToWrite(){
    }

    /**
     * Saves one route, updating the row with the same id if there is one and inserting otherwise.
     * On update it returns the number of rows changed, 1 for a matched key. On insert it returns
     * the new row id, or -1 on failure, so the result is not a count in both branches.
     */
    public long insertOrUpdate(BestRoute bestRoute){
        Log.d(TAG, "Best Route Insert or Update");
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(BEST_TRIP_ID, bestRoute.getId());
        values.put(BEST_TRIP_SOURCE, bestRoute.getBest_route_source());
        values.put(BEST_TRIP_DESTINITION, bestRoute.getBest_route_destination());
        values.put(BEST_TRIP_DISTANCE, bestRoute.getBest_route_distance());
        values.put(BEST_TRIP_IMAGE, bestRoute.getBestRouteImage());
        values.put(KEY_OWNER, bestRoute.getBest_route_owner());
        values.put(BEST_TRIP_SHORT_DISCRIPTION, bestRoute.getBest_route_short_description());
        values.put(BEST_TRIP_DISCRIPTION, bestRoute.getBest_route_discription());

        Date updatedAtMilliseconds = null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss aa", Locale.ENGLISH);
        // The current time is set before parsing. If updated_at does not fit the dd-MM-yyyy
        // HH:mm:ss aa pattern, the ParseException is caught and the milliseconds column gets the
        // device's current time instead.
        updatedAtMilliseconds = new Date();
        try {
            updatedAtMilliseconds = formatter.parse(bestRoute.getUpdated_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // KEY_UPDATEDAT keeps the server's text, so getBestRoutes reads it back for updated_at.
        values.put(KEY_UPDATEDAT, bestRoute.getUpdated_at());
        values.put(KEY_UPDATEDAT_MILLISECONDS, updatedAtMilliseconds.getTime());
        String whereClause =  BEST_TRIP_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(bestRoute.getId())};
        long rows=0;
        // isBestRoutePresent runs its own query on the same id, and only a true result leads to an
        // update, since an update on an id that is not stored would change no row.
        if(isBestRoutePresent(bestRoute.getId())) {
           rows= db.update(TABLE_NAME, values, whereClause, whereArgs);
        }
        else {
            rows= db.insert(TABLE_NAME, null, values);
        }
        db.close();
        return rows;
    }

    /**
     * Removes the route with this id and returns how many rows went, 0 or 1 because of the primary
     * key.
     */
    public int delete(String BestId){
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = BEST_TRIP_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(BestId)};
        int i = db.delete(TABLE_NAME, whereClause, whereArgs);
        db.close();
        return i;
    }

    /**
     * Returns the number of stored routes, or 0 when the table is empty.
     */
    public int RecordsExist(){
        SQLiteDatabase db = getWritableDatabase();

        int iExists = 0;
        Cursor c1 = db.query(TABLE_NAME,
                null, null, null, null, null, null);

        // The nested conditional is true only when the cursor exists and holds at least one row.
        if(c1==null ? false : c1.getCount() <= 0 ? false : true){
            iExists = c1.getCount();
        }
        c1.close();
        db.close();
        return iExists ;
    }

    /**
     * Returns every stored route in whatever order SQLite yields, or an empty list. The
     * milliseconds column is not read back, and updated_at comes from the stored text.
     */
    public ArrayList<BestRoute> getBestRoutes(){

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<BestRoute> BestRouteList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Log.d(TAG, "Best Route Cursor count :"+cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                BestRoute BestRouteDetails = new BestRoute();
                BestRouteDetails.setBestRouteId(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_ID)));
                BestRouteDetails.setBest_route_source(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.BEST_TRIP_SOURCE)));
                BestRouteDetails.setBest_route_destination(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.BEST_TRIP_DESTINITION)));
                BestRouteDetails.setBest_route_distance(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.BEST_TRIP_DISTANCE)));
                BestRouteDetails.setBestRouteImage(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_IMAGE)));
                BestRouteDetails.setBest_route_short_description(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.BEST_TRIP_SHORT_DISCRIPTION)));
                BestRouteDetails.setUpdated_at(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.KEY_UPDATEDAT)));
                BestRouteDetails.setBest_route_discription(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.BEST_TRIP_DISCRIPTION)));
                BestRouteDetails.setBest_route_owner(cursor.getString(cursor.getColumnIndexOrThrow(BestRouteDBHelper.KEY_OWNER)));

                BestRouteList.add(i,BestRouteDetails);
                // The cursor moves forward at the end of each pass, so the first pass reads the
                // row moveToFirst selected and the loop stops after getCount rows.
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return BestRouteList;
    }

    /**
     * Returns the largest parsed update time across all routes, read as a single long from a
     * compiled MAX query.
     */
    public long getMaxBestRouteData(){
        SQLiteDatabase db = getReadableDatabase();
        long maxData = 0;
        String query = "SELECT MAX (" + KEY_UPDATEDAT_MILLISECONDS +") FROM " + TABLE_NAME;
        SQLiteStatement stmt = db.compileStatement(query);
        maxData = stmt.simpleQueryForLong();
        db.close();

        Log.d(TAG, "getMaxColumnData maxData value : " + maxData);
        return maxData;
    }

    public int deleteAll(){
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, null, null);
        db.close();
        return rows;
    }

    /**
     * Does the same delete as delete(String) but takes the id from the given route, returning 0 or
     * 1.
     */
    public int deleteUpdatedRecord(BestRoute offMode){
        String whereClause =  BEST_TRIP_ID+ "=?";
        String[] whereArgs = new String[]{String.valueOf(offMode.getId())};
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, whereClause, whereArgs);
        db.close();
        return rows;
    }
    /**
     * Reports whether a row with this trip id exists by checking that the matching query returns
     * at least one row; insertOrUpdate uses this to choose between update and insert.
     */
    public boolean isBestRoutePresent(String bestroute_id) {
        boolean bestRoutePresent = false;
        String whereClause =  BEST_TRIP_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(bestroute_id)};
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);

        if(cursor != null && ( cursor.getCount() > 0)) {
            bestRoutePresent = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return bestRoutePresent;
    }
}
