package com.dradario.android.p1.dbcontroller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's database helpers, also opened directly by the open/close style helpers. All
 * helpers on Dradario_DB share one file at one version, so only the first opener's onCreate runs;
 * onOpen therefore creates every shared table that is still missing, whichever helper opened the
 * file first. Any other file, such as the bundled Dradario_DB_6, is left as it is.
 */
public class SQLiteHelperClass extends SQLiteOpenHelper {

	/**
	 * Must match the database name the helpers pass, since only that file gets the shared tables.
	 */
	private static final String SHARED_DB_NAME = "Dradario_DB";

	/**
	 * Every table of Dradario_DB. The FTS3 scripts of the helpers have no IF NOT EXISTS, so it is
	 * added here.
	 */
	private static final String[] SCRIPTS_CREATE_SHARED_TABLES = {
			TripDBHelper.SCRIPT_CREATE_TABLE,
			TripStatusDBHelper.SCRIPT_CREATE_TABLE,
			ifNotExists(ClubDBHelper.SCRIPT_CREATE_TABLE),
			ifNotExists(ProfileDBHelper.SCRIPT_CREATE_TABLE),
			AppNotificationDBHelper.SCRIPT_CREATE_TABLE,
			BestRouteDBHelper.SCRIPT_CREATE_TABLE,
			BestRouteDBHelperIndo.SCRIPT_CREATE_TABLE,
			BestRouteDBHelperThai.SCRIPT_CREATE_TABLE,
			CouponCodeDBHelper.SCRIPT_CREATE_TABLE,
			FacebookFeedDBHelper.SCRIPT_CREATE_TABLE,
			LatestStatusDBHelper.SCRIPT_CREATE_TABLE,
			OfflineDBHelper.SCRIPT_CREATE_TABLE,
			ifNotExists(BikeTipsDbHelper.SCRIPT_CREATE_TABLE),
			ifNotExists(EmergencyContactDbHelper.SCRIPT_CREATE_TABLE),
			ifNotExists(EmergencyContactDbHelperIndo.SCRIPT_CREATE_TABLE),
			ifNotExists(EmergencyContactDbHelperThai.SCRIPT_CREATE_TABLE),
			ifNotExists(SOSContactDbHelper.SCRIPT_CREATE_TABLE),
			ifNotExists(HealthTipsDbHelper.SCRIPT_CREATE_TABLE),
			ifNotExists(ChecklistDbHelper.SCRIPT_CREATE_TABLE),
			BuddyDBHelper.SCRIPT_CREATE_TABLE,
			ChatDBHealper.SCRIPT_CREATE_TABLE,
			ChatClubDBHealper.SCRIPT_CREATE_TABLE,
			LubeRecommenderDBHelper.SCRIPT_CREATE_TABLE,
			LubeRecommenderDBHelperIndo.SCRIPT_CREATE_TABLE,
			LubeRecommenderDBHelperThai.SCRIPT_CREATE_TABLE,
			NewsFeedDBHelper.SCRIPT_CREATE_TABLE
	};

	public SQLiteHelperClass(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private static String ifNotExists(String createVirtualTable) {
		// Only the first match changes. A script lacking this exact text, spaces included, comes
		// back unchanged.
		return createVirtualTable.replaceFirst("CREATE VIRTUAL TABLE ", "CREATE VIRTUAL TABLE IF NOT EXISTS ");
	}

	/**
	 * Creates nothing: subclasses run their own CREATE here, some without IF NOT EXISTS and some
	 * after calling this, so the shared tables are made in onOpen instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * New tables still appear through onOpen, but a column change to an existing table never
	 * reaches an older file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration steps between versions.
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A read-only handle cannot run CREATE, so the tables wait for the next writable open.
		if (SHARED_DB_NAME.equals(getDatabaseName()) && !db.isReadOnly()) {
			for (String script : SCRIPTS_CREATE_SHARED_TABLES) {
				// Runs on every writable open, so each script must tolerate an existing table. One
				// that throws stops the ones after it.
				db.execSQL(script);
			}
		}
	}
}
