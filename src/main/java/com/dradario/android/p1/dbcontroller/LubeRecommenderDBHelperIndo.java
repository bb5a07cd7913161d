package com.dradario.android.p1.dbcontroller;

import android.content.Context;

/**
 * Stores the lube recommendations for Indonesia in their own table of the shared Dradario_DB
 * file, with the columns and methods of LubeRecommenderDBHelper.
 */
public class LubeRecommenderDBHelperIndo extends LubeRecommenderDBHelper {

	public static final String TABLE_NAME = "lube_recommender_indo";
	/**
	 * IF NOT EXISTS lets the base onOpen run this on every writable open.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + COLUMNS;

	public LubeRecommenderDBHelperIndo(Context context) {
		// All inherited methods then read and write lube_recommender_indo.
		super(context, TABLE_NAME, SCRIPT_CREATE_TABLE);
	}
}
