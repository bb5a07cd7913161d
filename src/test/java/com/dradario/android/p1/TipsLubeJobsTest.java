/*
 * Runs the riding-tip list and detail screens and the lube recommender under Robolectric, against
 * the backend set up by Wait.backend(), after choosing a country in preferences. The tip tests
 * build the list, click a row and build the detail from the intent that click started. The lube
 * tests seed rows or wait for the server's, then choose a brand and model through select and press
 * search. The lube helper dates every seeded row 2016-01-01, and the server's rows are compared
 * against that date.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradario.android.p1.activity.BikeTipDetailActivity;
import com.dradario.android.p1.activity.BikeTipsListActivity;
import com.dradario.android.p1.activity.LubeRecommenderActivity;
import com.dradario.android.p1.activity.SelectCountry;
import com.dradario.android.p1.dbcontroller.BikeTipsDbHelper;
import com.dradario.android.p1.dbcontroller.LubeRecommenderDBHelperThai;
import com.dradario.android.p1.model.BikingTips;
import com.dradario.android.p1.model.LubeRecommender;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Riding tips and the lube recommender for the selected country. */
@RunWith(RobolectricTestRunner.class)
public class TipsLubeJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The tips of my country come from gettip into the list; a tip's detail steps next and previous. */
	@Test
	public void ridingTipsForMyCountry() {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "Indonesia");
		BikeTipsListActivity list = Robolectric.buildActivity(BikeTipsListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.biketiplist);
		// The adapter can still be null before loading, so it is checked before the count;
		// Indonesia has exactly two tips.
		Wait.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);

		shadowOf(listView).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		BikeTipDetailActivity detail = Robolectric.buildActivity(BikeTipDetailActivity.class, open).setup().get();
		TextView head = detail.findViewById(R.id.tvViewHead);
		assertEquals("Rainy roads", head.getText().toString());
		// Worked trace: row 1 shows "Rainy roads" and next keeps it because it is the last tip.
		// The first previous goes to "Clean the chain" and the second keeps it, so stepping stops
		// at both ends instead of wrapping.
		detail.myClickHandler(null);
		assertEquals("Rainy roads", head.getText().toString());
		detail.myClickHandlerprevious(null);
		detail.myClickHandlerprevious(null);
		assertEquals("Clean the chain", head.getText().toString());
		assertEquals("Clean and lubricate the chain every 500 km, more often after riding in the rain.",
				((TextView) detail.findViewById(R.id.tvViewDetial)).getText().toString());
	}

	/** Tips rule: the server's list replaces the cached tips, which show until it comes. */
	@Test
	public void tipsRefreshReplacesTheCache() {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "Indonesia");
		BikingTips old = new BikingTips();
		old.setTipId("99");
		old.setTipTitle("Old tip");
		old.setCountry("Indonesia");
		// The helper is opened for writing and closed again before the list activity is built.
		BikeTipsDbHelper helper = new BikeTipsDbHelper(context).openToWrite();
		helper.insertOrUpdate(old);
		helper.close();
		BikeTipsListActivity list = Robolectric.buildActivity(BikeTipsListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.biketiplist);
		// This count is taken without waiting, so the cached tip must show as soon as setup ends.
		assertTrue(listView.getAdapter().getCount() >= 1);
		Wait.until(() -> listView.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// The list items are Cursor rows, so the id is read by the column name tip_id.
			Cursor row = (Cursor) listView.getAdapter().getItem(i);
			assertTrue(!"99".equals(row.getString(row.getColumnIndexOrThrow("tip_id"))));
		}
	}

	/** Brand, then model, shows the recommendation for my country that getlube brought into the DB. */
	@Test
	@Config(qualifiers = "420dpi")
	public void lubeRecommender() {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "Thailand");
		LubeRecommenderActivity lube = Robolectric.buildActivity(LubeRecommenderActivity.class).setup().get();
		Spinner brand = lube.findViewById(R.id.spinner_lube_recommender_activity_brand);
		Spinner model = lube.findViewById(R.id.spinner_lube_recommender_activity_model);
		// The brand spinner holds three entries once getlube has filled the DB, with Honda at
		// position 1.
		Wait.until(() -> brand.getAdapter().getCount() == 3);
		assertEquals("Honda", brand.getAdapter().getItem(1));

		select(brand, 1);
		// The model spinner is enabled only after a brand is chosen, and it then lists that
		// brand's models.
		assertTrue(model.isEnabled());
		assertEquals("Wave 110i", model.getAdapter().getItem(1));
		select(model, 1);
		lube.findViewById(R.id.btn_search).performClick();
		LinearLayout results = lube.findViewById(R.id.relativeLayout_lube_recommendation_activity_recommendation);
		// Each recommendation is one row, with its text at child 0 and its picture at child 1.
		assertEquals(1, results.getChildCount());
		assertEquals("Mineral 4T engine oil", ((TextView) ((LinearLayout) results.getChildAt(0)).getChildAt(0)).getText().toString());
		// a density outside the listed ones still sizes the picture
		assertEquals(420, ((LinearLayout) results.getChildAt(0)).getChildAt(1).getLayoutParams().width);
		// The "recommended" label becomes visible once results are shown.
		assertEquals(View.VISIBLE, lube.findViewById(R.id.txt_recommended).getVisibility());
	}

	/**
	 * Lube rules: only rows newer than the newest stored one are asked for; a new brand clears the
	 * chosen model; a country without lube data shows no brands; with no country the screen asks for one.
	 */
	@Test
	public void lubeAsksOnlyForNewerRowsAndBrandClearsModel() {
		Wait.backend();
		SharedPreferenceManager.setSelectedCountry(context, "Thailand");
		LubeRecommenderDBHelperThai helper = new LubeRecommenderDBHelperThai(context);
		// Two stored rows, both dated 2016-01-01 by the lube helper, are seeded before the screen
		// opens.
		helper.insertOrUpdate(lube("5", "Honda", "Wave 110i", "Stored oil"));
		helper.insertOrUpdate(lube("6", "Yamaha", "Fino", "Stored scooter oil"));
		LubeRecommenderActivity lube = Robolectric.buildActivity(LubeRecommenderActivity.class).setup().get();
		Spinner brand = lube.findViewById(R.id.spinner_lube_recommender_activity_brand);
		Spinner model = lube.findViewById(R.id.spinner_lube_recommender_activity_model);
		Wait.backgroundWork();
		select(brand, 1);
		select(model, 1);
		lube.findViewById(R.id.btn_search).performClick();
		LinearLayout results = lube.findViewById(R.id.relativeLayout_lube_recommendation_activity_recommendation);
		// The result is "Stored oil" and not the server's text, so the server's Honda row did not
		// replace the stored one.
		assertEquals("Stored oil", ((TextView) ((LinearLayout) results.getChildAt(0)).getChildAt(0)).getText().toString());
		select(brand, 2);
		lube.findViewById(R.id.btn_search).performClick();
		// A new brand with no model picked gives an empty result, because choosing the brand
		// cleared the model.
		assertEquals(0, results.getChildCount());

		SharedPreferenceManager.setSelectedCountry(context, "Vietnam");
		LubeRecommenderActivity vietnam = Robolectric.buildActivity(LubeRecommenderActivity.class).setup().get();
		Wait.backgroundWork();
		// A country without lube data leaves the brand spinner with no adapter at all, not an
		// empty one.
		assertNull(((Spinner) vietnam.findViewById(R.id.spinner_lube_recommender_activity_brand)).getAdapter());
		SharedPreferenceManager.setSelectedCountry(context, "NoCountry");
		LubeRecommenderActivity none = Robolectric.buildActivity(LubeRecommenderActivity.class).setup().get();
		// With no country the screen starts SelectCountry.
		assertEquals(SelectCountry.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		Wait.backgroundWork();
	}

	/**
	 * Builds one stored lube row with a fixed 2016-01-01 updated_at.
	 */
	private static LubeRecommender lube(String id, String brand, String model, String oil) {
		LubeRecommender lube = new LubeRecommender();
		lube.setId(id);
		lube.setBrand(brand);
		lube.setModel(model);
		lube.setOil_Recommendation(oil);
		lube.setUpdated_at(new GregorianCalendar(2016, Calendar.JANUARY, 1).getTime());
		return lube;
	}


	/**
	 * The condition holds from the start, so the Wait.until call serves only as a pause after
	 * setSelection and waits for no state change.
	 */
	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		Wait.until(() -> true);
	}
}
