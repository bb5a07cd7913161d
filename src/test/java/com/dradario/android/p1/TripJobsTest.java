/*
 * Exercises the trip features end to end on Robolectric: listing, creating, editing, riding,
 * joining, leaving and photographing trips, each started from the screen a rider uses. What other
 * riders do goes straight through the managers, as from another phone, through the helpers trip,
 * join, invite, befriend, club and status, each made synchronous by Wait.call; after that, the
 * signed-in rider drives the activities. Outcomes are checked on screen, on the server again
 * through call, and in the local store through TripDBHelper, OfflineDBHelper and ProfileDBHelper.
 * setUp clears TripDistanceManager's static singleton so that ride state from one test does not
 * reach the next, and start.Places is installed as a shadow for the whole class.
 */
package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.AddNewTripActivity;
import com.dradario.android.p1.activity.BestRouteDetailActivity;
import com.dradario.android.p1.activity.BestRouteListActivity;
import com.dradario.android.p1.activity.BuddyChooseActivity;
import com.dradario.android.p1.activity.ClubChooseActivity;
import com.dradario.android.p1.activity.NewGalleryActivity;
import com.dradario.android.p1.activity.TripDetailActivity;
import com.dradario.android.p1.activity.TripListActivity;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.OfflineDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripDistanceManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitation;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.receiver.ProximityIntentReceiver;
import com.dradario.android.p1.ui.CustomSliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import start.Phone;

