package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one-to-one chat messages in the "Chat" table of the shared Dradario_DB file, in the order
 * they arrive. Every method opens its own connection and closes it before returning.
 */
public class ChatDBHealper extends SQLiteHelperClass {

	/**
	 * Must equal BuddyDBHelper's name and version, since both open the same file.
	 */
	public static final String DB_NAME = "Dradario_DB";
	public static final int DB_VERSION = 10;
	public static final String TABLE_NAME = "Chat";

	public static final String ID = "_id";
	public static final String MESSAGE_ID = "message_id";
	public static final String SENDER_ID = "sender_id";
	public static final String RECEIVER_ID = "receiver_id";
	public static final String MESSAGE_BODY = "message_body";
	public static final String MESSAGE_TYPE = "message_type";
	public static final String TIME_STAMP = "time_stamp";

	/**
	 * The columns shared by the Chat and ChatClub tables. Messages from XMPP carry no message id,
	 * so rows are keyed by _id.
	 */
	public static final String COLUMNS = " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MESSAGE_ID + " TEXT,"
			+ SENDER_ID + " TEXT,"
			+ RECEIVER_ID + " TEXT,"
			+ MESSAGE_BODY + " TEXT,"
			+ MESSAGE_TYPE + " TEXT,"
			+ TIME_STAMP + " TEXT)";

	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + COLUMNS;

	/**
	 * Set by the constructor, so ChatClubDBHealper reuses every method on its own table.
	 */
	private final String tableName;
	private final String createTableScript;

	public ChatDBHealper(Context context) {
		this(context, TABLE_NAME, SCRIPT_CREATE_TABLE);
	}

	protected ChatDBHealper(Context context, String tableName, String createTableScript) {
		super(context, DB_NAME, null, DB_VERSION);
		this.tableName = tableName;
		this.createTableScript = createTableScript;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableScript);
	}

	/**
	 * Updates the row with the same message id when the message has one and it is stored already,
	 * and appends a new row otherwise. Returns the rows updated or the new row id (-1 on failure).
	 */
	public long insertOrUpdate(Chat chat) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MESSAGE_ID, chat.getMessage_id());
		values.put(SENDER_ID, chat.getSender_Id());
		values.put(RECEIVER_ID, chat.getReceive_Id());
		values.put(MESSAGE_BODY, chat.getMessage_Boday());
		values.put(MESSAGE_TYPE, chat.getType());
		values.put(TIME_STAMP, chat.getTime_Stamp());

		long count = 0;
		// A message with no id is always appended, so storing it twice gives two rows.
		if (chat.getMessage_id() != null && !chat.getMessage_id().isEmpty()) {
			count = db.update(tableName, values, MESSAGE_ID + "=?", new String[]{chat.getMessage_id()});
		}
		// An id that matches no stored row also falls through to an insert.
		if (count == 0) {
			count = db.insert(tableName, null, values);
		}
		db.close();
		// An update of one row returns 1; a new row returns its _id, such as 42.
		return count;
	}

	/**
	 * The conversation with the given profile: the messages it sent and the ones sent to it,
	 * oldest first. Never null.
	 */
	public List<Chat> getChats(String id) {
		// Also matches this profile's messages with anyone else, since neither side is tied to the
		// logged-in profile.
		String where = SENDER_ID + "=? OR " + RECEIVER_ID + "=?";
		return getChats(where, new String[]{String.valueOf(id), String.valueOf(id)});
	}

	protected List<Chat> getChats(String where, String[] whereArgs) {
		List<Chat> chats = new ArrayList<Chat>();
		SQLiteDatabase db = getReadableDatabase();
		// _id order is arrival order; time_stamp plays no part.
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, ID + " ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Chat chat = new Chat();
				chat.setMessage_id(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_ID)));
				chat.setSender_Id(cursor.getString(cursor.getColumnIndexOrThrow(SENDER_ID)));
				chat.setReceive_Id(cursor.getString(cursor.getColumnIndexOrThrow(RECEIVER_ID)));
				chat.setMessage_Boday(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_BODY)));
				chat.setType(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_TYPE)));
				chat.setTime_Stamp(cursor.getString(cursor.getColumnIndexOrThrow(TIME_STAMP)));
				chats.add(chat);
			}
			cursor.close();
		}
		db.close();
		return chats;
	}
}
