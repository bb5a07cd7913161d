package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.NewsFeedModel;

/**
 * Caches news feed entries in the "news_feed" table of the shared Dradario_DB file, one row per
 * title. Every method opens its own database and closes it before returning.
 */
public class NewsFeedDBHelper extends SQLiteHelperClass {

	public static final String DB_NAME = "Dradario_DB";
	/**
	 * Must equal the version of the other helpers on the shared file.
	 */
	public static final int DB_VERSION = 10;
	public static final String TABLE_NAME = "news_feed";

	public static final String ID = "_id";
	public static final String NEWS_TITLE = "news_title";
	public static final String NEWS_DESCRIPTION = "news_description";
	public static final String IMAGE_URL = "image_url";

	/**
	 * NewsFeedModel has no id, so the title is the unique key.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NEWS_TITLE + " TEXT UNIQUE,"
			+ NEWS_DESCRIPTION + " TEXT,"
			+ IMAGE_URL + " TEXT)";

	public NewsFeedDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCRIPT_CREATE_TABLE);
	}

	/**
	 * Does nothing. insertOrUpdate opens its own connection, so calling this is not needed.
	 */
	public void openToWrite() {
	}

	/**
	 * Replaces any earlier entry with the same title. Returns the row id, or -1 on failure.
	 */
	public long insertOrUpdate(NewsFeedModel newsFeedModel) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NEWS_TITLE, newsFeedModel.getNewsTitle());
		values.put(NEWS_DESCRIPTION, newsFeedModel.getNewsDescription());
		values.put(IMAGE_URL, newsFeedModel.getImageURL());
		// REPLACE on the unique title drops the old row, so the title gets a new _id each time.
		// Rows with a null title never conflict and are never replaced.
		long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return rowId;
	}
}
