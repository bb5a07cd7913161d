/*
 * Stores small app settings in one private SharedPreferences file that every method uses, each
 * setting under a constant key. Each call opens the file by name, so no instance or setup is
 * needed, and calls may come in any order with any Context of the app. Setters write through
 * commit, which saves the value before returning. Getters fall back to a per-key default when
 * nothing is stored.
 */
package com.dradario.android.p1.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

    /**
     * This is a file name, not a key; changing it moves every setting to a new empty file, so all
     * getters return their defaults.
     */
    private static final String KEY_SHARED_PREF = "CPB_Shared_Preferences";
    private static final String KEY_LOGIN_METHOD = "Login_Method";
    /**
     * The key strings are the stored names, so renaming one hides values already saved under the
     * old name.
     */
    private static final String KEY_IS_FIRST_LOGIN = "is_first_login";
    private static final String KEY_IS_WITHIN_BUDDY_DETAILS = "is_within_buddy_list";
    private static final String KEY_PROFILE_ID_FOR_BUDDY_LIST = "profile_id_for_buddy_list";
    private static final String KEY_CLUB_ID_FOR_BUDDY_LIST = "club_id_for_buddy_list";
    private static final String KEY_FB_ACCESS_TOKEN = "facebook_access_token";
    private static final String KEY_DEVICE_LOCALE = "device_locale_language";
    private static final String KEY_SELECTED_COUNTRY = "device_selected_country";


    public static void saveLoginDetails(Context context, String loginMethod) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(KEY_LOGIN_METHOD, loginMethod);
        // commit returns only after the write, so a getter called right after sees the new value;
        // passing null removes the key instead of storing null.
        edtior.commit();
    }

    public static String getLoginDetails(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        return preferences.getString(KEY_LOGIN_METHOD, null);
    }

    public static boolean isFirstLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first login until setFisrtLogin stores
        // false.
        return preferences.getBoolean(KEY_IS_FIRST_LOGIN, true);
    }

    public static void setFisrtLogin(Context context, boolean isFirstLogin) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putBoolean(KEY_IS_FIRST_LOGIN, isFirstLogin);
        edtior.commit();
    }

    public static boolean isWithinBuddyList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        // Defaults to false when never set.
        return preferences.getBoolean(KEY_IS_WITHIN_BUDDY_DETAILS, false);
    }

    public static void setWithinBuddyList(Context context, boolean isWithinBuddylist) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putBoolean(KEY_IS_WITHIN_BUDDY_DETAILS, isWithinBuddylist);
        edtior.commit();
    }

    public static String getProfileIdForBuddyList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        return preferences.getString(KEY_PROFILE_ID_FOR_BUDDY_LIST, null);
    }

    public static String getClubIdForBuddyList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        return preferences.getString(KEY_CLUB_ID_FOR_BUDDY_LIST, null);
    }

    public static void setProfileIdForBuddyList(Context context, String userProfile) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(KEY_PROFILE_ID_FOR_BUDDY_LIST, userProfile);
        edtior.commit();
    }

    public static void setClubIdForBuddyList(Context context, String clubId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(KEY_CLUB_ID_FOR_BUDDY_LIST, clubId);
        edtior.commit();
    }
    
    /**
     * Writes under the caller's key in the same file, so a key equal to a constant aliases that
     * setting. For example, saveString(context, "Login_Method", "x") has the same effect as
     * saveLoginDetails(context, "x").
     */
    public static void saveString(Context context,String key,String str) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(key, str);
        edtior.commit();
    }

    public static String getString(Context context,String key) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        // Returns null for a missing key. For a key stored with another type, getString throws
        // ClassCastException, for example with "is_first_login" after setFisrtLogin.
        return preferences.getString(key, null);
    }

	public static String getFB_AccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        // Returns the fixed default text when no token is stored, so callers get a non-null String
        // even before setFB_AccessToken runs.
        return preferences.getString(KEY_FB_ACCESS_TOKEN, "YOUR_FACEBOOK_ACCESS_TOKEN");
    }
	
	public static void setFB_AccessToken(Context context,String accessToken) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(KEY_FB_ACCESS_TOKEN, accessToken);
        edtior.commit();
    }

	public static String getDeviceLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        return preferences.getString(KEY_DEVICE_LOCALE, null);
    }
	
	public static void setDeviceLocale(Context context,String deviceLang) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(KEY_DEVICE_LOCALE, deviceLang);
        edtior.commit();
    }

	public static String getSelectedCountry(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        // Returns the literal "NoCountry" rather than null when no country has been stored.
        return preferences.getString(KEY_SELECTED_COUNTRY, "NoCountry");
    }
	
	/**
	 * Stores the value that getSelectedCountry reads back; storing null clears it, so the getter
	 * returns "NoCountry" again.
	 */
	public static void setSelectedCountry(Context context,String deviceLang) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtior = preferences.edit();
        edtior.putString(KEY_SELECTED_COUNTRY, deviceLang);
        edtior.commit();
    }

}
