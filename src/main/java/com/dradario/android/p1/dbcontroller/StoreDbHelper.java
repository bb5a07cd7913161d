/*
 * Stores shop records for bike points in one SQLite table and turns them back into BikePoints
 * objects. Rows come in either as a positional string array through insert or as a BikePoints
 * through insertOrUpdate. insertOrUpdate calls isBikePointPresent on the same open database to
 * choose between an update and an insert. The read side offers a filtered search, a lookup of one
 * record by parent id, distinct state and district lists, and the newest stored update time. Each
 * method except isBikePointPresent opens the database itself and closes it before returning; the
 * static updateTime is shared by every instance.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dradario.android.p1.model.BikePoints;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoreDbHelper extends SQLiteHelperClass{

	// The index (key) column name for use in where clauses.
	public static final String KEY_ID = "_id";
	/**
	 * Parent id of a shop, used as the lookup key by get_BikePoint_Detail, insertOrUpdate and
	 * isBikePointPresent, though nothing shown here forces it to be unique.
	 */
	public static final String KEY_PARENTID = "PARENTID";
	public static final String KEY_SHOPNAME = "CUST_NAME";
	public static final String KEY_ADD1 = "CUST_ADD1";
	public static final String KEY_ADD2 = "CUST_ADD2";
	public static final String KEY_TOWNNAME = "TOWN_NAME";
	public static final String KEY_DISTRICT_NAME = "DISTRICT_N";
	public static final String KEY_PHONE = "CUST_PHONE";
	public static final String KEY_PHONE2 = "CUST_OTH_C";
	public static final String KEY_PINCODE = "CUST_PINCO";
	public static final String KEY_FIRSTNAME = "PARTY_FNAM";
	public static final String KEY_MIDDLENAME = "PARTY_MNAM";
	public static final String KEY_LASTNAME = "PARTY_LNAM";
	public static final String KEY_STATENAME = "STATENAME";
	public static final String KEY_LOCATION = "LOCATION";
	public static final String KEY_STDCODE = "PARTY_STD_";
	/**
	 * Row modification time in epoch milliseconds, written by insertOrUpdate and read as a maximum
	 * by getMaxLubData.
	 */
	public static final String KEY_UPDATEDAT_MILLISECONDS = "updated_at_milliseconds";
	
	/**
	 * Update time carried from one insertOrUpdate call to the next: when a BikePoints has no
	 * updated_at date, the value from the previous call (0 before any) is stored instead. Being
	 * static, it is shared by every helper instance.
	 */
	public static long updateTime = 0;
	private Context context;
	private static final String TAG = StoreDbHelper.class.getName();

	public static final String DATABASE_NAME = "Dradario_DB_6";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_TABLE = "Store";

	public StoreDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration steps between versions.
	}

	/**
	 * Maps a positional record onto columns: index 0 is the parent id, 3 the town, 4 the shop
	 * name, 5 and 6 the address lines, 8 and 9 the phones, 10 the STD code, 11 the pin code, 13 to
	 * 15 the first, middle and last names, and 16 the state. Indexes 1, 2, 7 and 12 are not
	 * stored, and no update time is written. The array needs at least 17 elements, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void insert(String[] insterarray) {
		StringBuilder insertString = new StringBuilder();

		insertString.append(insterarray[0]).append(" ").append(insterarray[1]).append(" ").append(insterarray[2])
				.append(" ").append(insterarray[3]).append(" ").append(insterarray[4]).append(" ")
				.append(insterarray[5]).append(" ").append(insterarray[6]).append(" ").append(insterarray[7])
				.append(" ").append(insterarray[8]).append(" ").append(insterarray[9]).append(" ")
				.append(insterarray[10]).append(" ").append(insterarray[11]).append(" ").append(insterarray[12])
				.append(" ").append(insterarray[13]).append(" ").append(insterarray[14]).append(" ")
				.append(insterarray[15]).append(" ");

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PARENTID, insterarray[0]);
		initialValues.put(KEY_TOWNNAME, insterarray[3]);
		initialValues.put(KEY_SHOPNAME, insterarray[4]);
		initialValues.put(KEY_ADD1, insterarray[5]);
		initialValues.put(KEY_ADD2, insterarray[6]);
		initialValues.put(KEY_PHONE, insterarray[8]);
		initialValues.put(KEY_PHONE2, insterarray[9]);
		initialValues.put(KEY_STDCODE, insterarray[10]);
		initialValues.put(KEY_PINCODE, insterarray[11]);

		initialValues.put(KEY_FIRSTNAME, insterarray[13]);
		initialValues.put(KEY_MIDDLENAME, insterarray[14]);
		initialValues.put(KEY_LASTNAME, insterarray[15]);
		initialValues.put(KEY_STATENAME, insterarray[16]);

		// The database is opened and closed around this one row, so loading many records opens it
		// once per call.
		SQLiteDatabase dbObj = getWritableDatabase();
		dbObj.insert(DATABASE_TABLE, null, initialValues);
		dbObj.close();
	}

	/**
	 * The null where clause makes delete remove every row in the table, and the method returns
	 * whatever delete reports.
	 */
	public int deleteAll() {
		SQLiteDatabase dbObj = getWritableDatabase();
		int rowcount = dbObj.delete(DATABASE_TABLE, null, null);
		dbObj.close();
		return rowcount;
	}

	/**
	 * Each non-null argument adds one condition and the conditions are joined with AND. State must
	 * match the whole value through LIKE, while city, location and shop name match as substrings,
	 * with location checked against either address line. Example: state Kerala and city Koch with
	 * the rest null gives where STATENAME LIKE 'Kerala'  AND DISTRICT_N LIKE '%Koch%', ordered by
	 * shop name then town.
	 */
	public List<BikePoints> searchBikePoint(String state, String city, String location, String shopName)
			throws SQLException {

		// The values are spliced into single-quoted SQL literals, so apostrophes are removed to
		// keep each literal closed; O'Neil searches for ONeil. Percent and underscore are kept and
		// still act as LIKE wildcards.
		if (state != null) {
			state = state.replaceAll("'", "");
		}
		if (city != null) {
			city = city.replaceAll("'", "");
		}
		if (location != null) {
			location = location.replaceAll("'", "");
		}

		if (shopName != null) {
			shopName = shopName.replaceAll("'", "");
		}
		
		String selectQuery = "SELECT " + KEY_ID + "," + KEY_PARENTID + "," + KEY_ADD1 + "," + KEY_TOWNNAME + ","
				+ KEY_DISTRICT_NAME + "," + KEY_PHONE + "," + KEY_PHONE2 + "," + KEY_ADD1 + "," + KEY_ADD2 + ","
				+ KEY_FIRSTNAME + "," + KEY_MIDDLENAME + "," + KEY_LASTNAME + "," + KEY_SHOPNAME + " from "
				+ DATABASE_TABLE + " where ";

		if (state != null) {
			selectQuery = selectQuery.concat(KEY_STATENAME + " LIKE '" + state + "' ");
		}

		if (city != null) {
			if (state != null) {
				selectQuery = selectQuery.concat(" AND ");
			}
			selectQuery = selectQuery.concat(KEY_DISTRICT_NAME + " LIKE '%" + city + "%' ");
		}
		if (location != null) {

			// AND is written only when an earlier condition exists, which is exactly when one of
			// the earlier arguments is non-null.
			if (city != null || state != null) {
				selectQuery = selectQuery.concat(" AND ");
			}

			selectQuery = selectQuery.concat("( " + KEY_ADD1 + " LIKE '%" + location + "%' OR " + KEY_ADD2 + " LIKE '%"
					+ location + "%') ");
		}

		if (shopName != null) {
			if (city != null || location != null || state != null) {
				selectQuery = selectQuery.concat(" AND ");
			}
			selectQuery = selectQuery.concat(KEY_SHOPNAME + " LIKE '%" + shopName + "%' ");
		}

		// With every argument null, the text would end in a bare where; 1=1 keeps the query valid
		// and matches all rows.
		if (state == null && city == null && location == null && shopName == null) {
			selectQuery = selectQuery.concat("1=1 ");
		}

		selectQuery = selectQuery.concat("ORDER BY " + KEY_SHOPNAME + " ASC," + KEY_TOWNNAME + " ASC;");

		List<BikePoints> _fields = new ArrayList<BikePoints>();

		SQLiteDatabase dbObj = getReadableDatabase();
		Cursor mCursor = dbObj.rawQuery(selectQuery, null);

		BikePoints _field;
		// moveToFirst is false for an empty result, so the method then returns an empty list
		// rather than null.
		if (mCursor != null && mCursor.moveToFirst()) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				_field = new BikePoints();
				_field.setShopParentId(
						mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_PARENTID)));
				_field.setShopName(
						mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_SHOPNAME)));
				// Town names lose one trailing period, so Pune. becomes Pune.
				String address1 = mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_TOWNNAME));

				if (address1 != null && address1.endsWith(".")) {
					address1 = address1.substring(0, address1.length() - 1);
				}

				_field.setTownName(address1);

				_field.setFirstName(mCursor.getString(mCursor.getColumnIndex(StoreDbHelper.KEY_FIRSTNAME)));
				_field.setMiddaleName(mCursor.getString(mCursor.getColumnIndex(StoreDbHelper.KEY_MIDDLENAME)));
				_field.setLastName(mCursor.getString(mCursor.getColumnIndex(StoreDbHelper.KEY_LASTNAME)));

				_field.setAddressLine1(mCursor.getString(mCursor.getColumnIndex(KEY_ADD1)));
				_field.setAddressLine2(mCursor.getString(mCursor.getColumnIndex(KEY_ADD2)));

				_field.setPhone1(mCursor.getString(mCursor.getColumnIndex(KEY_PHONE)));
				_field.setPhone2(mCursor.getString(mCursor.getColumnIndex(KEY_PHONE2)));

				// On each pass i equals the current list size, so this adds the entry at the end.
				_fields.add(i, _field);
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}
		dbObj.close();
		return _fields;
	}
	
	/**
	 * Get max LUB date of table
	 * 
	 * @return long max date value
	 */
	public long getMaxLubData() {
		long dDate=0;
		SQLiteDatabase mDb = getReadableDatabase();
		String SQL_QUERY = "SELECT MAX (" + KEY_UPDATEDAT_MILLISECONDS + ") FROM "
				+ DATABASE_TABLE;

		// MAX over the whole table yields one value, which simpleQueryForLong reads from the first
		// column of the first row.
		SQLiteStatement querySeqLst = mDb.compileStatement(SQL_QUERY);
		dDate = querySeqLst.simpleQueryForLong();

		mDb.close();
		Log.d(TAG, "getMaxColumnData maxData value : " + dDate);

		return dDate;
	}
	
	
	/**
	 * Returns the first row whose parent id equals Parent_ID, with all columns selected, or null
	 * when no row matches. Parent_ID is bound as an argument, so quotes need no stripping here.
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column such as LOCATION is
	 * missing from the table.
	 */
	public BikePoints get_BikePoint_Detail(String Parent_ID) {
		String[] tableColumns = null;
		String whereClause = StoreDbHelper.KEY_PARENTID + "=? ";
		String Args[] = { Parent_ID };
		BikePoints _field = null;
		SQLiteDatabase dbObj = getReadableDatabase();
		Cursor mCursor = dbObj.query(StoreDbHelper.DATABASE_TABLE, tableColumns, whereClause, Args, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			_field = new BikePoints();
			_field.setAddressLine1(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_ADD1)));
			_field.setAddressLine2(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_ADD2)));
			_field.setBikepoint_id(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_PARENTID)));
			_field.setDistrict(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_DISTRICT_NAME)));
			_field.setFirstName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_FIRSTNAME)));
			_field.setLastName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_LASTNAME)));
			_field.setMiddaleName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_MIDDLENAME)));
			_field.setPhone1(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_PHONE)));
			_field.setPhone2(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_PHONE2)));
			_field.setPinCode(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_PINCODE)));
			_field.setShopName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_SHOPNAME)));
			_field.setTownName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_TOWNNAME)));
			_field.setLocation(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_LOCATION)));
			_field.setStateName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_STATENAME)));
			_field.setStdCode(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelper.KEY_STDCODE)));
		}
		if (mCursor != null) {
			mCursor.close();
		}
		dbObj.close();
		return _field;
	}

	
	/**
	 * Writes one BikePoints keyed by parent id: if isBikePointPresent finds a row, every row with
	 * that id is updated; otherwise a new row is inserted. The result therefore means the number
	 * of rows changed after an update, but the new row id after an insert, or -1 if the insert
	 * fails.
	 */
	public long insertOrUpdate(BikePoints objBikePoint) {
		ContentValues updateValues = new ContentValues();
		
		updateValues.put(StoreDbHelper.KEY_PARENTID, objBikePoint.getShopParentId());
		updateValues.put(StoreDbHelper.KEY_DISTRICT_NAME, objBikePoint.getDistrict());
		// STATENAME is filled from getTownCode, and LOCATION and the STD code column are not set
		// by this method.
		updateValues.put(StoreDbHelper.KEY_STATENAME, objBikePoint.getTownCode());
		updateValues.put(StoreDbHelper.KEY_TOWNNAME, objBikePoint.getTownName());
		updateValues.put(StoreDbHelper.KEY_SHOPNAME, objBikePoint.getShopName());
		updateValues.put(StoreDbHelper.KEY_ADD1, objBikePoint.getAddressLine1());
		updateValues.put(StoreDbHelper.KEY_ADD2, objBikePoint.getAddressLine2());
		updateValues.put(StoreDbHelper.KEY_PHONE, objBikePoint.getPhone1());
		updateValues.put(StoreDbHelper.KEY_PHONE2, objBikePoint.getPhone2());
		updateValues.put(StoreDbHelper.KEY_PINCODE, objBikePoint.getPinCode());
		updateValues.put(StoreDbHelper.KEY_FIRSTNAME, objBikePoint.getFirstName());
		updateValues.put(StoreDbHelper.KEY_LASTNAME, objBikePoint.getLastName());
		updateValues.put(StoreDbHelper.KEY_MIDDLENAME, objBikePoint.getMiddaleName());
	
		// A null updated_at leaves the previous updateTime in place, so the row gets the time of
		// the last dated record handled by any instance.
		Date updateAt = objBikePoint.getUpdated_at();
		if (updateAt != null) {
			updateTime = updateAt.getTime();
		}
		updateValues.put(StoreDbHelper.KEY_UPDATEDAT_MILLISECONDS, updateTime);
		
		
		StringBuilder insertString = new StringBuilder();
		insertString.append(objBikePoint.getShopParentId()).append(" ").append(objBikePoint.getShopName())
		  .append(" ").append(objBikePoint.getAddressLine1()).append(" ").append(objBikePoint.getAddressLine2())
		   .append(" ").append(objBikePoint.getFirstName()).append(" ").append(objBikePoint.getLastName());
		
		String whereCause = KEY_PARENTID + "=?";
		String[] whereArgs = { String.valueOf(objBikePoint.getShopParentId()) };
		 
		SQLiteDatabase dbObj = getWritableDatabase();
		long result = 0;
		
		// The presence check runs on dbObj while it is still open, which is why isBikePointPresent
		// must not close the database it is given.
		if(isBikePointPresent(objBikePoint.getShopParentId(),dbObj)){
			result = dbObj.update(DATABASE_TABLE, updateValues, whereCause, whereArgs);
					
		}else{
			result = dbObj.insert(DATABASE_TABLE, null, updateValues);
		}
		
		dbObj.close();
		return result;
	}
	
	

	/**
	 * Returns true when at least one row has this parent id. It runs on the caller's open database
	 * and leaves it open, closing only its own cursor. String.valueOf turns a null id into the
	 * text null, which then matches only a row whose parent id is that four-letter word.
	 */
	public boolean isBikePointPresent(String BikePointID_Parent,SQLiteDatabase dbObj) {
		Cursor mCursor = null;
		boolean _flag = false;
		String whereClause = KEY_PARENTID + "=?";
		String[] whereArgs = { String.valueOf(BikePointID_Parent) };
		
		mCursor = dbObj.query(StoreDbHelper.DATABASE_TABLE, null, whereClause, whereArgs, null, null, null);
		
		if (mCursor != null && mCursor.getCount() > 0)
		{	
			_flag = true;
			mCursor.close();
		}else{
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return _flag;
	}
	
	
	/**
	 * Returns each distinct non-null state name, or null when the table has none. Empty names pass
	 * the IS NOT NULL filter but are not copied, so their slots stay null, and callers must allow
	 * for null entries.
	 */
	public String[] getStateNames() {
				
		String selectQuery = "Select DISTINCT "+KEY_STATENAME+" FROM "+DATABASE_TABLE +" WHERE "+KEY_STATENAME+" IS NOT NULL";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(selectQuery, null);
		String[] states = null;
		if (cur != null && cur.moveToFirst()) {
			int size = cur.getCount();
			states = new String[size];
			for (int i = 0; i < states.length; i++) {
				cur.moveToPosition(i);
				
				String State_name = cur.getString(cur.getColumnIndexOrThrow(KEY_STATENAME));
				if(State_name != null && !State_name.isEmpty()){
					states[i] = State_name;
				}				
			}
		}
		
		if (cur != null) {
			cur.close();
		}
		db.close();

		return states;
	}
	
	
	/**
	 * Lists distinct district names for one state, or for the whole table when stateName is null
	 * or empty. In the whole-table case no IS NOT NULL filter applies, so a null district leaves
	 * its slot null. When nothing matches, the result is an empty array, not null.
	 */
	public String[] getCityNames(String stateName) {

		String whereClause = null;
		String[] whereArgs = null;
		if(stateName != null && !stateName.isEmpty()){
		    whereClause = KEY_STATENAME+"=?"+ " AND " + KEY_DISTRICT_NAME+" IS NOT NULL" ;
		    whereArgs = new String[] { stateName };
		}
		String[] whichColumns = { KEY_DISTRICT_NAME };

		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.query(true,DATABASE_TABLE, whichColumns, whereClause, whereArgs, null, null, null, null);
		String[] cities = new String[cur.getCount()];
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				
				String city_name = cur.getString(cur.getColumnIndexOrThrow(KEY_DISTRICT_NAME));
				if(city_name != null && !city_name.isEmpty()){
					// Drop any parenthesised suffix from the district name
					if( city_name.indexOf("(") != -1){
						// Example: Mumbai (Suburban) becomes Mumbai. The trimming happens after
						// DISTINCT, so two districts that differ only in their suffix produce the
						// same name twice.
						city_name = city_name.substring(0, city_name.indexOf("(")).trim();
					}
					cities[i]=city_name;
				}
				cur.moveToNext();
			}

		}
		
		if (cur != null) {
			cur.close();
		}
		db.close();

		return cities;
	}
}
