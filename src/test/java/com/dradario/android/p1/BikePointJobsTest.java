package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.ResourcesActivity;
import com.dradario.android.p1.dbcontroller.StoreDbHelperThai;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;


/** Bike points: search the bundled stores of my country, call a store or show it on the map. */
@RunWith(RobolectricTestRunner.class)
public class BikePointJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A state search in the bundled database lists its stores; a store is dialled and shown on the map. */
	@Test
	public void searchCallAndMapAStore() {
		Wait.backend();
		Wait.bundledDatabase();
		SharedPreferenceManager.setSelectedCountry(context, "India");
		ResourcesActivity resources = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// Searches by state alone, and the bundled data holds two stores for it.
		ExpandableListView list = search(resources, R.id.autocomplete_state, "Maharashtra");
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());

		// The first group row shows the call and map buttons.
		View store = list.getChildAt(0);
		store.findViewById(R.id.bikePointquickCallButton).performClick();
		Intent dial = shadowOf(resources).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:20000001", dial.getDataString());
		store.findViewById(R.id.bikePointquickMapButton).performClick();
		Intent map = shadowOf(resources).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map query is the store's name, left unencoded in the URI.
		assertEquals("http://maps.google.com/maps?q=Speed Line Bike Care", map.getDataString());
	}

	/**
	 * Thailand: the points come from getbikerpoints into the copied database, keeping the newest
	 * point's date for the next refresh, are found by name under the shop's name and dialled.
	 */
	@Test
	public void thaiPointsRefreshedFromServer() throws Exception {
		Wait.backend();
		Wait.bundledDatabase();
		SharedPreferenceManager.setSelectedCountry(context, "Thailand");
		ResourcesActivity resources = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// Parsed in the JVM's default time zone. The wait passes once the refresh has stored a
		// point of exactly this time.
		long newest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-10-02 09:10:00").getTime();
		Wait.until(() -> new StoreDbHelperThai(context).getMaxLubData() == newest);
		ExpandableListView list = search(resources, R.id.editText_name_of_store, "Nimman");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Nimman Bike Care", ((TextView) list.getChildAt(0).findViewById(R.id.tvStoreHeading)).getText().toString());
		list.expandGroup(0);
		// Expanding adds a detail row under the heading, so the list shows two children.
		Wait.until(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.imagebutton__Phone_call1).performClick();
		assertEquals("tel:0812345678", shadowOf(resources).getNextStartedActivity().getDataString());
	}

	/** Search rules: an empty form is refused; filters combine, and no match keeps the form with a notice. */
	@Test
	public void searchRules() {
		Wait.backend();
		Wait.bundledDatabase();
		SharedPreferenceManager.setSelectedCountry(context, "Indonesia");
		ResourcesActivity resources = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// Nothing has been typed yet, so the search is refused with a toast.
		resources.findViewById(R.id.btnSearchBikePoints).performClick();
		assertEquals(context.getString(R.string.bike_point_search_parameter), ShadowToast.getTextOfLatestToast());

		((EditText) resources.findViewById(R.id.autocomplete_city)).setText("Selatan");
		// City and location are both set, and only the store matching both is listed.
		ExpandableListView list = search(resources, R.id.editText_location, "Kuningan");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Back returns to the form with the location field still editable.
		resources.findViewById(R.id.btn_search_back).performClick();
		((EditText) resources.findViewById(R.id.editText_location)).setText("Braga");
		resources.findViewById(R.id.btnSearchBikePoints).performClick();
		assertEquals(context.getString(R.string.no_bike_point_result), ShadowToast.getTextOfLatestToast());
		// With no match the form stays on screen instead of the result list.
		assertEquals(View.VISIBLE, resources.findViewById(R.id.scrollView_search_bikepoint).getVisibility());
	}

	/** Types into one search field, presses search and waits for the result rows. */
	private static ExpandableListView search(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
		activity.findViewById(R.id.btnSearchBikePoints).performClick();
		ExpandableListView list = activity.findViewById(R.id.listView_store_list);
		// Results load asynchronously, so the test waits for rows instead of checking at once.
		Wait.until(() -> list.getChildCount() > 0);
		return list;
	}
}
