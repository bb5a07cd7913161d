package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.activity.LandingPageActivity;
import com.dradario.android.p1.activity.UserDashboardActivity;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.FacebookFeedDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.ClubInvitation;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitation;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Jobs 9 and 10: push notifications, the landing page's social and requests tabs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pushNotificationsReachTheBellAndPopUp() throws Exception {
		Wait.backend();
		String me = newRider("Ivy"), bob = newRider("Bob");
		signIn(me);
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		String[][] pushes = {
				{ "buddy_request", "{\"buddy_requester_id\":\"" + bob + "\"}" },
				{ "buddy_request_accepted", "{\"buddy_request_accepted_by_id\":\"" + bob + "\"}" },
				{ "badge_earned_by_buddy", "{\"buddy_id\":\"" + bob + "\",\"badge_level\":\"1\"}" },
				{ "buddy_has_new_buddy", "{\"buddy_id\":\"" + bob + "\",\"buddy_buddy_id\":\"" + me + "\"}" },
				{ "club_invitation", "{\"club_id\":\"none\"}" },
				{ "joined_or_left_club", "{\"member_id\":\"" + bob + "\",\"club_id\":\"none\",\"event\":\"left\"}" },
				{ "trip_creation", "{\"trip_id\":\"none\"}" },
				{ "trip_invitation", "{\"trip_id\":\"none\"}" },
				{ "joined_or_left_trip", "{\"member_id\":\"" + bob + "\",\"trip_id\":\"none\",\"event\":\"Join\"}" },
				{ "trip_completion", "{\"trip_completed_by_id\":\"" + bob + "\",\"trip_id\":\"none\"}" },
				{ "tip_of_the_day", "\"Check the chain before a ride.\"" },
				{ "Chat_Individual", "{\"sender_id\":\"" + bob + "\",\"receiver_id\":\"" + me + "\",\"message_body\":\"Hi\",\"message_id\":\"m1\"}" },
				{ "Chat_Group", "{\"sender_id\":\"" + bob + "\",\"receiver_id\":\"none\",\"message_body\":\"Hey\",\"message_id\":\"m2\"}" } };
		for (int i = 0; i < pushes.length; i++) {
			push(pushes[i][0], pushes[i][1]);
			int count = i + 1;
			Wait.until(() -> String.valueOf(count).equals(bell(landing)));
		}
		assertEquals("Bob has sent a buddy request.", notification("buddy_request").getNotificationTitle());
		// the request, then its acceptance, reached the buddy table
		assertEquals("buddy", new BuddyDBHelper(context).getBuddyStatus(me, bob));

		// the pop-up opens the rider's dashboard and clears that notification
		landing.findViewById(R.id.frame_layout_header_notifications).performClick();
		Intent opened = click(landing, ShadowDialog.getLatestDialog(), "buddy_request");
		assertEquals(UserDashboardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(bob, opened.getStringExtra("profile_id"));
		assertEquals("12", bell(landing));
		landing.findViewById(R.id.frame_layout_header_notifications).performClick();
		opened = click(landing, ShadowDialog.getLatestDialog(), "Chat_Individual");
		assertEquals(Chat_Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals(bob, opened.getStringExtra("sender_id"));

		// clear all
		landing.findViewById(R.id.frame_layout_header_notifications).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_notification_dialog_clear_all).performClick();
		Wait.until(() -> landing.findViewById(R.id.text_view_header_notification_count).getVisibility() == View.INVISIBLE);
		assertEquals(0, new AppNotificationDBHelper(context).getAppNotificationCount());
	}

	@Test
	public void pushFromAnotherSenderIsIgnored() {
		Wait.backend();
		signIn(newRider("Zed"));
		Intent intent = gcm("tip_of_the_day", "\"Ride safe.\"").putExtra("from", "someone-else");
		context.sendBroadcast(intent);
		Wait.until(() -> true);
		assertEquals(0, new AppNotificationDBHelper(context).getAppNotificationCount());
	}

	@Test
	public void landingPageSocialAndRequests() throws Exception {
		Wait.backend();
		String me = newRider("Kai"), bob = newRider("Bo"), cara = newRider("Cara");
		signIn(me);
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).sendBuddyRequest(new Buddy(bob, me), l));
		push("buddy_request", "{\"buddy_requester_id\":\"" + bob + "\"}");
		Club club = new Club();
		club.setClubName("Hill Riders " + UUID.randomUUID());
		club.setClubOwnerId(cara);
		Club created = call(CustomListener.ClubListener.class, l -> new ClubManager(context).createClub(club, l));
		ClubInvitation clubInvitation = new ClubInvitation();
		clubInvitation.setClubId(created.getClubId());
		clubInvitation.setInvitationRequests(invite(me));
		call(CustomListener.InviteBuddiesListener.class, l -> new ClubManager(context).inviteBuddyToClub(clubInvitation, l));
		push("club_invitation", "{\"club_id\":\"" + created.getClubId() + "\"}");
		Trip trip = new Trip();
		trip.setTripOwnerId(bob);
		trip.setTripSource("Pune");
		trip.setTripDestination("Goa");
		Trip planned = call(CustomListener.TripListener.class, l -> new TripManager(context).createTrip(trip, l));
		TripInvitation tripInvitation = new TripInvitation();
		tripInvitation.setTripId(planned.getTripId());
		tripInvitation.setInvitationRequests(invite(me));
		call(CustomListener.InviteBuddiesListener.class, l -> new TripManager(context).inviteBuddyToTrip(tripInvitation, l));
		push("trip_invitation", "{\"trip_id\":\"" + planned.getTripId() + "\"}");
		Wait.until(() -> new AppNotificationDBHelper(context).getAppNotificationCount() == 3);
		// the buddy list keeps the profiles of pending riders
		new ProfileDBHelper(context).insertOrUpdate(serverProfile(bob));

		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		// social tab: the country page's posts, cached, and shared
		ListView social = (ListView) landing.findViewById(R.id.listViewSocialNewsFeed);
		Wait.until(() -> social.getAdapter() != null && social.getAdapter().getCount() == 2);
		assertEquals("Weekend ride to the hills: share your photos with us.",
				((AppDataFeedModel) social.getAdapter().getItem(0)).getSocial_message());
		assertEquals(2, new FacebookFeedDBHelper(context).getAllFeeds().size());
		social.getAdapter().getView(0, null, social).findViewById(R.id.btnSocialShare).performClick();
		Intent share = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("https://feed-assets.example/images/ride-hills.png",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// requests tab: accept the buddy and the club, reject the trip
		landing.findViewById(R.id.linear_feed_request_button).performClick();
		ListView requests = (ListView) landing.findViewById(R.id.listViewRequestNewsFeed);
		assertEquals("request_type_buddy,request_type_club,request_type_trip", types(requests));
		row(requests, 0).findViewById(R.id.btnRequestFragmentAcceptInvite).performClick();
		Wait.until(() -> requests.getAdapter().getCount() == 2);
		assertEquals("request_type_club,request_type_trip", types(requests));
		assertEquals("buddy", new BuddyDBHelper(context).getBuddyStatus(me, bob));
		row(requests, 0).findViewById(R.id.btnRequestFragmentAcceptInvite).performClick();
		Wait.until(() -> requests.getAdapter().getCount() == 1);
		assertEquals("member", new ClubDBHelper(context).getClub(created.getClubId()).getMembershipStatus());
		row(requests, 0).findViewById(R.id.btnRequestFragmentRejectInvite).performClick();
		Wait.until(() -> requests.getAdapter().getCount() == 0);
		assertNull(new TripDBHelper(context).getTripDetails(planned.getTripId()));
		// the server holds the answers
		assertEquals(bob, ((List<?>) call(CustomListener.GetUserProfilesListener.class,
				l -> new BuddyManager(context).getUsersBuddyList(me, "buddy", l))).stream().map(p -> ((Profile) p).getId()).findFirst().get());
		assertTrue(((List<?>) call(CustomListener.GetUserProfilesListener.class,
				l -> new ClubManager(context).getClubMembers(created.getClubId(), l))).stream().anyMatch(p -> me.equals(((Profile) p).getId())));
		assertTrue(((List<?>) call(CustomListener.GetUserProfilesListener.class,
				l -> new TripManager(context).getTripMembers(planned.getTripId(), l))).stream().noneMatch(p -> me.equals(((Profile) p).getId())));
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		View row = null;
		// as the list draws them: every row, the first one last
		for (int i = adapter.getCount() - 1; i >= position; i--) {
			row = adapter.getView(i, null, list);
		}
		for (int i = position + 1; i < adapter.getCount(); i++) {
			adapter.getView(i, null, list);
		}
		return row;
	}

	private static String types(ListView list) {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			types.append(i > 0 ? "," : "").append(((AppDataFeedModel) list.getAdapter().getItem(i)).getRequestTypeFlag());
		}
		return types.toString();
	}

	private static List<InvitationRequest> invite(String id) {
		InvitationRequest request = new InvitationRequest();
		request.setBuddyId(id);
		return Collections.singletonList(request);
	}

	private static String bell(LandingPageActivity landing) {
		TextView count = (TextView) landing.findViewById(R.id.text_view_header_notification_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private AppNotification notification(String type) {
		for (AppNotification notification : new AppNotificationDBHelper(context)
				.getAllAppNotifications(new ProfileManager(context).getCurrentProfile().getId())) {
			if (notification.getNotificationType().equals(type)) {
				return notification;
			}
		}
		throw new AssertionError("no " + type);
	}

	private Intent click(LandingPageActivity landing, Dialog popUp, String type) {
		ListView list = (ListView) popUp.findViewById(R.id.listView_notifications);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AppNotification) list.getAdapter().getItem(i)).getNotificationType().equals(type)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				Wait.until(() -> true);
				assertTrue(!popUp.isShowing());
				return shadowOf(landing).getNextStartedActivity();
			}
		}
		throw new AssertionError("no " + type);
	}

	private static Intent gcm(String type, String body) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dradario.android.p1")
				.putExtra("from", "YOUR_GCM_SENDER_ID")
				.putExtra("Message", "{\"notification_type\":\"" + type + "\",\"notification_body\":" + body + "}");
	}

	private void push(String type, String body) {
		context.sendBroadcast(gcm(type, body));
	}

	private String newRider(String name) {
		Profile profile = new Profile();
		profile.setId(name.toLowerCase() + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
		profile.setName(name);
		call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).createUser(profile, l));
		return profile.getId();
	}

	private void signIn(String id) {
		ProfileManager profileManager = new ProfileManager(context);
		profileManager.setCurrentProfile(serverProfile(id));
		profileManager.setLastLoggedInUserProfileId();
		SharedPreferenceManager.saveLoginDetails(context, "Login_Method_FB");
		SharedPreferenceManager.setSelectedCountry(context, "India");
	}

	private Profile serverProfile(String id) {
		return call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(id, l));
	}

}
