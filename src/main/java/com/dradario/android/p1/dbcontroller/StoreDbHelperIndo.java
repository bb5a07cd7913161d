/*
 * Keeps store records in one SQLite table of the helper's database and reads them back, on top of
 * SQLiteHelperClass. Rows come in either from a positional string array through insert or from a
 * BikePoints model through insertOrUpdate, which asks isBikePointPresent about the parent id to
 * choose between update and insert. Reads turn cursor rows into BikePoints objects, or into arrays
 * of distinct state or district names. Every method that touches the database opens its own handle
 * and closes it before returning, except isBikePointPresent, which uses the caller's handle and
 * leaves it open. The static updateTime is shared by all instances and carries the last known
 * update time from one insertOrUpdate call to the next.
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

/**
 * This class will manage all the Operations related to P1 points
 * 
 */
public class StoreDbHelperIndo extends SQLiteHelperClass {
	/**
	 * Name of the single table that every query in this class reads or writes.
	 */
	public static final String DATABASE_TABLE = "Store_Indo";
	public static final String				KEY_ID							= "_id";

	/**
	 * Database name and version are handed to the superclass constructor, so every instance opens
	 * the same database.
	 */
	public static final String				DATABASE_NAME					= "Dradario_DB_6";
	public static final int					DATABASE_VERSION				= 1;


	public static final String				KEY_PARENTID					= "PARENTID";

	
	public static final String				KEY_STATENAME					= "STATENAME";
	public static final String				KEY_DISTRICT_NAME				= "DISTRICT_N";
	/**
	 * Holds the update time as epoch milliseconds; only insertOrUpdate writes it, and
	 * getMaxLubData reads its maximum.
	 */
	public static final String		KEY_UPDATEDAT_MILLISECONDS				= "updated_at_milliseconds";
	public static final String				KEY_TOWNNAME					= "TOWN_NAME";		

	public static final String				KEY_SHOPNAME					= "CUST_NAME";	


	public static final String				KEY_ADD1					= "CUST_ADD1";
	public static final String				KEY_ADD2					= "CUST_ADD2";

	public static final String				KEY_PHONE						= "CUST_PHONE";
	public static final String				KEY_PHONE2						= "CUST_OTH_C";
	
	public static final String				KEY_STDCODE						= "PARTY_STD_";

	
	public static final String				KEY_PINCODE						= "CUST_PINCO";

	public static final String				KEY_FIRSTNAME						= "PARTY_FNAM";
	public static final String				KEY_MIDDLENAME						= "PARTY_MNAM";
	public static final String				KEY_LASTNAME						= "PARTY_LNAM";

	public static final String	KEY_LOCATION	= "LOCATION";

	private static final String TAG = StoreDbHelperIndo.class.getName();
	/**
	 * Static, so it is shared by every instance; it starts at 0 and is only changed by
	 * insertOrUpdate when the model carries a date.
	 */
	public static long							updateTime	= 0;
	private Context								context;

