/*
 * Keeps store records in one SQLite table and answers the app's lookups on it. Rows arrive either
 * as a positional string array through insert, or as a ThilandBikePoint through insertOrUpdate,
 * which updates the row with the same PARENTID when one exists and inserts otherwise. Reads return
 * a filtered, sorted search list, one BikePoints by PARENTID, distinct state and district names,
 * and the largest stored update time. isBikePointPresent is public but works on the handle its
 * caller passes in and leaves it open. The static updateTime is shared by all instances and
 * carries the last known update time between insertOrUpdate calls.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dradario.android.p1.model.BikePoints;
import com.dradario.android.p1.model.ThilandBikePoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper for the Store_Thai table in the Dradario_DB_6 database. Every public method opens the
 * database, does its work and closes the handle before returning.
 */
public class StoreDbHelperThai extends SQLiteHelperClass {

	private static final String TAG = StoreDbHelperThai.class.getName();

	// Database name
	public static final String DATABASE_NAME = "Dradario_DB_6";
	public static final String DATABASE_TABLE = "Store_Thai";

	// Database Version
	public static final int DATABASE_VERSION = 1;

	/**
	 * Static, so every instance reads and writes the same value; insertOrUpdate changes it only
	 * when a point has a non-null update date.
	 */
	public static long updateTime = 0l;

	// Database columns name
	public static final String KEY_ID = "_id";
	/**
	 * These are the SQL column names of the table; LOCATION is read by get_BikePoint_Detail, but
	 * neither insert method in this class writes it.
	 */
	public static final String KEY_PARENTID = "PARENTID";
	public static final String KEY_DISTRICT_NAME = "DISTRICT_N";
	public static final String KEY_STATENAME = "STATENAME";
	public static final String KEY_LOCATION = "LOCATION";
	public static final String KEY_TOWNNAME = "TOWN_NAME";
	public static final String KEY_SHOPNAME = "CUST_NAME";
	public static final String KEY_ADD1 = "CUST_ADD1";
	public static final String KEY_ADD2 = "CUST_ADD2";
	public static final String KEY_PHONE = "CUST_PHONE";
	public static final String KEY_PHONE2 = "CUST_OTH_C";

	public static final String KEY_STDCODE = "PARTY_STD_";
	public static final String KEY_PINCODE = "CUST_PINCO";
	public static final String KEY_MIDDLENAME = "PARTY_MNAM";
	public static final String KEY_LASTNAME = "PARTY_LNAM";
	public static final String KEY_FIRSTNAME = "PARTY_FNAM";
	public static final String KEY_UPDATEDAT_MILLISECONDS = "updated_at_milliseconds";

	/**
	 * Kept so writeDBtoSDCard can locate the app's files directory.
	 */
	private Context context;

	public StoreDbHelperThai(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Left empty, so raising DATABASE_VERSION changes nothing in this class.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Array positions map to columns as 0 PARENTID, 3 town, 4 shop name, 5 and 6 addresses, 8 and
	 * 9 phones, 10 STD code, 11 pin code, 13 to 15 first, middle and last names, and 16 state;
	 * positions 1, 2, 7 and 12 are not stored. The array needs at least 17 entries, or an
	 * ArrayIndexOutOfBoundsException is thrown. No existence check is made, and the update-time
	 * column is not set here.
	 */
	public void insert(String[] insterarray) {

		String details = insterarray[0] + " " + insterarray[1] + " " + insterarray[2]
						+ " " + insterarray[3] + " " + insterarray[4] + " "
						+ insterarray[5] + " " + insterarray[6] + " "
						+ insterarray[7] + " " + insterarray[8] + " "
						+ insterarray[9] + " " + insterarray[10] + " "
						+ insterarray[11] + " " + insterarray[12] + " "
						+ insterarray[13] + " " + insterarray[14] + " "
						+ insterarray[15] + " ";

		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_PARENTID, insterarray[0]);
		contentValues.put(KEY_TOWNNAME, insterarray[3]);
		contentValues.put(KEY_SHOPNAME, insterarray[4]);
		contentValues.put(KEY_ADD1, insterarray[5]);
		contentValues.put(KEY_ADD2, insterarray[6]);
		contentValues.put(KEY_PHONE, insterarray[8]);
		contentValues.put(KEY_PHONE2, insterarray[9]);

		contentValues.put(KEY_STDCODE, insterarray[10]);
		contentValues.put(KEY_PINCODE, insterarray[11]);

		contentValues.put(KEY_FIRSTNAME, insterarray[13]);
		contentValues.put(KEY_MIDDLENAME, insterarray[14]);
		contentValues.put(KEY_LASTNAME, insterarray[15]);
		contentValues.put(KEY_STATENAME, insterarray[16]);

		SQLiteDatabase database = this.getWritableDatabase();

		database.insert(DATABASE_TABLE, null, contentValues);

		database.close();

	}

