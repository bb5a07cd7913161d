/*
 * Stores user profiles in the Profile FTS3 table of the Dradario_DB database and rebuilds Profile
 * objects from its rows. Writes flatten a Profile into one row, including two badge values and a
 * Searchfield column built from name, location and title. Reads either fill a full Profile for one
 * Profile_id or, for search, a partial one. Rows are matched by the Profile_id column, not by _id.
 * Each method opens a connection and closes it before returning, and insertOrUpdate calls
 * getProfile first to choose between insert and update.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class ProfileDBHelper extends SQLiteOpenHelper{

	private static final String TAG = ProfileDBHelper.class.getName();
	public static final String DB_NAME ="Dradario_DB";
	public static final int DB_VERSION =10;
	public static final String TABLE_NAME ="Profile";

	/**
	 * Holds name, location and title joined by spaces; getSearchedBuddyList matches filters
	 * against this column with LIKE.
	 */
	public static final String KEY_SEARCH = "Searchfield";

	public static final String ID ="_id";
	public static final String NAME ="name";
	public static final String PROFILE_ID ="Profile_id";
	public static final String EMAIL ="email";
	public static final String TITLE ="title";
	public static final String LOCATION = "location";
	public static final String DATE_OF_BIRTH ="date_of_birth";
	public static final String BIKE_MANUFACTURER ="bike_manufacturer";
	public static final String BIKE_MODEL ="bike_model";
	public static final String BIKE_YEAR ="bike_year";
	public static final String BURNT_RUBBER_FOR ="burnt_rubber_for";
	public static final String PROFILE_PICTURE_URL ="profile_picture_url";	
	public static final String TRIP_COUNT ="trip_count";
	public static final String COMPLETED_TRIP_COUNT ="completed_trip_count";
	public static final String BUDDY_COUNT ="buddy_count";
	public static final String CLUB_COUNT ="club_count";
	public static final String ON_THE_ROAD_FOR ="on_the_road_for";
	public static final String BADGE_RIDER ="badge_rider";
	public static final String BADGE_SHARER ="badge_sharer";
	public static final String PROFILE_COVER_PICTURE_URL ="profile_cover_picture_url";
	public static final String CUSTOM_MESSAGE ="profile_custom_message";
	public static final String COVER_PICTURE_ID ="cover_picture_id";
	
	/**
	 * insertOrUpdate never sets _id, and the profile's own id is kept in Profile_id. Every column
	 * is text, including the counts.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE "
			+ TABLE_NAME	+	" USING fts3("
			+ID	+	" TEXT PRIMARY KEY, "
			+NAME	+	" TEXT, "
			+PROFILE_ID	+	" TEXT, "
			+EMAIL	+	" TEXT, "
			+TITLE	+	" TEXT,"
			+LOCATION +	" TEXT,"
			+DATE_OF_BIRTH  +	" TEXT, "
			+BIKE_MANUFACTURER  +	" TEXT, "
			+BIKE_MODEL  +	" TEXT, "
			+BIKE_YEAR  +	" TEXT, "
			+BURNT_RUBBER_FOR  +	" TEXT, "
			+PROFILE_PICTURE_URL  + " TEXT, "
			+TRIP_COUNT  +	" TEXT, "
			+COMPLETED_TRIP_COUNT  +	" TEXT, "
			+BUDDY_COUNT  +	" TEXT, "
			+CLUB_COUNT  +	" TEXT, "
			+ON_THE_ROAD_FOR  +	" TEXT, "
			+BADGE_RIDER  +	" TEXT, "
			+BADGE_SHARER 	+ " TEXT, "
			+KEY_SEARCH  +	" text , "
			+PROFILE_COVER_PICTURE_URL +" text , "
			+CUSTOM_MESSAGE +" text , "
			+COVER_PICTURE_ID	+	" TEXT  "
			+"UNIQUE "
			+"("
			+NAME + ","+PROFILE_ID
			+") "
			+"ON "
			+"CONFLICT "
			+"REPLACE "
			+");";

	/**
	 * Uses the same database name and version as the other helpers in this package, so they all
	 * open one shared file.
	 */
	public ProfileDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls onCreate only when it creates the database file. Because the file is
	 * shared under DB_NAME, this table is created here only if this helper is the one that creates
	 * the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {		
		db.execSQL(SCRIPT_CREATE_TABLE);
	}

	/**
	 * Does nothing on a version change, so raising DB_VERSION leaves existing tables and rows as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Flattens profile into column values, then updates the rows with a matching Profile_id if
	 * getProfile finds one, or inserts a new row otherwise. Returns the new row ID after an
	 * insert, and 0 after an update because the update's row count is not kept.
	 */
	public long insertOrUpdate(Profile profile) {

		ContentValues ProfileDBvalues;
		long rowId = 0;
		Profile profileInDb = null;


		ProfileDBvalues = new ContentValues();
		ProfileDBvalues.put(PROFILE_ID, profile.getId());
		ProfileDBvalues.put(NAME, profile.getName());
		ProfileDBvalues.put(TITLE, profile.getTitle());
		ProfileDBvalues.put(LOCATION, profile.getLocation());
		ProfileDBvalues.put(DATE_OF_BIRTH, profile.getDateOfBirth());
		ProfileDBvalues.put(BIKE_MANUFACTURER, profile.getBikeManufacturer());
		ProfileDBvalues.put(BIKE_MODEL, profile.getBikeModel());
		ProfileDBvalues.put(BIKE_YEAR, profile.getBikeYear());
		ProfileDBvalues.put(BURNT_RUBBER_FOR, profile.getBurntRubberFor());
		ProfileDBvalues.put(PROFILE_PICTURE_URL, profile.getProfilePictureUrl());
		ProfileDBvalues.put(PROFILE_COVER_PICTURE_URL, profile.getProfile_cover_picture_url());
		ProfileDBvalues.put(TRIP_COUNT, profile.getTripCount());
		ProfileDBvalues.put(COMPLETED_TRIP_COUNT, profile.getCompletedTripCount());
		ProfileDBvalues.put(BUDDY_COUNT, profile.getBuddyCount());
		ProfileDBvalues.put(CLUB_COUNT, profile.getClubCount());
		ProfileDBvalues.put(CUSTOM_MESSAGE, profile.getCustomMessage());
		// When this branch is skipped, the badge columns are left out of the values. An update
		// then keeps the stored badge values, and an insert leaves them null.
		if(profile.getEarnedBadges()!=null && profile.getEarnedBadges().size() > 1){
			// Rider is at index 0 and sharer at index 1; a list with fewer than two entries is
			// not stored.
			ProfileDBvalues.put(BADGE_RIDER, profile.getEarnedBadges().get(0).getBadgevalue());
			ProfileDBvalues.put(BADGE_SHARER, profile.getEarnedBadges().get(1).getBadgevalue());
		}
		ProfileDBvalues.put(ON_THE_ROAD_FOR, profile.getOnTheRoadFor());
		ProfileDBvalues.put(COVER_PICTURE_ID, profile.getCoverPictureId());

		// String concatenation turns a null part into the text "null". For name "Sam", location
		// "Goa" and a null title, the search text becomes "Sam Goa null".
		String searchvalue = profile.getName() + " " + profile.getLocation()+" "+profile.getTitle() ;

		ProfileDBvalues.put(KEY_SEARCH,searchvalue);

		// getProfile opens and closes its own readable connection, and it finishes before the
		// writable connection below is opened.
		profileInDb = this.getProfile(profile.getId());

		SQLiteDatabase db = this.getWritableDatabase();

		// insert if the profile is not stored yet, otherwise update it
		if(profileInDb == null){

			rowId = db.insert(TABLE_NAME, null, ProfileDBvalues);
		}
		else{
			String where = PROFILE_ID +  "=?";
			// Updates every row with this Profile_id and replaces all the columns put above.
			db.update(TABLE_NAME, ProfileDBvalues , where, new String[]{String.valueOf(profile.getId())});
		}
		
		db.close();

		return rowId;
	}

	/**
	 * Deletes every row whose Profile_id equals profile.getId() and returns the number of rows
	 * removed.
	 */
	public long deleteProfile(Profile profile){

		long rowId = 0;

		//open db connection
		SQLiteDatabase db = this.getWritableDatabase();

		String where = PROFILE_ID +  "=?";
		rowId = db.delete(TABLE_NAME, where, new String[]{String.valueOf(profile.getId())});

		db.close();

		return rowId;

	}

	public int deleteAll(){
		SQLiteDatabase db = this.getWritableDatabase();
		int rowId = 0;
		// A null where clause removes every profile row; the return value is the count removed.
		rowId = db.delete(TABLE_NAME, null, null);

		db.close();

		return rowId;
	}

	/**
	 * Builds a Profile from the first row with the given Profile_id, or returns null when none
	 * matches. The badge list always has two entries, rider at index 0 and sharer at index 1,
	 * matching the order insertOrUpdate reads them. Their values may be null if no badges were
	 * stored.
	 */
	public Profile getProfile(String profileId){

		SQLiteDatabase db = this.getReadableDatabase();
		Profile objProfile = null;
		String where = PROFILE_ID +  "=?";

		Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(profileId)}, null, null, null);

		if (cursor!=null){
			if (cursor.moveToFirst()){

				//should only be one result
				objProfile = new Profile();
				Badge Riderbadge = new Badge();
				Badge Sharebadge = new Badge();
				List<Badge> badge = new ArrayList<Badge>();

				objProfile.setBikeManufacturer(cursor.getString(cursor.getColumnIndexOrThrow(BIKE_MANUFACTURER)));
				objProfile.setBikeModel(cursor.getString(cursor.getColumnIndexOrThrow(BIKE_MODEL)));
				objProfile.setBikeYear(cursor.getString(cursor.getColumnIndexOrThrow(BIKE_YEAR)));
				objProfile.setBuddyCount(cursor.getString(cursor.getColumnIndexOrThrow(BUDDY_COUNT)));
				objProfile.setBurntRubberFor(cursor.getString(cursor.getColumnIndexOrThrow(BURNT_RUBBER_FOR)));
				objProfile.setClubCount(cursor.getString(cursor.getColumnIndexOrThrow(CLUB_COUNT)));
				objProfile.setCompletedTripCount(cursor.getString(cursor.getColumnIndexOrThrow(COMPLETED_TRIP_COUNT)));
				objProfile.setDateOfBirth(cursor.getString(cursor.getColumnIndexOrThrow(DATE_OF_BIRTH)));
				objProfile.setId(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)));
				objProfile.setCoverPictureId(cursor.getString(cursor.getColumnIndexOrThrow(COVER_PICTURE_ID)));
				objProfile.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(LOCATION)));
				objProfile.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
				objProfile.setOnTheRoadFor(cursor.getString(cursor.getColumnIndexOrThrow(ON_THE_ROAD_FOR)));
				objProfile.setProfilePictureUrl(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_PICTURE_URL)));
				objProfile.setProfile_cover_picture_url(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_COVER_PICTURE_URL)));
				objProfile.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
				objProfile.setTripCount(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_COUNT)));
				objProfile.setCustomMessage(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOM_MESSAGE)));
				Riderbadge.setBadgevalue(cursor.getString(cursor.getColumnIndexOrThrow(BADGE_RIDER)));
				Sharebadge.setBadgevalue(cursor.getString(cursor.getColumnIndexOrThrow(BADGE_SHARER)));
				badge.add(Riderbadge);
				badge.add(Sharebadge);
				objProfile.setEarnedBadges(badge);
			}
			cursor.close();
		}

		db.close();

		return objProfile;
	}
	
	/**
	 * Selects the rows for profileId in ascending name order. A filter of "*" skips text matching,
	 * and any other filter must occur inside Searchfield. A null filter throws
	 * NullPointerException at equals. Each row overwrites objProfile, so the result comes from the
	 * last row in name order, or is null when nothing matches. Only id, name, burnt-rubber time,
	 * buddy and club counts, pictures, cover id and custom message are filled.
	 */
	public Profile getSearchedBuddyList(String profileId,String filter) {

		SQLiteDatabase db = this.getReadableDatabase();
		Profile objProfile = null;
		String where ="Profile_id = ?";

		Cursor cursor;

		if (filter.equals("*")){

			cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(profileId)}, null,null, "name"+" asc");

		}
		else {

			// The filter is wrapped as %filter%, so "oa" matches "Sam Goa Rider". SQLite LIKE
			// ignores ASCII case, and any % or _ inside the filter acts as a wildcard.
			cursor = db.query(TABLE_NAME,null,PROFILE_ID+"=? and "+KEY_SEARCH+" LIKE?",new String[]{profileId,"%"+filter+"%"},null,null,"name"+" asc");

		}
		
		if (cursor!=null){
			if (cursor.moveToFirst()){

				Log.d(TAG, "getSearchedBuddyList cursor count : " + cursor.getCount());
				for (int i=0;i<cursor.getCount();i++){
					// moveToPosition(i) reaches row i directly, so the loop visits rows 0 to
					// count-1 without relying on moveToNext.
					cursor.moveToPosition(i);
					
					objProfile = new Profile();
					
					String pId = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID));
					String pName = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
					String pBurntRubberFor = cursor.getString(cursor.getColumnIndexOrThrow(BURNT_RUBBER_FOR));
					String pBuddyCount = cursor.getString(cursor.getColumnIndexOrThrow(BUDDY_COUNT));
					String pClubCount = cursor.getString(cursor.getColumnIndexOrThrow(CLUB_COUNT));
					String pProfilePictureURL = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_PICTURE_URL));
					String pProfileCoverPictureURL = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_COVER_PICTURE_URL));
					String pProfileCustomMessage = cursor.getString(cursor.getColumnIndexOrThrow(CUSTOM_MESSAGE));
					
					objProfile.setId(pId);
					objProfile.setBuddyCount(pBuddyCount);
					objProfile.setName(pName);
					
					objProfile.setBurntRubberFor(pBurntRubberFor);
					objProfile.setClubCount(pClubCount);
					objProfile.setProfilePictureUrl(pProfilePictureURL);
					objProfile.setProfile_cover_picture_url(pProfileCoverPictureURL);
					objProfile.setCoverPictureId(cursor.getString(cursor.getColumnIndexOrThrow(COVER_PICTURE_ID)));
					objProfile.setCustomMessage(pProfileCustomMessage);
					
				}
			}
			cursor.close();
		}
		db.close();
		return objProfile;
	}

																															/**
																															 * Works like deleteProfile but takes the raw id
																															 * string. Returns the number of rows deleted, which
																															 * is 0 when nothing matched.
																															 */
																															public long deleteProfileByProfileId(String profileId){
	
																															long rowId = 0;
	
																															//open db connection
																															SQLiteDatabase db = this.getWritableDatabase();
	
																															String where = PROFILE_ID +  "=?";
																															rowId = db.delete(TABLE_NAME, where, new String[]{String.valueOf(profileId)});
	
																															db.close();
	
																															return rowId;
	
																															}
	
	/**
	 * Returns the name from the first row with this Profile_id, or null when none matches. All
	 * columns are queried, but only NAME is read.
	 */
	public String getProfileNameByProfileId(String profileId){

			String profileNmae = null;
		
			String where = PROFILE_ID +  "=?";
			
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor c = db.query(TABLE_NAME,null,where,new String[]{String.valueOf(profileId)},null,null,null);
			
			if(c!=null) {
			if(c.moveToFirst()){
			
				profileNmae=c.getString(c.getColumnIndexOrThrow(NAME));
				
			}
			}
			// The isClosed check keeps close from running on a cursor that is already closed.
			if(c!=null && !c.isClosed())
				c.close();
			
			db.close();

			
			return profileNmae;
		}
	
	
}
