/*
 * Keeps contact name and number pairs in the SOSContact FTS3 table of the Dradario_DB database.
 * The data methods don't open connections themselves. openToRead or openToWrite builds a separate
 * SQLiteHelperClass and stores its database in the sqLiteDatabase field, which insert, deleteAll,
 * queueAll, IsRecordExist and deleltecontact all use. One of the open methods must therefore be
 * called before any of them, and close afterwards releases that inner helper.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class SOSContactDbHelper extends SQLiteHelperClass {
	
	/**
	 * Null until openToRead or openToWrite sets it, and it is replaced on each later open call.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private Context context;
	private SQLiteHelperClass sqLiteHelper;
	public static final String KEY_CONTACTNAME="Name";
	public static final String KEY_CONTACTNUMBER="Number";
	public static final String KEY_ID="_id";
	public static final String DATABASE_TABLE="SOSContact";
	public static final int DB_VERSION =10;
	public static final String DATABASE_NAME ="Dradario_DB";
	
	/**
	 * As an FTS3 table, each row also has a docid. queueAll exposes that docid, and deleltecontact
	 * deletes by it.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE " + DATABASE_TABLE + " USING fts3("
			+ KEY_ID + " integer primary key autoincrement, "
			+ KEY_CONTACTNAME + " text , " 
			+ KEY_CONTACTNUMBER +  " text , "
			+ " UNIQUE (" + KEY_CONTACTNAME + "));";
	
	
	public SOSContactDbHelper(Context c) {
		super(c, DATABASE_NAME, null, DB_VERSION);
		this.context = c;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCRIPT_CREATE_TABLE);		
		super.onCreate(db);
	}
	
		/**
		 * Each call creates a new inner helper and drops the reference to any earlier one.
		 */
		public SOSContactDbHelper openToRead() throws SQLException
		{
			sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
			sqLiteDatabase = sqLiteHelper.getReadableDatabase();
			return this;
		}
	
		public SOSContactDbHelper openToWrite() throws SQLException
		{
			sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null,DB_VERSION);
			sqLiteDatabase = sqLiteHelper.getWritableDatabase();
			return this;
		}
	
		/**
		 * Closes the inner helper created by an open method. If no open method ran first,
		 * sqLiteHelper is null and this throws NullPointerException.
		 */
		@Override
		public void close()
		{
			sqLiteHelper.close();
		}
	
		public void insert(String Name,String Number)
		{
			ContentValues cv=new ContentValues();
			cv.put(KEY_CONTACTNAME, Name);
			cv.put(KEY_CONTACTNUMBER, Number);
	         // The insert result is discarded, so a failed insert is not reported to the caller.
	         sqLiteDatabase.insert(DATABASE_TABLE, null, cv);
		}
	
		public int deleteAll()
		{
			return sqLiteDatabase.delete(DATABASE_TABLE, null, null);
		}
	
		public Cursor queueAll()
		{
			// docid is included so the caller can collect the ids that deleltecontact expects. The
			// caller owns the returned cursor and must close it.
			String[]columns={KEY_ID,KEY_CONTACTNAME,KEY_CONTACTNUMBER,"docid"};
			Cursor cursor=sqLiteDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);
			return cursor;
		}
		
		public boolean IsRecordExist(String Name,String Number)
		{
			boolean status;
			String[] columns={KEY_CONTACTNAME,KEY_CONTACTNUMBER};
			Cursor cursor=sqLiteDatabase.query(DATABASE_TABLE, columns, KEY_CONTACTNAME+"=? and "+KEY_CONTACTNUMBER+"=?", new String[]{Name,Number}, null, null, null);
		    // Returns true only when at least one row matches both name and number exactly.
		    if(cursor.getCount()>0)
		    	status=true;
		    else
		    	status=false;
		    cursor.close();
		    
		    return status;	
		}
		
		/**
		 * Treats each string in selection as a docid and runs one delete per entry. An empty list
		 * deletes nothing.
		 */
		public void deleltecontact(ArrayList<String> selection)
		{
		
			Iterator<String> iterator1=selection.iterator();
	        while (iterator1.hasNext())
	        {
	        	sqLiteDatabase.delete(DATABASE_TABLE, "docid=?", new String[]{iterator1.next()});
	        	           
	}
}
}