	/**
	 * The null argument is the cursor factory, so the default cursor type is used.
	 */
	public StoreDbHelperIndo(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * With an empty body, raising DATABASE_VERSION runs no schema change in this class.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Inserts one store row built from the given array of column values.
	 * 
	 * @param values
	 *            positional store values; indexes 0 to 16 are read
	 */
	public void insert(String[] values) {
		String _log = values[0] + " " + values[1] + " " + values[2] + " " + values[3] + " " + values[4] + " " + values[5]
				+ " " + values[6] + " " + values[7] + " " + values[8] + " " + values[9] + " " + values[10] + " " + values[11]
				+ " " + values[12] + " " + values[13] + " " + values[14] + " " + values[15] + " ";
		
		// The array must hold at least 17 entries, or reading values[16] throws
		// ArrayIndexOutOfBoundsException. Each position maps to a fixed column: 0 parent id, 3
		// town, 4 shop, 5 and 6 address lines, 8 and 9 phones, 10 STD code, 11 pin code, 13 to 15
		// first, middle and last name, 16 state.
		ContentValues cv = new ContentValues();
		cv.put(KEY_PARENTID, values[0]);
		
		cv.put(KEY_TOWNNAME, values[3]);
		cv.put(KEY_SHOPNAME, values[4]);
		cv.put(KEY_ADD1, values[5]);
		cv.put(KEY_ADD2, values[6]);
		
		cv.put(KEY_PHONE, values[8]);
		cv.put(KEY_PHONE2, values[9]);
		cv.put(KEY_STDCODE, values[10]);
		cv.put(KEY_PINCODE, values[11]);
		cv.put(KEY_FIRSTNAME, values[13]);
		cv.put(KEY_MIDDLENAME, values[14]);
		cv.put(KEY_LASTNAME, values[15]);
		cv.put(KEY_STATENAME, values[16]);

		// District and updated-at are not set here, so rows added this way leave those columns at
		// the table's default.
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(DATABASE_TABLE, null, cv);
		db.close();
	}



	/**
	 * 
	 * @return long the largest stored updated-at time in milliseconds
	 */
	public long getMaxLubData() {

		SQLiteDatabase db = this.getReadableDatabase();
		// An aggregate without GROUP BY always yields exactly one row, so simpleQueryForLong has a
		// row to read even when the table is empty.
		String query = "SELECT MAX ("+StoreDbHelperIndo.KEY_UPDATEDAT_MILLISECONDS+") FROM " + StoreDbHelperIndo.DATABASE_TABLE;
		SQLiteStatement statement = db.compileStatement(query);
		long maxData = statement.simpleQueryForLong();
		db.close();
		Log.d(TAG,"getMaxColumnData maxData value : " + maxData);
		return maxData;
	}	
	
	

	/**
	 * Method to delete all records from the Table
	 */
	
	public int deleteAll() {
		// A null where clause deletes every row, and the returned count is the number of rows
		// removed.
		SQLiteDatabase db = this.getWritableDatabase();
		int delCount = db.delete(DATABASE_TABLE, null, null);
		db.close();
		return delCount;

	}

	/**
	 * Searches stores matching every non-null filter; single quotes are
	 * stripped from the filters before they are put into the query.
	 * 
	 * @return List<BikePoints> ordered by shop name and town name
	 */
	public List<BikePoints> searchBikePoint(String state, String district, String townName, String store)throws SQLException {
		// Each filter is optional; a null filter adds no condition. Quotes are removed because the
		// values are spliced straight into the SQL text below.
		if (state != null)
			state = state.replaceAll("'", "");
		if (district != null)
			district = district.replaceAll("'", "");
		if (townName != null)
			townName = townName.replaceAll("'", "");
		if (store != null)
			store = store.replaceAll("'", "");
		String query_latest;
		String query_PS = "SELECT " + StoreDbHelperIndo.KEY_ID + "," + StoreDbHelperIndo.KEY_PARENTID + ","+StoreDbHelperIndo.KEY_ADD1+"," + StoreDbHelperIndo.KEY_TOWNNAME
				+ "," + StoreDbHelperIndo.KEY_DISTRICT_NAME + "," + StoreDbHelperIndo.KEY_PHONE + ","
				+ StoreDbHelperIndo.KEY_PHONE2
				+ "," 
				+ StoreDbHelperIndo.KEY_ADD1+ ","+ StoreDbHelperIndo.KEY_ADD2
				+ "," + StoreDbHelperIndo.KEY_FIRSTNAME + "," + StoreDbHelperIndo.KEY_MIDDLENAME 
				+ "," + StoreDbHelperIndo.KEY_LASTNAME 
				+ "," + StoreDbHelperIndo.KEY_SHOPNAME
				+ " from " + DATABASE_TABLE + " where ";
		// State is matched with LIKE but without wildcards, so it must equal the whole stored
		// value; SQLite's LIKE still ignores ASCII case.
		if (state != null)
			query_latest = query_PS.concat(StoreDbHelperIndo.KEY_STATENAME + " LIKE '" + state + "' ");
		else
			query_latest = query_PS;
		// " AND " is only added when an earlier filter wrote a condition, so the first present
		// filter always follows "where " directly.
		if (district != null) {
			if (state != null)
				query_latest = query_latest.concat(" AND ");
			query_latest = query_latest.concat(StoreDbHelperIndo.KEY_DISTRICT_NAME + " LIKE '%" + district+ "%' ");
		}
		// The town filter is matched as a substring of either address line, not of the TOWN_NAME
		// column. Example with only townName "Kot": "( CUST_ADD1 LIKE '%Kot%' OR CUST_ADD2 LIKE
		// '%Kot%') ".
		if (townName != null) {
			if (district != null || state != null)
				query_latest = query_latest.concat(" AND ");
			query_latest = query_latest.concat("( "+StoreDbHelperIndo.KEY_ADD1+ " LIKE '%" + townName+ "%' OR "+StoreDbHelperIndo.KEY_ADD2+ " LIKE '%" + townName+ "%') ");
		}
		// Example with only district "Pu" and store "X": "where DISTRICT_N LIKE '%Pu%'  AND
		// CUST_NAME LIKE '%X%' ORDER BY CUST_NAME ASC,TOWN_NAME ASC;".
		if(store != null){
			if (townName != null || district != null || state != null)
				query_latest = query_latest.concat(" AND ");
			query_latest = query_latest.concat(StoreDbHelperIndo.KEY_SHOPNAME + " LIKE '%" + store+ "%' ");
		}
		// ORDER BY is appended directly after "where " or the last filter; with all four filters
		// null an always-true condition is put after "where " so the query stays valid.
		if (state == null && district == null && townName == null && store == null)
			query_latest = query_latest.concat("1 ");
		query_latest = query_latest.concat("ORDER BY "+StoreDbHelperIndo.KEY_SHOPNAME+" ASC,"+StoreDbHelperIndo.KEY_TOWNNAME+" ASC;");

		// No matches, or a null cursor, gives an empty list, never null.
		List<BikePoints> listBikePoints = new ArrayList<BikePoints>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor mCursor = db.rawQuery(query_latest, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			// Rows are read in query order, so list index i holds cursor row i and the list keeps
			// the shop-name and town-name sort.
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				BikePoints objBikePoints = new BikePoints();

				objBikePoints.setShopParentId(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_PARENTID)));
				objBikePoints.setShopName(mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_SHOPNAME)));
				String townname =  mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_TOWNNAME));
				// A null town name is kept as null; one
				// trailing dot is removed, so "Pune." is shown as "Pune".
				if(townname != null && townname.endsWith("."))
					townname = townname.substring(0,townname.length()-1);
				objBikePoints.setTownName(townname);
				// These columns are all in the SELECT list above, so getColumnIndex finds them
				// here.
				objBikePoints.setFirstName(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_FIRSTNAME)));
				objBikePoints.setMiddaleName(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_MIDDLENAME)));
				objBikePoints.setLastName(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_LASTNAME)));
				objBikePoints.setAddressLine1(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_ADD1)));
				objBikePoints.setAddressLine2(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_ADD2)));
				objBikePoints.setPhone1(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_PHONE)));
				objBikePoints.setPhone2(mCursor.getString(mCursor.getColumnIndex(StoreDbHelperIndo.KEY_PHONE2)));
				listBikePoints.add(i, objBikePoints);
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}
		db.close();
		return listBikePoints;
	}

	// THIS FUNCTION RETURNS THE BIKE POINT OBJECT BASED ON BIKPOINT ID
	public BikePoints get_BikePoint_Detail(String Parent_ID) {
		// Stays null when no row has this parent id, so callers must check for null.
		BikePoints objBikePoints = null;

		SQLiteDatabase db = this.getReadableDatabase();

		// A null column list selects every column, which the getters below rely on, including
		// LOCATION and the state name that the search query does not select.
		Cursor objCursor = db.query(DATABASE_TABLE, null,
				StoreDbHelperIndo.KEY_PARENTID + "=? ",
				new String[] { Parent_ID }, null, null, null);

		if (objCursor != null && objCursor.moveToFirst()) {
			// assuming only one row exists
			objBikePoints = new BikePoints();
			objBikePoints.setAddressLine1(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_ADD1)));
			objBikePoints.setAddressLine2(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_ADD2)));
			objBikePoints.setBikepoint_id(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_PARENTID)));
			objBikePoints.setDistrict(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_DISTRICT_NAME)));
			objBikePoints.setFirstName(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_FIRSTNAME)));
			objBikePoints.setLastName(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_LASTNAME)));
			objBikePoints.setMiddaleName(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_MIDDLENAME)));
			objBikePoints.setPhone1(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_PHONE)));
			objBikePoints.setPhone2(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_PHONE2)));
			objBikePoints.setPinCode(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_PINCODE)));
			objBikePoints.setShopName(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_SHOPNAME)));
		
			objBikePoints.setTownName(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_TOWNNAME)));
			
			objBikePoints.setLocation(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_LOCATION)));
			
			objBikePoints.setStateName(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_STATENAME)));
			objBikePoints.setStdCode(objCursor.getString(objCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_STDCODE)));
			
		}
		if (objCursor != null) {
			objCursor.close();
		}
		db.close();
		return objBikePoints;
	}

	/**
	 * Updates the row with the same parent id if one exists, otherwise
	 * inserts a new row.
	 * 
	 * @param bikePoints
	 *            store to write
	 * @return long : number of updated rows, or the new row id on insert
	 *         (-1 on failure)
	 */
	public long insertOrUpdate(BikePoints bikePoints) {
		// The parent id is both stored and used as the match key, so it decides whether an
		// existing row is overwritten.
		ContentValues values = new ContentValues();
		values.put(StoreDbHelperIndo.KEY_PARENTID, bikePoints.getShopParentId());
		values.put(StoreDbHelperIndo.KEY_DISTRICT_NAME, bikePoints.getDistrict());
		
		values.put(StoreDbHelperIndo.KEY_TOWNNAME, bikePoints.getTownName());
		values.put(StoreDbHelperIndo.KEY_SHOPNAME, bikePoints.getShopName());
		values.put(StoreDbHelperIndo.KEY_ADD1, bikePoints.getAddressLine1());
		values.put(StoreDbHelperIndo.KEY_ADD2, bikePoints.getAddressLine2());
		
		values.put(StoreDbHelperIndo.KEY_PHONE, bikePoints.getPhone1());
		
		values.put(StoreDbHelperIndo.KEY_PHONE2, bikePoints.getPhone2());
		values.put(StoreDbHelperIndo.KEY_PINCODE, bikePoints.getPinCode());
		
		values.put(StoreDbHelperIndo.KEY_FIRSTNAME, bikePoints.getFirstName());
		
		values.put(StoreDbHelperIndo.KEY_LASTNAME, bikePoints.getLastName());
		values.put(StoreDbHelperIndo.KEY_MIDDLENAME, bikePoints.getMiddaleName());
		// keeps the last known update time when the model has none
		Date updateAtTime = bikePoints.getUpdated_at();
		if(updateAtTime != null)
		updateTime = updateAtTime.getTime();
		// Example: if the first call after startup has no date, 0 is stored; after a call with a
		// date, later calls without a date store that same time.
		values.put(StoreDbHelperIndo.KEY_UPDATEDAT_MILLISECONDS, updateTime);

		String _log = bikePoints.getShopParentId() + " " + bikePoints.getShopName() + " " + bikePoints.getAddressLine1() + " "
				+ bikePoints.getAddressLine2() + " " + bikePoints.getFirstName() + " " + bikePoints.getLastName();

		
		long upsertStatus;

		// On update, every row with this parent id gets the new values, and the row count is
		// returned instead of a row id.
		String WHERE_CLAUSE = StoreDbHelperIndo.KEY_PARENTID + "=?" ;
		String[] whereArgs = { String.valueOf(bikePoints.getShopParentId()) };
		
		SQLiteDatabase db = this.getWritableDatabase();

		// The check and the write use the same open handle, which is closed only after the write.
		if (isBikePointPresent(bikePoints.getShopParentId(), db)) {
			// if data for P1 points is already present, we will update record
			// with this branch point
			upsertStatus = db.update(DATABASE_TABLE, values, WHERE_CLAUSE, whereArgs);

		} else {
			upsertStatus = db.insert(DATABASE_TABLE, null, values);

		}

		db.close();

		return upsertStatus;

	}

	// Method to validate that the entry point is present on local database in &
	// Table
	// in success- returns true
	// in failure - returns false

	public boolean isBikePointPresent(String Point_Id, SQLiteDatabase db) {
		// Uses the handle passed in and does not close it; the caller owns that handle and must
		// close it.
		String WHERE_CLAUSE = StoreDbHelperIndo.KEY_PARENTID + "=?";
		
		// For a String argument String.valueOf resolves to the Object overload, so a null id
		// becomes the text "null" and matches only rows holding that text.
		Cursor cursor = db.query(DATABASE_TABLE, null, WHERE_CLAUSE, new String[] { String.valueOf(Point_Id) }, null, null, null);

		// Only whether any row exists matters; the cursor is closed on both branches so it is not
		// left open.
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
	
	public String[] getStateNames() {
		// DISTINCT with IS NOT NULL gives each non-null state once, in whatever order SQLite
		// returns them.
		String query= "Select DISTINCT "+StoreDbHelperIndo.KEY_STATENAME+" FROM " + DATABASE_TABLE + " WHERE " + StoreDbHelperIndo.KEY_STATENAME + " IS NOT NULL";
		// Stays null when the table has no state names, so callers must handle a null array,
		// unlike getCityNames, which returns an empty one.
		String[] states = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery(query, null);

		if (cur != null && cur.moveToFirst()) {
			states = new String[cur.getCount()];
			for (int i = 0; i < states.length; i++) {
				cur.moveToPosition(i);
				String State_name = cur.getString(cur.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_STATENAME));
				// An empty-string state leaves its slot null, so the array can hold null entries
				// at the same positions as the cursor rows.
				if (State_name != null && !State_name.isEmpty()) {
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
	
	
	
	public String[] getCityNames(String State_Name) {
		
		String whereClause = null;
		String[] whereArgs = null;
		// A null or empty state drops the filter, so districts from every state are returned, and
		// a null district can then appear as a null slot.
		if (State_Name != null && !State_Name.isEmpty()) {
			whereClause = StoreDbHelperIndo.KEY_STATENAME + "=? AND "+StoreDbHelperIndo.KEY_DISTRICT_NAME + " IS NOT NULL";
			whereArgs = new String[] { State_Name };
		}
		String REQUIRED_COLS[] = { StoreDbHelperIndo.KEY_DISTRICT_NAME };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db.query(true,DATABASE_TABLE, REQUIRED_COLS, whereClause , whereArgs, null, null, null, null);
		// The array is sized from the distinct row count before trimming, so it can still hold
		// repeated names after the cut below.
		String[] cities = new String[mCursor.getCount()];
		
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
			for(int i=0;i<mCursor.getCount();i++){
				String cityName = mCursor.getString(mCursor.getColumnIndexOrThrow(StoreDbHelperIndo.KEY_DISTRICT_NAME));
				if(cityName != null && !cityName.isEmpty()){
					// drops a trailing "(...)" part from the district name
					if(cityName.indexOf("(") != -1)
						cityName = cityName.substring(0, cityName.indexOf("(")).trim();
					
					cities[i] = cityName;
				}
				// moveToNext advances one row per pass, matching slot i to cursor row i.
				mCursor.moveToNext();
			}

		}
		if (mCursor != null) {
			mCursor.close();
		}
		db.close();

		return cities;
	}
	
}
