package com.dradario.android.p1.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.model.CouponCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stores coupon codes per profile in the shared Dradario_DB database; usedFLag holds states such as
 * 'y', 'N' and 'e'.
 */
public class CouponCodeDBHelper extends SQLiteHelperClass {
    private static final String TAG = CouponCodeDBHelper.class.getName();
    // Database name
    public static final String DB_NAME = "Dradario_DB";
    /**
     * Must match the version used by the other helpers on Dradario_DB.
     */
    public static final int DB_VERSION = 10;

    /**
     * Declare table name
     */
    public static final String TABLE_NAME = "Coupon_Codes";

    /**
     * Declare column names
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_COUPON_CODE = "coupon_code";
    public static final String KEY_COUPON_DATE = "coupon_date";
    public static final String KEY_PROFILE_ID = "profile_id";
    public static final String KEY_USED_FLAG = "usedFLag";

    /**
     * Builds the create table query.
     */
    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + KEY_ID + " integer "
            + "primary key autoincrement,"
            + KEY_COUPON_CODE + " TEXT,"
            + KEY_PROFILE_ID + " TEXT,"
            + KEY_COUPON_DATE + " TEXT,"
            + KEY_USED_FLAG + " TEXT)";


    public CouponCodeDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE);

    }

    /**
     * Not implemented; stores nothing and always returns 0.
     *
     * @param  lstCouponCode list of coupon codes
     */
    public long insertOrUpdateCouponHistory(List<CouponCode> lstCouponCode) {

        ContentValues contentValues = new ContentValues();
        return 0;
    }

    /**
     * The method to add the coupon code to the local DB or update it if already present
     *
     * @param  objCouponCode coupon code object
     */
    public long insertOrUpdate(CouponCode objCouponCode, boolean isNewCoupon) {
        ContentValues contentValues = new ContentValues();

        if(isNewCoupon){
           contentValues.put(KEY_COUPON_CODE, objCouponCode.getCoupon_code());
        }else{
           contentValues.put(KEY_COUPON_CODE, objCouponCode.getUserCoupon());
        }

        contentValues.put(KEY_COUPON_DATE, objCouponCode.getCoupon_date());
        contentValues.put(KEY_PROFILE_ID, objCouponCode.getUserId());
        contentValues.put(KEY_USED_FLAG, objCouponCode.getUser_CoupanUsed());

        long result;
        SQLiteDatabase dbObj = getWritableDatabase();

        // Check if inserting an existing record.
        if(isCouponCodePresent(contentValues.getAsString(KEY_COUPON_CODE))){
            result = dbObj.update(TABLE_NAME, contentValues, " " + KEY_COUPON_CODE + " =?",
                    new String[]{String.valueOf(contentValues.getAsString(KEY_COUPON_CODE))});
        } else {
            result = dbObj.insert(TABLE_NAME, null, contentValues);
        }
        dbObj.close();
        return result;
    }

    /**
     * The method to get coupon code history
     */
    public List<CouponCode> getUserCoupons() {
        List<CouponCode> listCouponCode = new ArrayList<>();
        CouponCode objCouponCode;
        SQLiteDatabase dbObj = getReadableDatabase();
        // Only rows marked lower-case 'y' are listed, newest row first.
        String where = KEY_USED_FLAG + "='y'";

        /**
         * load coupon codes from table
         */
        Cursor cursor = dbObj.query(TABLE_NAME, null, where, null, null, null, KEY_ID + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                objCouponCode = new CouponCode();
                objCouponCode.setCoupon_code(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_COUPON_CODE)));
                objCouponCode.setUser_CoupanUsed(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_USED_FLAG)));
                objCouponCode.setUserId(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_PROFILE_ID)));

                listCouponCode.add(i, objCouponCode);
            }
        }
        // Throws if the query returned a null cursor.
        cursor.close();
        dbObj.close();
        return listCouponCode;

    }


    /**
     * The method to get the user's active (unused) coupon code
     */
    public CouponCode getActiveUserCoupon(String userId) {
        CouponCode objCouponCode = null;
        SQLiteDatabase dbObj = getReadableDatabase();
        String where = KEY_USED_FLAG + "='N' AND " + KEY_PROFILE_ID + "=?";
        Cursor cursor = dbObj.query(TABLE_NAME, null, where, new String[]{String.valueOf(userId)}, null, null, null);
        /**
         * get the active coupon code details.
         */
        if (cursor != null && cursor.moveToFirst()) {
            objCouponCode = new CouponCode();
            cursor.moveToFirst();
            objCouponCode.setCoupon_code(cursor.getString(cursor
                    .getColumnIndexOrThrow(KEY_COUPON_CODE)));
            objCouponCode.setUser_CoupanUsed(cursor.getString(cursor
                    .getColumnIndexOrThrow(KEY_USED_FLAG)));
            objCouponCode.setCoupon_date(cursor.getString(cursor
                    .getColumnIndexOrThrow(KEY_COUPON_DATE)));
        }
        cursor.close();
        dbObj.close();

        return objCouponCode;
    }

    /**
     * The method to check if an active coupon code is present in local db for the user.
     */
    public long checkActiveCouponPresent(String profileId) {
        String where = KEY_USED_FLAG + "='N' AND " + KEY_PROFILE_ID + "=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(profileId)}, null, null, null);
        long activeState = 0;
        /**
         * If there are records present for the corresponding user.
         */
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String date = cursor.getString(cursor.getColumnIndexOrThrow(KEY_COUPON_DATE));
            String coupon_code = cursor.getString(cursor.getColumnIndexOrThrow(KEY_COUPON_CODE));
            /**
             * Check if coupon code is valid or not
             */
            if(coupon_code != null) {
                activeState = isCouponValid(date, coupon_code);
            }
            // The cursor is closed only when a row was found, and the database is left open.
            cursor.close();
        }
        return activeState;
    }

    /**
     * The method to check if coupon code is at most 14 days old
     * @return  1 if it is, otherwise the coupon code as a number (0 if unparsable)
     */
    private long isCouponValid(String couponDate, String couponNumberString) {
        long activeState;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String currentDate = format.format(Calendar.getInstance().getTime());
        Date nowDate = null;
        Date cDate = null;
        try {
            nowDate = format.parse(currentDate);
            /**
             * Get date when the coupon code was generated.
             */
            cDate = format.parse(couponDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        // 86400000 ms is one day; a day shifted by daylight saving still divides down to the right
        // whole number.
        long days = (nowDate.getTime() - cDate.getTime()) / 86400000L;

        // A date in the future gives negative days and counts as not valid.
        if (days <= 14 && days >= 0) {
            activeState = 1;
        } else {
            try {
                activeState = Long.parseLong(couponNumberString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                activeState = 0;
            }
        }
        return activeState;
    }

    /**
     * The method to mark the coupon code as expired
     */
    public void markCouponExpired(long couponCode, String profileId) {
        SQLiteDatabase dbObj;
        ContentValues contentValues = new ContentValues();
        // The numeric code goes straight into the SQL text, so it matches a stored code only when
        // the text compares equal to that number.
        String where = KEY_COUPON_CODE + " =" + couponCode + " AND " + KEY_PROFILE_ID + "=?";
        // 'e' removes the row from both the active ('N') and history ('y') queries.
        contentValues.put(KEY_USED_FLAG, "e");
        dbObj = getWritableDatabase();
        dbObj.update(TABLE_NAME, contentValues, where, new String[]{String.valueOf(profileId)});
        dbObj.close();
    }


    /**
     * The method to check whether coupon code is already present in db or not.
     */
    public boolean isCouponCodePresent(String coupon_code) {

        String where = KEY_COUPON_CODE + "=?";
        SQLiteDatabase dbObj = getWritableDatabase();

        Cursor cursor = dbObj.query(TABLE_NAME, null, where, new String[]{String.valueOf(coupon_code)}, null, null, null);
        if(cursor != null && cursor.getCount() > 0){
            cursor.close();
            return true;
        }
        if(cursor != null) {
            cursor.close();
        }
        return false;
    }
}
