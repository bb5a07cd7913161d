/*
 * Stores records keyed by record_id, each with a type and a trip profile id, in the offline_trip
 * table of the Dradario_DB database. Each method opens its own connection through the inherited
 * helper and closes it before returning, so no connection state is kept between calls. Writes
 * replace any row with the same record_id. Reads return every row as an OfflineMode object, and
 * deletes work by id or on the whole table.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.OfflineMode;

import java.util.ArrayList;

public class OfflineDBHelper extends SQLiteHelperClass{

	private static final String TAG = OfflineDBHelper.class.getName();
	public static final String DB_NAME ="Dradario_DB";
	public static final int DB_VERSION =10;
	public static final String TABLE_NAME ="offline_trip";
	public static final String Record_ID ="record_id";
	public static final String Record_TYPE ="type";
	public static final String TRIP_PROFILE_ID ="trip_profile_id";
	/**
	 * record_id is the primary key, which is what lets insertOrUpdate replace a row instead of
	 * adding a duplicate. IF NOT EXISTS keeps the statement harmless when the table already
	 * exists.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME	+" ("
			+Record_ID   +" TEXT PRIMARY KEY,"
			+TRIP_PROFILE_ID + " TEXT,"
			+Record_TYPE+" TEXT)";
	public OfflineDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCRIPT_CREATE_TABLE);

	}


	public long insertOrUpdate(OfflineMode offMode) {

		ContentValues OfflineDBvalues;
		long rowId = 0;


		SQLiteDatabase db = this.getWritableDatabase();

		OfflineDBvalues = new ContentValues();
		OfflineDBvalues.put(Record_ID, offMode.getId());
		OfflineDBvalues.put(Record_TYPE, offMode.getType());
		OfflineDBvalues.put(TRIP_PROFILE_ID, offMode.getTripProfileId());

		// With CONFLICT_REPLACE, an existing row with the same record_id is removed and the new
		// one inserted. Saving id "7" twice therefore leaves one row holding the later type and
		// trip profile id. The result is the new row ID, or -1 on error.
		rowId = db.insertWithOnConflict(TABLE_NAME, null, OfflineDBvalues,SQLiteDatabase.CONFLICT_REPLACE);

		db.close();

		return rowId;
	}

	public int delete(String ID)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String where = Record_ID + "=?";

		// String.valueOf on a null ID gives the text "null", so a null argument matches only a row
		// whose id is literally "null". The return value is the number of rows deleted.
		int RowId = db.delete(TABLE_NAME, where, new String[]{String.valueOf(ID)});

		db.close();

		return RowId;
	}



	public ArrayList<OfflineMode> getOfflineUpdatedData()
	{
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor;
		OfflineMode offModel;

		ArrayList<OfflineMode> OfflineUpdatedList = new ArrayList<OfflineMode>();

		// No selection or ordering is given, so every row comes back in whatever order SQLite
		// returns them.
		cursor = db.query(TABLE_NAME, null,null,null,null,null,null);

		if(cursor!=null)
		{
			// On an empty table moveToFirst is false, and the method returns an empty list.
			if(cursor.moveToFirst())
			{
				for(int s=0;s<cursor.getCount();s++)
				{
					offModel = new OfflineMode();

					offModel.setId(cursor.getString(cursor.getColumnIndexOrThrow(Record_ID)));
					offModel.setType(cursor.getString(cursor.getColumnIndexOrThrow(Record_TYPE)));
					offModel.setTripProfileId(cursor.getString(cursor.getColumnIndexOrThrow(TRIP_PROFILE_ID)));
					// Rows are added in cursor order, so s always equals the current list size and
					// this call acts as an append.
					OfflineUpdatedList.add(s, offModel);

					cursor.moveToNext();
				}
				cursor.close();
			}

		}

		db.close();

		return OfflineUpdatedList;
	}



	public int deleteAll()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		int RowId = 0;

		// A null where clause deletes every row; the return value is how many were removed.
		RowId = db.delete(TABLE_NAME, null, null);

		db.close();

		return RowId;
	}

	public int deleteUpdatedRecord(OfflineMode offMode)
	{
		int rowID =0;
		String where = Record_ID + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		// Matches the same way as delete(String), keyed by the record's own id.
		rowID = db.delete(TABLE_NAME, where, new String[]{String.valueOf(offMode.getId())});
		db.close();

		return rowID;
	}


	}
