/*
 * Robolectric tests that drive BuddyListActivity and UserDashboardActivity against the backend,
 * after Wait.backend has run in setUp. Riders, buddy links and clubs are first set up on the
 * server through BuddyManager and ClubManager, by way of Wait.call. The tests then open the
 * activities and compare the names shown, the toasts and the buddy status stored in BuddyDBHelper.
 * Server results arrive asynchronously, so assertions follow Wait.until polls, and Looper idling
 * where a search is posted for later. Each rider's location carries a per-test tag, so server
 * searches only see riders made by the running test.
 */
package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.BuddyListActivity;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.activity.UserDashboardActivity;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BuddyJobsTest {

	private Context context;
	/** Put in each rider's location, so that a search finds only this test's riders. */
	private String tag;

	@Before
	public void setUp() {
		Wait.backend();
		context = RuntimeEnvironment.getApplication();
		// For example "town" followed by the first 8 characters of a random UUID, 12 characters in
		// all, which is fresh for each test method.
		tag = "town" + UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	public void myBuddyListShowsTheStoredCopyOfflineThenTheThreeServerLists() {
		// One rider per relation: a buddy, an inviter (invitation_pending), an invited rider
		// (request_pending), and one that exists only in the phone's database.
		Profile me = rider("Ann"), buddy = rider("Bob"), inviter = rider("Cat"), invited = rider("Dan"), gone = rider("Eve");
		befriend(me, buddy);
		request(inviter, me);
		request(me, invited);
		Wait.signIn(me);
		// These counts are stored with the profile locally; the offline row must show "7 Buddies"
		// from them, since no server data is reachable.
		gone.setBuddyCount("7");
		gone.setClubCount("2");
		new ProfileDBHelper(context).insertOrUpdate(gone);
		// Stored locally as a buddy while the server has no such link, so the later online load
		// must turn it into not_a_buddy.
		store(me, gone, "buddy");

		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the activity treat the phone as offline; the saved info is
		// put back before the online run.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		BuddyListActivity offline = Robolectric.buildActivity(BuddyListActivity.class, forProfile(me)).setup().get();
		Wait.until(() -> context.getString(R.string.no_internet_connection_available).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("Eve"), names(offline));
		assertEquals("7 Buddies", ((TextView) row(offline, 0).findViewById(R.id.textView_buddy_count)).getText().toString().trim());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, forProfile(me)).setup().get();
		// The three server lists (buddies, invitations, requests) are merged into one list, and
		// together they replace the stored copy that held only the offline-only rider.
		Wait.until(() -> names(list).size() == 3);
		assertEquals(List.of("Bob", "Cat", "Dan"), names(list));
		BuddyDBHelper buddies = new BuddyDBHelper(context);
		assertEquals("buddy", buddies.getUserBuddyStatus(me.getId(), buddy.getId()));
		assertEquals("invitation_pending", buddies.getUserBuddyStatus(me.getId(), inviter.getId()));
		assertEquals("request_pending", buddies.getUserBuddyStatus(me.getId(), invited.getId()));
		// The online load rewrote the stale local status, so a link the server lacks is not kept.
		assertEquals("not_a_buddy", buddies.getUserBuddyStatus(me.getId(), gone.getId()));
	}


	@Test
	public void anotherRidersBuddiesAndAClubsMembersComeFromTheServer() {
		Profile me = rider("Ann"), other = rider("Bob"), third = rider("Cat");
		befriend(other, third);
		Club club = club(other, "Hill riders " + UUID.randomUUID());
		join(me, club);
		Wait.signIn(me);

		// Another rider's profile_id shows that rider's buddies, titled with their name plus "'s
		// Buddies".
		BuddyListActivity buddies = Robolectric.buildActivity(BuddyListActivity.class, forProfile(other)).setup().get();
		Wait.until(() -> names(buddies).size() == 1);
		assertEquals(List.of("Cat"), names(buddies));
		assertEquals("Bob's Buddies", title(buddies));

		// A club_id extra instead of profile_id switches the same activity to the club's member
		// list.
		Intent forClub = new Intent(context, BuddyListActivity.class).putExtra("club_id", club.getClubId());
		BuddyListActivity members = Robolectric.buildActivity(BuddyListActivity.class, forClub).setup().get();
		Wait.until(() -> names(members).size() == 2);
		// The owner counts as a member alongside the rider who joined, giving two names.
		assertEquals(List.of("Ann", "Bob"), names(members));
		assertEquals(club.getClubName() + "'s Members", title(members));
		// Once the members are listed, the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myBuddiesAreFilteredLocallyAndAllRidersAreSearchedOnTheServer() {
		Profile me = rider("Ann"), bob = rider("Bob"), bill = rider("Bill"), stranger = rider("Zed");
		befriend(me, bob);
		befriend(me, bill);
		Wait.signIn(me);
		BuddyListActivity list = loaded(me, 2);

		list.findViewById(R.id.buddybtn_search).performClick();
		search(list).setText("bo");
		// The filter works on the loaded list at once with no wait, so this part runs locally; an
		// empty text restores all buddies.
		assertEquals(List.of("Bob"), names(list));
		search(list).setText("");
		assertEquals(List.of("Bill", "Bob"), names(list));

		search(list).setText(stranger.getId());
		list.findViewById(R.id.allbuddybtn_search).performClick();
		// Pressing the server search clears the list straight away; the results only appear after
		// the main looper is advanced by a second.
		assertEquals(List.of(), names(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> names(list).size() == 1);
		assertEquals(List.of("Zed"), names(list));
	}

	@Test
	public void aRequestSentFromSearchIsAcceptedByTheOtherRiderAndBothSeeIt() {
		Profile me = rider("Ann"), other = rider("Bob");
		Wait.signIn(me);
		BuddyListActivity mine = Robolectric.buildActivity(BuddyListActivity.class, forProfile(me)).setup().get();
		mine.findViewById(R.id.buddybtn_search).performClick();
		search(mine).setText(other.getId());
		mine.findViewById(R.id.allbuddybtn_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> names(mine).size() == 1);
		// In a search result for a rider who is not a buddy, the row's arrow button sends a buddy
		// request, and the local status becomes request_pending.
		rowButton(mine, 0).performClick();
		Wait.until(() -> "request_pending".equals(status(me, other)));
		assertEquals("Buddy request sent.", ShadowToast.getTextOfLatestToast());

		// Switching the signed-in rider lets the same database hold the other side's view, where
		// the sender shows as invitation_pending.
		Wait.signIn(other);
		BuddyListActivity theirs = loaded(other, 1);
		assertEquals("invitation_pending", status(other, me));
		rowButton(theirs, 0).performClick();
		Wait.until(() -> "buddy".equals(status(other, me)));
		assertEquals("Buddy request accepted.", ShadowToast.getTextOfLatestToast());

		// The first rider's stored status only becomes buddy after their own list is reloaded from
		// the server.
		Wait.signIn(me);
		Robolectric.buildActivity(BuddyListActivity.class, forProfile(me)).setup();
		Wait.until(() -> "buddy".equals(status(me, other)));
	}

	@Test
	public void aRequestIsRejectedAndABuddyRemovedFromTheirDashboards() {
		Profile me = rider("Ann"), inviter = rider("Bob"), buddy = rider("Cat");
		request(inviter, me);
		befriend(me, buddy);
		Wait.signIn(me);
		BuddyListActivity list = loaded(me, 2);

		// An inviter's row opens their dashboard, which carries the reject button.
		rowOf(list, "Bob").performClick();
		UserDashboardActivity inviterBoard = dashboard(list);
		inviterBoard.findViewById(R.id.button_user_dashboard_reject_buddy_request).performClick();
		Wait.until(inviterBoard::isFinishing);
		// After rejecting, the dashboard finishes and the next activity started from the list is a
		// BuddyListActivity.
		assertEquals(BuddyListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("not_a_buddy", status(me, inviter));
		// Checked on the server as well: the inviter no longer has a pending request.
		assertEquals(List.of(), serverList(inviter, "request_pending"));

		rowOf(list, "Cat").performClick();
		UserDashboardActivity buddyBoard = dashboard(list);
		// Waits for the dashboard to show the buddy's name before pressing remove.
		Wait.until(() -> "Cat".equals(((TextView) buddyBoard.findViewById(R.id.textView_user_dashboard_user_display_name)).getText().toString()));
		buddyBoard.findViewById(R.id.button_user_dashboard_remove_buddy).performClick();
		// Removal only goes ahead after the yes button of the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_dialog_yes).performClick();
		Wait.until(buddyBoard::isFinishing);
		assertEquals("Buddy removed.", ShadowToast.getTextOfLatestToast());
		assertEquals("not_a_buddy", status(me, buddy));
		assertEquals(List.of(), serverList(buddy, "buddy"));
	}

	@Test
	public void onlyBuddiesAndInvitersOpenADashboardAndAFailedRequestChangesNothing() {
		Profile me = rider("Ann"), stranger = rider("Bob"), buddy = rider("Cat");
		befriend(me, buddy);
		Wait.signIn(me);
		BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, forProfile(me)).setup().get();
		list.findViewById(R.id.buddybtn_search).performClick();
		// The tag is in every rider's location, so this one search returns all three riders of
		// this test.
		search(list).setText(tag);
		list.findViewById(R.id.allbuddybtn_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> names(list).containsAll(List.of("Ann", "Bob", "Cat")));

		rowOf(list, "Ann").performClick();
		// The signed-in rider's own row opens NewMyDashboardActivity instead of a user dashboard.
		assertEquals(NewMyDashboardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		rowOf(list, "Bob").performClick();
		// A rider who is neither buddy nor inviter opens no activity; a toast explains why.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("Only buddies can see this profile.", ShadowToast.getTextOfLatestToast());

		// The server knows Cat as a buddy while this phone does not: the request is refused.
		new BuddyDBHelper(context).deleteAll();
		// With the local rows deleted, Cat's row offers a request button even though the server
		// records Cat as a buddy; the server refuses, and the status must stay not_a_buddy rather
		// than request_pending.
		rowButton(list, names(list).indexOf("Cat")).performClick();
		Wait.until(() -> "Failed to send the request.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("not_a_buddy", status(me, buddy));
	}

	// ---------------------------------------------------------------- helpers

	private Profile rider(String name) {
		return Wait.rider(name, tag);
	}

	private void request(Profile from, Profile to) {
		// The direction matters: the first id sends and the second receives.
		Buddy buddy = new Buddy(from.getId(), to.getId());
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).sendBuddyRequest(buddy, l));
	}

	/**
	 * A buddy link needs both steps: a request, then an "Accepted" response sent as the other
	 * rider.
	 */
	private void befriend(Profile me, Profile other) {
		request(me, other);
		Buddy buddy = new Buddy(other.getId(), me.getId());
		buddy.setResponseValue("Accepted");
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).respondToBuddyInvitation(buddy, l));
	}

	private Club club(Profile owner, String name) {
		Club club = new Club();
		club.setClubName(name);
		club.setClubOwnerId(owner.getId());
		// Uses the club that call returns, whose id the join and the member list depend on.
		return call(CustomListener.ClubListener.class, l -> new ClubManager(context).createClub(club, l));
	}

	private void join(Profile member, Club club) {
		JoinOrLeaveClubRequest join = new JoinOrLeaveClubRequest();
		join.setClubId(club.getClubId());
		join.setProfileId(member.getId());
		join.setRequestType("Join");
		call(CustomListener.RequestListener.class, l -> new ClubManager(context).joinOrLeaveClub(join, l));
	}

	private List<String> serverList(Profile profile, String status) {
		// Reads the server's list for one status directly, independent of what the phone has
		// stored.
		List<Profile> profiles = call(CustomListener.GetUserProfilesListener.class,
				l -> new BuddyManager(context).getUsersBuddyList(profile.getId(), status, l));
		List<String> ids = new ArrayList<>();
		profiles.forEach(each -> ids.add(each.getId()));
		return ids;
	}


	/** My own list, once the server lists have replaced an empty stored copy. */
	private BuddyListActivity loaded(Profile me, int size) {
		BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, forProfile(me)).setup().get();
		Wait.until(() -> names(list).size() == size);
		return list;
	}

	private String status(Profile me, Profile other) {
		return new BuddyDBHelper(context).getUserBuddyStatus(me.getId(), other.getId());
	}

	private static EditText search(Activity activity) {
		return (EditText) activity.findViewById(R.id.etBuddySearchView);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txtBuddies)).getText().toString();
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView_buddy_list);
		// Builds a fresh row from the adapter instead of reading an on-screen child, so rows that
		// are not laid out can still be clicked; a name that is missing gives position -1.
		return list.getAdapter().getView(position, null, list);
	}

	private static View rowOf(Activity activity, String name) {
		return row(activity, names(activity).indexOf(name));
	}

	private static View rowButton(Activity activity, int position) {
		// In these rows, this image acts as the action button (send or accept).
		return row(activity, position).findViewById(R.id.image_view_rightarrow);
	}

	private UserDashboardActivity dashboard(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(UserDashboardActivity.class.getName(), next.getComponent().getClassName());
		// The started intent is only recorded, so the dashboard is built from it here to run
		// inside the test.
		return Robolectric.buildActivity(UserDashboardActivity.class, next).setup().get();
	}

	private void store(Profile me, Profile other, String status) {
		// Written only to the phone's database; the server is not told.
		Buddy buddy = new Buddy(me.getId(), other.getId());
		buddy.setBuddyStatus(status);
		new BuddyDBHelper(context).insertOrUpdate(buddy);
	}

	private Intent forProfile(Profile profile) {
		return new Intent(context, BuddyListActivity.class).putExtra("profile_id", profile.getId());
	}

	private static List<String> names(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView_buddy_list)).getAdapter();
		List<String> names = new ArrayList<>();
		// A null adapter yields an empty list, so Wait.until conditions can poll before the
		// activity has set one.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((Profile) adapter.getItem(i)).getName());
		}
		return names;
	}
}
