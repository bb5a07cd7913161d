/*
 * Tests the nearby-riders map. Other riders post their positions to the backend, and the signed-in
 * rider's simulated GPS fix loads them as markers. Tapping a marker then acts according to the
 * locally stored buddy status. Positions are offsets from a base point chosen per test. The
 * GPS-off test follows the enable dialog to the location settings and checks that the riders load
 * once that result returns.
 */
package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.activity.FindNearbyBikersActivity;
import com.dradario.android.p1.activity.UserDashboardActivity;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.NearByBikersManager;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

	/**
	 * Set in setUp, not at construction, next to the backend start.
	 */
	private Context context;
	/** A place of this test's own, far from every other test's riders. */
	private static int places;
	/**
	 * This test's base point, set in setUp; near and here offset only the latitude from it.
	 */
	private double latitude, longitude;

	@Before
	public void setUp() {
		Wait.backend();
		context = RuntimeEnvironment.getApplication();
		// each test at its own place in the Pacific, thousands of km from the others' riders
		latitude = -40 + 60 * places++;
		longitude = -120;
	}

	@Test
	public void ridersNearMyLocationGetAMarkerEachAndTappingOneActsOnItsBuddyStatus() {
		// Ann stays at the base, while Bob to Eve are 0.001 to 0.004 degrees north, about 111 to
		// 445 m.
		Profile me = rider("Ann"), bob = rider("Bob"), cat = rider("Cat"), dan = rider("Dan"), eve = rider("Eve");
		near(bob, 0.001);
		near(cat, 0.002);
		near(dan, 0.003);
		near(eve, 0.004);
		Wait.signIn(me);
		// Bob, Cat and Eve get distinct local statuses. Dan gets none, which is the case where a
		// tap sends a request.
		store(me, bob, "buddy");
		store(me, cat, "invitation_pending");
		store(me, eve, "request_pending");
		gps(true);
		// The fix at the base point is in place before the activity is built.
		shadowOf(locationManager()).simulateLocation(here(0));

		FindNearbyBikersActivity nearby = Robolectric.buildActivity(FindNearbyBikersActivity.class).setup().get();
		GoogleMap map = map(nearby);
		// Five markers means Ann's own plus the four riders. The first title is not checked, and
		// the rest must run Bob to Eve.
		Wait.until(() -> titles(map).size() == 5);
		assertEquals(List.of("Bob", "Cat", "Dan", "Eve"), titles(map).subList(1, 5));

		// A buddy's marker opens chat with that rider as sender_id.
		map.clickMarker(marker(map, "Bob"));
		Intent chat = shadowOf(nearby).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.getId(), chat.getStringExtra("sender_id"));

		// An invitation_pending rider's marker opens that rider's dashboard.
		map.clickMarker(marker(map, "Cat"));
		Intent dashboard = shadowOf(nearby).getNextStartedActivity();
		assertEquals(UserDashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		assertEquals(cat.getId(), dashboard.getStringExtra("profile_id"));

		// A request_pending rider's marker only shows a toast.
		map.clickMarker(marker(map, "Eve"));
		assertEquals("A buddy request has already been sent.", ShadowToast.getTextOfLatestToast());

		// Dan has no status, so the tap must send a request. The local row becomes
		// request_pending, and the server must then list Ann first among Dan's invitation_pending
		// buddies.
		map.clickMarker(marker(map, "Dan"));
		Wait.until(() -> "request_pending".equals(new BuddyDBHelper(context).getUserBuddyStatus(me.getId(), dan.getId())));
		assertEquals("Buddy request sent.", ShadowToast.getTextOfLatestToast());
		// Waits also for Dan's profile to appear in the local profile table before asking the
		// server.
		Wait.until(() -> new ProfileDBHelper(context).getProfile(dan.getId()) != null);
		List<Profile> invitations = call(CustomListener.GetUserProfilesListener.class,
				l -> new BuddyManager(context).getUsersBuddyList(dan.getId(), "invitation_pending", l));
		assertEquals(me.getId(), invitations.get(0).getId());
	}

	@Test
	public void withoutGpsADialogOpensTheSettingsAndTheRidersLoadOnReturn() {
		Profile me = rider("Ann"), bob = rider("Bob");
		near(bob, 0.001);
		Wait.signIn(me);
		gps(false);
		FindNearbyBikersActivity nearby = Robolectric.buildActivity(FindNearbyBikersActivity.class).setup().get();
		// With GPS off, building the activity shows the enable dialog; Yes must start the location
		// settings for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_gps_enable_yes).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(nearby).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

		gps(true);
		shadowOf(locationManager()).simulateLocation(here(0));
		// Even a cancelled result must bring the riders in once GPS is on and a fix exists.
		shadowOf(nearby).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Wait.until(() -> titles(map(nearby)).contains("Bob"));
	}

	// ---------------------------------------------------------------- helpers

	private Profile rider(String name) {
		return Wait.rider(name, null);
	}

	private void store(Profile me, Profile other, String status) {
		// A local buddy row from me to other with the given status.
		Buddy buddy = new Buddy(me.getId(), other.getId());
		buddy.setBuddyStatus(status);
		new BuddyDBHelper(context).insertOrUpdate(buddy);
	}

	/** The rider's phone posts a place north of this test's place. */
	private void near(Profile rider, double north) {
		// Coordinates go as strings, latitude offset north and longitude unchanged.
		call(CustomListener.UpdateMyLocationListener.class, l -> new NearByBikersManager(context).updateMyLocation(rider.getId(),
				String.valueOf(latitude + north), String.valueOf(longitude), l));
	}

	private Location here(double north) {
		// A GPS-provider fix at the given offset north of the base, stamped with the current time.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude + north);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void gps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private static GoogleMap map(FindNearbyBikersActivity activity) {
		// The map held by the fragment with id R.id.map.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static List<String> titles(GoogleMap map) {
		// Titles in the map's marker order, the same order marker relies on.
		List<String> titles = new ArrayList<>();
		map.getMarkers().forEach(marker -> titles.add(marker.getTitle()));
		return titles;
	}

	private static Marker marker(GoogleMap map, String title) {
		// indexOf returns -1 for a missing title, so get then throws IndexOutOfBoundsException.
		return map.getMarkers().get(titles(map).indexOf(title));
	}

}
