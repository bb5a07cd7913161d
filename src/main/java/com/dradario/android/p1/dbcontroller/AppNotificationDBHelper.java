/*
 * Stores app notifications in one table and reads them back as AppNotification objects or, for
 * chat rows, as AppDataFeedModel feed entries. Every query or write method gets its own database
 * handle from the superclass, runs one statement and closes the handle before returning, so no
 * connection or cursor carries over between calls. Rows belong to a profile through the profile-id
 * column. getAllAppNotifications takes that id from the caller, while getAppNotificationCount asks
 * ProfileManager for the current profile. Chat notifications also carry club and sender columns,
 * which are written only when set and are read back mainly by getAppNotificationByType.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.util.TripDistanceCalculatorUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores app notifications in the shared "Dradario_DB" file, one row per notification, each tagged
 * with the profile it belongs to so that lists and counts can be filtered per profile.
 */
public class AppNotificationDBHelper extends SQLiteHelperClass {
    /**
     * The file name is shared with the other helpers, so this table sits in one SQLite database
     * alongside theirs.
     */
    public static final String DB_NAME = "Dradario_DB";
    /**
     * This must stay equal to the version the other helpers on "Dradario_DB" pass, since they all
     * open the same file.
     */
    public static final int DB_VERSION = 10;
    private static final String TAG = AppNotificationDBHelper.class.getName();
    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String OWNER = "owner";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String MESSAGE = "message";
    public static final String TIME_STAMP = "time_stamp";
    public static final String NOTIFCATION_FOR_PROFILE_ID = "notification_for_profile_id";
    public static final String TABLE_NAME = "AppNotification";
    public static final String NOTIFCATION_CLUB_NAME_FOR_CHAT = "notification_club_name_chat";
    public static final String NOTIFCATION_CLUB_ID_FOR_CHAT = "notification_club_id_chat";
    public static final String NOTIFCATION_CHAT_SENDER_PROFILE_ID = "notification_profile_id_chat_sender";
    public static final String NOTIFCATION_CHAT_SENDER_PROFILE_NAME = "notification_profile_name_chat_sender";
    /**
     * Only _id has a key constraint and no column is NOT NULL or UNIQUE, so duplicate
     * notifications are allowed and the four chat columns stay NULL when insertOrUpdate skips
     * them; time_stamp is INTEGER, so sorting on it compares stored numbers.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TYPE + " TEXT," +
            TITLE + " TEXT," +
            OWNER + " TEXT," +
            THUMBNAIL_URL + " TEXT," +
            MESSAGE + " TEXT," +
            NOTIFCATION_FOR_PROFILE_ID + " TEXT," +
            NOTIFCATION_CLUB_NAME_FOR_CHAT + " TEXT, " +
            NOTIFCATION_CLUB_ID_FOR_CHAT + " TEXT, " +
            NOTIFCATION_CHAT_SENDER_PROFILE_ID + " TEXT, " +
            NOTIFCATION_CHAT_SENDER_PROFILE_NAME + " TEXT, " +
            TIME_STAMP + " INTEGER)";
    /**
     * Used only by getAppNotificationCount, to look up the current profile's id.
     */
    private ProfileManager profileManager;

    /**
     * Passes the shared file name and version up with a null cursor factory, and builds the
     * ProfileManager that counting depends on.
     */
    public AppNotificationDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        profileManager = new ProfileManager(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS means running this against a file that already has the table leaves the
        // table and its rows untouched.
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    /**
     * Adds one notification and returns its new row id, or -1 if the insert fails. No _id is put,
     * so AUTOINCREMENT assigns a fresh one each time and the REPLACE rule finds no row to replace;
     * saving the same notification twice gives two rows.
     */
    public long insertOrUpdate(AppNotification appNotification) {
        Log.d(TAG, "App Notification DB Helper");
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TYPE, appNotification.getNotificationType());
        contentValues.put(TITLE, appNotification.getNotificationTitle());
        contentValues.put(OWNER, appNotification.getNotificationOwnerName());
        contentValues.put(THUMBNAIL_URL, appNotification.getNotificationThumbnailUrl());
        contentValues.put(MESSAGE, appNotification.getNotificationBody());
        contentValues.put(TIME_STAMP, appNotification.getNotificationTimeStamp());
        contentValues.put(NOTIFCATION_FOR_PROFILE_ID, appNotification.getNotificationForPorifleId());
        // The chat columns are put only when non-null, so a plain notification leaves them NULL in
        // the new row.
        if (appNotification.getnotificationClubNameForChat() != null) {
            contentValues.put(NOTIFCATION_CLUB_NAME_FOR_CHAT, appNotification.getnotificationClubNameForChat());
        }
        if (appNotification.getNotificationClubIdForChat() != null) {
            contentValues.put(AppNotificationDBHelper.NOTIFCATION_CLUB_ID_FOR_CHAT, appNotification.getNotificationClubIdForChat());
        }
        if (appNotification.getNotificationChatSenderProfileId() != null) {
            contentValues.put(AppNotificationDBHelper.NOTIFCATION_CHAT_SENDER_PROFILE_ID, appNotification.getNotificationChatSenderProfileId());
        }
        if (appNotification.getNotificationChatSenderProfileName() != null) {
            contentValues.put(AppNotificationDBHelper.NOTIFCATION_CHAT_SENDER_PROFILE_NAME, appNotification.getNotificationChatSenderProfileName());
        }
        long id = sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        sqLiteDatabase.close();
        return id;
    }


