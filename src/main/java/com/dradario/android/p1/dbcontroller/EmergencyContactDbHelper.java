/*
 * Stores emergency contacts (name, number, country) in an FTS3 virtual table in the shared
 * Dradario_DB file. The constructor only keeps the context. openToRead or openToWrite builds a
 * separate SQLiteHelperClass and keeps its database in sqLiteDatabase, which every query, insert
 * and delete here uses, so one of them must run first and close must run last. Rows with a null
 * country act as shared entries: queueAll returns them for every country, and deleteAll leaves
 * them in place.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Keeps emergency contacts in the shared Dradario_DB file; openToRead or openToWrite must be called
 * before any query, insert or delete, since they set the database handle.
 */
public class  EmergencyContactDbHelper extends SQLiteHelperClass {

	public static final int DB_VERSION=10;

	public static final String DATABASE_NAME = "Dradario_DB";
	public static final String DATABASE_TABLE = "Contact";
	public static final String KEY_ID = "_id";
	public static final String KEY_CONTACTNAME = "Name";
	public static final String KEY_CONTACTNUMBER = "Number";
	public static final String KEY_COUNTRY = "Country";
	private SQLiteHelperClass sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;
	private Context context;

	/**
	 * FTS3 gives every row an implicit docid, which queueAll returns and deleltecontact deletes
	 * by.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE "
            + EmergencyContactDbHelper.DATABASE_TABLE + " USING fts3" + "(" + KEY_ID
            + " integer primary key autoincrement, " + KEY_CONTACTNAME
            + " text , " + KEY_CONTACTNUMBER
            + " text , " + KEY_COUNTRY
            + " text ,  UNIQUE (" + KEY_CONTACTNAME + "));";
	
	public EmergencyContactDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		this.context=context;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The contact table is created before the parent helper's own onCreate runs.
		db.execSQL(SCRIPT_CREATE_TABLE);
		super.onCreate(db);
	}
	
	public EmergencyContactDbHelper openToRead() throws SQLException {
		// Each open builds a new helper and overwrites sqLiteHelper, so close acts only on the
		// helper from the latest open.
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}
	public EmergencyContactDbHelper openToWrite() throws SQLException {
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;

	}
	/**
	 * Throws NullPointerException unless openToRead or openToWrite ran first, because sqLiteHelper
	 * is only set there.
	 */
	public void close() {
		sqLiteHelper.close();
	}
	
	public void insert(String Name, String Number, String Country){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_CONTACTNAME, Name);
		contentValues.put(KEY_CONTACTNUMBER, Number);
		contentValues.put(KEY_COUNTRY, Country);
		sqLiteDatabase.insert(DATABASE_TABLE, null, contentValues);
				
	}
	
	public int deleteAll(){

		// Only rows that have a country are removed, so rows with a null country stay and keep
		// appearing in queueAll.
		String WHERE = KEY_COUNTRY + " IS NOT NULL ";
		return sqLiteDatabase.delete(DATABASE_TABLE, WHERE, null);
	}
	public Cursor queueAll(String SelelctedCountry) {

        String WHERE = KEY_COUNTRY + "=?  OR "+
                KEY_COUNTRY + " IS NULL ";

		String[] COLUMNS = new String[] { KEY_ID ,KEY_CONTACTNAME ,
		KEY_CONTACTNUMBER ,"docid"
				};
		// With "India" as the argument, rows whose Country is India or null match. A null argument
		// becomes the text "null" through String.valueOf, so it matches rows with a null country
		// and any row that stores that text.
		Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE,COLUMNS, WHERE, new String[]{String.valueOf(SelelctedCountry)}, null, null,
				   null);
		return cursor;
	}

	/**
	 * True when at least one row has both this name and this number.
	 */
	public boolean IsRecordExist(String Name,String number){
		boolean status;

		String [] columns = new String[]{KEY_CONTACTNAME,KEY_CONTACTNUMBER};
		String WHERE = KEY_CONTACTNAME+"=? and "+KEY_CONTACTNUMBER+"=?";
		// Name and number must both match exactly. The cursor is used only for its count and is
		// closed before the result returns.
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
			// Each string in selection is a docid. Rows are deleted one statement at a time with
			// no enclosing transaction, so an empty list deletes nothing.
			String WHERE = "docid"+"=?";
			sqLiteDatabase.delete(DATABASE_TABLE,WHERE,new String[]{value});

		}
	}
}
