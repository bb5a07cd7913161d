/*
 * Maps Trip objects to and from rows of a SQLite table keyed by trip id. insertOrUpdate writes one
 * row per trip and replaces any earlier row with the same id. The read methods rebuild Trip
 * objects column by column, filtering by id, by status or by membership status, and isTripMember
 * is built on the id lookup. The deletes remove rows by id, by membership or all at once, and
 * getMaxColumnData reports the newest stored update time in milliseconds. The static updateTime
 * field is shared by all instances and is written only by insertOrUpdate.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dradario.android.p1.model.Trip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores trips in the "Trips" table of the shared Dradario_DB file. Every public method opens its
 * own connection and closes it before returning, so callers keep no database handle between calls.
 */
public class TripDBHelper extends SQLiteHelperClass{

    private static final String TAG = TripDBHelper.class.getName();
    /**
     * Column names used by ContentValues and cursor lookups; each must match the literal spelling
     * in SCRIPT_CREATE_TABLE, where for example DATE is "trip_date" and TOTAL_DISTANCE is
     * "trip_distance", or getColumnIndexOrThrow fails at read time.
     */
    public static final String TRIP_ID = "trip_id";
    public static final String TIME_TRAVELLED = "time_travelled";
    public static final String STATUS = "status";
    public static final String DESTINATION = "destination";
    public static final String SOURCE = "source";
    public static final String DESCRIPTION = "description";
    public static final String TRIP_CLUB_ID = "trip_club_id";
    public static final String TRIP_OWNER_ID = "trip_owner_id";
    public static final String DATE = "trip_date";
    public static final String TOTAL_DISTANCE = "trip_distance";
    public static final String DISTANCE_TRAVELLED = "distance_travelled";
    public static final String PROFILE_ID = "profile_id";
    public static final String MEMBERSHIP_STATUS = "membership_status";
    public static final String SOURCE_LATITUDE = "source_latitude";
    public static final String SOURCE_LONGITUDE = "source_longitude";
    public static final String DESTINATION_LATITUDE = "destination_latitude";
    public static final String DESTINATION_LONGITUDE = "destination_longitude";
    public static final String KEY_UPDATEDAT = "updatedAt";
    /**
     * Holds the trip's update time as epoch milliseconds; insertOrUpdate writes it and
     * getMaxColumnData aggregates it.
     */
    public static final String KEY_UPDATEDAT_MILLISECONDS = "updatedAtMilliSeconds";

