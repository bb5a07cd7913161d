/*
 * Keeps a local copy of clubs in a full-text-searchable SQLite table and converts between its rows
 * and Club objects. insertOrUpdate writes a club: it first calls getClub to choose between insert
 * and update by club_id, and it copies the name into the Searchfield column that
 * getClubSearchResult queries with MATCH. The list readers return clubs ordered by name, either
 * all rows or only those with a given membership status. Other readers return a single field or an
 * owner check for one club. Every public method opens its own database handle and closes it before
 * returning, and updateTime is static, so all instances share it.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dradario.android.p1.model.Club;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores clubs in an FTS3 virtual table named Club inside the shared Dradario_DB database, so the
 * name can be searched with MATCH.
 */
public class ClubDBHelper extends SQLiteHelperClass {

	private static final String TAG = ClubDBHelper.class.getName();
	/**
	 * Millisecond timestamp of the last non-null updatedAt passed to insertOrUpdate. Because it is
	 * static, every instance shares it, and it keeps its old value when a club arrives with no
	 * date.
	 */
	public static long updateTime = 0;
	// Database name
	public static final String DB_NAME = "Dradario_DB";

	/**
	 * Holds a copy of the club name written by insertOrUpdate. getClubSearchResult runs its MATCH
	 * against this column only, not against name.
	 */
	public static final String KEY_SEARCH = "Searchfield";
	public static final String KEY_UPDATEDAT = "updatedAt";
	/**
	 * Club update time in epoch milliseconds; getMaxColumnData returns the largest stored value.
	 */
	public static final String KEY_UPDATEDAT_MILLISECONDS = "updatedAtMilliSeconds";

	/*
	 * For Club Data
	 */
	public static final String TABLE_NAME = "Club";
	/**
	 * Must stay equal to the version passed by every other helper that opens Dradario_DB, since all
	 * of them share one database file and one schema version.
	 */
	public static final int DB_VERSION = 10;

	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String OWNER_ID = "owner_id";
	public static final String CLUB_CHAT_ROOM_ID = "club_chat_room_id";

	public static final String LOCATION = "location";
	public static final String CREATION_DATE = "creation_date";
	public static final String CLUB_ID = "club_id";
	public static final String CLUB_IMAGE_URL = "club_image_url";
	public static final String TRIP_COUNT = "trip_count";
	public static final String MEMBER_COUNT = "member_count";
	public static final String LATEST_ACTIVITY = "latest_activity";
	public static final String MEMBERSHIP_STATUS = "membership_status";

