package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.Buddy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores buddy relations in the "Buddy" table of the shared Dradario_DB file, one row per
 * (profile, buddy) pair. The status is seen from the profile's side: "buddy", "request_pending"
 * (the profile asked), "invitation_pending" (the buddy asked); no row reads as "not_a_buddy". Every
 * method opens its own connection and closes it before returning.
 */
public class BuddyDBHelper extends SQLiteHelperClass {

	/**
	 * Name and version must equal those of the other helpers of the same file, such as
	 * ChatDBHealper.
	 */
	public static final String DB_NAME = "Dradario_DB";
	public static final int DB_VERSION = 10;
	public static final String TABLE_NAME = "Buddy";

	public static final String PROFILE_ID = "profile_id";
	public static final String BUDDY_ID = "buddy_id";
	public static final String BUDDY_STATUS = "buddy_status";
	public static final String BUDDY_REQUESTOR_ID = "buddy_requestor_id";
	public static final String RESPONSE_VALUE = "response_value";

	public static final String STATUS_BUDDY = "buddy";
	public static final String STATUS_INVITATION_PENDING = "invitation_pending";
	public static final String STATUS_NOT_A_BUDDY = "not_a_buddy";

	/**
	 * The key makes each direction its own row: (A, B) and (B, A) are stored apart, each with its
	 * own status.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ PROFILE_ID + " TEXT,"
			+ BUDDY_ID + " TEXT,"
			+ BUDDY_STATUS + " TEXT,"
			+ BUDDY_REQUESTOR_ID + " TEXT,"
			+ RESPONSE_VALUE + " TEXT,"
			+ "PRIMARY KEY (" + PROFILE_ID + "," + BUDDY_ID + "))";

	public BuddyDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCRIPT_CREATE_TABLE);
	}

	/**
	 * Replaces any earlier row of the same (profile, buddy) pair. Returns the row id, or -1.
	 */
	public long insertOrUpdate(Buddy buddy) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PROFILE_ID, buddy.getProfileId());
		values.put(BUDDY_ID, buddy.getBuddyId());
		values.put(BUDDY_STATUS, buddy.getBuddyStatus());
		values.put(BUDDY_REQUESTOR_ID, buddy.getBuddyRequesterId());
		values.put(RESPONSE_VALUE, buddy.getResponseValue());
		// On a clash the old row is deleted and this one is inserted in full.
		long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return rowId;
	}

	public int deleteBuddy(Buddy buddy) {
		SQLiteDatabase db = getWritableDatabase();
		String where = PROFILE_ID + "=? AND " + BUDDY_ID + "=?";
		// String.valueOf turns a null id into the text "null", so the query matches no ordinary
		// row instead of failing. The same holds for every query below.
		String[] whereArgs = {String.valueOf(buddy.getProfileId()), String.valueOf(buddy.getBuddyId())};
		int rows = db.delete(TABLE_NAME, where, whereArgs);
		db.close();
		return rows;
	}

	/**
	 * Removes every relation of every profile.
	 */
	public int deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		int rows = db.delete(TABLE_NAME, null, null);
		db.close();
		return rows;
	}

	/**
	 * Removes the confirmed relations of every profile; pending rows are kept.
	 */
	public int deleteAllConfirmedBuddy() {
		SQLiteDatabase db = getWritableDatabase();
		int rows = db.delete(TABLE_NAME, BUDDY_STATUS + "=?", new String[]{STATUS_BUDDY});
		db.close();
		return rows;
	}

	/**
	 * The status stored for the two profiles, given in either order; "not_a_buddy" when none is
	 * stored. Never null.
	 */
	public String getBuddyStatus(String firstProfileId, String secondProfileId) {
		// getBuddyStatus("A", "B") reads the (A, B) or the (B, A) row. With no ORDER BY, when both
		// exist either may be read, and a (B, A) status is seen from B's side.
		String where = "(" + PROFILE_ID + "=? AND " + BUDDY_ID + "=?) OR (" + PROFILE_ID + "=? AND " + BUDDY_ID + "=?)";
		String[] whereArgs = {String.valueOf(firstProfileId), String.valueOf(secondProfileId),
				String.valueOf(secondProfileId), String.valueOf(firstProfileId)};
		return getStatus(where, whereArgs);
	}

	/**
	 * The status of otherProfileId as seen by loggedInProfileId; "not_a_buddy" when none is
	 * stored. Never null.
	 */
	public String getUserBuddyStatus(String loggedInProfileId, String otherProfileId) {
		String where = PROFILE_ID + "=? AND " + BUDDY_ID + "=?";
		String[] whereArgs = {String.valueOf(loggedInProfileId), String.valueOf(otherProfileId)};
		return getStatus(where, whereArgs);
	}

	private String getStatus(String where, String[] whereArgs) {
		// Only the first matching row counts.
		String status = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[]{BUDDY_STATUS}, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				status = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		return status != null ? status : STATUS_NOT_A_BUDDY;
	}

	/**
	 * Every stored relation of the profile, whatever its status.
	 */
	public ArrayList<Buddy> getUsersBuddyList(String profileId) {
		return getBuddies(PROFILE_ID + "=?", new String[]{String.valueOf(profileId)});
	}

	public List<Buddy> getUsersConfirmedBuddyList(String profileId) {
		return getBuddies(PROFILE_ID + "=? AND " + BUDDY_STATUS + "=?",
				new String[]{String.valueOf(profileId), STATUS_BUDDY});
	}

	/**
	 * The buddy requests the profile has received and not yet answered.
	 */
	public List<Buddy> getUsersPendingBuddyList(String profileId) {
		return getBuddies(PROFILE_ID + "=? AND " + BUDDY_STATUS + "=?",
				new String[]{String.valueOf(profileId), STATUS_INVITATION_PENDING});
	}

	/**
	 * Never null; the list is empty when nothing matches.
	 */
	private ArrayList<Buddy> getBuddies(String where, String[] whereArgs) {
		ArrayList<Buddy> buddies = new ArrayList<Buddy>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Buddy buddy = new Buddy(cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID)),
						cursor.getString(cursor.getColumnIndexOrThrow(BUDDY_ID)));
				buddy.setBuddyStatus(cursor.getString(cursor.getColumnIndexOrThrow(BUDDY_STATUS)));
				buddy.setBuddyRequesterId(cursor.getString(cursor.getColumnIndexOrThrow(BUDDY_REQUESTOR_ID)));
				buddy.setResponseValue(cursor.getString(cursor.getColumnIndexOrThrow(RESPONSE_VALUE)));
				buddies.add(buddy);
			}
			cursor.close();
		}
		db.close();
		return buddies;
	}
}