    /**
     * Must stay equal to the version passed by every other helper on Dradario_DB, since they all
     * open the same file.
     */
    public static final int DB_VERSION = 10 ;
    /**
     * Static, so one value is shared by every TripDBHelper; it keeps the milliseconds of the last
     * trip saved with a non-null updatedAt and stays 0 until the first such save.
     */
    public static long updateTime = 0 ;
    /**
     * The same file name is used by TripStatusDBHelper, so both tables live in one database.
     */
    public static final String DATABASE_NAME = "Dradario_DB";
    public static final String TABLE_NAME = "Trips";
    public TripDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Every trip field is stored as TEXT, including distances and coordinates, while the two
     * update-time columns are INTEGER; trip_id as PRIMARY KEY is what lets insertOrUpdate replace
     * an existing trip rather than add a second row.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(trip_id TEXT PRIMARY KEY, profile_id TEXT,source TEXT, destination TEXT ,trip_owner_id TEXT ,trip_date TEXT ,trip_distance TEXT,distance_travelled TEXT,membership_status TEXT,time_travelled TEXT,status TEXT,description TEXT,source_latitude TEXT,source_longitude TEXT,destination_latitude TEXT,destination_longitude TEXT,updatedAt INTEGER ,updatedAtMilliSeconds INTEGER ,trip_club_id TEXT);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run safely when another helper sharing Dradario_DB has already
        // created the table.
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    /*
     * @Inputs : Trip object
     * @Return : Returns long value of a Sqlite insertion Id.
     * @functionality : Saves the trip object to the database table with status of the trip.
     */
    public long insertOrUpdate(final Trip trip){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // These columns are written on every save, null or not, so a Trip with a null source
        // stores NULL there.
        cv.put(TRIP_ID,trip.getTripId());
        cv.put(TRIP_CLUB_ID,trip.getTripClubId());
        cv.put(DATE,trip.getTripDate());
        cv.put(DESTINATION,trip.getTripDestination());
        cv.put(TOTAL_DISTANCE,trip.getTripDistance());
        cv.put(SOURCE,trip.getTripSource());
        cv.put(DESTINATION,trip.getTripDestination());
        cv.put(TRIP_OWNER_ID,trip.getTripOwnerId());

        // Optional fields are put only when non-empty. Because the final insert replaces the whole
        // row, a column skipped here is NULL afterwards rather than keeping its earlier value: a
        // trip stored with status "ongoing" and saved again with an empty status ends up with a
        // NULL status and is no longer found by getActiveTrip.
        if(trip.getProfileId() != null && !trip.getProfileId().isEmpty()){
            cv.put(PROFILE_ID,trip.getProfileId());
        }

        if(trip.getDistanceTravelled() != null && !trip.getDistanceTravelled().isEmpty()){
            cv.put(DISTANCE_TRAVELLED,trip.getDistanceTravelled());
        }

        if(trip.getTimeTravelled() != null && !trip.getTimeTravelled().isEmpty()){
            cv.put(TIME_TRAVELLED,trip.getTimeTravelled());
        }

        if(trip.getStatus() != null && !trip.getStatus().isEmpty()){
            cv.put(STATUS,trip.getStatus());
        }

        if(trip.getMembershipStatus() != null && !trip.getMembershipStatus().isEmpty()){
            cv.put(MEMBERSHIP_STATUS,trip.getMembershipStatus());
        }

        // Whitespace-only text counts as empty and is skipped, and stored text is trimmed first,
        // so " Hike " is saved as "Hike".
        if(trip.getDescription() != null && !trip.getDescription().trim().isEmpty()){
            cv.put(DESCRIPTION,trip.getDescription().trim());
        }

        // Coordinates follow the same trim rule and stay text, so " 12.5" is stored as "12.5"
        // without any numeric check.
        if(trip.getSourceLatitude() != null && !trip.getSourceLatitude().trim().isEmpty()){
            cv.put(SOURCE_LATITUDE,trip.getSourceLatitude().trim());
        }

        if(trip.getSourceLongitude() != null && !trip.getSourceLongitude().trim().isEmpty()){
            cv.put(SOURCE_LONGITUDE,trip.getSourceLongitude().trim());
        }
        if(trip.getDestinationLatitude() != null && !trip.getDestinationLatitude().trim().isEmpty()){
            cv.put(DESTINATION_LATITUDE,trip.getDestinationLatitude().trim());
        }

        if(trip.getDestinationLongitude() != null && !trip.getDestinationLongitude().trim().isEmpty()){
            cv.put(DESTINATION_LONGITUDE,trip.getDestinationLongitude().trim());
        }

        // Date.getTime gives epoch milliseconds, which go into updatedAtMilliSeconds for
        // getMaxColumnData; with no update time the column is left NULL, and SQL MAX ignores
        // NULLs.
        if(trip.getUpdatedAt() != null){
            Date date = trip.getUpdatedAt();
            updateTime = date.getTime();
            cv.put(KEY_UPDATEDAT_MILLISECONDS,updateTime);
            Log.d(TAG, "insertOrUpdate TRIP_ID :"+trip.getTripId());
        }

        // CONFLICT_REPLACE on trip_id deletes the old row and inserts the new one. The return
        // value is the new row id, or -1 if the insert failed.
        long l = db.insertWithOnConflict(TABLE_NAME, null, cv,SQLiteDatabase.CONFLICT_REPLACE);
        db.close();

        return l;
    }

    /*User Trip Details*/

