/*
 * Tests push notifications end to end. Managers post events as other riders to the backend the
 * test starts. Host.deliverPushes is called inside each wait, and the landing page's bell, the
 * notification table and the pop-up are then checked. A second test sends GCM broadcasts by hand,
 * with a wrong sender or without a type, and expects nothing to be stored. A third test fills the
 * social and requests tabs, answers each request, and asks the server for the outcome. Manager
 * calls go through Wait.call, which returns what the listener received.
 */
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
import com.dradario.android.p1.manager.ChatManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.ClubInvitation;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitation;
import com.dradario.android.p1.model.UserTripDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import start.Host;

/** Push notifications, the landing page's social and requests tabs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	/**
	 * Application context for the DB helpers and managers built in each test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs thirteen steps: the registration, which must bring the day's tip, then twelve rider
	 * events. After each step it waits for the bell to count one more, then checks each type is
	 * stored and drives the pop-up.
	 */
	@Test
	public void pushNotificationsReachTheBellAndPopUp() throws Exception {
		Wait.backend();
		String me = newRider("Ivy"), bob = newRider("Bob"), cara = newRider("Cara"), dan = newRider("Dan");
		Wait.signIn(serverProfile(me));
		// Registers this device with the backend before any event, so every later event has a
		// device to push to.
		call(CustomListener.RequestListener.class, l -> new NotificationManager(context).registerGCMId(l));
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		// Ivy's own club and trip are the targets of the club-join, trip-join, trip-completion and
		// group-chat events.
		String ivys = club(me).getClubId(), trip = trip(me, null).getTripId();
		// Bob's server profile with its first badge set to 1. Sending it back in the fifth event
		// comes after the third event has made Bob Ivy's buddy, which the badge_earned_by_buddy
		// type needs.
		Profile badged = serverProfile(bob);
		badged.getEarnedBadges().get(0).setBadgevalue("1");
		// other riders' events, each of which the backend tells this device of by GCM; first this device's registration
		Runnable[] events = { () -> { },
				() -> befriend(cara, me, null), // buddy_request
				() -> befriend(me, bob, "Accepted"), // buddy_request_accepted
				() -> befriend(dan, bob, "Accepted"), // buddy_has_new_buddy
				() -> call(CustomListener.RequestListener.class, l -> new ProfileManager(context).updateUser(badged, l)),
				() -> call(CustomListener.InviteBuddiesListener.class, l -> new ClubManager(context).inviteBuddyToClub(clubInvitation(club(cara), me), l)),
				() -> call(CustomListener.RequestListener.class, l -> new ClubManager(context).joinOrLeaveClub(joinClub(ivys, bob), l)),
				() -> trip(bob, ivys), // trip_creation
				() -> call(CustomListener.InviteBuddiesListener.class, l -> new TripManager(context).inviteBuddyToTrip(tripInvitation(trip(bob, null), me), l)),
				() -> call(CustomListener.RequestListener.class, l -> new TripManager(context).joinOrLeaveTrip(joinTrip(trip, bob), l)),
				() -> call(CustomListener.RequestListener.class, l -> new TripManager(context).updateUserTripDetail(completed(trip, bob), l)),
				() -> chat(bob, me, "Chat_Individual"), () -> chat(bob, ivys, "Chat_Group") };
		for (int i = 0; i < events.length; i++) {
			events[i].run();
			// i cannot be captured by the lambda because it changes, so count is copied into an
			// effectively final local. After step i the bell must read i + 1, for example "1"
			// after the registration.
			int count = i + 1;
			Wait.until(() -> {
				// Each poll delivers whatever the backend has queued since the last poll.
				Host.deliverPushes();
				return String.valueOf(count).equals(bell(landing));
			});
		}
		assertEquals("Cara has sent a buddy request.", notification("buddy_request").getNotificationTitle());
		// notification throws AssertionError when a type is missing, so this loop checks that each
		// of the other twelve types was stored.
		for (String type : new String[] { "tip_of_the_day", "buddy_request_accepted", "buddy_has_new_buddy", "badge_earned_by_buddy", "club_invitation",
				"joined_or_left_club", "trip_creation", "trip_invitation", "joined_or_left_trip", "trip_completion", "Chat_Individual", "Chat_Group" }) {
			notification(type);
		}
		// the request, and the acceptance of the rider's own request, reached the buddy table
		assertEquals("invitation_pending", new BuddyDBHelper(context).getBuddyStatus(me, cara));
		assertEquals("buddy", new BuddyDBHelper(context).getBuddyStatus(me, bob));

		// the pop-up opens the rider's dashboard and clears that notification
		landing.findViewById(R.id.frame_layout_header_notifications).performClick();
		// click finds the buddy_request row by type, clicks it and returns the started intent. The
		// bell must then drop from 13 to 12.
		Intent opened = click(landing, ShadowDialog.getLatestDialog(), "buddy_request");
		assertEquals(UserDashboardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(cara, opened.getStringExtra("profile_id"));
		assertEquals("12", bell(landing));

		// clear all
		landing.findViewById(R.id.frame_layout_header_notifications).performClick();
		// Clear all must hide the count and leave the notification table empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_notification_dialog_clear_all).performClick();
		Wait.until(() -> landing.findViewById(R.id.text_view_header_notification_count).getVisibility() == View.INVISIBLE);
		assertEquals(0, new AppNotificationDBHelper(context).getAppNotificationCount());
	}

	@Test
	public void pushFromAnotherSenderOrWithoutATypeIsIgnored() {
		Wait.backend();
		Wait.signIn(serverProfile(newRider("Zed")));
		// A well-formed push except for its from value, which must cause it to be dropped.
		Intent intent = gcm("tip_of_the_day", "\"Ride safe.\"").putExtra("from", "someone-else");
		context.sendBroadcast(intent);
		Wait.until(() -> true);
		assertEquals(0, new AppNotificationDBHelper(context).getAppNotificationCount());
		// putExtra replaces the Message built by gcm with one that has no notification_type, so
		// the count must stay 0.
		context.sendBroadcast(gcm("buddy_request", "{}").putExtra("Message", "{\"notification_body\":{}}"));
		Wait.until(() -> true);
		assertEquals(0, new AppNotificationDBHelper(context).getAppNotificationCount());
	}

	@Test
	public void landingPageSocialAndRequests() throws Exception {
		Wait.backend();
		String me = newRider("Kai"), bob = newRider("Bo"), cara = newRider("Cara");
		Wait.signIn(serverProfile(me));
		call(CustomListener.RequestListener.class, l -> new NotificationManager(context).registerGCMId(l));
		// Bo asks Kai with no answer, leaving a pending buddy request for the requests tab.
		befriend(bob, me, null);
		Club created = club(cara);
		call(CustomListener.InviteBuddiesListener.class, l -> new ClubManager(context).inviteBuddyToClub(clubInvitation(created, me), l));
		Trip planned = trip(bob, null);
		call(CustomListener.InviteBuddiesListener.class, l -> new TripManager(context).inviteBuddyToTrip(tripInvitation(planned, me), l));
		// the backend's pushes: the day's tip for this device, the buddy request and the two invitations
		Wait.until(() -> {
			Host.deliverPushes();
			return new AppNotificationDBHelper(context).getAppNotificationCount() == 4;
		});
		// the buddy list keeps the profiles of pending riders
		new ProfileDBHelper(context).insertOrUpdate(serverProfile(bob));

		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		// social tab: the country page's posts, cached, and shared
		ListView social = (ListView) landing.findViewById(R.id.listViewSocialNewsFeed);
		// Two posts for the selected country, which must also be stored in the feed table.
		Wait.until(() -> social.getAdapter() != null && social.getAdapter().getCount() == 2);
		assertEquals("Weekend ride to the hills: share your photos with us.",
				((AppDataFeedModel) social.getAdapter().getItem(0)).getSocial_message());
		assertEquals(2, new FacebookFeedDBHelper(context).getAllFeeds().size());
		// getView builds row 0 outside any layout so its share button can be clicked. Sharing
		// starts a chooser wrapping an intent whose text is the post's image link.
		social.getAdapter().getView(0, null, social).findViewById(R.id.btnSocialShare).performClick();
		Intent share = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("https://feed-assets.example/images/ride-hills.png",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// requests tab: accept the buddy and the club, reject the trip
		landing.findViewById(R.id.linear_feed_request_button).performClick();
		ListView requests = (ListView) landing.findViewById(R.id.listViewRequestNewsFeed);
		// Rows come in buddy, club, trip order. Each accept or reject removes its row, so the next
		// request is always at position 0.
		assertEquals("request_type_buddy,request_type_club,request_type_trip", types(requests));
		row(requests, 0).findViewById(R.id.btnRequestFragmentAcceptInvite).performClick();
		Wait.until(() -> requests.getAdapter().getCount() == 2);
		assertEquals("request_type_club,request_type_trip", types(requests));
		assertEquals("buddy", new BuddyDBHelper(context).getBuddyStatus(me, bob));
		row(requests, 0).findViewById(R.id.btnRequestFragmentAcceptInvite).performClick();
		Wait.until(() -> requests.getAdapter().getCount() == 1);
		// Accepting the club invitation must make Kai a member in the local club table.
		assertEquals("member", new ClubDBHelper(context).getClub(created.getClubId()).getMembershipStatus());
		row(requests, 0).findViewById(R.id.btnRequestFragmentRejectInvite).performClick();
		Wait.until(() -> requests.getAdapter().getCount() == 0);
		// Rejecting the trip invitation removes the trip from the local table.
		assertNull(new TripDBHelper(context).getTripDetails(planned.getTripId()));
		// the server holds the answers
		assertEquals(bob, ((List<?>) call(CustomListener.GetUserProfilesListener.class,
				l -> new BuddyManager(context).getUsersBuddyList(me, "buddy", l))).stream().map(p -> ((Profile) p).getId()).findFirst().get());
		assertTrue(((List<?>) call(CustomListener.GetUserProfilesListener.class,
				l -> new ClubManager(context).getClubMembers(created.getClubId(), l))).stream().anyMatch(p -> me.equals(((Profile) p).getId())));
		assertTrue(((List<?>) call(CustomListener.GetUserProfilesListener.class,
				l -> new TripManager(context).getTripMembers(planned.getTripId(), l))).stream().noneMatch(p -> me.equals(((Profile) p).getId())));
	}

	/**
	 * For 3 rows and position 0, getView runs for 2, 1 and 0, keeping row 0's view, then again for
	 * 1 and 2. The view returned is always the one built for the requested position.
	 */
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
		// Comma-joined request type flags in adapter order, for example
		// request_type_club,request_type_trip once the buddy row is gone.
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			types.append(i > 0 ? "," : "").append(((AppDataFeedModel) list.getAdapter().getItem(i)).getRequestTypeFlag());
		}
		return types.toString();
	}

	private static List<InvitationRequest> invite(String id) {
		// A one-element, unmodifiable list naming the invited rider.
		InvitationRequest request = new InvitationRequest();
		request.setBuddyId(id);
		return Collections.singletonList(request);
	}

	private static ClubInvitation clubInvitation(Club club, String id) {
		// An invitation of one rider to the given club.
		ClubInvitation invitation = new ClubInvitation();
		invitation.setClubId(club.getClubId());
		invitation.setInvitationRequests(invite(id));
		return invitation;
	}

	private static TripInvitation tripInvitation(Trip trip, String id) {
		// An invitation of one rider to the given trip.
		TripInvitation invitation = new TripInvitation();
		invitation.setTripId(trip.getTripId());
		invitation.setInvitationRequests(invite(id));
		return invitation;
	}

	private static JoinOrLeaveClubRequest joinClub(String club, String id) {
		// A Join request of the profile to the club by id.
		JoinOrLeaveClubRequest request = new JoinOrLeaveClubRequest();
		request.setClubId(club);
		request.setProfileId(id);
		request.setRequestType("Join");
		return request;
	}

	private static JoinOrLeaveTripRequest joinTrip(String trip, String id) {
		// A Join request of the profile to the trip by id.
		JoinOrLeaveTripRequest request = new JoinOrLeaveTripRequest();
		request.setTripId(trip);
		request.setProfileId(id);
		request.setRequestType("Join");
		return request;
	}

	private static UserTripDetail completed(String trip, String id) {
		// A trip detail for the rider marked completed; updating it is the trip_completion event.
		UserTripDetail detail = new UserTripDetail();
		detail.setTripId(trip);
		detail.setProfileId(id);
		detail.setTripStatus("completed");
		return detail;
	}

	/** A buddy request, and with an answer the requested rider's answer to it. */
	private void befriend(String requester, String requested, String answer) {
		// The request goes from requester to requested. The answer is sent from the requested
		// rider's side, so its Buddy has the two ids swapped.
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).sendBuddyRequest(new Buddy(requester, requested), l));
		if (answer != null) {
			Buddy response = new Buddy(requested, requester);
			response.setResponseValue(answer);
			call(CustomListener.RequestListener.class, l -> new BuddyManager(context).respondToBuddyInvitation(response, l));
		}
	}

	private Club club(String owner) {
		Club club = new Club();
		// A random suffix keeps each club name distinct.
		club.setClubName("Hill Riders " + UUID.randomUUID());
		club.setClubOwnerId(owner);
		// Returns the club the listener received, whose id the tests pass to invitations and join
		// requests.
		return call(CustomListener.ClubListener.class, l -> new ClubManager(context).createClub(club, l));
	}

	private Trip trip(String owner, String club) {
		Trip trip = new Trip();
		trip.setTripOwnerId(owner);
		trip.setTripClubId(club);
		trip.setTripSource("Pune");
		trip.setTripDestination("Goa");
		// Returns the trip the listener received. A non-null club id makes it a club trip, as in
		// the trip_creation event.
		return call(CustomListener.TripListener.class, l -> new TripManager(context).createTrip(trip, l));
	}

	private void chat(String sender, String receiver, String type) {
		// For Chat_Individual the receiver is a rider id, and for Chat_Group, as used above, it is
		// a club id.
		Chat chat = new Chat();
		chat.setSender_Id(sender);
		chat.setReceive_Id(receiver);
		chat.setMessage_Boday("Hi");
		chat.setType(type);
		call(CustomListener.RequestListener.class, l -> new ChatManager(context).sendChat(chat, l));
	}

	private static String bell(LandingPageActivity landing) {
		// Returns empty text while the count view is not visible, so a hidden bell never matches a
		// number string.
		TextView count = (TextView) landing.findViewById(R.id.text_view_header_notification_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private AppNotification notification(String type) {
		// Looks only at the signed-in rider's stored notifications and returns the first of the
		// given type.
		for (AppNotification notification : new AppNotificationDBHelper(context)
				.getAllAppNotifications(new ProfileManager(context).getCurrentProfile().getId())) {
			if (notification.getNotificationType().equals(type)) {
				return notification;
			}
		}
		throw new AssertionError("no " + type);
	}

	private Intent click(LandingPageActivity landing, Dialog popUp, String type) {
		// performItemClick needs a row view, so one is built with getView. After the click the
		// pop-up must be closed, and the next started intent is returned.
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
		// Builds the broadcast a GCM receive would deliver: the RECEIVE action, the app package as
		// category, a from sender and a JSON Message. body is inserted unquoted into that JSON, so
		// callers pass quoted text or an object.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dradario.android.p1")
				.putExtra("from", "YOUR_GCM_SENDER_ID")
				.putExtra("Message", "{\"notification_type\":\"" + type + "\",\"notification_body\":" + body + "}");
	}

	private String newRider(String name) {
		// Creates a rider through Wait.rider and keeps only the id.
		return Wait.rider(name, null).getId();
	}

	private Profile serverProfile(String id) {
		// Fetches the rider's profile from the server through ProfileManager, which signIn and
		// updateUser are then given.
		return call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(id, l));
	}

}
