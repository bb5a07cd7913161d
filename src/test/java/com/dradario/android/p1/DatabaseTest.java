/*
 * Robolectric tests of the local SQLite storage. Several helpers share one database file and must
 * end with the same tables whichever opens it first. Buddy status must read back one way or either
 * way. A store written into the copied bundled database must be found by a search. Table names are
 * read straight from sqlite_master so the check itself creates nothing.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradario.android.p1.dbcontroller.BikeTipsDbHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.HealthTipsDbHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.StoreDbHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.model.BikePoints;
import com.dradario.android.p1.model.Buddy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The local store: the shared Dradario_DB tables, buddy status, and the copied bundled store database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Whichever helper opens Dradario_DB first (ProfileDBHelper is no SQLiteHelperClass), once the
	 * next helper opens it every shared table is there, HelthTips included.
	 */
	@Test
	public void sharedTablesWhicheverHelperOpensFirst() {
		// Each opener reaches Dradario_DB through a different helper and call.
		Runnable[] firstOpeners = {
				() -> new ProfileDBHelper(context).getProfile("nobody"),
				() -> new BikeTipsDbHelper(context).openToRead().close(),
				() -> new TripDBHelper(context).getReadableDatabase().close(),
				() -> new BuddyDBHelper(context).getBuddyStatus("a", "b") };
		Set<String> expected = null;
		// Each round deletes the file, opens it with one opener, then with HealthTipsDbHelper as
		// the next helper.
		for (Runnable opener : firstOpeners) {
			context.deleteDatabase("Dradario_DB");
			opener.run();
			new HealthTipsDbHelper(context).openToRead().close();
			Set<String> tables = tables("Dradario_DB");
			assertTrue(tables.toString(), tables.containsAll(Set.of("HelthTips", "BikeTips", "Profile", "Buddy", "Trips",
					"bestroute_trip", "lube_recommender", "lube_recommender_thai", "CheckList", "Contact")));
			// Every round's table set must equal the first round's, so no opener leaves a
			// different schema.
			if (expected != null) {
				assertEquals(expected, tables);
			}
			expected = tables;
		}
	}

	/** A buddy's status is read back as BuddyListAdapter (one way) and UserDashboardActivity (either way) read it. */
	@Test
	public void buddyStatusRoundTrips() {
		BuddyDBHelper buddies = new BuddyDBHelper(context);
		Buddy request = new Buddy("me@mail.example", "other@mail.example");
		request.setBuddyStatus("request_pending");
		buddies.insertOrUpdate(request);
		// getUserBuddyStatus reads only the given direction, so swapping the ids gives
		// STATUS_NOT_A_BUDDY.
		assertEquals("request_pending", buddies.getUserBuddyStatus("me@mail.example", "other@mail.example"));
		assertEquals(BuddyDBHelper.STATUS_NOT_A_BUDDY, buddies.getUserBuddyStatus("other@mail.example", "me@mail.example"));

		Buddy accepted = new Buddy("me@mail.example", "other@mail.example");
		accepted.setBuddyStatus("buddy");
		// The same pair written again updates its row: the confirmed list then holds one buddy.
		buddies.insertOrUpdate(accepted);
		assertEquals("buddy", buddies.getUserBuddyStatus("me@mail.example", "other@mail.example"));
		// getBuddyStatus also finds the pair with its ids swapped.
		assertEquals("buddy", buddies.getBuddyStatus("other@mail.example", "me@mail.example"));
		assertEquals(1, buddies.getUsersConfirmedBuddyList("me@mail.example").size());
		// Once deleted, even the either-way lookup reports not a buddy.
		buddies.deleteBuddy(accepted);
		assertEquals(BuddyDBHelper.STATUS_NOT_A_BUDDY, buddies.getBuddyStatus("me@mail.example", "other@mail.example"));
	}

	/** After the splash screen copies Dradario_DB_6, a store that StoreDbHelper inserts is found by a search. */
	@Test
	public void storeSearchOnCopiedBundledDatabase() {
		Wait.backend();
		// Waits until the bundled database has been copied, so the store goes into that file.
		Wait.bundledDatabase();

		BikePoints store = new BikePoints();
		store.setShopParentId("IN9001");
		store.setShopName("Deccan Riders Garage");
		store.setTownName("Kolhapur");
		store.setDistrict("Kolhapur");
		store.setAddressLine1("7 Rankala Road");
		store.setPhone1("23100001");
		StoreDbHelper stores = new StoreDbHelper(context);
		stores.insertOrUpdate(store);
		// Found by town, part of the address and part of the shop name.
		List<BikePoints> found = stores.searchBikePoint(null, "Kolhapur", "Rankala", "Deccan");
		assertEquals(1, found.size());
		assertEquals("IN9001", found.get(0).getShopParentId());
		// The bundled copy is a separate file, without the shared HelthTips table.
		assertFalse(tables("Dradario_DB_6").contains("HelthTips"));
	}

	/** Table names of a database file, read without any helper (a helper's onOpen would create tables). */
	private Set<String> tables(String name) {
		Set<String> tables = new TreeSet<>();
		// Opened read-only and without a helper, then closed once the cursor is done.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" })) {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		}
		db.close();
		return tables;
	}
}
