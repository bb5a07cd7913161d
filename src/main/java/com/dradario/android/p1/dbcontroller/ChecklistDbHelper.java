package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.CheckList;
import com.dradario.android.p1.util.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the trip checklist in the shared Dradario_DB file; openToRead or openToWrite must be called
 * before the other methods, except insertOrUpdate, which opens its own handle. Rows are addressed
 * through the FTS docid.
 */
public class ChecklistDbHelper extends SQLiteHelperClass {

	/**
	 * Must equal the version of every other helper on Dradario_DB. A lower one fails to open a
	 * file already at a higher version, and onUpgrade migrates nothing.
	 */
	public static final int DB_VERSION = 10;

	public static final String DATABASE_NAME = "Dradario_DB";
	public static final String DATABASE_TABLE = "CheckList";
	public static final String KEY_CHECKLIST_ID = "checklist_id";
	public static final String KEY_TASKNAME = "task_name";
	public static final String KEY_TASKTYPE = "task_type";
	public static final String KEY_TASKSTATUS = "task_status";
	private SQLiteHelperClass sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;
	private Context context;

	/**
	 * The status is 1 for a ticked task and 0 otherwise; the type is "Default" or "Added".
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE VIRTUAL TABLE "
			+ DATABASE_TABLE + " USING fts3" + "(" + KEY_CHECKLIST_ID
			+ " text , " + KEY_TASKNAME
			+ " text , " + KEY_TASKTYPE
			+ " text , " + KEY_TASKSTATUS
			+ " integer );";

	public ChecklistDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when this helper creates the file, so the missing IF NOT EXISTS cannot clash.
		// The base onOpen later runs its own guarded copy.
		db.execSQL(SCRIPT_CREATE_TABLE);
		super.onCreate(db);
	}

	public ChecklistDbHelper openToRead() throws SQLException {
		// A plain SQLiteHelperClass is opened here, not this helper, so on a new file the table
		// comes from the base onOpen rather than from onCreate above.
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null, DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}

	public ChecklistDbHelper openToWrite() throws SQLException {
		sqLiteHelper = new SQLiteHelperClass(context, DATABASE_NAME, null, DB_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Safe to call without an earlier openToRead or openToWrite.
	 */
	@Override
	public void close() {
		if (sqLiteHelper != null) {
			sqLiteHelper.close();
		}
	}

	public long insert(String taskName, String type, int status) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_TASKNAME, taskName);
		contentValues.put(KEY_TASKTYPE, type);
		contentValues.put(KEY_TASKSTATUS, status);
		// checklist_id stays empty, so insertOrUpdate never matches rows added here. Returns the
		// new docid, or -1 on failure.
		return sqLiteDatabase.insert(DATABASE_TABLE, null, contentValues);
	}

	/**
	 * Upserts a server checklist item on its id as an unticked "Default" task. It opens and closes
	 * its own handle.
	 */
	public long insertOrUpdate(CheckList checkList) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_CHECKLIST_ID, checkList.getCheckListId());
		contentValues.put(KEY_TASKNAME, checkList.getCheckListText());

		String where = KEY_CHECKLIST_ID + "=?";
		String[] whereArgs = new String[]{String.valueOf(checkList.getCheckListId())};
		// Only the id and name are rewritten, so a task ticked earlier keeps its status and type.
		long count = db.update(DATABASE_TABLE, contentValues, where, whereArgs);
		if (count == 0) {
			contentValues.put(KEY_TASKTYPE, "Default");
			contentValues.put(KEY_TASKSTATUS, 0);
			// After an insert the result is a row id (or -1); after an update it is a row count.
			count = db.insert(DATABASE_TABLE, null, contentValues);
		}
		db.close();
		return count;
	}

	public int deleteAll() {
		return sqLiteDatabase.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * Returns every task in insertion order, never null.
	 */
	public List<Task> getAllTasks() {
		List<Task> tasks = new ArrayList<Task>();
		String[] COLUMNS = new String[] { "docid", KEY_TASKNAME, KEY_TASKSTATUS };
		Cursor cursor = sqLiteDatabase.query(DATABASE_TABLE, COLUMNS, null, null, null, null, "docid");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Task task = new Task();
				task.setDocid(cursor.getString(0));
				task.setTaskName(cursor.getString(1));
				task.setStatus(cursor.getInt(2));
				tasks.add(task);
			}
			cursor.close();
		}
		return tasks;
	}

	/**
	 * Writes the task's status to its row.
	 */
	public int updateTask(Task task) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_TASKSTATUS, task.getStatus());
		return sqLiteDatabase.update(DATABASE_TABLE, contentValues, "docid" + "=?", new String[]{task.getDocid()});
	}

	/**
	 * Each string is matched against docid, as returned in Task.getDocid.
	 */
	public void deleltecontact(ArrayList<String> selection) {
		// There is one delete per id, outside a transaction, so a failure partway leaves the
		// earlier rows deleted. An empty list deletes nothing.
		for (String value : selection) {
			String WHERE = "docid" + "=?";
			sqLiteDatabase.delete(DATABASE_TABLE, WHERE, new String[]{value});
		}
	}
}
