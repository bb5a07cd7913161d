/*
 * Mirrors BestRoute objects into the bestroute_trip_indo table of the shared SQLite file.
 * insertOrUpdate writes one route, getBestRoutes reads every row back, and delete,
 * deleteUpdatedRecord and deleteAll remove rows. Before writing, insertOrUpdate asks
 * isBestRoutePresent whether the id already has a row, then updates or inserts. Along with the raw
 * updated_at text, each row stores the same moment as epoch milliseconds, and getMaxBestRouteData
 * reduces those values to the newest one. Callers need no open call first, because each method
 * fetches the database handle itself.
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
 * Stores best routes in the bestroute_trip_indo table of the shared Dradario_DB file. Each public
 * method opens the database itself and closes it before returning.
 */
public class BestRouteDBHelperIndo extends SQLiteHelperClass {

    private static final String TAG = BestRouteDBHelperIndo.class.getName();

    /**
     * Every helper that opens Dradario_DB passes this same version. A mismatch between helpers
     * would trigger an upgrade or downgrade of the one shared file.
     */
    public static final int DB_VERSION = 10;
    public static final String DB_NAME = "Dradario_DB";

    public static final String TABLE_NAME = "bestroute_trip_indo";
    public static final String BEST_TRIP_ID = "best_trip_id";
    public static final String BEST_TRIP_SOURCE = "source";
    public static final String BEST_TRIP_DESTINITION = "destinition";
    public static final String BEST_TRIP_DISTANCE = "distance";
    public static final String BEST_TRIP_IMAGE = "image";
    public static final String KEY_OWNER = "owner";
    public static final String KEY_UPDATEDAT = "updated_at";
    public static final String BEST_TRIP_SHORT_DISCRIPTION = "short_discription";
    public static final String BEST_TRIP_DISCRIPTION = "discription";
    public static final String KEY_UPDATEDAT_MILLISECONDS = "updated_at_milliseconds";

    /**
     * Every column except the two timestamps is TEXT, and best_trip_id is the primary key, so two
     * rows can never share an id. updated_at is declared INTEGER but receives the formatted date
     * string, which SQLite keeps as text because it cannot be read as a number.
     * updated_at_milliseconds holds the numeric value that getMaxBestRouteData compares.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + BEST_TRIP_ID + " TEXT PRIMARY KEY,"
            + BEST_TRIP_DISCRIPTION + " TEXT," + BEST_TRIP_SHORT_DISCRIPTION + " TEXT,"+ KEY_UPDATEDAT + " INTEGER," + KEY_UPDATEDAT_MILLISECONDS + " INTEGER," + BEST_TRIP_DISTANCE + " TEXT,"
            + BEST_TRIP_DESTINITION + " TEXT," + KEY_OWNER + " TEXT," + BEST_TRIP_IMAGE + " TEXT," + BEST_TRIP_SOURCE + " TEXT)";

    public BestRouteDBHelperIndo(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only this table is created here. IF NOT EXISTS turns a repeat run of the script into a
        // no-op instead of an error.
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    // Best Route DB Operations

    public long insertOrUpdate(BestRoute bestRoute) {
        Log.d(TAG , "Best Route Insert or Update");
        // Returns the new row id (or -1 if the insert fails) for a new id, and the number of
        // updated rows, normally 1, for an existing one, so the value alone does not say which
        // path ran.
        SQLiteDatabase database = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(BEST_TRIP_ID, bestRoute.getId());
        contentValues.put(BEST_TRIP_SOURCE, bestRoute.getBest_route_source());
        contentValues.put(BEST_TRIP_DESTINITION, bestRoute.getBest_route_destination());
        contentValues.put(BEST_TRIP_DISTANCE, bestRoute.getBest_route_distance());
        contentValues.put(BEST_TRIP_IMAGE, bestRoute.getBestRouteImage());
        contentValues.put(KEY_OWNER, bestRoute.getBest_route_owner());
        contentValues.put(BEST_TRIP_SHORT_DISCRIPTION, bestRoute.getBest_route_short_description());
        contentValues.put(BEST_TRIP_DISCRIPTION, bestRoute.getBest_route_discription());
        contentValues.put(KEY_UPDATEDAT, bestRoute.getUpdated_at());

        // The pattern expects day-month-year, a 24-hour time field and an AM/PM marker. Parsing
        // uses the device's default time zone, so the stored milliseconds depend on that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss aa", Locale.ENGLISH);
        // Starts as the current time. If updated_at does not match the pattern, the millisecond
        // column gets the moment of saving instead.
        Date date = new Date();

        try {
            date = sdf.parse(bestRoute.getUpdated_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        contentValues.put(KEY_UPDATEDAT_MILLISECONDS, date.getTime());

        String where = BEST_TRIP_ID + "=?";

        long count;

        // Update is chosen for a known id because a second insert with the same primary key would
        // be rejected.
        if (isBestRoutePresent(bestRoute.getId())) {
            count = database.update( TABLE_NAME, contentValues, where, new String[]{String.valueOf(bestRoute.getId())});
        } else {
            count = database.insert(TABLE_NAME, null, contentValues);
        }
        database.close();
        return count;
    }

    public void openToWrite() {
    }

    /**
     * Reports whether a row exists for the id, based on whether the filtered query returns any
     * rows. Because the id is the primary key, that count is 0 or 1. A null id is passed through
     * String.valueOf and becomes the text null.
     */
    public boolean isBestRoutePresent(String bestRouteId) {
        String where = BEST_TRIP_ID + "=?";
        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = database.query(TABLE_NAME, null, where, new String[]{String.valueOf(bestRouteId)}, null, null, null);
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
     * Returns the number of rows removed, which is 1 when the id existed and 0 otherwise.
     */
    public int delete(String ID) {

        SQLiteDatabase database = getWritableDatabase();

        String where = BEST_TRIP_ID + "=?";

        int count = database.delete(TABLE_NAME, where, new String[]{String.valueOf(ID)});

        database.close();

        return count;

    }

    /**
     * Returns how many rows the table holds, 0 when it is empty, by running a full-table query and
     * reading its count.
     */
    public int RecordsExist() {

        int count = 0;

        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);

        count = cursor != null & cursor.getCount() > 0 ? cursor.getCount() : 0;

        cursor.close();
        database.close();

        return count;

    }