/** The trip jobs, each from the screen its users start it on, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = start.Places.class)
public class TripJobsTest {

	/**
	 * The path is relative to the module directory; the file is copied in as both the picked photo
	 * and the camera photo.
	 */
	private static final String PICTURE = "src/main/res/drawable/app_icon.png";

	/**
	 * Set in setUp, after Wait.backend.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		Wait.backend();
		context = RuntimeEnvironment.getApplication();
		// A phone starts the app's process afresh; here the distance manager's singleton outlives a test.
		Field manager = TripDistanceManager.class.getDeclaredField("tripDistancemanager");
		manager.setAccessible(true);
		// A null receiver is used because the field is static, and the null value empties it
		// before the test runs.
		manager.set(null, null);
	}

	@Test
	public void myTripsComeFromTheStoreAndTheServerOthersAndAClubsFromTheServer() {
		Profile me = rider("Ann"), bob = rider("Bob"), cat = rider("Cat");
		Trip goa = trip(me, "Pune", "Goa", 2, null);
		Trip delhi = trip(me, "Agra", "Delhi", 1, null);
		// Delhi is completed on the server, and the list must still show it, with the stored copy
		// taking that status.
		status(me, delhi, "completed");
		Trip munnar = trip(bob, "Kochi", "Munnar", 3, null);
		Club club = club(me);
		trip(cat, "Hampi", "Gokarna", 4, club.getClubId());
		Wait.signIn(me);
		// This trip exists only in the local store, never on the server; it still heads the list,
		// so my list merges store and server rows.
		Trip stored = new Trip();
		stored.setTripId("stored-" + UUID.randomUUID());
		stored.setTripSource("Ooty");
		stored.setTripDestination("Mysore");
		stored.setTripDate(date(6));
		stored.setTripOwnerId(me.getId());
		stored.setStatus("scheduled");
		stored.setMembershipStatus("member");
		TripDBHelper trips = new TripDBHelper(context);
		trips.insertOrUpdate(stored);

		TripListActivity mine = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		// Three of my rows: the stored Ooty trip and Ann's two server trips; Bob's trip and the
		// club's trip are not Ann's.
		Wait.until(() -> rows(mine).size() == 3);
		assertEquals(List.of("Ooty to Mysore", "Pune to Goa", "Agra to Delhi"), rows(mine));
		// Fetching my list writes my server trips into the store, as a member.
		assertTrue(trips.isTripMember(goa.getTripId()));
		assertEquals("completed", trips.getTripDetails(delhi.getTripId()).getStatus());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.button_trip_list_add).getVisibility());

		TripListActivity bobs = Robolectric.buildActivity(TripListActivity.class, forProfile(bob)).setup().get();
		Wait.until(() -> rows(bobs).size() == 1);
		assertEquals(List.of("Kochi to Munnar"), rows(bobs));
		// Another rider's trips are listed but not stored, and the add button is hidden.
		assertNull(trips.getTripDetails(munnar.getTripId()));
		assertEquals(View.GONE, bobs.findViewById(R.id.button_trip_list_add).getVisibility());

		// With a club_id extra the list shows that club's trips, and the title is the club name
		// followed by the trips string.
		TripListActivity clubs = Robolectric.buildActivity(TripListActivity.class,
				new Intent(context, TripListActivity.class).putExtra("club_id", club.getClubId())).setup().get();
		Wait.until(() -> rows(clubs).size() == 1);
		assertEquals(List.of("Hampi to Gokarna"), rows(clubs));
		assertEquals(club.getClubName() + " " + context.getString(R.string.trips), text(clubs, R.id.textView_trip_list_title));
	}

	@Test
	public void createATripFromGeocodedPlacesWithATypedDistanceAndInvitedBuddies() throws Exception {
		Profile me = rider("Ann"), bob = rider("Bob");
		befriend(me, bob);
		Wait.signIn(me);
		TripListActivity list = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		list.findViewById(R.id.button_trip_list_add).performClick();
		AddNewTripActivity form = Robolectric.buildActivity(AddNewTripActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// pick types a prefix and taps the first suggestion: "Pu" gives Pune and "Mum" gives
		// Mumbai.
		pick(form, R.id.editText_start_location, "Pu");
		pick(form, R.id.editText_end_location, "Mum");
		assertEquals("Pune", text(form, R.id.editText_start_location));
		assertEquals("Mumbai", text(form, R.id.editText_end_location));
		// The directions service is out of reach here, so the rider types the distance once the
		// place lookup and the distance request that it starts have ended.
		Wait.backgroundWork();
		Wait.backgroundWork();
		// The distance field is still empty after both background steps.
		assertEquals("", text(form, R.id.editText_calculated_distance));
		// The unit is dropped on save: "148 km" is held on the server as "148".
		type(form, R.id.editText_calculated_distance, "148 km");
		((EditText) form.findViewById(R.id.editText_calculated_distance)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		pickDate(form, 3);
		type(form, R.id.editText_trip_description, "Coast ride");
		form.findViewById(R.id.add_buddies).performClick();
		form.findViewById(R.id.buttoninvite_buddies).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		// Clearing makes sure that the intent Wait.nextStarted finds after the save is the save's
		// own, not this chooser request.
		shadowOf(form).clearNextStartedActivities();
		// Request code 5 is the buddy chooser; the club chooser further down uses 4.
		assertEquals(5, choose.requestCode);
		BuddyChooseActivity chooser = Robolectric.buildActivity(BuddyChooseActivity.class, choose.intent).setup().get();
		ListView buddies = chooser.findViewById(R.id.listView_buddy_list);
		// After befriend, Bob is Ann's only buddy, so the chooser shows one row.
		Wait.until(() -> buddies.getAdapter().getCount() == 1);
		buddies.getAdapter().getView(0, null, buddies).performClick();
		chooser.findViewById(R.id.buttonAdd).performClick();
		// The chooser's result code is handed back with no data intent, and the form then shows
		// "Bob".
		shadowOf(form).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), null);
		assertEquals("Bob", text(form, R.id.add_buddies));

		form.findViewById(R.id.buttonAdd_trip).performClick();
		Intent next = Wait.nextStarted(form);
		assertEquals(TripListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(context.getString(R.string.trip_created_successfully), ShadowToast.getTextOfLatestToast());
		TripListActivity after = Robolectric.buildActivity(TripListActivity.class, next).setup().get();
		Wait.until(() -> rows(after).equals(List.of("Pune to Mumbai")));
		// Null asks the store for all user trips; this new trip is the only one.
		Trip stored = new TripDBHelper(context).getUserTrips(null).get(0);
		Trip held = call(CustomListener.TripListener.class, l -> new TripManager(context).getTripDetails(stored.getTripId(), l));
		assertEquals("148", held.getTripDistance());
		assertEquals(date(3), held.getTripDate());
		assertEquals("Coast ride", held.getDescription());
		// 18.5204 is Pune's latitude as the place lookup gave it.
		assertEquals("18.5204", held.getSourceLatitude());
		assertEquals(me.getId(), held.getTripOwnerId());
		assertEquals("scheduled", detail(me, stored).getTripStatus());
		// Invitations are checked through TripManager's log, where the response must name Bob's id
		// with invitation_pending.
		String invited = ShadowLog.getLogsForTag(TripManager.class.getName()).stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("Invite Buddy To Trip Response")).findFirst().get();
		assertTrue(invited, invited.contains(bob.getId()) && invited.contains("invitation_pending"));
	}

	@Test
	public void rideATripWhoseLiveDistanceTheServerAndTheProfileTotalsCarry() throws Exception {
		Profile me = rider("Ann");
		Trip trip = trip(me, "Pune", "Mumbai", 0, null);
		Wait.signIn(me);
		TripDetailActivity detail = openTrip(me);
		LocationManager gps = context.getSystemService(LocationManager.class);
		// With GPS off, start asks through a dialog, and "yes" opens the location settings instead
		// of starting the trip.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		detail.findViewById(R.id.button_trip_detail_start_trip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_gps_enable_yes).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// With GPS on, start shows the pause button, and the server status becomes ongoing.
		detail.findViewById(R.id.button_trip_detail_start_trip).performClick();
		Wait.until(() -> detail.findViewById(R.id.button_trip_detail_pause).getVisibility() == View.VISIBLE);
		assertEquals("ongoing", detail(me, trip).getTripStatus());
		// 0.0226 degrees of latitude is about 2.5 km; that distance is stored in whole metres and
		// shown as 2 km covered.
		Location pune = fix(gps, 18.5204, 73.8567), north = fix(gps, 18.5430, 73.8567);
		double first = pune.distanceTo(north);
		// The service's distance between the two fixes, as the distance manager stores it.
		assertEquals(String.valueOf((int) first), new TripDBHelper(context).getActiveTrip().getDistanceTravelled());
		assertEquals("2", text(detail, R.id.textView_trip_detail_distance_covered));
		// The trip helper gives every trip a distance of 10 km, so 2 of 10 km fills the slider to
		// 20 percent.
		Wait.until(() -> slider(detail) == 20f);
		Wait.until(() -> String.valueOf((int) first).equals(detail(me, trip).getDistanceTravelled()));

		detail.findViewById(R.id.button_trip_detail_pause).performClick();
		Wait.until(() -> "paused".equals(detail(me, trip).getTripStatus()));
		// This fix comes while the trip is paused and is not counted; the total below adds only
		// the pairs ridden while ongoing.
		fix(gps, 19.0760, 72.8777);
		detail.findViewById(R.id.button_trip_detail_resume).performClick();
		Wait.until(() -> "ongoing".equals(detail(me, trip).getTripStatus()));
		// The on-the-road time expected at the end is 300, the five minutes idled here counted in
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Location lonavala = fix(gps, 18.7546, 73.4062), further = fix(gps, 18.7646, 73.4062);
		// Both stretches are added and then truncated once, for example 2513.4 + 1112.0 = 3625.4
		// gives 3625.
		int total = (int) (first + lonavala.distanceTo(further));
		Wait.until(() -> String.valueOf(total).equals(detail(me, trip).getDistanceTravelled()));
		TripListActivity list = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		// The list panel shows whole kilometres, so about 3600 m shows as "3".
		assertEquals(String.valueOf(total / 1000), text(list, R.id.textView_trip_list_active_trip_distance_covered));

		detail.findViewById(R.id.button_trip_detail_stop).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_dialog_yes).performClick();
		Wait.until(() -> "completed".equals(detail(me, trip).getTripStatus()));
		Wait.until(() -> detail.findViewById(R.id.button_trip_detail_gallery).getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.trip_completed_successfully) + " 'Pune to Mumbai'", ShadowToast.getTextOfLatestToast());
		Profile held = call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(me.getId(), l));
		// Burnt rubber is held as a decimal string of the metres, for example "3625.0".
		assertEquals(String.valueOf((double) total), held.getBurntRubberFor());
		assertEquals("300", held.getOnTheRoadFor());
		assertEquals(String.valueOf((double) total), new ProfileDBHelper(context).getProfile(me.getId()).getBurntRubberFor());
	}

	@Test
	public void theArrivalAlertSetOnStartReachesTheProximityNotification() throws Exception {
		Profile me = rider("Ann");
		trip(me, "Pune", "Mumbai", 0, null);
		Wait.signIn(me);
		TripDetailActivity detail = openTrip(me);
		detail.findViewById(R.id.button_trip_detail_start_trip).performClick();
		// FLAG_NO_CREATE returns null unless starting the trip registered a broadcast to
		// ProximityIntentReceiver with request code 0.
		PendingIntent alert = PendingIntent.getBroadcast(context, 0, new Intent(context, ProximityIntentReceiver.class), PendingIntent.FLAG_NO_CREATE);
		assertNotNull(alert);
		// What the location manager sends when the rider comes within the alert's radius.
		alert.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
		// Entering the radius must post exactly one notification.
		assertEquals(1, shown.size());
		assertEquals("You are near your point of interest.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void progressMadeOfflineIsQueuedAndSentWhenTheNetworkComesBack() throws Exception {
		Profile me = rider("Ann");
		Trip trip = trip(me, "Pune", "Mumbai", 0, null);
		Wait.signIn(me);
		TripDetailActivity detail = openTrip(me);
		detail.findViewById(R.id.button_trip_detail_start_trip).performClick();
		Wait.until(() -> detail.findViewById(R.id.button_trip_detail_pause).getVisibility() == View.VISIBLE);
		ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network makes the app see no connection, so each fix is queued offline:
		// two fixes give two entries.
		shadowOf(network).setActiveNetworkInfo(null);
		LocationManager gps = context.getSystemService(LocationManager.class);
		Location pune = fix(gps, 18.5204, 73.8567), north = fix(gps, 18.5430, 73.8567);
		OfflineDBHelper queue = new OfflineDBHelper(context);
		Wait.until(() -> queue.getOfflineUpdatedData().size() == 2);

		shadowOf(network).setActiveNetworkInfo(connected);
		// Restoring the network and broadcasting the change flushes the queue to the server.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.until(() -> queue.getOfflineUpdatedData().isEmpty());
		assertEquals(String.valueOf((int) pune.distanceTo(north)), detail(me, trip).getDistanceTravelled());
		Profile held = call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(me.getId(), l));
		// The distance is truncated to metres and then written as a double, for example 2513 gives
		// "2513.0".
		assertEquals(String.valueOf((double) (int) pune.distanceTo(north)), held.getBurntRubberFor());
	}

	@Test
	public void theTripGalleryOpensFromTheTripAndCompletedRowsAndKeepsPickedAndTakenPhotos() throws Exception {
		// Storage is marked mounted so the gallery can keep its photos as files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Profile me = rider("Ann");
		// A trip from yesterday marked completed shows the gallery button both in its detail and
		// in its list row.
		Trip trip = trip(me, "Pune", "Mumbai", -1, null);
		status(me, trip, "completed");
		Wait.signIn(me);
		TripDetailActivity detail = openTrip(me);
		detail.findViewById(R.id.button_trip_detail_gallery).performClick();
		assertEquals(NewGalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		TripListActivity list = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		ListView rows = list.findViewById(R.id.listView_trips);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.triplistgalerrybutton).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NewGalleryActivity.class.getName(), open.getComponent().getClassName());

		NewGalleryActivity gallery = Robolectric.buildActivity(NewGalleryActivity.class, open).setup().get();
		GridView grid = gallery.findViewById(R.id.gridview);
		assertEquals(0, grid.getAdapter().getCount());
		File picked = new File(context.getCacheDir(), "picked.png");
		Files.copy(Paths.get(PICTURE), picked.toPath());
		// Phone is given the copy's path and created as the MediaStore provider, so the picked
		// image URI can be answered from it.
		Phone.picture(picked.getPath());
		Robolectric.buildContentProvider(Phone.class).create(MediaStore.AUTHORITY);
		gallery.findViewById(R.id.btnTakePhotograph).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUploadFromGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "7")));
		assertEquals(1, grid.getAdapter().getCount());
		// The grid holds file paths; the kept file has the same length as the picture that was
		// picked.
		assertEquals(picked.length(), new File((String) grid.getAdapter().getItem(0)).length());

		// The gallery names each photo by the second it arrives.
		Thread.sleep(1000);
		gallery.findViewById(R.id.btnTakePhotograph).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhotoFromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
		// The camera intent's output URI gives the path where the photo is expected; the test
		// writes the picture there before returning the result.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(PICTURE), new File(photo.getPath()).toPath());
		shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void editMyTripPrefilledWithItsMembersAndInviteAnotherBuddyAndMoveItsEnd() throws Exception {
		Profile me = rider("Ann"), bob = rider("Bob"), cat = rider("Cat");
		befriend(me, bob);
		befriend(me, cat);
		Trip trip = trip(me, "Pune", "Mumbai", 2, null);
		// Bob joins from another phone, so the edit form is expected to list him as an existing
		// member.
		join(bob, trip);
		Wait.signIn(me);
		TripDetailActivity detail = openTrip(me);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_trip_detail_edit_trip).getVisibility());
		detail.findViewById(R.id.button_trip_detail_edit_trip).performClick();
		// Opening the edit form finishes the detail screen.
		assertTrue(detail.isFinishing());
		AddNewTripActivity form = Robolectric.buildActivity(AddNewTripActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(context.getString(R.string.update_a_trip), text(form, R.id.textView_new_trip));
		assertEquals("Pune", text(form, R.id.editText_start_location));
		assertEquals("Mumbai", text(form, R.id.editText_end_location));
		assertEquals(date(2), text(form, R.id.editText_start_date));
		// "10" is the distance that the trip helper gives every trip.
		assertEquals("10", text(form, R.id.editText_calculated_distance));
		// Members are fetched, so the form's buddy field fills in later than the other fields.
		Wait.until(() -> text(form, R.id.add_buddies).equals("Bob"));

		form.findViewById(R.id.add_buddies).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).clearNextStartedActivities();
		BuddyChooseActivity chooser = Robolectric.buildActivity(BuddyChooseActivity.class, choose.intent).setup().get();
		ListView buddies = chooser.findViewById(R.id.listView_buddy_list);
		// Both Bob and Cat are Ann's buddies; tapping both rows gives "Bob,Cat".
		Wait.until(() -> buddies.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			buddies.getAdapter().getView(i, null, buddies).performClick();
		}
		chooser.findViewById(R.id.buttonAdd).performClick();
		shadowOf(form).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), null);
		assertEquals("Bob,Cat", text(form, R.id.add_buddies));
		type(form, R.id.editText_trip_description, "Via the old ghat road");
		// "Lon" moves the end of the trip to Lonavala, whose latitude, 18.7546, the server then
		// holds.
		pick(form, R.id.editText_end_location, "Lon");
		Wait.backgroundWork();
		Wait.backgroundWork();
		type(form, R.id.editText_calculated_distance, "64");
		form.findViewById(R.id.buttonAdd_trip).performClick();
		Intent next = Wait.nextStarted(form);
		assertEquals(TripDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(trip.getTripId(), next.getStringExtra("trip_id"));
		Trip held = call(CustomListener.TripListener.class, l -> new TripManager(context).getTripDetails(trip.getTripId(), l));
		assertEquals("Via the old ghat road", held.getDescription());
		assertEquals("18.7546", held.getDestinationLatitude());
		assertEquals("Via the old ghat road", new TripDBHelper(context).getTripDetails(trip.getTripId()).getDescription());
		String invited = ShadowLog.getLogsForTag(TripManager.class.getName()).stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("Invite Buddy To Trip BODY")).findFirst().get();
		// Bob is already a member, so the new invitation's body names Cat only.
		assertTrue(invited, invited.contains(cat.getId()) && !invited.contains(bob.getId()));
	}

	@Test
	public void tripDetailFromTheStoreOrTheServerWithEachMembersRide() {
		Profile me = rider("Ann"), bob = rider("Bob");
		bob.setBikeManufacturer("Royal Enfield");
		bob.setBikeModel("Bullet");
		// Bob's bike is saved on the server so that his member row can show it.
		call(CustomListener.RequestListener.class, l -> new ProfileManager(context).updateUser(bob, l));
		Trip trip = trip(me, "Pune", "Mumbai", 1, null);
		join(bob, trip);
		UserTripDetail riding = new UserTripDetail();
		riding.setProfileId(bob.getId());
		riding.setTripId(trip.getTripId());
		riding.setTripStatus("ongoing");
		// 5400 m shows in Bob's member row as 5 followed by the km-completed string.
		riding.setDistanceTravelled("5400");
		call(CustomListener.RequestListener.class, l -> new TripManager(context).updateUserTripDetail(riding, l));
		Trip theirs = trip(bob, "Kochi", "Munnar", 1, null);
		Wait.signIn(me);

		TripDetailActivity detail = openTrip(me);
		assertEquals("Pune to Mumbai", text(detail, R.id.textView_trip_detail_source_destination));
		assertEquals(date(1), text(detail, R.id.textView_trip_detail_date));
		assertEquals("Ride to Mumbai", text(detail, R.id.textView_trip_detail_activity_description));
		assertEquals("Ann", text(detail, R.id.textView_trip_details_scheduled_by_value));
		detail.findViewById(R.id.button_trip_detail_members).performClick();
		ListView members = detail.findViewById(R.id.listView_trip_detail_members);
		assertEquals(View.VISIBLE, members.getVisibility());
		Wait.until(() -> members.getAdapter() != null);
		// Bob's row is at position 1 of the member list.
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("Bob", text(row, R.id.textView_trip_detail_member_row_name));
		assertEquals("Royal Enfield Bullet", text(row, R.id.textView_trip_detail_member_row_bike));
		assertEquals("5" + context.getString(R.string.kms_completed), text(row, R.id.textView_trip_detail_member_row_distance_covered));
		assertEquals("| ongoing", text(row, R.id.textView_trip_detail_member_row_trip_status));

		// Bob's trip is not in Ann's store, so its detail is fetched from the server; the screen
		// fills in once the owner's name arrives.
		TripDetailActivity fetched = Robolectric.buildActivity(TripDetailActivity.class,
				new Intent(context, TripDetailActivity.class).putExtra("trip_id", theirs.getTripId())).setup().get();
		Wait.until(() -> text(fetched, R.id.textView_trip_details_scheduled_by_value).equals("Bob"));
		assertEquals("Kochi to Munnar", text(fetched, R.id.textView_trip_detail_source_destination));
	}

	@Test
	public void joinAnInvitedTripFromItsDetailThenLeaveIt() {
		Profile me = rider("Ann"), bob = rider("Bob");
		Trip trip = trip(me, "Pune", "Mumbai", 1, null);
		invite(trip, bob);
		Wait.signIn(bob);
		// The invitation push stores the trip, so its detail offers join and reject.
		invitationArrives(trip);
		TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class,
				new Intent(context, TripDetailActivity.class).putExtra("trip_id", trip.getTripId())).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_trip_detail_join_trip).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_trip_detail_reject_invitation).getVisibility());
		detail.findViewById(R.id.button_trip_detail_join_trip).performClick();
		// Joining replaces the join button with start and makes Bob a scheduled member both in the
		// store and on the server.
		Wait.until(() -> detail.findViewById(R.id.button_trip_detail_start_trip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.button_trip_detail_join_trip).getVisibility());
		assertTrue(new TripDBHelper(context).isTripMember(trip.getTripId()));
		assertEquals("scheduled", detail(bob, trip).getTripStatus());
		assertTrue(members(trip).contains(bob.getId()));

		detail.findViewById(R.id.button_trip_detail_leave_trip).performClick();
		// Leaving asks for confirmation; "yes" finishes the detail, opens the trip list, and
		// removes the trip from the store and its members.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_dialog_yes).performClick();
		Wait.until(() -> detail.isFinishing());
		assertEquals(TripListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertNull(new TripDBHelper(context).getTripDetails(trip.getTripId()));
		assertFalse(members(trip).contains(bob.getId()));
	}

	@Test
	public void rejectAnInvitationAndLeaveATripFromTheListsLongPress() {
		Profile me = rider("Ann"), bob = rider("Bob");
		Trip invited = trip(me, "Pune", "Mumbai", 1, null), joined = trip(me, "Agra", "Delhi", 2, null);
		invite(invited, bob);
		join(bob, joined);
		Wait.signIn(bob);
		invitationArrives(invited);
		TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class,
				new Intent(context, TripDetailActivity.class).putExtra("trip_id", invited.getTripId())).setup().get();
		// Rejecting finishes the detail, opens the list, and removes the invitation from the store
		// and from the members.
		detail.findViewById(R.id.button_trip_detail_reject_invitation).performClick();
		Wait.until(() -> detail.isFinishing());
		assertEquals(TripListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertNull(new TripDBHelper(context).getTripDetails(invited.getTripId()));
		assertFalse(members(invited).contains(bob.getId()));

		TripListActivity list = Robolectric.buildActivity(TripListActivity.class, forProfile(bob)).setup().get();
		Wait.until(() -> rows(list).equals(List.of("Agra to Delhi")));
		ListView rows = list.findViewById(R.id.listView_trips);
		View row = rows.getAdapter().getView(0, null, rows);
		// Long-pressing Bob's joined row shows its option panel, and its delete button leaves the
		// trip.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.triplistoption).getVisibility());
		row.findViewById(R.id.triplistdeletebutton).performClick();
		Wait.until(() -> rows(list).isEmpty());
		assertNull(new TripDBHelper(context).getTripDetails(joined.getTripId()));
		assertFalse(members(joined).contains(bob.getId()));
	}

	@Test
	public void planAClubTripFromABestRouteAndOpenItsRouteInGoogleMaps() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Profile me = rider("Ann");
		Club club = club(me);
		Wait.signIn(me);
		// The club is stored locally so the club chooser lists it.
		new ClubDBHelper(context).insertOrUpdate(club);
		BestRouteListActivity routes = Robolectric.buildActivity(BestRouteListActivity.class).setup().get();
		ListView routeList = routes.findViewById(R.id.biketiplist);
		Wait.until(() -> routeList.getAdapter().getCount() > 0);
		shadowOf(routeList).performItemClick(0);
		BestRouteDetailActivity route = Robolectric.buildActivity(BestRouteDetailActivity.class, shadowOf(routes).getNextStartedActivity()).setup().get();
		// The route head reads "start-end", so splitting on "-" gives the two places the form
		// starts with.
		String[] places = text(route, R.id.tvViewHead).split("-");
		route.findViewById(R.id.btn_add_to_my_trip).performClick();

		AddNewTripActivity form = Robolectric.buildActivity(AddNewTripActivity.class, shadowOf(route).getNextStartedActivity()).setup().get();
		String from = text(form, R.id.editText_start_location), to = text(form, R.id.editText_end_location);
		String km = text(form, R.id.editText_calculated_distance);
		assertTrue(from, from.startsWith(places[0]));
		assertTrue(to, to.startsWith(places[1]));
		assertFalse(km.isEmpty());
		pickDate(form, 1);
		form.findViewById(R.id.add_buddies).performClick();
		form.findViewById(R.id.buttoninvite_club).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		// Request code 4 is the club chooser; its result intent carries the club that was picked.
		assertEquals(4, choose.requestCode);
		ClubChooseActivity chooser = Robolectric.buildActivity(ClubChooseActivity.class, choose.intent).setup().get();
		ListView clubs = chooser.findViewById(R.id.listView_club_list);
		clubs.getAdapter().getView(0, null, clubs).performClick();
		chooser.findViewById(R.id.buttonAddClub).performClick();
		shadowOf(form).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(club.getClubName(), text(form, R.id.add_buddies));
		form.findViewById(R.id.buttonAdd_trip).performClick();
		// The new trip is the only one in the store, and the server holds it with the route's
		// distance and the club's id.
		Wait.until(() -> new TripDBHelper(context).getUserTrips(null).size() == 1);
		Trip held = call(CustomListener.TripListener.class,
				l -> new TripManager(context).getTripDetails(new TripDBHelper(context).getUserTrips(null).get(0).getTripId(), l));
		assertEquals(km, held.getTripDistance());
		assertEquals(club.getClubId(), held.getTripClubId());

		TripDetailActivity detail = openTrip(me);
		detail.findViewById(R.id.button_trip_detail_route).performClick();
		Intent maps = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The route button opens Google Maps with the form's start as saddr and its end as daddr.
		assertEquals("http://maps.google.com/maps?saddr=" + from + "&daddr=" + to, maps.getDataString());
	}

	@Test
	public void theTripFormRefusesAMissingFieldTheSamePlaceTwiceAndAPastDate() {
		Wait.signIn(rider("Ann"));
		AddNewTripActivity form = Robolectric.buildActivity(AddNewTripActivity.class).setup().get();
		// The form refuses in this order: start, end, distance, the same place twice, then date.
		assertEquals(context.getString(R.string.enter_start_location_message), refusal(form));
		type(form, R.id.editText_start_location, "Pune");
		assertEquals(context.getString(R.string.enter_end_location_message), refusal(form));
		type(form, R.id.editText_end_location, "pune");
		assertEquals(context.getString(R.string.enter_distance), refusal(form));
		type(form, R.id.editText_calculated_distance, "148");
		// "Pune" and "pune" count as the same place, so case is ignored.
		assertEquals(context.getString(R.string.same_start_end_location), refusal(form));
		type(form, R.id.editText_end_location, "Mumbai");
		assertEquals(context.getString(R.string.enter_trip_date_message), refusal(form));
		// Picking yesterday leaves today's date in the field, and the form saves nothing.
		pickDate(form, -1);
		// trim is needed because the date field's text is compared without its surrounding spaces.
		assertEquals(date(0), text(form, R.id.editText_start_date).trim());
		assertTrue(new TripDBHelper(context).getUserTrips(null).isEmpty());
	}

	@Test
	public void onlyTheOwnerEditsUntilTheTripDateAFutureTripWaitsAndTheOwnerCannotLeave() {
		Profile me = rider("Ann"), bob = rider("Bob");
		Trip past = trip(me, "Agra", "Delhi", -1, null), future = trip(me, "Pune", "Mumbai", 1, null);
		join(bob, future);
		Wait.signIn(me);
		TripListActivity list = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		Wait.until(() -> rows(list).size() == 2);
		// The past trip cannot be edited; the future one can, and its owner's leave button is
		// invisible.
		assertEquals(View.GONE, open(past).findViewById(R.id.button_trip_detail_edit_trip).getVisibility());
		TripDetailActivity mine = open(future);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.button_trip_detail_edit_trip).getVisibility());
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.button_trip_detail_leave_trip).getVisibility());
		mine.findViewById(R.id.button_trip_detail_start_trip).performClick();
		// Starting a trip dated tomorrow is refused with a toast, and no active trip is stored.
		assertEquals(context.getString(R.string.cannot_start_future_trip), ShadowToast.getTextOfLatestToast());
		assertNull(new TripDBHelper(context).getActiveTrip());

		ListView rows = list.findViewById(R.id.listView_trips);
		View row = rows.getAdapter().getView(0, null, rows);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
		// For the owner, the row's delete button stays hidden, and clicking it changes nothing:
		// both rows remain and Ann stays a member.
		assertEquals(View.GONE, row.findViewById(R.id.triplistdeletebutton).getVisibility());
		row.findViewById(R.id.triplistdeletebutton).performClick();
		assertEquals(2, rows(list).size());
		assertTrue(members(future).contains(me.getId()));

		Wait.signIn(bob);
		// Bob, a member but not the owner, can leave the trip but not edit it.
		TripDetailActivity bobs = open(future);
		assertEquals(View.GONE, bobs.findViewById(R.id.button_trip_detail_edit_trip).getVisibility());
		assertEquals(View.VISIBLE, bobs.findViewById(R.id.button_trip_detail_leave_trip).getVisibility());
	}

	@Test
	public void theRunningTripPausesFromTheListsPanelAndOnlyMyTripsOpen() {
		Profile me = rider("Ann"), bob = rider("Bob");
		Trip running = trip(me, "Pune", "Mumbai", 0, null);
		status(me, running, "ongoing");
		trip(me, "Agra", "Delhi", 1, null);
		trip(bob, "Kochi", "Munnar", 1, null);
		Wait.signIn(me);
		TripListActivity mine = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		// The ongoing trip is not a list row; it shows in the active-trip panel above the list.
		Wait.until(() -> rows(mine).equals(List.of("Agra to Delhi")));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.relativeLayout_trip_list_active_trip).getVisibility());
		assertEquals("Pune to Mumbai", text(mine, R.id.textView_trip_list_active_trip_source_destination));
		// The panel button toggles the trip between paused and ongoing, on the server and in the
		// store.
		mine.findViewById(R.id.button_trip_list_active_trip_pause_resume_trip).performClick();
		Wait.until(() -> "paused".equals(detail(me, running).getTripStatus()));
		assertEquals("paused", new TripDBHelper(context).getActiveTrip().getStatus());
		mine.findViewById(R.id.button_trip_list_active_trip_pause_resume_trip).performClick();
		Wait.until(() -> "ongoing".equals(detail(me, running).getTripStatus()));

		TripListActivity bobs = Robolectric.buildActivity(TripListActivity.class, forProfile(bob)).setup().get();
		Wait.until(() -> rows(bobs).size() == 1);
		shadowOf((ListView) bobs.findViewById(R.id.listView_trips)).performItemClick(0);
		// Tapping another rider's trip when not a member shows a toast and opens nothing.
		assertEquals(context.getString(R.string.not_member_of_trip_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bobs).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	private Profile rider(String name) {
		return Wait.rider(name, null);
	}

	private void befriend(Profile me, Profile other) {
		// Ann sends the buddy request, and the other rider accepts it, so the two are buddies both
		// ways.
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).sendBuddyRequest(new Buddy(me.getId(), other.getId()), l));
		Buddy answer = new Buddy(other.getId(), me.getId());
		answer.setResponseValue("Accepted");
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).respondToBuddyInvitation(answer, l));
	}

	private Club club(Profile owner) {
		Club club = new Club();
		// A random name keeps every club unique on the shared backend.
		club.setClubName("Riders " + UUID.randomUUID());
		club.setClubOwnerId(owner.getId());
		return call(CustomListener.ClubListener.class, l -> new ClubManager(context).createClub(club, l));
	}

	/** A trip on the server, as another phone created it, some days from today. */
	private Trip trip(Profile owner, String from, String to, int days, String clubId) {
		Trip trip = new Trip();
		trip.setTripSource(from);
		trip.setTripDestination(to);
		trip.setTripDate(date(days));
		// Every helper trip is 10 km long, which the slider and edit-form checks rely on.
		trip.setTripDistance("10");
		trip.setDescription("Ride to " + to);
		trip.setTripOwnerId(owner.getId());
		trip.setTripClubId(clubId);
		return call(CustomListener.TripListener.class, l -> new TripManager(context).createTrip(trip, l));
	}

	/** The rider joins the trip from another phone. */
	private void join(Profile rider, Trip trip) {
		JoinOrLeaveTripRequest join = new JoinOrLeaveTripRequest();
		join.setTripId(trip.getTripId());
		join.setProfileId(rider.getId());
		join.setRequestType("Join");
		call(CustomListener.RequestListener.class, l -> new TripManager(context).joinOrLeaveTrip(join, l));
	}

	/** The trip's owner invites the rider from another phone. */
	private void invite(Trip trip, Profile rider) {
		InvitationRequest request = new InvitationRequest();
		request.setBuddyId(rider.getId());
		TripInvitation invitation = new TripInvitation();
		invitation.setTripId(trip.getTripId());
		invitation.setInvitationRequests(List.of(request));
		call(CustomListener.InviteBuddiesListener.class, l -> new TripManager(context).inviteBuddyToTrip(invitation, l));
	}

	/** The push that tells an invited rider of the trip, as NotificationReceiver hands it on. */
	private void invitationArrives(Trip trip) {
		AppNotification push = new AppNotification();
		push.setNotificationType("trip_invitation");
		// The body is a JSON object holding only the trip id.
		push.setNotificationBody("{\"trip_id\":\"" + trip.getTripId() + "\"}");
		push.setNotificationTimeStamp(System.currentTimeMillis());
		new com.dradario.android.p1.manager.NotificationManager(context).handleNotification(push);
		// The push is handled asynchronously, so the helper returns only once the trip is in the
		// store.
		Wait.until(() -> new TripDBHelper(context).getTripDetails(trip.getTripId()) != null);
	}

	private List<String> members(Trip trip) {
		// Member profiles are reduced to their ids, which the tests search with contains.
		List<Profile> profiles = call(CustomListener.GetUserProfilesListener.class, l -> new TripManager(context).getTripMembers(trip.getTripId(), l));
		List<String> ids = new ArrayList<>();
		profiles.forEach(each -> ids.add(each.getId()));
		return ids;
	}

	private void status(Profile rider, Trip trip, String status) {
		UserTripDetail detail = new UserTripDetail();
		detail.setProfileId(rider.getId());
		detail.setTripId(trip.getTripId());
		detail.setTripStatus(status);
		call(CustomListener.RequestListener.class, l -> new TripManager(context).updateUserTripDetail(detail, l));
	}

	private static String date(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		// The trip date format, day-month-year; for example, days = -1 gives yesterday and 0 gives
		// today.
		return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
	}


	/** Saves the form and gives the message it refuses with. */
	private static String refusal(Activity form) {
		// The reset keeps an older toast from being read as this refusal; with no toast at all,
		// null is returned.
		ShadowToast.reset();
		form.findViewById(R.id.buttonAdd_trip).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens a trip of my stored list as its row does. */
	private TripDetailActivity open(Trip trip) {
		TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class,
				new Intent(context, TripDetailActivity.class).putExtra("trip_id", trip.getTripId())).setup().get();
		// The detail layout only becomes visible once the trip has loaded.
		Wait.until(() -> detail.findViewById(R.id.relativeLayout_trip_detail).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Opens my trip list and taps its only row. */
	private TripDetailActivity openTrip(Profile me) {
		TripListActivity list = Robolectric.buildActivity(TripListActivity.class, forProfile(me)).setup().get();
		// Callers create exactly one trip of their own, so row 0 is that trip.
		Wait.until(() -> rows(list).size() == 1);
		shadowOf((ListView) list.findViewById(R.id.listView_trips)).performItemClick(0);
		TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Wait.until(() -> detail.findViewById(R.id.relativeLayout_trip_detail).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** A GPS fix where the rider is now. */
	private static Location fix(LocationManager gps, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(location);
		// Idling delivers the fix to the location listeners before the caller reads the distances.
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	/** How far the trip's progress bar is filled, in percent (it draws nothing here). */
	private static float slider(Activity detail) {
		try {
			// The private percentValue field is read by reflection because the slider draws
			// nothing under Robolectric.
			Field percent = CustomSliderView.class.getDeclaredField("percentValue");
			percent.setAccessible(true);
			return percent.getFloat(detail.findViewById(R.id.slider1));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private UserTripDetail detail(Profile rider, Trip trip) {
		UserTripDetail asked = new UserTripDetail();
		asked.setProfileId(rider.getId());
		asked.setTripId(trip.getTripId());
		return call(CustomListener.GetUserTripDetailListener.class, l -> new TripManager(context).getUserTripDetail(asked, l));
	}

	/**
	 * Types into the place field and taps the first suggestion of the drop-down. Robolectric never marks the
	 * window visible to the app on SDK 35, so the drop-down that a phone opens by itself is opened here.
	 */
	private static void pick(Activity form, int id, String typed) throws Exception {
		AutoCompleteTextView field = form.findViewById(id);
		field.requestFocus();
		field.setText(typed);
		Wait.until(() -> field.getAdapter().getCount() > 0);
		field.showDropDown();
		// The drop-down popup is the private mPopup field of AutoCompleteTextView, read by
		// reflection to reach its list.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView suggestions = ((ListPopupWindow) popup.get(field)).getListView();
		// Clicking position 0 of the popup list fills the field with the first suggestion.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
	}

	/** Picks the day some days from today in the form's date picker. */
	private static void pickDate(Activity form, int days) {
		form.findViewById(R.id.editText_start_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH is zero-based, the same as DatePicker's month, so the values pass
		// straight through.
		dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's callback, which writes the date into the form field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private Intent forProfile(Profile profile) {
		return new Intent(context, TripListActivity.class).putExtra("profile_id", profile.getId());
	}

	private static String text(Activity activity, int id) {
		// Searching the decor view covers every view in the activity's window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The source and destination of each row of the trip list, as shown. */
	private static List<String> rows(Activity list) {
		ListView listView = list.findViewById(R.id.listView_trips);
		ListAdapter adapter = listView.getAdapter();
		List<String> rows = new ArrayList<>();
		// A null adapter gives an empty list; getView with a null convertView builds every row,
		// including rows not on screen.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, listView).findViewById(R.id.textView_trip_list_row_source_destination)).getText().toString());
		}
		return rows;
	}
}