	/**
	 * Declares the club columns for an FTS3 virtual table, which gives each row an implicit docid
	 * that getClubSearchResult exposes as _id.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE "
			+ TABLE_NAME
			+ " USING fts3"
			+ "("
			+ ID
			+ " integer "
			+ ""
			+ "primary key autoincrement,"
			+ NAME
			+ " TEXT,"
			+ DESCRIPTION
			+ " TEXT,"
			+ OWNER_ID
			+ " TEXT,"
			+ LOCATION
			+ " TEXT,"
			+ CREATION_DATE
			+ " TEXT,"
			+ CLUB_ID
			+ " TEXT,"
			+ CLUB_CHAT_ROOM_ID
			+ " TEXT,"
			+ CLUB_IMAGE_URL
			+ " TEXT,"
			+ TRIP_COUNT
			+ " TEXT,"
			+ MEMBER_COUNT
			+ " TEXT,"
			+ LATEST_ACTIVITY
			+ " TEXT ,"
			+ MEMBERSHIP_STATUS
			+ " TEXT,"
			+ KEY_SEARCH
			+ " TEXT,"
			+ KEY_UPDATEDAT
			+ " INTEGER ,"
			+ KEY_UPDATEDAT_MILLISECONDS
			+ " INTEGER ,"
			+ " UNIQUE(name,owner_id) ON CONFLICT REPLACE);";

	/**
	 * Passes the shared database name and schema version to the base helper, so this table lives
	 * in the same Dradario_DB file that CouponCodeDBHelper also opens.
	 */
	public ClubDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates only the Club table; CouponCodeDBHelper creates its own table in its own
		// onCreate.
		db.execSQL(SCRIPT_CREATE_TABLE);
	}

	/**
	 * Writes the fields of objClub and returns the row id from insert, or 0 when a row with the
	 * same club_id already existed and was updated instead.
	 */
	public long insertOrUpdate(Club objClub) {

		ContentValues contentValues = new ContentValues();
		contentValues.put(CLUB_ID, objClub.getClubId());
		contentValues.put(NAME, objClub.getClubName());
		contentValues.put(DESCRIPTION, objClub.getClubDescription());
		contentValues.put(OWNER_ID, objClub.getClubOwnerId());
		contentValues.put(CLUB_CHAT_ROOM_ID, objClub.getClub_jabber_room());
		contentValues.put(CREATION_DATE, objClub.getClubCreationDate());
		contentValues.put(CLUB_IMAGE_URL, objClub.getClubImageUrl());
		contentValues.put(LOCATION, objClub.getClubLocation());
		contentValues.put(TRIP_COUNT, objClub.getTripCount());
		contentValues.put(MEMBER_COUNT, objClub.getMemberCount());
		// Optional fields are put only when non-null. On the update path a missing key leaves the
		// stored value unchanged, while on insert that column stays NULL.
		Date updatedDate = objClub.getUpdatedAt();
		if (updatedDate != null) {
			updateTime = updatedDate.getTime();
			contentValues.put(KEY_UPDATEDAT_MILLISECONDS,
					updateTime);
		}
		if (objClub.getClubLatestActivity() != null) {
			contentValues.put(LATEST_ACTIVITY,
					objClub.getClubLatestActivity());
		}
		if (objClub.getMembershipStatus() != null) {
			contentValues.put(MEMBERSHIP_STATUS,
					objClub.getMembershipStatus());
		}

		long result = 0;
		String where = CLUB_ID + "=?";

		// The searchable copy of the name is refreshed on every write, so a renamed club is found
		// by its new name.
		contentValues.put(KEY_SEARCH, objClub.getClubName());
		// The existence check runs before the writable handle is taken, because getClub closes the
		// handle it opened and the helper can hand back the same database object.
		Club club = getClub(objClub.getClubId());

		SQLiteDatabase dbObj = getWritableDatabase();

		// Insert a new record, or update the existing one (returns 0 then).
		if (club == null) {
			result = dbObj.insert(TABLE_NAME, null, contentValues);
		} else {
			// The update count is not kept, so result stays 0 on this path even when no row
			// changed.
			dbObj.update(TABLE_NAME, contentValues, where,
					new String[]{String.valueOf(objClub.getClubId())});
		}

		dbObj.close();
		return result;
	}

	// Loads a club by its id from DB
	public Club getClub(String clubId) {
		Club objClub = null;
		Cursor cursor;
		String where = CLUB_ID + "=?";
		Club result = null;
		// Returns null when no row has this club_id; when several rows match, only the first is
		// read.
		SQLiteDatabase dbObj = getReadableDatabase();
		cursor = dbObj.query(TABLE_NAME, null, where, new String[]{String.valueOf(clubId)}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			objClub = new Club();
			objClub.setClubDescription(cursor.getString(cursor
					.getColumnIndexOrThrow(DESCRIPTION)));
			objClub.setMemberCount(cursor.getString(cursor
					.getColumnIndexOrThrow(MEMBER_COUNT)));
			objClub.setTripCount(cursor.getString(cursor
					.getColumnIndexOrThrow(TRIP_COUNT)));
			objClub.setClub_jabber_room(cursor.getString(cursor
					.getColumnIndexOrThrow(CLUB_CHAT_ROOM_ID)));
			objClub.setClubCreationDate(cursor.getString(cursor
					.getColumnIndexOrThrow(CREATION_DATE)));
			objClub.setClubOwnerId(cursor.getString(cursor
					.getColumnIndexOrThrow(OWNER_ID)));
			objClub.setClubId(cursor.getString(cursor
					.getColumnIndexOrThrow(CLUB_ID)));
			objClub.setClubLatestActivity(cursor.getString(cursor
					.getColumnIndexOrThrow(LATEST_ACTIVITY)));
			objClub.setClubLocation(cursor.getString(cursor
					.getColumnIndexOrThrow(LOCATION)));
			objClub.setClubName(cursor.getString(cursor
					.getColumnIndexOrThrow(NAME)));
			objClub.setClubImageUrl(cursor.getString(cursor
					.getColumnIndexOrThrow(CLUB_IMAGE_URL)));
			objClub.setTripCount(cursor.getString(cursor
					.getColumnIndexOrThrow(TRIP_COUNT)));
			objClub.setMembershipStatus(cursor.getString(cursor
					.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));
			result = objClub;

			cursor.close();
		}

		dbObj.close();
		return result;
	}

	// Reads the club membership status from DB
	public String getClubMemberShipStatus(String clubId) {
		String where = CLUB_ID + "=?";
		// An empty string is returned when no row matches, while a matching row with no stored
		// status yields null from getString.
		String result = "";
		SQLiteDatabase dbObj = getReadableDatabase();
		Cursor cursor = dbObj.query(TABLE_NAME, null, where, new String[]{String.valueOf(clubId)}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getString(cursor.getColumnIndexOrThrow(MEMBERSHIP_STATUS));
		}
		dbObj.close();
		return result;
	}
	// Returns all clubs from DB sorted by name
	public List<Club> getUserClubs() {
		Club objClub;
		List<Club> listClubs = new ArrayList<Club>();
		SQLiteDatabase dbObj = getReadableDatabase();

		String orderBy = NAME + " asc";

		// Reads every row regardless of membership status. Each Club gets id, chat room, name,
		// member count, creation date, image URL, owner, status and latest activity, but no
		// description, location or trip count.
		Cursor cursor = dbObj.query(TABLE_NAME, null, null, null, null, null, orderBy);

		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				objClub = new Club();

				String clubId = cursor.getString(cursor
						.getColumnIndexOrThrow(CLUB_ID));

				String clubName = cursor.getString(cursor
						.getColumnIndexOrThrow(NAME));

				String clubMemberCount = cursor.getString(cursor
						.getColumnIndexOrThrow(MEMBER_COUNT));

				String clubCreationDate = cursor.getString(cursor
						.getColumnIndexOrThrow(CREATION_DATE));

				String clubImageUrl = cursor.getString(cursor
						.getColumnIndexOrThrow(CLUB_IMAGE_URL));

				String club_chat_id = cursor.getString(cursor
						.getColumnIndexOrThrow(CLUB_CHAT_ROOM_ID));

				objClub.setClubId(clubId);
				objClub.setClub_jabber_room(club_chat_id);
				objClub.setClubName(clubName);
				objClub.setMemberCount(clubMemberCount);
				objClub.setClubCreationDate(clubCreationDate);
				objClub.setClubImageUrl(clubImageUrl);
				objClub.setClubOwnerId(cursor.getString(cursor
						.getColumnIndexOrThrow(OWNER_ID)));
				objClub.setMembershipStatus(cursor.getString(cursor
						.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));
				objClub.setClubLatestActivity(cursor.getString(cursor
						.getColumnIndexOrThrow(LATEST_ACTIVITY)));
				// Index i equals the cursor position, so the list keeps the name order from the
				// query; it is empty when the table has no rows.
				listClubs.add(i, objClub);
			}
			cursor.close();
		}

		dbObj.close();
		return listClubs;
	}

	// Full-text search of clubs by name
	public List<Club> getClubSearchResult(String stringSearchField) {
		Club objClub;
		List<Club> listClubs = new ArrayList<Club>();
		SQLiteDatabase dbObj = getReadableDatabase();

		// Apostrophes are removed before binding; for example, the input Joe's Club is searched as
		// Joes Club.
		stringSearchField = stringSearchField.replaceAll("'", "");
		String orderBy = NAME + " asc";

		// The term is a bound MATCH argument, so FTS query syntax in it still applies but SQL
		// quoting does not; docid is returned as _id, although the loop below never reads it.
		String rawQuery = "SELECT docid as _id,"
					+ NAME + ","
					+ CLUB_ID  + ","
					+ LOCATION  + ","
					+ DESCRIPTION  + ","
					+ MEMBER_COUNT  + ","
					+ CREATION_DATE  + ","
					+ CLUB_CHAT_ROOM_ID  + ","
					+ CLUB_IMAGE_URL  + ","
					+ OWNER_ID  + ","
					+ MEMBERSHIP_STATUS  + ","
					+ LATEST_ACTIVITY + " from "
					+ TABLE_NAME + " where " + KEY_SEARCH + " MATCH ?"
					+ " ORDER BY " + orderBy
					+ ";";

		// Rows are built the same way as in getUserClubs, and an empty list comes back when
		// nothing matches.
		Cursor mCursor = dbObj.rawQuery(rawQuery, new String[]{stringSearchField});
		if (mCursor != null && mCursor.moveToFirst()) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				objClub = new Club();
				mCursor.moveToPosition(i);

				String clubId = mCursor.getString(mCursor
						.getColumnIndexOrThrow(CLUB_ID));

				String clubName = mCursor.getString(mCursor
						.getColumnIndexOrThrow(NAME));

				String clubMemberCount = mCursor.getString(mCursor
						.getColumnIndexOrThrow(MEMBER_COUNT));

				String clubCreationDate = mCursor.getString(mCursor
						.getColumnIndexOrThrow(CREATION_DATE));

				String clubImageUrl = mCursor.getString(mCursor
						.getColumnIndexOrThrow(CLUB_IMAGE_URL));

				String club_chat_id = mCursor.getString(mCursor
						.getColumnIndexOrThrow(CLUB_CHAT_ROOM_ID));

				objClub.setClubId(clubId);
				objClub.setClub_jabber_room(club_chat_id);
				objClub.setClubName(clubName);
				objClub.setMemberCount(clubMemberCount);
				objClub.setClubCreationDate(clubCreationDate);
				objClub.setClubImageUrl(clubImageUrl);
				objClub.setClubOwnerId(mCursor.getString(mCursor
						.getColumnIndexOrThrow(OWNER_ID)));
				objClub.setMembershipStatus(mCursor.getString(mCursor
						.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));
				objClub.setClubLatestActivity(mCursor.getString(mCursor
						.getColumnIndexOrThrow(LATEST_ACTIVITY)));
				listClubs.add(i, objClub);
			}
			mCursor.close();
		}
		dbObj.close();
		return listClubs;
	}

	public boolean checkIfClubOwner(String profileId, String clubId) {
		boolean chk = false;

		Cursor c = null;
		SQLiteDatabase dbObj = getReadableDatabase();
		try {
			// COUNT(*) always yields exactly one row, so the outcome rests on the count value. For
			// example, when no row has both this owner and this club id, the count is 0 and the
			// method returns false.
			String Query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
					+ OWNER_ID + "= ? AND " + CLUB_ID + "= ?";

			c = dbObj.rawQuery(
					Query,
					new String[]{profileId, clubId});

			chk = (c != null & c.getCount() > 0);
			if (chk) {
				c.moveToFirst();

				int count = c.getInt(0);
				if (count > 0)
					chk = true;

				else
					chk = false;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		dbObj.close();

		return chk;
	}

	public void deleteClub(String club_id) {
		String where = CLUB_ID + "=?";

		SQLiteDatabase dbObj = getWritableDatabase();

		// Removes every row with this club_id; nothing changes if none matches.
		dbObj.delete(TABLE_NAME, where, new String[]{String.valueOf(club_id)});
		dbObj.close();
	}

	public int deleteAllConfirmedClubs() {

		SQLiteDatabase dbObj = getWritableDatabase();

		// Removes only rows whose status is exactly 'member' and returns how many went. Rows with
		// another status or NULL stay.
		String where = MEMBERSHIP_STATUS + "='member'";

		int result = dbObj.delete(TABLE_NAME, where, null);

		dbObj.close();
		return result;
	}

	public int deleteAll() {
		SQLiteDatabase dbObj = getWritableDatabase();
		// A null where clause deletes every club row.
		int result = dbObj.delete(TABLE_NAME, null, null);

		dbObj.close();
		return result;
	}

	public List<Club> getUserClubsForPendingRequests() {
		Club objClub;
		List<Club> listClubs = new ArrayList<Club>();
		SQLiteDatabase dbObj = getReadableDatabase();

		String orderBy = NAME + " asc";
		// Keeps only rows whose status is exactly 'invitation_pending'; each Club is filled with
		// the same fields as in getUserClubs.
		String where = MEMBERSHIP_STATUS + "='invitation_pending'";
		Cursor cursor = dbObj.query(TABLE_NAME, null, where, null, null, null, orderBy);

		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				objClub = new Club();

				String clubId = cursor.getString(cursor
						.getColumnIndexOrThrow(CLUB_ID));

				String clubName = cursor.getString(cursor
						.getColumnIndexOrThrow(NAME));

				String clubMemberCount = cursor.getString(cursor
						.getColumnIndexOrThrow(MEMBER_COUNT));

				String clubCreationDate = cursor.getString(cursor
						.getColumnIndexOrThrow(CREATION_DATE));

				String clubImageUrl = cursor.getString(cursor
						.getColumnIndexOrThrow(CLUB_IMAGE_URL));
				String club_chat_id = cursor.getString(cursor
						.getColumnIndexOrThrow(CLUB_CHAT_ROOM_ID));

				objClub.setClubId(clubId);
				objClub.setClub_jabber_room(club_chat_id);
				objClub.setClubName(clubName);
				objClub.setMemberCount(clubMemberCount);
				objClub.setClubCreationDate(clubCreationDate);
				objClub.setClubImageUrl(clubImageUrl);
				objClub.setClubOwnerId(cursor.getString(cursor
						.getColumnIndexOrThrow(OWNER_ID)));
				objClub.setMembershipStatus(cursor.getString(cursor
						.getColumnIndexOrThrow(MEMBERSHIP_STATUS)));
				objClub.setClubLatestActivity(cursor.getString(cursor
						.getColumnIndexOrThrow(LATEST_ACTIVITY)));
				listClubs.add(i, objClub);
			}
			cursor.close();
		}

		dbObj.close();
		return listClubs;
	}

	/**
	 * Returns the newest updatedAtMilliSeconds value across all clubs, read through a single-value
	 * compiled statement.
	 */
	public long getMaxColumnData() {

		SQLiteDatabase db = this.getReadableDatabase();
		// On an empty table, or when no row has this column set, MAX yields NULL rather than a
		// timestamp.
		String maxQuery = "SELECT MAX (" + KEY_UPDATEDAT_MILLISECONDS + ") FROM " + TABLE_NAME;
		SQLiteStatement statement = db.compileStatement(maxQuery);
		long maxData = statement.simpleQueryForLong();
		db.close();
		Log.d(TAG, "getMaxColumnData maxData value : " + maxData);

		return maxData;
	}


	/**
	 * Returns the name of the first row with this club_id, or null when none exists. The cursor is
	 * closed before the database.
	 */
	public String getClubNameByClubId(String clubId){
		Log.d(TAG, "getClubNameByClubId : " + clubId);
		Cursor cursor;
		String clubName = null;
		String where = CLUB_ID + "=?";
		SQLiteDatabase dbObj = getReadableDatabase();
		cursor = dbObj.query(TABLE_NAME, null, where, new String[]{String.valueOf(clubId)}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			clubName = cursor.getString(cursor
					.getColumnIndexOrThrow(NAME));

		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		dbObj.close();
		Log.d(TAG, "getClubNameByClubId return clubName : " + clubName);

		return clubName;
	}
	/**
	 * Looks up by chat room id instead of club id and returns the club's name, not a Club. It
	 * returns null when no row has that chat room id.
	 */
	public String getClubbyChatID(String chatId){

		Log.d(TAG, "getClubNameByClubId : " + chatId);
		Cursor cursor;
		String clubName = null;
		String where = CLUB_CHAT_ROOM_ID + "=?";
		SQLiteDatabase dbObj = getReadableDatabase();
		cursor = dbObj.query(TABLE_NAME, null, where, new String[]{String.valueOf(chatId)}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			clubName = cursor.getString(cursor
					.getColumnIndexOrThrow(NAME));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		dbObj.close();
		Log.d(TAG, "getClubNameByClubId return clubName : " + clubName);
		return clubName;
	}
}
