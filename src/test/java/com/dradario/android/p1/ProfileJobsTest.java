/*
 * Tests profile creation and editing, the signed-in rider's dashboard and another rider's
 * dashboard under Robolectric against a live backend. Riders and buddy links are set up on the
 * server through the managers, and some states are also written straight into the local database
 * to set what a screen sees on opening. The tests follow the intents a screen starts into the next
 * activity or service, and wait with Wait.until wherever the result depends on a server reply.
 * Server state is read back through the same managers to confirm that a screen's action reached
 * the server.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.android.p1.activity.BuddyListActivity;
import com.dradario.android.p1.activity.ClubListActivity;
import com.dradario.android.p1.activity.EditProfileActivity;
import com.dradario.android.p1.activity.LandingPageActivity;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.activity.TripListActivity;
import com.dradario.android.p1.activity.UserDashboardActivity;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.NearByBikersManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.NearByBikers;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.service.PushCoordinatesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** Create and edit a profile, my dashboard, another rider's dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void createAndEditProfile() {
		Wait.backend();
		// A random email keeps this profile separate from those of earlier runs, since nothing is
		// removed afterwards.
		String email = "rider" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		// no profile yet: the landing page's gate opens the profile form
		Activity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		// No rider is signed in at this point, so the landing page sends the user straight to the
		// profile form.
		Intent edit = shadowOf(landing).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());

		EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
		form.findViewById(R.id.button_edit_profile_save).performClick();
		// The email is validated before the name: an empty form shows the email toast first, and
		// the name toast appears only once a valid email is in.
		assertEquals(context.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.editText_edit_profile_email)).setText(email);
		form.findViewById(R.id.button_edit_profile_save).performClick();
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.editText_edit_profile_name)).setText("Ann Rider");
		form.findViewById(R.id.button_edit_profile_save).performClick();
		// After a first save, the form returns to the landing page, and the name has reached the
		// server.
		assertEquals(LandingPageActivity.class.getName(), Wait.nextStarted(form).getComponent().getClassName());
		assertEquals("Ann Rider", serverProfile(email).getName());

		// edit: the server keeps the change and the dashboard shows it
		EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		((EditText) again.findViewById(R.id.editText_edit_profile_title)).setText("Tourer");
		// Built with no intent once a profile exists, the form edits it, and saving now leads to
		// the dashboard rather than the landing page.
		again.findViewById(R.id.button_edit_profile_save).performClick();
		Intent dashboard = Wait.nextStarted(again);
		assertEquals(NewMyDashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		assertEquals("Tourer", serverProfile(email).getTitle());
		Activity my = Robolectric.buildActivity(NewMyDashboardActivity.class, dashboard).setup().get();
		assertEquals("Ann Rider", text(my, R.id.textView_my_dashboard_user_display_name));
		assertEquals("Tourer", text(my, R.id.textView_my_dashboard_user_profession));
	}

	@Test
	public void myDashboard() {
		Wait.backend();
		// The second argument is the rider badge level, with the sharer badge at "0". Mia's level
		// 2 gives the ace rider image and a badge count of 2, while the sharer badge shows its
		// empty image.
		String me = newRider("Mia", "2"), buddy = newRider("Ben", "0"), near = newRider("Nat", "0");
		Wait.signIn(serverProfile(me));
		buddyRequest(buddy, me);
		acceptBuddy(me, buddy);

		NewMyDashboardActivity my = Robolectric.buildActivity(NewMyDashboardActivity.class).setup().get();
		// The buddy count is filled from the server after the accepted request, so it is waited
		// for before anything else is read.
		Wait.until(() -> "1".equals(text(my, R.id.btn_my_dashboard_user_buddies_count)));
		assertEquals("Mia", text(my, R.id.textView_my_dashboard_user_display_name));
		assertEquals("2", text(my, R.id.btn_my_dashboard_user_badges_count));
		assertEquals(R.drawable.but_badge_rider_ace, drawable(my, R.id.imgBtnYourBadgeRider));
		assertEquals(R.drawable.icon_no_sharer_badge, drawable(my, R.id.imgBtnYourBadgeSharer));

		my.findViewById(R.id.button_my_dashboard_buddies).performClick();
		Intent buddies = shadowOf(my).getNextStartedActivity();
		assertEquals(BuddyListActivity.class.getName(), buddies.getComponent().getClassName());
		assertEquals(me, buddies.getStringExtra("profile_id"));
		my.findViewById(R.id.button_my_dashboard_clubs).performClick();
		assertEquals(ClubListActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		// becoming visible starts the service, which posts the location the phone reports
		my.findViewById(R.id.button_my_dashboard_status).performClick();
		assertEquals("Visible", text(my, R.id.btn_my_dashboard_user_status_visibility));
		Intent service = shadowOf(my).getNextStartedService();
		assertEquals(PushCoordinatesService.class.getName(), service.getComponent().getClassName());
		// The started service is built and given a start command by hand, because Robolectric only
		// records the start.
		Robolectric.buildService(PushCoordinatesService.class, service).create().startCommand(0, 1);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location(12.9716, 77.5946));
		// another rider nearby sees this one
		NearByBikersManager nearby = new NearByBikersManager(context);
		// Nat posts a position about 0.0004 degrees from Mia's in each axis and then searches with
		// a radius of "2000".
		call(CustomListener.UpdateMyLocationListener.class, l -> nearby.updateMyLocation(near, "12.9720", "77.5950", l));
		NearByBikers[] found = new NearByBikers[1];
		// A lambda cannot assign a local variable, so the matching rider is kept in a one-element
		// array. The search is repeated until Mia shows up, because her location reaches the
		// server asynchronously.
		Wait.until(() -> (found[0] = (NearByBikers) ((List<?>) call(CustomListener.NearbyBikersListener.class,
				l -> nearby.getNearByBikers(near, "2000", l))).stream()
				.filter(rider -> me.equals(((NearByBikers) rider).getProfile_Id())).findFirst().orElse(null)) != null);
		// The latitude matches the simulated fix, which shows it was the service that posted Mia's
		// position.
		assertEquals("12.9716", found[0].getNearby_biker_lattitude());

		// becoming invisible again stops the service
		my.findViewById(R.id.button_my_dashboard_status).performClick();
		assertEquals("Invisible", text(my, R.id.btn_my_dashboard_user_status_visibility));
		assertEquals(PushCoordinatesService.class.getName(), shadowOf(my).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void otherRidersDashboard() {
		Wait.backend();
		String me = newRider("Uma", "0"), buddy = newRider("Raj", "3"), asker = newRider("Ola", "0");
		Wait.signIn(serverProfile(me));
		buddyRequest(buddy, me);
		acceptBuddy(me, buddy);
		// The buddy link is also written locally, since the dashboard reads the relation from the
		// local database.
		store(me, buddy, "buddy");
		// the cached copy is replaced by the server's
		Profile stale = new Profile();
		stale.setId(buddy);
		stale.setName("Old name");
		// A stale cached copy with the wrong name is stored under Raj's id, so the test can show
		// that the server copy replaces it on screen and in the cache.
		new ProfileDBHelper(context).insertOrUpdate(stale);

		UserDashboardActivity dashboard = open(buddy);
		Wait.until(() -> "Raj".equals(text(dashboard, R.id.textView_user_dashboard_user_display_name)));
		assertEquals("Raj", new ProfileDBHelper(context).getProfile(buddy).getName());
		assertEquals("3", text(dashboard, R.id.btn_user_badges));
		dashboard.findViewById(R.id.button_user_dashboard_total_trip).performClick();
		Intent trips = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(TripListActivity.class.getName(), trips.getComponent().getClassName());
		assertEquals(buddy, trips.getStringExtra("profile_id"));

		// a buddy request: accept (BuddyJobsTest rejects one and removes a buddy)
		buddyRequest(asker, me);
		// Ola's request is stored locally as invitation_pending, so Ola's dashboard opens with the
		// add-buddy layout showing.
		store(me, asker, "invitation_pending");
		UserDashboardActivity requester = open(asker);
		assertEquals(View.VISIBLE, requester.findViewById(R.id.layoutAddBuddy).getVisibility());
		requester.findViewById(R.id.button_user_dashboard_add_as_buddy).performClick();
		// Accepting updates the screen after the server replies, and the local status and the
		// server list must then both show Ola as a buddy next to Raj.
		Wait.until(() -> requester.findViewById(R.id.layoutRemoveBuddy).getVisibility() == View.VISIBLE);
		assertEquals("buddy", new BuddyDBHelper(context).getBuddyStatus(me, asker));
		assertEquals(Set.of(buddy, asker), buddyList(me, "buddy").stream().map(Profile::getId).collect(Collectors.toSet()));
	}

	@Test
	public void otherRidersDashboardOffServerShowsCachedProfile() {
		Wait.backend();
		// Eve has no tag, so her location is left unset.
		Wait.signIn(Wait.rider("Eve", null));
		Profile cached = new Profile();
		// A random id that the server doesn't hold, so loading the profile fails and only the
		// local copy remains.
		cached.setId("gone" + UUID.randomUUID() + "@mail.example");
		cached.setName("Cached Rider");
		new ProfileDBHelper(context).insertOrUpdate(cached);
		UserDashboardActivity dashboard = open(cached.getId());
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The dashboard shows the load-failure toast but still shows the cached name.
		assertEquals(context.getString(R.string.unable_to_load_profile), ShadowToast.getTextOfLatestToast());
		assertEquals("Cached Rider", text(dashboard, R.id.textView_user_dashboard_user_display_name));
	}

	private UserDashboardActivity open(String profileId) {
		Intent intent = new Intent(context, UserDashboardActivity.class).putExtra("profile_id", profileId);
		return Robolectric.buildActivity(UserDashboardActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int drawable(Activity activity, int id) {
		// Reads the resource id the ImageView's drawable was created from, so the badge image can
		// be compared with a drawable constant.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	private void store(String me, String other, String status) {
		Buddy buddy = new Buddy(me, other);
		buddy.setBuddyStatus(status);
		// Writes the relation only to the local database, not to the server.
		new BuddyDBHelper(context).insertOrUpdate(buddy);
	}

	/** A rider the server holds, with the given rider badge level. */
	private String newRider(String name, String riderBadge) {
		Profile profile = new Profile();
		profile.setName(name);
		Badge rider = new Badge(), sharer = new Badge();
		rider.setBadgeName("badge_rider");
		rider.setBadgevalue(riderBadge);
		sharer.setBadgeName("badge_sharer");
		sharer.setBadgevalue("0");
		profile.setEarnedBadges(Arrays.asList(rider, sharer));
		// The server-created profile's id is returned, and tests pass that id around in place of
		// the profile.
		return Wait.rider(profile).getId();
	}

	private Profile serverProfile(String id) {
		return call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(id, l));
	}

	@SuppressWarnings("unchecked")
	private List<Profile> buddyList(String id, String status) {
		// The listener hands back an untyped list, hence the unchecked cast to a list of profiles.
		return (List<Profile>) call(CustomListener.GetUserProfilesListener.class,
				l -> new BuddyManager(context).getUsersBuddyList(id, status, l));
	}

	private void buddyRequest(String from, String to) {
		// The first argument is the sender and the second the receiver.
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).sendBuddyRequest(new Buddy(from, to), l));
	}

	private void acceptBuddy(String me, String requester) {
		// The responder comes first, the requester second; answering Accepted makes them buddies
		// on the server.
		Buddy answer = new Buddy(me, requester);
		answer.setResponseValue("Accepted");
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).respondToBuddyInvitation(answer, l));
	}

}