    /**
     * Returns every notification for the given profile, newest first by time stamp, or an empty
     * list when none match. A null profileId becomes the text "null" through String.valueOf, so it
     * matches only rows stored with that text. Of the chat columns only the sender profile id is
     * copied; club name, club id and sender name stay unset on the returned objects.
     */
    public List<AppNotification> getAllAppNotifications(String profileId) {
        List<AppNotification> appNotifications = new ArrayList<AppNotification>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String orderBy = TIME_STAMP + " DESC";
        String whereClause = NOTIFCATION_FOR_PROFILE_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(profileId)};
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, whereClause, whereArgs, null, null, orderBy);
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // moveToPosition(i) keeps the cursor in step with the loop index, starting from
                // the row moveToFirst already selected.
                cursor.moveToPosition(i);
                AppNotification appNotification = new AppNotification();
                appNotification.setNotificationType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
                appNotification.setNotificationTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
                appNotification.setNotificationOwnerName(cursor.getString(cursor.getColumnIndexOrThrow(OWNER)));
                appNotification.setNotificationThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_URL)));
                appNotification.setNotificationChatSenderProfileId(cursor.getString(cursor.getColumnIndex(NOTIFCATION_CHAT_SENDER_PROFILE_ID)));
                appNotification.setNotificationBody(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
                appNotification.setNotificationTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP)));
                appNotification.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                appNotification.setNotificationForPorifleId(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_FOR_PROFILE_ID)));
                appNotifications.add(appNotification);
            }
            cursor.close();
        }
        // When nothing matched, moveToFirst fails and the block above is skipped, so the cursor is
        // closed here instead; after a successful read it is already closed and this check does
        // nothing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return appNotifications;
    }

    /**
     * Loads the row whose _id equals id, or returns null when there is none. The id goes into the
     * clause as a quoted literal, and SQLite converts it to match the integer key, so id 7 gives
     * _id='7' and finds row 7. Chat columns are not read.
     */
    public AppNotification getAppNotification(long id) {
        AppNotification appNotification = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String whereClause = ID + "='" + id + "'";
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            appNotification = new AppNotification();
            appNotification.setNotificationType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
            appNotification.setNotificationTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
            appNotification.setNotificationOwnerName(cursor.getString(cursor.getColumnIndexOrThrow(OWNER)));
            appNotification.setNotificationThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_URL)));
            appNotification.setNotificationBody(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
            appNotification.setNotificationTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP)));
            appNotification.setNotificationForPorifleId(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_FOR_PROFILE_ID)));
            // The id is taken from the argument, since the row was matched on that same value.
            appNotification.setId(id);
            cursor.close();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return appNotification;
    }


    /**
     * Returns the first row whose title equals title, or null if none does. The query has no ORDER
     * BY, so when several rows share a title, which one comes back is not fixed.
     */
    public AppNotification getAppNotification(String title, String type) {
        AppNotification appNotification = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String whereClause = TITLE + "=?";
        String[] whereArgs = new String[]{String.valueOf(title)};
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            appNotification = new AppNotification();
            appNotification.setNotificationType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
            appNotification.setNotificationTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
            appNotification.setNotificationOwnerName(cursor.getString(cursor.getColumnIndexOrThrow(OWNER)));
            appNotification.setNotificationThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_URL)));
            appNotification.setNotificationBody(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
            appNotification.setNotificationTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP)));
            appNotification.setNotificationForPorifleId(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_FOR_PROFILE_ID)));
            appNotification.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
            cursor.close();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return appNotification;
    }

    /**
     * Counts the notifications of the profile that ProfileManager reports as current.
     * getCurrentProfile() must return a profile, since its id is read with no null check. Returns
     * 0 when no row matches, because count is set only after moveToFirst succeeds.
     */
    public int getAppNotificationCount() {
        int count = 0;
        String whereClause = NOTIFCATION_FOR_PROFILE_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(profileManager.getCurrentProfile().getId())};
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
            cursor.close();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Removes the row with this _id and returns the number of rows deleted, which is 0 when no
     * such row exists.
     */
    public int deleteAppNotification(long id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String whereClause = ID + "=" + id;
        int rows = sqLiteDatabase.delete(TABLE_NAME, whereClause, null);
        sqLiteDatabase.close();
        return rows;
    }

    /**
     * Removes every notification whose chat sender id equals profile_id, across all profiles, and
     * returns how many went; rows with a NULL sender column never match.
     */
    public int deletechatAppNotification(String profile_id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String whereClause = NOTIFCATION_CHAT_SENDER_PROFILE_ID + "= ?";
        String[] whereArgs = new String[]{String.valueOf(profile_id)};
        int rows = sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
        sqLiteDatabase.close();
        return rows;
    }

    /**
     * Empties this table only and returns the number of rows removed; other tables in the same
     * file are not touched.
     */
    public int deleteAll() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        int rows = sqLiteDatabase.delete(TABLE_NAME, null, null);
        sqLiteDatabase.close();
        return rows;
    }

    /**
     * Builds chat feed entries from every row whose type starts with the "Chat_" pattern, across
     * all profiles and in no set order. Each entry first gets the request flag and chat type. The
     * other chat details are filled only when the message body parses as JSON; otherwise the
     * JSONException is caught and the entry is still added with just those two fields.
     */
    public List<AppDataFeedModel> getAppNotificationByType(String type) {
        List<AppDataFeedModel> userAppDataFeed = new ArrayList<AppDataFeedModel>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String type_value = "Chat_";
        String whereClause = TYPE + " like '" + type_value + "%'";
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                AppDataFeedModel objAppDataFeedModel = new AppDataFeedModel();
                objAppDataFeedModel.setRequestTypeFlag("Chat");
                objAppDataFeedModel.setChatType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
                String message_body = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE));
                try {
                    // Only bodies that parse as JSON get the chat details filled in
                    new JSONObject(message_body);

                    // The time stamp column is read as a string and passed to the date helper, and
                    // the helper's result becomes the chat time.
                    String time = TripDistanceCalculatorUtilities.getDateAndMonthFromString(cursor.getString(cursor.getColumnIndexOrThrow(TIME_STAMP)));
                    objAppDataFeedModel.setChatTime(time);

                    // Individual chats, with the type compared regardless of case, carry a buddy
                    // name and a sender id. Any other chat type is handled as a group and gets the
                    // club name, club id and sender id.
                    if (cursor.getString(cursor.getColumnIndexOrThrow(TYPE)).equalsIgnoreCase("Chat_Individual")) {
                        objAppDataFeedModel.setChatBuddyName(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_CHAT_SENDER_PROFILE_NAME)));
                        objAppDataFeedModel.setChatSenderid(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_CHAT_SENDER_PROFILE_ID)));
                    } else {
                        objAppDataFeedModel.setChatGroupName(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_CLUB_NAME_FOR_CHAT)));
                        Log.d(TAG, "CHAT GET_MESSAGE setChatReceiverClubId : = " + cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_CLUB_ID_FOR_CHAT)));
                        objAppDataFeedModel.setChatReceiverClubId(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_CLUB_ID_FOR_CHAT)));
                        objAppDataFeedModel.setChatSenderid(cursor.getString(cursor.getColumnIndexOrThrow(NOTIFCATION_CHAT_SENDER_PROFILE_ID)));
                    }

                    objAppDataFeedModel.setChatMessageBody(message_body);
                    objAppDataFeedModel.setFragmentType("Chat");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Inserting at index i is the same as appending, because exactly i entries are in
                // the list at this point.
                userAppDataFeed.add(i, objAppDataFeedModel);
            }
            cursor.close();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return userAppDataFeed;
    }
}
