package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.UserTripDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores progress for each profile on each trip in the "TripStatus" table of the shared Dradario_DB
 * file. It uses the same open-then-close pattern for each call as TripDBHelper.
 */
public class TripStatusDBHelper extends SQLiteHelperClass{

    private static final String TAG = TripStatusDBHelper.class.getName();
    public static final String TRIP_ID = "trip_id";
    public static final String TIME_TRAVELLED = "time_travelled";
    public static final String STATUS = "status";
    public static final String DISTANCE_TRAVELLED = "distance_travelled";
    public static final String PROFILE_ID = "profile_id";

    /**
     * Must match the version used by the other helpers on Dradario_DB, since they open the same
     * file.
     */
    public static final int DB_VERSION = 10 ;
    public static final String DATABASE_NAME = "Dradario_DB";
    public static final String TABLE_NAME = "TripStatus";

    public TripStatusDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * One row per trip and profile; insertOrUpdate writes STATUS and getUserTrips filters on it.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(trip_id TEXT, profile_id TEXT, distance_travelled TEXT ,time_travelled TEXT ,status TEXT ,CONSTRAINT pk PRIMARY KEY(trip_id,profile_id));";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    /*
     * @Return : Returns long value of a Sqlite insertion Id.
     * @functionality : Saves the data to the database table.
     */
    public long insertOrUpdate(final UserTripDetail userTripDetail){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(DISTANCE_TRAVELLED,userTripDetail.getDistanceTravelled());
        cv.put(PROFILE_ID,userTripDetail.getProfileId());
        cv.put(TRIP_ID,userTripDetail.getTripId());
        cv.put(STATUS,userTripDetail.getTripStatus());
        cv.put(TIME_TRAVELLED,userTripDetail.getTimeTravelled());

        // With CONFLICT_REPLACE, a row that collides on a unique key replaces the earlier one
        // instead of adding a duplicate.
        long l = db.insertWithOnConflict(TABLE_NAME, null, cv,SQLiteDatabase.CONFLICT_REPLACE);

        db.close();

        return l;
    }

    /*
     * @Return : Returns the trip object details.
     * @functionality : Returns the trip object details for the current trip
     */
    public UserTripDetail getUserTripDetails(final String tripId, final String profileId){

        SQLiteDatabase db = this.getReadableDatabase();
        UserTripDetail trip = null;

        String where = TRIP_ID + "=? AND " + PROFILE_ID + "=?";
        // String.valueOf turns a null argument into the text "null", so the query matches nothing
        // instead of throwing.
        String[] whereArgs = {String.valueOf(tripId), String.valueOf(profileId)};

        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        // Returns null when no row matches.
        if(cursor != null && cursor.moveToFirst()){

            trip = new UserTripDetail();
            trip.setDistanceTravelled(cursor.getString(cursor.getColumnIndexOrThrow(DISTANCE_TRAVELLED)));
            trip.setProfileId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
            trip.setTimeTravelled(cursor.getString(cursor.getColumnIndexOrThrow(TIME_TRAVELLED)));
            trip.setTripId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_ID)));
            trip.setTripStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));

            cursor.close();
        }

        db.close();

        return trip;
    }

    /*
     * @Return : Returns list of the user's trips with the status passed as argument.
     * @functionality : Returns only trips of the given profile with the status passed as the argument.
     */
    public List<UserTripDetail> getUserTrips(final String profileId, final String status){
        SQLiteDatabase db = this.getReadableDatabase();
        // Both conditions must match. Unlike TripDBHelper.getUserTrips, a null or empty status is
        // not treated as "all"; it is bound as the text "null" or an empty string.
        String where = PROFILE_ID + "=? AND " + STATUS + "=?";
        String[] whereArgs = {String.valueOf(profileId), String.valueOf(status)};

        List<UserTripDetail> trips = new ArrayList<>();

        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        if(cursor != null && cursor.moveToFirst()){

            for(int i = 0 ; i < cursor.getCount(); i ++) {
                cursor.moveToPosition(i);

                UserTripDetail trip = new UserTripDetail();
                trip.setDistanceTravelled(cursor.getString(cursor.getColumnIndexOrThrow(DISTANCE_TRAVELLED)));
                trip.setProfileId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
                trip.setTimeTravelled(cursor.getString(cursor.getColumnIndexOrThrow(TIME_TRAVELLED)));
                trip.setTripId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_ID)));
                trip.setTripStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
                trips.add(trip);
            }

            cursor.close();
        }

        db.close();

        return trips;

    }

    /*
     * @Return : Integer value of the number of rows deleted.
     * @functionality : Returns number of rows deleted.
     */
    public int delete(final String tripId){

        SQLiteDatabase db = this.getWritableDatabase();

        String where = TRIP_ID + "=?";
        // Removes the rows of every profile for the given trip.
        String[] whereArgs = {String.valueOf(tripId)};

        int deletedRowCount = db.delete(TABLE_NAME, where, whereArgs);

        db.close();

        return deletedRowCount;
    }

    public int deleteAll(){

        SQLiteDatabase db = this.getWritableDatabase();

        int deletedRowCount = db.delete(TABLE_NAME, null, null);

        db.close();

        return deletedRowCount;
    }
}
