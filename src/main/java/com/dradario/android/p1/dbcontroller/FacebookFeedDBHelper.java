/*
 * Caches social feed entries from AppDataFeedModel objects in the facebook_feed table of the
 * shared Dradario_DB file. Unlike the contact helpers, each method gets a database handle from
 * this helper itself and closes it before returning, so no open call is needed first.
 * insertOrUpdate writes a list of entries as rows, getAllFeeds reads every row back into models,
 * and deleteAll clears the cache. Every value goes through the model's getters and setters as
 * stored, with no conversion here.
 */
package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradario.android.p1.model.AppDataFeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches social feed entries in the shared Dradario_DB file; every method opens its own database
 * and closes it before returning.
 */
public class FacebookFeedDBHelper  extends SQLiteHelperClass {

    private static final String TAG = FacebookFeedDBHelper.class.getName();
    public static final String TABLE_NAME = "facebook_feed";
    public static final String ID = "_id";
    public static final String DB_NAME = "Dradario_DB";
    public static final String FRAGMENT_TYPE = "fragmentType";
    public static final String social_message = "social_message";
    public static final String social_message_id = "social_message_id";
    public static final String social_picture_url = "social_picture_url";
    public static final String social_feed_time = "social_feed_time";
    public static final String social_message_type = "social_message_type";
    public static final String social_video_url = "social_video_url";
    public static final String social_share_url = "social_share_url";
    public static final String social_ulternative_imagurl = "social_ulternative_imagurl";
    public static final String social_object_id = "social_object_id";

    public static final int DB_VERSION = 10;
    /**
     * social_picture_url and social_feed_time have INTEGER affinity. SQLite keeps text that does
     * not look numeric, such as a URL, as text, and getAllFeeds reads both columns back with
     * getString.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + ID
            + " integer primary key autoincrement,"
            + social_message + " TEXT,"
            + social_message_id + " TEXT,"
            + social_picture_url + " INTEGER,"
            + social_feed_time + " INTEGER,"
            + social_message_type + " TEXT,"
            + social_video_url + " TEXT,"
            + social_share_url + " TEXT,"
            + social_ulternative_imagurl + " TEXT,"
            + social_object_id + " TEXT)";

    public FacebookFeedDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS lets this run against a database file that other tables
        // already share, without failing if facebook_feed exists.
        db.execSQL(SCRIPT_CREATE_TABLE);
    }

    /**
     * Each entry is appended as a new row. Nothing is matched or replaced, so passing the same
     * list twice stores each entry twice, and an empty list only opens and closes the database.
     */
    public long insertOrUpdate(List<AppDataFeedModel> scoailfeedlist) {

        Log.d(TAG, "Best Route Insert or Update");
        SQLiteDatabase db = getWritableDatabase();
        for(int i=0;i<scoailfeedlist.size();i++) {
            AppDataFeedModel scoailfeed = scoailfeedlist.get(i);
            ContentValues values = new ContentValues();

        values.put(social_message, scoailfeed.getSocial_message());
        values.put(social_message_id, scoailfeed.getSocial_message_id());
        values.put(social_picture_url, scoailfeed.getSocial_picture_url());
        values.put(social_feed_time, scoailfeed.getSocial_feed_time());
        values.put(social_message_type, scoailfeed.getSocial_message_type());
        values.put(social_video_url, scoailfeed.getSocial_video_url());
        values.put(social_share_url, scoailfeed.getSocial_share_url());
        values.put(social_ulternative_imagurl, scoailfeed.getSocial_ulternative_imagurl());
        values.put(social_object_id, scoailfeed.getSocial_object_id());

        // The row id or -1 from insert is not checked. Each insert commits on its own because
        // there is no transaction around the loop.
        db.insert(TABLE_NAME, null, values);
    }
        db.close();
        // The result is 0 whatever was written, so callers cannot use it as a row id or count.
        return 0;
    }

    public ArrayList<AppDataFeedModel> getAllFeeds() {
        SQLiteDatabase db = getReadableDatabase();


        ArrayList<AppDataFeedModel> FeedModel = new ArrayList<AppDataFeedModel>();
        // A null column list selects every column and there is no ORDER BY, so the list follows
        // the order in which SQLite returns rows.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Log.d(TAG, "Best Route Cursor count :" + cursor.getCount());

            // The loop runs getCount times and advances the cursor by hand after each row; with an
            // empty table, moveToFirst fails and an empty list is returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                AppDataFeedModel eComAppDataFeeds = new AppDataFeedModel();

                eComAppDataFeeds.setSocial_message(cursor.getString(cursor.getColumnIndexOrThrow(social_message)));
                eComAppDataFeeds.setSocial_message_id(cursor.getString(cursor.getColumnIndexOrThrow(social_message_id)));
                eComAppDataFeeds.setSocial_picture_url(cursor.getString(cursor.getColumnIndexOrThrow(social_picture_url)));
                eComAppDataFeeds.setSocial_feed_time(cursor.getString(cursor.getColumnIndexOrThrow(social_feed_time)));
                eComAppDataFeeds.setSocial_message_type(cursor.getString(cursor.getColumnIndexOrThrow(social_message_type)));
                eComAppDataFeeds.setSocial_video_url(cursor.getString(cursor.getColumnIndexOrThrow(social_video_url)));
                eComAppDataFeeds.setSocial_share_url(cursor.getString(cursor.getColumnIndexOrThrow(social_share_url)));
                eComAppDataFeeds.setSocial_ulternative_imagurl(cursor.getString(cursor.getColumnIndexOrThrow(social_ulternative_imagurl)));
                eComAppDataFeeds.setSocial_object_id(cursor.getString(cursor.getColumnIndexOrThrow(social_object_id)));

                // The index i equals the current list size on each pass, so this is the same as
                // appending.
                FeedModel.add(i, eComAppDataFeeds);

                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return FeedModel;
    }

    public int deleteAll() {
        int ret=0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Deleting with a null where clause clears every cached feed.
            ret = db.delete(TABLE_NAME, null, null);
            db.close();
        }catch (Exception e){
            // Any exception, including one from opening the database, yields 0, so 0 can mean
            // either an empty table or a failed delete.
            ret = 0;
        }
        return ret;
    }


    public void openToWrite() {
    }
}
