/*
 * Reads and writes lube recommendation rows in one table of the shared database. The table name
 * and its CREATE script are fixed at construction, so the subclasses reuse every method on their
 * own tables. Each call opens a connection, runs one statement or query and closes it, so no
 * handle outlives a call. Lookups narrow from brand to model to recommendations.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dradario.android.p1.model.LubeRecommender;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the lube recommendations for India in the shared Dradario_DB file, one row per
 * recommendation id; the Indo and Thai helpers keep theirs in tables of their own. Every method
 * opens its own connection and closes it before returning.
 */
public class LubeRecommenderDBHelper extends SQLiteHelperClass {

	/**
	 * Resolved from this class, so the Indo and Thai subclasses log under this same tag.
	 */
	private static final String TAG = LubeRecommenderDBHelper.class.getName();
	public static final String DB_NAME = "Dradario_DB";
	/**
	 * Matches the 10 the other helpers pass for this file; if this were lower than the file's
	 * version, SQLiteOpenHelper's default onDowngrade would throw.
	 */
	public static final int DB_VERSION = 10;
	public static final String TABLE_NAME = "lube_recommender";

	public static final String KEY_ID = "id";
	public static final String KEY_BRAND = "bike_manufacturer";
	public static final String KEY_MODEL = "bike_model";
	public static final String KEY_VISCOSITY = "viscocity";
	public static final String KEY_RECOMMENDATION = "recommendation";
	public static final String KEY_REFERENCE_URL = "reference_url";
	public static final String KEY_IMAGE_URL = "image_url";
	/**
	 * Holds Date.getTime epoch milliseconds as INTEGER, so MAX in getMaxLubData compares numbers,
	 * not text.
	 */
	public static final String KEY_UPDATEDAT_MILLISECONDS = "updated_at_milliseconds";

	/**
	 * Shared by the Indo and Thai tables; an edited column list reaches only newly created tables,
	 * since IF NOT EXISTS skips existing ones and onUpgrade migrates nothing.
	 */
	public static final String COLUMNS = " ("
			+ KEY_ID + " TEXT PRIMARY KEY,"
			+ KEY_BRAND + " TEXT,"
			+ KEY_MODEL + " TEXT,"
			+ KEY_VISCOSITY + " TEXT,"
			+ KEY_RECOMMENDATION + " TEXT,"
			+ KEY_REFERENCE_URL + " TEXT,"
			+ KEY_IMAGE_URL + " TEXT,"
			+ KEY_UPDATEDAT_MILLISECONDS + " INTEGER)";

	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + COLUMNS;

	/**
	 * Every read and write names this field rather than TABLE_NAME, so a subclass instance only
	 * touches its own table.
	 */
	private final String tableName;
	private final String createTableScript;

	public LubeRecommenderDBHelper(Context context) {
		this(context, TABLE_NAME, SCRIPT_CREATE_TABLE);
	}

	protected LubeRecommenderDBHelper(Context context, String tableName, String createTableScript) {
		super(context, DB_NAME, null, DB_VERSION);
		this.tableName = tableName;
		this.createTableScript = createTableScript;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for the helper that creates the file; otherwise SQLiteHelperClass.onOpen
		// creates the table, which is why the script carries IF NOT EXISTS.
		db.execSQL(createTableScript);
	}

	/**
	 * Replaces any earlier row with the same id. Returns the row id, or -1.
	 */
	public long insertOrUpdate(LubeRecommender lubeRecommender) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ID, lubeRecommender.getId());
		values.put(KEY_BRAND, lubeRecommender.getBrand());
		values.put(KEY_MODEL, lubeRecommender.getModel());
		values.put(KEY_VISCOSITY, lubeRecommender.getViscosity());
		values.put(KEY_RECOMMENDATION, lubeRecommender.getOil_Recommendation());
		values.put(KEY_REFERENCE_URL, lubeRecommender.getReference_URL());
		values.put(KEY_IMAGE_URL, lubeRecommender.getLube_img_url());
		// A null date leaves the column out, and since REPLACE deletes the older row rather than
		// merging into it, the stored time becomes NULL.
		if (lubeRecommender.getUpdated_at() != null) {
			values.put(KEY_UPDATEDAT_MILLISECONDS, lubeRecommender.getUpdated_at().getTime());
		}
		long rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// Closing here means the next call reopens the file, which runs SQLiteHelperClass.onOpen
		// and its create scripts again.
		db.close();
		return rowId;
	}

	/**
	 * The distinct brands, sorted. Never null.
	 */
	public List<String> getAllBrands() {
		return getDistinct(KEY_BRAND, KEY_BRAND + " IS NOT NULL", null);
	}

	/**
	 * The distinct models of the brand, sorted. Never null.
	 */
	public List<String> getAllModelsByBrand(String brand) {
		// String.valueOf turns a null brand into the text null, so the query then matches rows
		// whose brand is that literal text instead of throwing.
		return getDistinct(KEY_MODEL, KEY_BRAND + "=? AND " + KEY_MODEL + " IS NOT NULL",
				new String[]{String.valueOf(brand)});
	}

	private List<String> getDistinct(String column, String where, String[] whereArgs) {
		List<String> values = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// The leading true makes this SELECT DISTINCT; ASC uses SQLite's default binary collation,
		// so uppercase sorts first, for example Zeta before alpha.
		Cursor cursor = db.query(true, tableName, new String[]{column}, where, whereArgs, null, null, column + " ASC", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
			cursor.close();
		}
		db.close();
		return values;
	}

	/**
	 * Every recommendation stored for the brand and model. Never null.
	 */
	public List<LubeRecommender> getOilRecommendationByBrandAndModel(String brand, String model) {
		List<LubeRecommender> lubeRecommenders = new ArrayList<LubeRecommender>();
		SQLiteDatabase db = getReadableDatabase();
		String where = KEY_BRAND + "=? AND " + KEY_MODEL + "=?";
		String[] whereArgs = {String.valueOf(brand), String.valueOf(model)};
		// A null column array selects all columns, and each one is then found by name; a missing
		// column makes getColumnIndexOrThrow throw IllegalArgumentException.
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LubeRecommender lubeRecommender = new LubeRecommender();
				lubeRecommender.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
				lubeRecommender.setBrand(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BRAND)));
				lubeRecommender.setModel(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODEL)));
				lubeRecommender.setViscosity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_VISCOSITY)));
				lubeRecommender.setOil_Recommendation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RECOMMENDATION)));
				lubeRecommender.setReference_URL(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REFERENCE_URL)));
				lubeRecommender.setLube_img_url(cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMAGE_URL)));
				lubeRecommenders.add(lubeRecommender);
			}
			cursor.close();
		}
		db.close();
		return lubeRecommenders;
	}

	/**
	 * Get max LUB date of table
	 *
	 * @return long max date value, 0 when the table is empty
	 */
	public long getMaxLubData() {
		long dDate = 0;
		SQLiteDatabase mDb = getReadableDatabase();
		// MAX skips NULL times: stored values 1000, NULL and 2500 give 2500.
		String SQL_QUERY = "SELECT MAX (" + KEY_UPDATEDAT_MILLISECONDS + ") FROM " + tableName;

		SQLiteStatement querySeqLst = mDb.compileStatement(SQL_QUERY);
		dDate = querySeqLst.simpleQueryForLong();

		mDb.close();
		Log.d(TAG, "getMaxColumnData maxData value : " + dDate);

		return dDate;
	}
}
