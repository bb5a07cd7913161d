/*
 * Stores emergency contacts as name and number pairs in the ContactIndo FTS3 table of the shared
 * Dradario_DB file. There is no country column, so every query and delete covers the whole table.
 * Call openToRead or openToWrite first: each one builds a new SQLiteHelperClass and keeps its
 * database in sqLiteDatabase, which every other method reads. Call close after the work is done.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Same layout as the Contact table but without a country column, stored as ContactIndo in the
 * shared Dradario_DB file.
 */
public class EmergencyContactDbHelperIndo extends SQLiteHelperClass{

	public static final int DB_VERSION=10;

	public static final String DATABASE_NAME = "Dradario_DB";
	public static final String DATABASE_TABLE = "ContactIndo";
	public static final String KEY_ID = "_id";
	public static final String KEY_CONTACTNAME = "Name";
	public static final String KEY_CONTACTNUMBER = "Number";
	private SQLiteHelperClass sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;
	private Context context;

	/**
	 * As an FTS3 table, it has an implicit docid per row, which is the key queueAll exposes and
	 * deleltecontact matches.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE "
            + EmergencyContactDbHelperIndo.DATABASE_TABLE + " USING fts3" + "(" + KEY_ID
            + " integer primary key autoincrement, " + KEY_CONTACTNAME
            + " text , " + KEY_CONTACTNUMBER
            + " text ,  UNIQUE (" + KEY_CONTACTNAME + "));";

	public EmergencyContactDbHelperIndo(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		this.context=context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table exists before the parent helper's onCreate runs on the same database.
		db.execSQL(SCRIPT_CREATE_TABLE);
		super.onCreate(db);
	}

	public EmergencyContactDbHelperIndo openToRead() throws SQLException {
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}
	public EmergencyContactDbHelperIndo openToWrite() throws SQLException {
		// A later open replaces sqLiteHelper, and close releases only the helper from the latest
		// open.
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;

	}
	public void close() {
		// Fails with NullPointerException if no open method ran before it.
		sqLiteHelper.close();
	}

	public void insert(String Name, String Number){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_CONTACTNAME, Name);
		contentValues.put(KEY_CONTACTNUMBER, Number);
		sqLiteDatabase.insert(DATABASE_TABLE, null, contentValues);

	}

	public int deleteAll(){

		// A null where clause removes every row, and the return value is the number of rows
		// deleted.
		return sqLiteDatabase.delete(DATABASE_TABLE, null, null);
	}
	public Cursor queueAll() {


		String[] COLUMNS = new String[] { KEY_ID ,KEY_CONTACTNAME ,
				KEY_CONTACTNUMBER ,"docid"
		};
		// There is no filter and no ORDER BY, so the order of rows is whatever SQLite returns.
		Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE,COLUMNS, null, null, null, null,
				null);
		return cursor;
	}

	/**
	 * True when a row matches both name and number.
	 */
	public boolean IsRecordExist(String Name,String number){
		boolean status;

		String [] columns = new String[]{KEY_CONTACTNAME,KEY_CONTACTNUMBER};
		String WHERE = KEY_CONTACTNAME+"=? and "+KEY_CONTACTNUMBER+"=?";
		// The row counts only when both the name and the number are equal; the cursor is closed
		// before the result returns.
		Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE,columns,WHERE,new String[]{Name,number},null,null,null);
		if(cursor.getCount()>0){
			status = true;
		}
		else {
			status = false;
		}
		cursor.close();
		return  status;
	}
	public void deleltecontact(ArrayList<String> selection){
		for(String value:selection)
		{
			// Deletes one docid per statement. Each delete is separate, so a failure partway
			// leaves the earlier rows already removed.
			String WHERE = "docid"+"=?";
			sqLiteDatabase.delete(DATABASE_TABLE,WHERE,new String[]{value});

		}
	}
}
