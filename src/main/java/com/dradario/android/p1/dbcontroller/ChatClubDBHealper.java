package com.dradario.android.p1.dbcontroller;

import android.content.Context;

import com.dradario.android.p1.model.Chat;

import java.util.List;

/**
 * Stores club (group) chat messages in the "ChatClub" table of the shared Dradario_DB file, with the
 * same columns as ChatDBHealper; receiver_id holds the club id.
 */
public class ChatClubDBHealper extends ChatDBHealper {

	public static final String TABLE_NAME = "ChatClub";
	/**
	 * Uses the same COLUMNS as Chat, so the inherited insert and read code fits this table.
	 */
	public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + COLUMNS;

	public ChatClubDBHealper(Context context) {
		super(context, TABLE_NAME, SCRIPT_CREATE_TABLE);
	}

	/**
	 * The messages of the club, oldest first. Never null.
	 */
	@Override
	public List<Chat> getChats(String clubId) {
		// Matches the receiver only, because club messages carry the club as receiver.
		return getChats(RECEIVER_ID + "=?", new String[]{String.valueOf(clubId)});
	}
}
