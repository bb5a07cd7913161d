/*
 * Drives real screens under Robolectric against a backend the test starts, covering side-menu and
 * footer navigation, the country picker, and log out. Each test calls Wait.backend, creates and
 * signs in a rider, then builds activities and clicks their views. The screen each click starts is
 * read back through opened, which asserts the target class. The stub.facebook.account system
 * property is set only by the log-out test and is cleared after every test. The country test
 * resets SelectCountry's static selected_country by reflection, because a static value outlives
 * any one activity instance.
 */
package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dradario.android.p1.activity.BestRouteListActivity;
import com.dradario.android.p1.activity.BikeTipsListActivity;
import com.dradario.android.p1.activity.BuddyListActivity;
import com.dradario.android.p1.activity.ClubListActivity;
import com.dradario.android.p1.activity.EditProfileActivity;
import com.dradario.android.p1.activity.FindNearbyBikersActivity;
import com.dradario.android.p1.activity.LandingPageActivity;
import com.dradario.android.p1.activity.LoginActivity;
import com.dradario.android.p1.activity.LubeRecommenderActivity;
import com.dradario.android.p1.activity.NewGalleryActivity;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.activity.ResourcesActivity;
import com.dradario.android.p1.activity.SelectCountry;
import com.dradario.android.p1.activity.TripListActivity;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The country, the side menu, footer and log out, the SlidingMenu replacement and screen hits. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * Application context shared by the DB helpers, managers and preference reads in every test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs after each test, whether it passed or failed, so the Facebook account property set by
	 * logOutClearsAndReturnsToLogin cannot reach the next test.
	 */
	@After
	public void signOut() {
		System.clearProperty("stub.facebook.account");
	}

	/**
	 * For each of two screens, opens the side menu and clicks each entry in turn. It checks that
	 * the menu closed and that the listed screen was started. It then clicks each footer and
	 * header button. Each click must start exactly one screen, because opened reads one started
	 * intent per check.
	 */
	@Test
	public void sideMenuAndFooterReachEachScreen() {
		Wait.backend();
		Profile me = Wait.rider("Max", null);
		Wait.signIn(me);
		// Pairs of view id and the activity that clicking it must start. entry[0] is an Integer id
		// and entry[1] a Class, and both are cast back where they are used.
		Object[][] menu = { { R.id.btn_menu_dashboard, NewMyDashboardActivity.class }, { R.id.btn_menu_trips, TripListActivity.class },
				{ R.id.btn_menu_buddies, BuddyListActivity.class }, { R.id.btn_menu_clubs, ClubListActivity.class },
				{ R.id.btn_menu_nearbyBikers, FindNearbyBikersActivity.class }, { R.id.btn_menu_bestRoutes, BestRouteListActivity.class },
				{ R.id.btn_menu_resources, ResourcesActivity.class }, { R.id.btn_menu_lube, LubeRecommenderActivity.class },
				{ R.id.btn_menu_tips, BikeTipsListActivity.class }, { R.id.btn_menu_gallery, NewGalleryActivity.class },
				{ R.id.btnEditProfile, EditProfileActivity.class } };
		// Footer buttons plus the header SOS image, which must open ResourcesActivity like the
		// resources footer button.
		Object[][] footer = { { R.id.button_my_footer_home, LandingPageActivity.class }, { R.id.button_my_footer_trips, TripListActivity.class },
				{ R.id.button_my_footer_nearbybikers, FindNearbyBikersActivity.class },
				{ R.id.button_my_footer_best_routes, BestRouteListActivity.class }, { R.id.button_my_footer_resource, ResourcesActivity.class },
				{ R.id.image_view_header_sos, ResourcesActivity.class } };
		// BaseActivity and BaseFragmentActivity each have their own menu and footer handlers
		for (Class<? extends Activity> screen : List.of(NewMyDashboardActivity.class, LandingPageActivity.class)) {
			// setup takes the activity through create, start and resume, so the header, menu and
			// footer views exist before the clicks.
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			for (Object[] entry : menu) {
				// The menu is reopened before every entry, because the previous entry's click must
				// have closed it, as checked just below.
				activity.findViewById(R.id.button_header_menu).performClick();
				activity.findViewById((Integer) entry[0]).performClick();
				assertFalse(menuShowing(activity));
				Intent started = opened(activity, (Class<?>) entry[1]);
				// Only these three list screens are checked for a profile_id extra, and it must
				// equal the signed-in rider's id.
				if (entry[1] == TripListActivity.class || entry[1] == BuddyListActivity.class || entry[1] == ClubListActivity.class) {
					assertEquals(me.getId(), started.getStringExtra("profile_id"));
				}
			}
			// Footer clicks need no open menu; only the started screen is checked.
			for (Object[] entry : footer) {
				activity.findViewById((Integer) entry[0]).performClick();
				opened(activity, (Class<?>) entry[1]);
			}
		}
	}

	/**
	 * Takes the country picker from nothing chosen, through a change made from the landing header,
	 * to a reopen that keeps the saved choice. Each saved country must also switch the landing
	 * feed to that country's post.
	 */
	@Test
	public void chooseCountry() throws Exception {
		Wait.backend();
		Wait.signIn(Wait.rider("Cy", null));
		// Both the stored preference and the static choice are reset, so the picker opens in the
		// nothing-chosen state that the next asserts expect.
		SharedPreferenceManager.setSelectedCountry(context, "NoCountry");
		// getDeclaredField reaches the private static, and set with a null receiver writes it,
		// since a static field needs no instance.
		Field choice = SelectCountry.class.getDeclaredField("selected_country");
		choice.setAccessible(true);
		choice.set(null, "");
		// no choice yet: neither Done nor Back leaves the screen
		SelectCountry select = Robolectric.buildActivity(SelectCountry.class).setup().get();
		select.findViewById(R.id.buttonDoneCountry).performClick();
		select.onBackPressed();
		// Only the latest toast's text is read; both attempts must leave the picker open.
		assertEquals(context.getString(R.string.selectCountry), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		select.findViewById(R.id.radio_indonesia).performClick();
		select.findViewById(R.id.buttonDoneCountry).performClick();
		assertTrue(select.isFinishing());
		assertEquals("Indonesia", SharedPreferenceManager.getSelectedCountry(context));
		// A new landing page reads the saved country, and assertFirstPost waits until its feed
		// shows that country's single post.
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		assertFirstPost(landing, "Touring Bali bersama komunitas.");

		// the header flag changes it
		landing.findViewById(R.id.image_view_header_country).performClick();
		// The intent that the flag click started is handed to buildActivity, and the reopened
		// picker must show Indonesia already checked.
		SelectCountry again = Robolectric.buildActivity(SelectCountry.class, opened(landing, SelectCountry.class)).setup().get();
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radio_indonesia)).isChecked());
		again.findViewById(R.id.radio_thai).performClick();
		again.findViewById(R.id.buttonDoneCountry).performClick();
		assertEquals("Thailand", SharedPreferenceManager.getSelectedCountry(context));
		assertFirstPost(Robolectric.buildActivity(LandingPageActivity.class).setup().get(), "Ride safe in the rainy season.");

		// after a restart the saved country is checked, and Done keeps it
		choice.set(null, "");
		SelectCountry restarted = Robolectric.buildActivity(SelectCountry.class).setup().get();
		restarted.findViewById(R.id.buttonDoneCountry).performClick();
		assertTrue(restarted.isFinishing());
		assertEquals("Thailand", SharedPreferenceManager.getSelectedCountry(context));
	}

	/**
	 * Signs in a rider with a buddy, a cached profile and an ongoing trip. It declines the log-out
	 * dialog once, then confirms it. It checks that the local tables, login details and Facebook
	 * session are cleared and that the server now holds the trip as completed.
	 */
	@Test
	public void logOutClearsAndReturnsToLogin() {
		Wait.backend();
		Profile lou = Wait.rider("Lou", null);
		String me = lou.getId();
		// The Facebook account property carries this rider's id as its last comma-separated field;
		// signOut clears it.
		System.setProperty("stub.facebook.account", "1001,Lou," + me);
		Wait.signIn(lou);
		Buddy buddy = new Buddy(me, "other@mail.example");
		buddy.setBuddyStatus("buddy");
		new BuddyDBHelper(context).insertOrUpdate(buddy);
		// Puts the signed-in profile into the local profile table, so the later getProfile
		// returning null shows that log out removed it.
		new ProfileDBHelper(context).insertOrUpdate(new ProfileManager(context).getCurrentProfile());
		// a running trip must be ended first
		Trip trip = new Trip();
		trip.setTripOwnerId(me);
		trip.setTripSource("Delhi");
		trip.setTripDestination("Agra");
		// call runs createTrip with a listener and returns what the listener got; the returned
		// trip's id is used below for both the local row and the server lookup.
		Trip active = call(CustomListener.TripListener.class, l -> new TripManager(context).createTrip(trip, l));
		// Marked ongoing and member only in the local copy, which gives log out a running trip to
		// end.
		active.setStatus("ongoing");
		active.setMembershipStatus("member");
		new TripDBHelper(context).insertOrUpdate(active);

		// The final wait requires the active session to be a different object from this one and to
		// be closed.
		Session before = Session.getActiveSession();
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		landing.findViewById(R.id.button_header_menu).performClick();
		landing.findViewById(R.id.btnLogOut).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Choosing No must leave the same rider signed in.
		confirm.findViewById(R.id.button_delete_dialog_no).performClick();
		assertEquals(me, new ProfileManager(context).getCurrentProfile().getId());
		landing.findViewById(R.id.btnLogOut).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_dialog_yes).performClick();

		// Confirming must start the login screen and finish the landing page.
		opened(landing, LoginActivity.class);
		assertTrue(landing.isFinishing());
		assertNull(new ProfileManager(context).getCurrentProfile().getId());
		assertNull(SharedPreferenceManager.getLoginDetails(context));
		assertTrue(new BuddyDBHelper(context).getUsersBuddyList(me).isEmpty());
		assertNull(new ProfileDBHelper(context).getProfile(me));
		assertNull(new TripDBHelper(context).getTripDetails(active.getTripId()));
		// The session check is polled instead of asserted once, as the last step of log out.
		Wait.until(() -> Session.getActiveSession() != before && Session.getActiveSession().isClosed());
		UserTripDetail detail = new UserTripDetail();
		detail.setTripId(active.getTripId());
		detail.setProfileId(me);
		// Asks the server for Lou's detail on the trip: log out must have ended it there as
		// completed.
		assertEquals("completed", ((UserTripDetail) call(CustomListener.GetUserTripDetailListener.class,
				l -> new TripManager(context).getUserTripDetail(detail, l))).getTripStatus());
	}

	/**
	 * SlidingActivity and SlidingFragmentActivity each expose their own getSlidingMenu, so the
	 * cast follows the screen's type. Any activity that is not a SlidingActivity is cast to
	 * SlidingFragmentActivity and throws ClassCastException if it is neither.
	 */
	private static boolean menuShowing(Activity activity) {
		return activity instanceof SlidingActivity ? ((SlidingActivity) activity).getSlidingMenu().isMenuShowing()
				: ((SlidingFragmentActivity) activity).getSlidingMenu().isMenuShowing();
	}

	/**
	 * Takes the next started intent from Wait.nextStarted and fails unless its component class is
	 * the given screen.
	 */
	private static Intent opened(Activity activity, Class<?> screen) {
		Intent intent = Wait.nextStarted(activity);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The feed shows the cached posts first, then the fetched ones: waits for the expected one to come first. */
	private static void assertFirstPost(LandingPageActivity landing, String expected) {
		// The wait needs exactly one item whose message matches. For example, a single stale post
		// from the previous country keeps it waiting.
		ListView social = (ListView) landing.findViewById(R.id.listViewSocialNewsFeed);
		Wait.until(() -> social.getAdapter() != null && social.getAdapter().getCount() == 1
				&& expected.equals(((AppDataFeedModel) social.getAdapter().getItem(0)).getSocial_message()));
		assertEquals(expected, ((AppDataFeedModel) social.getAdapter().getItem(0)).getSocial_message());
	}

}