    /**
     * Returns a new list, never null. It is empty for an empty table, and otherwise holds one
     * BestRoute per row in the order SQLite returns them, since no ORDER BY is given.
     */
    public ArrayList<BestRoute> getBestRoutes() {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<BestRoute> BestRouteList = new ArrayList<>();

        Cursor cursor = database.query(TABLE_NAME, null, null,null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            Log.d(TAG, "Best Route Cursor count :" + cursor.getCount());
            // moveToFirst already put the cursor on row 0, so each pass reads the current row and
            // then advances. The loop runs getCount times.
            for (int i = 0; i < cursor.getCount(); i++) {
                BestRoute bestRoute = new BestRoute();
                bestRoute.setBestRouteId(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_ID)));
                bestRoute.setBest_route_source(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_SOURCE)));
                bestRoute.setBest_route_destination(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_DESTINITION)));
                bestRoute.setBest_route_distance(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_DISTANCE)));
                bestRoute.setBestRouteImage(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_IMAGE)));
                bestRoute.setBest_route_short_description(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_SHORT_DISCRIPTION)));
                // updated_at comes back as the stored text. The millisecond column is not copied
                // onto the object.
                bestRoute.setUpdated_at(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UPDATEDAT)));
                bestRoute.setBest_route_discription(cursor.getString(cursor.getColumnIndexOrThrow(BEST_TRIP_DISCRIPTION)));
                bestRoute.setBest_route_owner(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OWNER)));

                // i always equals the list's current size, so add(i, ...) appends.
                BestRouteList.add(i, bestRoute);
                cursor.moveToNext();
            }

        }
        cursor.close();
        database.close();
        return BestRouteList;
    }

    // Method to get max value for the column date.
    public long getMaxBestRouteData() {
        // MAX over an empty table yields NULL, which simpleQueryForLong reads back as 0. So 0
        // means no routes are stored. For example, rows holding 1000 and 2500 give 2500.
        SQLiteDatabase database = getReadableDatabase();
        long maxData = 0;
        String query = "SELECT MAX (" + KEY_UPDATEDAT_MILLISECONDS + ") FROM " + TABLE_NAME;
        SQLiteStatement statement = database.compileStatement(query);
        maxData = statement.simpleQueryForLong();
        database.close();
        Log.d(TAG, "getMaxColumnData maxData value : " + maxData);
        return maxData;
    }

    /**
     * A null where clause removes every row. The return value is how many rows were deleted.
     */
    public int deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        int count = database.delete(TABLE_NAME, null, null);
        database.close();
        return count;
    }

    /**
     * Performs the same keyed delete as delete(String) but takes the id from the given route.
     * Returns 0 when no row had that id.
     */
    public int deleteUpdatedRecord(BestRoute offMode) {
        String where = BEST_TRIP_ID + "=?";
        String[] whereArgs = {String.valueOf(offMode.getId())};
        int count;

        SQLiteDatabase database = getWritableDatabase();

        count = database.delete( TABLE_NAME, where, whereArgs);

        database.close();

        return count;

    }


}