	/**
	 * this function is used to read the max value in the update date column of
	 * Store_Thai table
	 * 
	 * @return long
	 */
	public long getMaxLubData() {
		// MAX always yields one row, so simpleQueryForLong has a value to read; a NULL maximum, as
		// on an empty table, reads as 0. With stored times 1000 and 2500 the result is 2500.
		SQLiteDatabase database = this.getReadableDatabase();
		long maxData = 0;

		String selection = "SELECT MAX (" + KEY_UPDATEDAT_MILLISECONDS
				+ ") FROM " + DATABASE_TABLE;

		SQLiteStatement stmt = database.compileStatement(selection);
		maxData = stmt.simpleQueryForLong();
		database.close();
		Log.d(TAG, "getMaxColumnData maxData value : " + maxData);

		return maxData;
	}

	/**
	 * this fun is used to delete all rows from Store_Thai
	 * 
	 * @return int
	 */
	public int deleteAll() {
		SQLiteDatabase database = this.getWritableDatabase();
		// A null where clause removes every row of the table.
		int deletedRowCount = database.delete(DATABASE_TABLE, null, null);
		database.close();
		return deletedRowCount;
	}

	/**
	 * Get all stores matching the given state, city, location and store name
	 * 
	 * @param stateName
	 *            {String}
	 * @param city
	 *            {String}
	 * @param location
	 *            {String}
	 * @param nameOfStore
	 *            {String}
	 * 
	 * @return List<ThilandBikePoint>
	 * @throws SQLException
	 */
	public List<ThilandBikePoint> searchBikePoint(String stateName,
			String city, String location, String nameOfStore)
			throws SQLException {

		// Quotes are stripped because each value is written straight into the SQL text between
		// single quotes, where a quote would end the literal. For example, O'Neil becomes ONeil.
		if (stateName != null) {
			stateName = stateName.replaceAll("'", "");
		}
		if (city != null) {
			city = city.replaceAll("'", "");
		}
		if (location != null) {
			location = location.replaceAll("'", "");
		}
		if (nameOfStore != null) {
			nameOfStore = nameOfStore.replaceAll("'", "");
		}

		// query string
		String query = "SELECT "
				+ KEY_ID
				+ ","
				+ KEY_PARENTID
				+ ","
				+ KEY_ADD1
				+ ","
				+ KEY_TOWNNAME
				+ ","
				+ KEY_DISTRICT_NAME
				+ ","
				+ KEY_PHONE
				+ ","
				+ KEY_PHONE2
				+ ","
				+ KEY_ADD1
				+ ","
				+ KEY_ADD2
				+ ","
				+ KEY_FIRSTNAME
				+ ","
				+ KEY_MIDDLENAME
				+ ","
				+ KEY_LASTNAME
				+ ","
				+ KEY_SHOPNAME
				+ " from "
				+ DATABASE_TABLE
				+ " "
				+ ((stateName == null && city == null && location == null && nameOfStore == null) ? "" : "where ");

		// The SELECT above appends "where " only when at least one argument is non-null. Each
		// non-null argument then adds one condition, with " AND " written only if an earlier
		// argument added one. The state test has no wildcards, so it must match the whole value,
		// while city, location and name match substrings. City filters the DISTRICT_N column, and
		// location filters both address columns. An empty string is non-null: for the state it
		// matches only empty values, and elsewhere '%%' matches any non-null value. Example: state
		// "X" and location "Y" give "where STATENAME LIKE 'X'  AND ( CUST_ADD1 LIKE '%Y%' OR
		// CUST_ADD2 LIKE '%Y%') ".
		if (stateName != null)
			query = query.concat(KEY_STATENAME + " LIKE '" + stateName + "' ");

		// add a AND keyword to add searching parameter
		if (city != null) {
			if (stateName != null) {
				query = query.concat(" AND ");
			}
			query = query.concat(KEY_DISTRICT_NAME + " LIKE '%" + city + "%' ");
		}
		if (location != null) {
			if (city != null || stateName != null) {
				query = query.concat(" AND ");
			}

			query = query.concat("( " + KEY_ADD1 + " LIKE '%" + location
					+ "%' OR " + KEY_ADD2 + " LIKE '%" + location + "%') ");

		}
		if (nameOfStore != null) {
			if (location != null || city != null || stateName != null) {
				query = query.concat(" AND ");
			}
			query = query.concat(KEY_SHOPNAME + " LIKE '%" + nameOfStore
					+ "%' ");

		}

		// The ORDER BY clause is always appended; every earlier fragment ends with a space, so it
		// joins cleanly with or without a WHERE clause.
		query = query.concat("ORDER BY " + KEY_SHOPNAME + " ASC," + KEY_TOWNNAME
				+ " ASC;");

		List<ThilandBikePoint> listBikePoints = new ArrayList<ThilandBikePoint>();

		// execute query
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor mCursor = database.rawQuery(query, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			// move to first and check for null
			// get values until it doesnt reach at end of list

			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);

				ThilandBikePoint objBikePoints = new ThilandBikePoint();
				

				// All columns read below are in the SELECT list, so getColumnIndex and
				// getColumnIndexOrThrow both find them.
				objBikePoints.setParentId(mCursor.getString(mCursor
						.getColumnIndexOrThrow(KEY_PARENTID)));
				objBikePoints.setStoreName((mCursor.getString(mCursor
						.getColumnIndexOrThrow(KEY_SHOPNAME))));

				String TownName = mCursor.getString(mCursor
						.getColumnIndexOrThrow(KEY_TOWNNAME));
				if (!TextUtils.isEmpty(TownName)) {
					if (TownName.endsWith("."))
						TownName.substring(0, (TownName.length() - 1));
					
				}
				objBikePoints.setDistrict(mCursor.getString(mCursor
						.getColumnIndexOrThrow(KEY_DISTRICT_NAME)));
				objBikePoints.setOwnerFirstName(mCursor.getString(mCursor
						.getColumnIndex(KEY_FIRSTNAME)));
				objBikePoints.setOwnerMiddleName(mCursor.getString(mCursor
						.getColumnIndex(KEY_MIDDLENAME)));
				objBikePoints.setOwnerLastName(mCursor.getString(mCursor
						.getColumnIndex(KEY_LASTNAME)));
				objBikePoints.setAddress1(mCursor.getString(mCursor
						.getColumnIndex(KEY_ADD1)));
				objBikePoints
						.setAddress2(mCursor.getString(mCursor
								.getColumnIndex(KEY_ADD2)));
				objBikePoints.setPhone1(mCursor.getString(mCursor
						.getColumnIndex(KEY_PHONE)));

				objBikePoints.setPhone2(mCursor.getString(mCursor
						.getColumnIndex(KEY_PHONE2)));

				// Because i always equals the list's current size, this appends, which keeps the
				// cursor's sort order.
				listBikePoints.add(i, objBikePoints);

			}

		}

		// When nothing matches, an empty list is returned rather than null.
		if (mCursor != null)
			mCursor.close();
		database.close();
		return listBikePoints;
	}

	/**
	 * Returns details of the store whose parent_id is equal to received value
	 * 
	 * @param Parent_ID
	 *            {String}
	 * @return BikePoints
	 */
	public BikePoints get_BikePoint_Detail(String Parent_ID) {

		// This stays null when no row has the given PARENTID, and callers receive null.
		BikePoints objBikePoints = null;

		SQLiteDatabase database = this.getReadableDatabase();

		// Null columns selects every column, so each getColumnIndexOrThrow below throws
		// IllegalArgumentException if that column is missing from the table.
		Cursor cursor = database.query(DATABASE_TABLE, // table
				null, // coulmns
				KEY_PARENTID + "=? ", // selection
				new String[] { Parent_ID }, // selection args
				null, // Group by
				null, // having
				null);

		// Only the first returned row is used; with several rows for one PARENTID, which one that
		// is is not fixed, because there is no ORDER BY.
		if (cursor != null && cursor.moveToFirst()) {

			objBikePoints = new BikePoints();
			

			objBikePoints
					.setAddressLine1(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ADD1)));
			objBikePoints
					.setAddressLine2(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ADD2)));
			objBikePoints
					.setBikepoint_id(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_PARENTID)));
			objBikePoints
					.setDistrict(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_DISTRICT_NAME)));
			objBikePoints
					.setFirstName(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_FIRSTNAME)));
			objBikePoints
					.setLastName(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_LASTNAME)));
			objBikePoints
					.setMiddaleName(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_MIDDLENAME)));
			objBikePoints
					.setPhone1(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_PHONE)));
			objBikePoints
					.setPhone2(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_PHONE2)));
			objBikePoints
					.setPinCode(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_PINCODE)));
			objBikePoints
					.setShopName(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_SHOPNAME)));
			objBikePoints
					.setTownName(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_TOWNNAME)));
			objBikePoints
					.setLocation(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_LOCATION)));
			objBikePoints
					.setStateName(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_STATENAME)));
			objBikePoints
					.setStdCode(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_STDCODE)));

		}

		if (cursor != null)
			cursor.close();
		database.close();

		return objBikePoints;
	}

	/**
	 * this function is used to insert Store_Thai data into the database; if
	 * the row is already present in the database then it updates the data
	 * else it inserts the data
	 * 
	 * @Param bikePoint
	 * @return long
	 */
	public long insertOrUpdate(ThilandBikePoint bikePoint) {

		ContentValues values = new ContentValues();
		values.put(KEY_PARENTID, bikePoint.getParentId());
		values.put(KEY_DISTRICT_NAME, bikePoint.getDistrict());
		values.put(KEY_STATENAME, bikePoint.getState());
		values.put(KEY_TOWNNAME, bikePoint.getTown());
		values.put(KEY_SHOPNAME, bikePoint.getStoreName());
		values.put(KEY_ADD1, bikePoint.getAddress1());
		values.put(KEY_ADD2, bikePoint.getAddress2());
		values.put(KEY_PHONE, bikePoint.getPhone1());
		values.put(KEY_PHONE2, bikePoint.getPhone2());
		values.put(KEY_PINCODE, bikePoint.getPinCode());
		values.put(KEY_FIRSTNAME, bikePoint.getOwnerFirstName());
		values.put(KEY_LASTNAME, bikePoint.getOwnerLastName());
		values.put(KEY_MIDDLENAME, bikePoint.getOwnerMiddleName());

		// Example: a point dated at 5000 ms stores 5000; a later point with a null date also
		// stores 5000. Before any dated point, the stored value is 0.
		Date updated_at = bikePoint.getUpdatedAt();

		if (updated_at != null) {
			// the point's update date is stored in milliseconds
			updateTime = updated_at.getTime();
		}

		values.put(KEY_UPDATEDAT_MILLISECONDS, updateTime);

		String Details = bikePoint.getParentId() + " "
				+ bikePoint.getStoreName() + " " + bikePoint.getAddress1()
				+ " " + bikePoint.getAddress2() + " "
				+ bikePoint.getOwnerFirstName() + " "
				+ bikePoint.getOwnerLastName();

		String whereClause = KEY_PARENTID + "=?";
		// String.valueOf turns a null parent id into the text "null", which then matches only rows
		// storing that literal text.
		String[] whereArgs = new String[] { String.valueOf(bikePoint.getParentId()) };

		SQLiteDatabase database = this.getWritableDatabase();

		long insertUpdateCount = -1;

		// The existence check reuses this open handle, and isBikePointPresent leaves it open, so
		// the update or insert that follows can still use it.
		if (isBikePointPresent(bikePoint.getParentId(), database)) {

			// The two branches return different things. Update returns the number of rows changed,
			// which can exceed 1 if insert(String[]) stored duplicates; insert returns the new row
			// id, or -1 on failure.
			insertUpdateCount = database.update(DATABASE_TABLE, values,
					whereClause, whereArgs);
		} else {

			insertUpdateCount = database.insert(DATABASE_TABLE, null, values);
		}

		database.close();
		return insertUpdateCount;
	}

	/**
	 * Copies a database file from the app's databases directory to the root of external storage.
	 */
	private void writeDBtoSDCard() {
		String DB_PATH = null;
		File sd = Environment.getExternalStorageDirectory();
		// From JELLY_BEAN_MR1 on, the directory is derived by replacing every "files" in the
		// files-directory path with "databases"; earlier versions append the package name and
		// "/databases/" to the files path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			DB_PATH = context.getFilesDir().getAbsolutePath()
					.replace("files", "databases")
					+ File.separator;
		else
			DB_PATH = context.getFilesDir().getPath() + context.getPackageName()
					+ "/databases/";

		// Nothing is written unless external storage reports it is writable.
		if (sd.canWrite()) {
			String currentDBPath = "Dradario_DB";
			String backupDBPath = "dradario_1011.db";
			File currentDB = new File(DB_PATH, currentDBPath);
			File backupDB = new File(sd, backupDBPath);

			try {

				// When the source file is absent, nothing is copied. When it is present,
				// FileOutputStream truncates any earlier backup before the transfer, and any
				// exception is printed and dropped.
				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * This function will check if a row having KEY_PARENTID same as value of
	 * KEY_PARENTID column is present or not. This function also takes
	 * SQLiteDatabase as an input as SQLiteDatabase creates only one
	 * instance.this function closes the cursor
	 * 
	 * @param KEY_PARENTID_value
	 * @param sqLiteDatabase
	 * @return true if such a row exists
	 */
	public boolean isBikePointPresent(String KEY_PARENTID_value,
			SQLiteDatabase sqLiteDatabase) {

		// The caller owns the database handle, so this method closes only its cursor, on both
		// branches.
		boolean isPresent = false;

		String where = KEY_PARENTID + "=?";

		Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE, // table
				null, // coulmns
				where, // selection
				new String[] { String.valueOf(KEY_PARENTID_value) }, // selection args
				null, // Group by
				null, // having
				null);

		// Any count above zero counts as present, so duplicate rows still give true.
		if (cursor != null && cursor.getCount() > 0) {
			isPresent = true;
			cursor.close();
		} else {

			if (cursor != null)
				cursor.close();

		}
		return isPresent;
	}

	/**
	 * get all distinct state names from Store_Thai table
	 * 
	 * @return String[]
	 */
	public String[] getStateNames() {

		// DISTINCT keeps an empty string as a separate value, since only NULL is filtered out.
		String query = "Select DISTINCT " + KEY_STATENAME + " FROM "
				+ DATABASE_TABLE + " WHERE " + KEY_STATENAME
				+ " IS NOT NULL";

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cur = database.rawQuery(query, null);

		String[] states = null;
		// This returns null, not an empty array, when no state is found.
		if (cur != null && cur.moveToFirst()) {
			states = new String[cur.getCount()];

			for (int ii = 0; ii < states.length; ii++) {

				cur.moveToPosition(ii);
				String State_name = cur
						.getString(cur
								.getColumnIndexOrThrow(KEY_STATENAME));

				// An empty name leaves a null slot at its position. For example, values "A", ""
				// and "B" give ["A", null, "B"].
				if (State_name != null && !State_name.isEmpty()) {

					states[ii] = State_name;

				}
			}

		}

		if (cur != null)
			cur.close();
		database.close();

		return states;
	}

	/**
	 * Get all different cities from Store_Thai table .
	 * 
	 * @param stateName
	 *            {String}
	 * 
	 * @return String[]
	 */
	public String[] getCityNames(String stateName) {

		// With a null or empty stateName there is no where clause, so every distinct district,
		// NULL included, is read. Otherwise the state is compared with "=", which is exact and
		// case-sensitive, unlike the LIKE used in searchBikePoint.
		String whereClause = null;
		String[] whereArgs = null;

		if (stateName != null && !stateName.isEmpty()) {
			whereClause = KEY_STATENAME + "=? AND "
					+ KEY_DISTRICT_NAME + " IS NOT NULL";
			whereArgs = new String[] { stateName };

		}
		String[] columns = new String[] { KEY_DISTRICT_NAME };

		SQLiteDatabase database = this.getReadableDatabase();

		// Passing true as the first argument makes this a SELECT DISTINCT on the district column.
		Cursor cur = database.query(true, DATABASE_TABLE, columns, whereClause,
				whereArgs, null, null, null, null);

		String[] cities = new String[cur.getCount()];

		if (cur != null && cur.getCount() > 0) {

			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {

				String cityName = cur.getString(cur
						.getColumnIndexOrThrow(KEY_DISTRICT_NAME));


				if (cityName != null && !cityName.isEmpty()) {

					// Text from the first "(" onward is cut and the rest trimmed: "Old Town
					// (North)" becomes "Old Town". Two districts that differ only in brackets can
					// therefore yield the same name twice.
					if (cityName.indexOf("(") != -1) {
						cityName = cityName.substring(0,
								cityName.indexOf("(")).trim();

					}
					// NULL or empty district names leave null slots, and no rows give an empty
					// array rather than null.
					cities[i] = cityName;

				}
				cur.moveToNext();
			}

		}

		if (cur != null)
			cur.close();
		database.close();

		return cities;
	}

}