    /*
     * @Return : Returns the trip object details for the current ongoing trip.
     * @functionality : Returns the trip object details for the current ongoing trip by
                      fetching entries from database which has trip status equal to "ongoing" or "paused".
     */
    public Trip getActiveTrip(){

        SQLiteDatabase db = this.getReadableDatabase();
        Trip trip = null;

        // The status values are fixed literals with no arguments, so any row whose status is
        // exactly "ongoing" or exactly "paused" matches.
        String where = STATUS + "='ongoing'" + " OR " + STATUS + "='paused'";

        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null);
        // Only the first matching row is read, and with no ORDER BY the row that comes first among
        // several matches is not fixed; with no match the method returns null.
        if(cursor != null && cursor.moveToFirst()){

            trip = new Trip();
            // Columns are looked up by name, so the order of columns in the table does not matter.
            // The two update-time columns are not copied into the Trip.
            trip.setTripClubId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_CLUB_ID)));
            trip.setTripDate(cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
            trip.setTripDestination(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION)));
            trip.setTripDistance(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_DISTANCE)));
            trip.setTripId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_ID)));
            trip.setTripOwnerId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_OWNER_ID)));
            trip.setTripSource(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE)));
            trip.setDistanceTravelled(cursor.getString(cursor.getColumnIndexOrThrow(DISTANCE_TRAVELLED)));
            trip.setProfileId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
            trip.setTimeTravelled(cursor.getString(cursor.getColumnIndexOrThrow(TIME_TRAVELLED)));
            trip.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
            trip.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)));
            trip.setSourceLatitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LATITUDE)));
            trip.setSourceLongitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LONGITUDE)));
            trip.setDestinationLatitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LATITUDE)));
            trip.setDestinationLongitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LONGITUDE)));
            trip.setMembershipStatus(cursor.getString(cursor.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));

            cursor.close();
        }

        db.close();

        return trip;
    }

    /*
     * @Return : Returns the trip object details.
     * @functionality : Returns the trip object details for the  current trip by
                        fetching entries from database which has trip id equal to id passed as argument.
     */
    public Trip getTripDetails(final String tripId){

        SQLiteDatabase db = this.getReadableDatabase();
        Trip trip = null;

        String where = TRIP_ID + "=?";
        // String.valueOf turns a null id into the text "null", so a null argument searches for a
        // trip whose id is literally "null" and normally returns null.
        String[] whereArgs = {String.valueOf(tripId)};

        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        if(cursor != null && cursor.moveToFirst()){

            trip = new Trip();
            trip.setTripClubId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_CLUB_ID)));
            trip.setTripDate(cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
            trip.setTripDestination(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION)));
            trip.setTripDistance(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_DISTANCE)));
            // The id comes from the argument instead of the cursor; both are equal because the row
            // was matched on it.
            trip.setTripId(tripId);
            trip.setTripOwnerId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_OWNER_ID)));
            trip.setTripSource(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE)));
            trip.setDistanceTravelled(cursor.getString(cursor.getColumnIndexOrThrow(DISTANCE_TRAVELLED)));
            trip.setProfileId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
            trip.setTimeTravelled(cursor.getString(cursor.getColumnIndexOrThrow(TIME_TRAVELLED)));
            trip.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
            trip.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)));
            trip.setSourceLatitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LATITUDE)));
            trip.setSourceLongitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LONGITUDE)));
            trip.setDestinationLatitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LATITUDE)));
            trip.setDestinationLongitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LONGITUDE)));
            trip.setMembershipStatus(cursor.getString(cursor.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));

            cursor.close();
        }

        db.close();

        return trip;

    }

    /*
     * @inputs : status of the trip which is to be retrieved.
     * @Return : Returns list of all trips with the status passes as argument.
     * @functionality : Returns only trips with the status passed as the argument.
     */
    public List<Trip> getUserTrips(final String status){
        SQLiteDatabase db = this.getReadableDatabase();
        String where = null;
        String[] whereArgs = null;

        // A null or empty status leaves the WHERE clause null, so every trip is returned;
        // otherwise the status is bound as an argument and compared exactly.
        if(status != null && !status.isEmpty()){
            where =  STATUS + "=?";
            whereArgs = new String[]{status};
        }

        List<Trip> trips = new ArrayList<>();

        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        // With no rows, moveToFirst fails and the loop is skipped, so the caller gets an empty
        // list, never null.
        if(cursor != null && cursor.moveToFirst()){

            // Each index from 0 to getCount minus 1 is visited with moveToPosition, and one Trip
            // is built per row in cursor order.
            for(int i = 0 ; i < cursor.getCount(); i ++) {
                cursor.moveToPosition(i);

                Trip trip = new Trip();
                trip.setTripClubId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_CLUB_ID)));
                trip.setTripDate(cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
                trip.setTripDestination(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION)));
                trip.setTripDistance(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_DISTANCE)));
                trip.setTripId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_ID)));
                trip.setTripOwnerId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_OWNER_ID)));
                trip.setTripSource(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE)));
                trip.setDistanceTravelled(cursor.getString(cursor.getColumnIndexOrThrow(DISTANCE_TRAVELLED)));
                trip.setProfileId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
                trip.setTimeTravelled(cursor.getString(cursor.getColumnIndexOrThrow(TIME_TRAVELLED)));
                trip.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
                trip.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)));
                trip.setSourceLatitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LATITUDE)));
                trip.setSourceLongitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LONGITUDE)));
                trip.setDestinationLatitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LATITUDE)));
                trip.setDestinationLongitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LONGITUDE)));
                trip.setMembershipStatus(cursor.getString(cursor.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));

                trips.add(trip);
            }

            cursor.close();
        }

        db.close();

        return trips;

    }

    /*
     * @Return : True or False
     * @functionality : Returns true or false depending on membership status of current user i.e
                        "member" or "pending".
     */
    public boolean isTripMember(final String tripId){
        boolean isMember = false;
        // Goes through getTripDetails, which opens and closes its own connection, so this method
        // holds none itself.
        Trip trip = getTripDetails(tripId);
        // Putting the constant first makes a null membership status give false instead of
        // throwing. The comparison ignores case, so "Member" counts, while "pending", null or a
        // missing trip give false.
        if(trip != null && "member".equalsIgnoreCase(trip.getMembershipStatus())){
            isMember = true;
        }
        return isMember;
    }

    /*
     * @Return : Integer value of the number of rows deleted.
     * @functionality : Returns number of rows deleted.
     */
    public int delete(final String tripId){

        SQLiteDatabase db = this.getWritableDatabase();

        String where = TRIP_ID + "=?";
        // As in getTripDetails, a null id is bound as the text "null".
        String[] whereArgs = {String.valueOf(tripId)};

        // Since trip_id is the primary key, at most one row matches, so the count is 0 or 1.
        int deletedRowCount = db.delete(TABLE_NAME, where, whereArgs);

        db.close();

        return deletedRowCount;
    }

    /*
     * @Return : Integer value of the number of rows deleted.
     * @functionality : Returns number of rows deleted.
     */
    public int deleteConfirmedTrips(){

        SQLiteDatabase db = this.getWritableDatabase();

        // The literal is compared case-sensitively by SQLite, unlike isTripMember, so only rows
        // whose status is exactly "member" are removed.
        String where = MEMBERSHIP_STATUS + "='member'";

        int deletedRowCount = db.delete(TABLE_NAME, where, null);

        db.close();

        return deletedRowCount;
    }
    
    /*
     * @Return : Integer which tells you the number of rows deleted.
     * @functionality : Returns a value that indicates how much enteries are deleted.
     */
    public int deleteAll(){

        SQLiteDatabase db = this.getWritableDatabase();

        // A null WHERE clause removes every row of Trips; tables of other helpers in the same file
        // are not touched.
        int deletedRowCount = db.delete(TABLE_NAME, null, null);

        db.close();

        return deletedRowCount;
    }

    /*
     * @Inputs : membership status of the trips which are to be retrieved.
     * @Return : get pending trip data.
     */
    public List<Trip> getUserInvitationPendingTrips(final String membershipstatus){
        SQLiteDatabase db = this.getReadableDatabase();
        String where = null;
        String[] whereArgs = null;

        // Same rule as getUserTrips, applied to membership_status: null or empty returns every
        // trip, otherwise only exact matches.
        if(membershipstatus != null && !membershipstatus.isEmpty()){
            where =  MEMBERSHIP_STATUS + "=?";
            whereArgs = new String[]{membershipstatus};
        }

        List<Trip> trips = new ArrayList<>();

        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        if(cursor != null && cursor.moveToFirst()){

            // Rows are turned into Trip objects in the same way as in getUserTrips, one per cursor
            // position.
            for(int i = 0 ; i < cursor.getCount(); i ++) {
                cursor.moveToPosition(i);

                Trip trip = new Trip();
                trip.setTripClubId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_CLUB_ID)));
                trip.setTripDate(cursor.getString(cursor.getColumnIndexOrThrow(DATE)));
                trip.setTripDestination(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION)));
                trip.setTripDistance(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_DISTANCE)));
                trip.setTripId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_ID)));
                trip.setTripOwnerId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_OWNER_ID)));
                trip.setTripSource(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE)));
                trip.setDistanceTravelled(cursor.getString(cursor.getColumnIndexOrThrow(DISTANCE_TRAVELLED)));
                trip.setProfileId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
                trip.setTimeTravelled(cursor.getString(cursor.getColumnIndexOrThrow(TIME_TRAVELLED)));
                trip.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
                trip.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)));
                trip.setSourceLatitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LATITUDE)));
                trip.setSourceLongitude(cursor.getString(cursor.getColumnIndexOrThrow(SOURCE_LONGITUDE)));
                trip.setDestinationLatitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LATITUDE)));
                trip.setDestinationLongitude(cursor.getString(cursor.getColumnIndexOrThrow(DESTINATION_LONGITUDE)));
                trip.setMembershipStatus(cursor.getString(cursor.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));

                trips.add(trip);
            }

            cursor.close();
        }

        db.close();

        return trips;

    }

    /*
     * @Return : long value
     * @functionality : Returns the largest updatedAtMilliSeconds value stored in the table.
     */
    public long getMaxColumnData() {
        SQLiteDatabase db = this.getReadableDatabase();

        // MAX with no GROUP BY always yields exactly one row, so simpleQueryForLong has a row to
        // read even when the table is empty. Rows saved without an update time hold NULL and do
        // not affect the maximum.
        String sql = "SELECT MAX (updatedAtMilliSeconds) FROM Trips";
        SQLiteStatement statement = db.compileStatement(sql);
        // Reads the first column of that single row as a long; for trips saved with update times
        // of 1000 and 2500 milliseconds the result is 2500.
        long count = statement.simpleQueryForLong();
        db.close();
        Log.d(TAG,"TripDB Helper getMaxColumnData maxData value : "+count);
        return count;
    }

}
