/*
 * Stores health tips as heading and detail pairs in the HelthTips table of the shared Dradario_DB
 * file. The class does not extend SQLiteHelperClass; it only keeps the context until openToRead or
 * openToWrite creates a helper and sets sqLiteDatabase. Every insert, delete and query depends on
 * that handle, and close releases the helper.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds health tips in the shared Dradario_DB file; openToRead or openToWrite must be called before
 * other methods.
 */
public class HealthTipsDbHelper 
{
	public static final int DB_VERSION=10;
	
	public static final String DATABASE_NAME = "Dradario_DB";
	public static final String DATABASE_TABLE = "HelthTips";
	public static final String KEY_ID = "_id";
	public static final String KEY_TIPHEADING = "Heading";
	public static final String KEY_TIPDETAIL = "Detail";
	private SQLiteHelperClass sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;
	private Context context;
	
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE " 
            + HealthTipsDbHelper.DATABASE_TABLE + " USING fts3" + "(" + KEY_ID
            + " integer primary key autoincrement, " + KEY_TIPHEADING
            + " text , " + KEY_TIPDETAIL
            + " text ,  UNIQUE (" + KEY_TIPHEADING + "));";

	
	public HealthTipsDbHelper(Context context) {
		// Only the context is stored; no database is opened until openToRead or openToWrite runs.
		this.context=context;
	}

	

	public HealthTipsDbHelper openToRead() throws SQLException {
		// Each open replaces sqLiteHelper with a new helper, so close releases only the one from
		// the latest call.
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}
	public HealthTipsDbHelper openToWrite() throws SQLException {
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;

	}
	public void close() {
		// Throws NullPointerException if neither open method ran.
		sqLiteHelper.close();
	}
	
	public void insert(String Question, String Answer){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_TIPHEADING, Question);
		contentValues.put(KEY_TIPDETAIL, Answer);
		// The heading goes into Heading and the answer into Detail; the result of insert is not
		// checked.
		sqLiteDatabase.insert(DATABASE_TABLE, null, contentValues);
	}
	
	public int deleteAll(){
		// With a null where clause, every tip is removed and the count of deleted rows is
		// returned.
		return sqLiteDatabase.delete(DATABASE_TABLE, null, null);
	}
	
	
	public Cursor queueAll() {
		String[] COLUMNS = new String[] { KEY_ID ,KEY_TIPHEADING ,
		                KEY_TIPDETAIL 
		    };
		    // The cursor stays open for the caller to read and close.
		    Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE,COLUMNS, null, null, null, null,
		    		null);
		    return cursor;
	}
	
	public Cursor queueHeadings() {
		// Only the Heading column is selected, one row per stored tip, with no ORDER BY.
		String[] COLUMNS = new String[] {KEY_TIPHEADING };
		    Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE,COLUMNS, null, null, null, null,
		    		null);
		    return cursor;
	}


}
