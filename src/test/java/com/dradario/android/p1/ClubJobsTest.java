/*
 * Exercises the club screens under Robolectric against a live backend: choosing buddies, listing
 * and searching clubs online and offline, joining from a row, creating and editing a club with a
 * camera or gallery picture, refusing a taken name, and joining and leaving from the dashboard.
 * Each test creates its riders and clubs on the server through the managers, signs one rider in,
 * builds the activity under test and follows the intents it starts into the next activity. Server
 * work completes asynchronously, so assertions that depend on it wait with Wait.until. Every name
 * and location carries the per-test tag, so that searches and lists see only this test's data.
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.AddNewClubActivity;
import com.dradario.android.p1.activity.BuddyChooseActivity;
import com.dradario.android.p1.activity.BuddyListActivity;
import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.activity.ClubDashboardActivity;
import com.dradario.android.p1.activity.ClubListActivity;
import com.dradario.android.p1.activity.TripListActivity;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.ClubInvitation;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import start.Phone;

/**
 * Each test starts from setUp, which readies the backend and draws a fresh tag; nothing is cleaned
 * up afterwards, so isolation rests entirely on the tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {

	/**
	 * Relative to the module directory, which is the working directory Robolectric tests usually
	 * run in; both picture tests read this file.
	 */
	private static final String PICTURE = "src/main/res/drawable/app_icon.png";

	private Context context;
	/** Put in each club's name and each rider's location, so that searches find only this test's. */
	private String tag;

	@Before
	public void setUp() {
		Wait.backend();
		context = RuntimeEnvironment.getApplication();
		// "t" plus the first 8 characters of a random UUID, for example "t1a2b3c4d", which is
		// unlikely to match any earlier run's data.
		tag = "t" + UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	public void theBuddyPickerHandsBuddiesBackThroughPreferences() {
		// Bob and Cat become Ann's buddies before Ann signs in, so the chooser is expected to list
		// exactly those two.
		Profile me = rider("Ann"), bob = rider("Bob"), cat = rider("Cat");
		befriend(me, bob);
		befriend(me, cat);
		Wait.signIn(me);

		AddNewClubActivity form = Robolectric.buildActivity(AddNewClubActivity.class).setup().get();
		form.findViewById(R.id.button_add_new_club_buddy_chooser).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(3, choose.requestCode);
		BuddyChooseActivity chooser = Robolectric.buildActivity(BuddyChooseActivity.class, choose.intent).setup().get();
		// The chooser fills its list after a server reply, so the test waits for the two rows
		// before reading names.
		Wait.until(() -> names(chooser, R.id.listView_buddy_list).size() == 2);
		assertEquals(List.of("Bob", "Cat"), names(chooser, R.id.listView_buddy_list));
		row(chooser, R.id.listView_buddy_list, 0).performClick();
		chooser.findViewById(R.id.buttonAdd).performClick();
		// The chosen buddies come back through shared preferences rather than the result intent: a
		// count under add_new_member_array_size and each profile id under a key ending in its
		// index, here "add_new_selected_member_profileId 0" holding Bob's id.
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		SharedPreferences preferences = context.getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);
		assertEquals(1, preferences.getInt("add_new_member_array_size", 0));
		assertEquals(bob.getId(), preferences.getString("add_new_selected_member_profileId 0", null));
		// The result is delivered with no data intent, so the form can only fill the buddies field
		// from those preferences.
		shadowOf(form).receiveResult(choose.intent, Activity.RESULT_OK, null);
		assertEquals("Bob", text(form, R.id.editText_add_new_club_buddies));
	}

	@Test
	public void myClubsShowTheStoredCopyThenTheServerOnesAndAnotherRidersAreNotStored() {
		Profile me = rider("Ann"), bob = rider("Bob"), cat = rider("Cat");
		Club alpha = club(me, "Alpha"), beta = club(bob, "Beta"), delta = club(cat, "Delta");
		join(me, beta);
		Wait.signIn(me);
		ClubDBHelper clubs = new ClubDBHelper(context);
		alpha.setUpdatedAt(null);
		clubs.insertOrUpdate(alpha);

		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		// The current network info is kept so that connectivity can be restored after the offline
		// run.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ClubListActivity offline = Robolectric.buildActivity(ClubListActivity.class, forProfile(me)).setup().get();
		// With no active network, the list shows the no-connection toast and falls back to the
		// local database.
		Wait.until(() -> context.getString(R.string.no_internet_connection_available).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("Alpha"), clubNames(offline));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		ClubListActivity mine = Robolectric.buildActivity(ClubListActivity.class, forProfile(me)).setup().get();
		Wait.until(() -> clubNames(mine).size() == 2);
		assertEquals(List.of("Alpha", "Beta"), clubNames(mine));
		// Loading Ann's own list from the server stores Beta locally with her membership status.
		assertEquals("member", clubs.getClubMemberShipStatus(beta.getClubId()));

		ClubListActivity theirs = Robolectric.buildActivity(ClubListActivity.class, forProfile(cat)).setup().get();
		Wait.until(() -> clubNames(theirs).size() == 1);
		assertEquals(List.of("Delta"), clubNames(theirs));
		// Looking at another rider's list hides the add button, and Delta must not be written to
		// the local database.
		assertEquals(View.INVISIBLE, theirs.findViewById(R.id.button_club_list_add_new).getVisibility());
		assertNull(clubs.getClub(delta.getClubId()));
		// typing on their list does not bring up my stored clubs
		theirs.findViewById(R.id.btn_search).performClick();
		// The local search runs over the stored clubs, which hold only Ann's, so filtering Cat's
		// list with "Al" must not bring Alpha in.
		search(theirs).setText("Al");
		assertEquals(List.of("Delta"), clubNames(theirs));
	}

	@Test
	public void clubsAreSearchedLocallyAndOnTheServerAndJoinedFromTheirRow() {
		Profile me = rider("Ann"), cat = rider("Cat");
		club(me, "Alpha");
		Club delta = club(cat, "Delta");
		Wait.signIn(me);
		ClubListActivity list = Robolectric.buildActivity(ClubListActivity.class, forProfile(me)).setup().get();
		Wait.until(() -> clubNames(list).size() == 1);

		list.findViewById(R.id.btn_search).performClick();
		// The local search only knows Ann's stored clubs, so "De" matches nothing, while the tag
		// matches Alpha alone because Delta is not stored.
		search(list).setText("De");
		assertEquals(List.of(), clubNames(list));
		search(list).setText(tag);
		assertEquals(List.of("Alpha"), clubNames(list));
		list.findViewById(R.id.btnSearchAllClubs).performClick();
		// The clock is advanced one second before waiting, so any task the server search posts
		// with a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> clubNames(list).size() == 2);
		assertEquals(List.of("Alpha", "Delta"), clubNames(list));

		// Alpha, a club Ann belongs to, opens chat from its join button; Delta, which she hasn't
		// joined, gives only a toast when its row is clicked.
		row(list, R.id.listView_club_list_clubs, 0).findViewById(R.id.button_club_row_join_club).performClick();
		assertEquals(Chat_Activity.class.getName(), Wait.nextStarted(list).getComponent().getClassName());
		row(list, R.id.listView_club_list_clubs, 1).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("Join this club to see its details.", ShadowToast.getTextOfLatestToast());
		// Joining from Delta's row must update both the local membership status and the server
		// member list; after that, clicking the row opens the club with its id.
		row(list, R.id.listView_club_list_clubs, 1).findViewById(R.id.button_club_row_join_club).performClick();
		Wait.until(() -> "member".equals(new ClubDBHelper(context).getClubMemberShipStatus(delta.getClubId())));
		assertTrue(members(delta).contains(me.getId()));
		row(list, R.id.listView_club_list_clubs, 1).performClick();
		assertEquals(delta.getClubId(), Wait.nextStarted(list).getStringExtra("club_id"));
	}

	@Test
	public void aClubIsCreatedWithACameraPictureAndItsMembersInvited() throws Exception {
		Profile me = rider("Ann"), bob = rider("Bob");
		befriend(me, bob);
		Wait.signIn(me);
		ClubListActivity list = Robolectric.buildActivity(ClubListActivity.class, forProfile(me)).setup().get();
		list.findViewById(R.id.button_club_list_add_new).performClick();
		AddNewClubActivity form = Robolectric.buildActivity(AddNewClubActivity.class, Wait.nextStarted(list)).setup().get();

		// The missing name is caught before anything is sent, and the form stays open.
		form.findViewById(R.id.button_add_new_club_done).performClick();
		assertEquals("Please enter a club name.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		form.findViewById(R.id.button_edit_club_picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhotoFromCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture intent names the file the picture should be written to; the test copies the
		// icon there, as a camera would, before answering RESULT_OK.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(PICTURE), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);

		form.findViewById(R.id.button_add_new_club_buddy_chooser).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		BuddyChooseActivity chooser = Robolectric.buildActivity(BuddyChooseActivity.class, choose.intent).setup().get();
		// Bob is Ann's only buddy, so the chooser shows one row and row 0 is Bob.
		Wait.until(() -> names(chooser, R.id.listView_buddy_list).size() == 1);
		row(chooser, R.id.listView_buddy_list, 0).performClick();
		chooser.findViewById(R.id.buttonAdd).performClick();
		shadowOf(form).receiveResult(choose.intent, Activity.RESULT_OK, null);

		((EditText) form.findViewById(R.id.editText_add_new_club_name)).setText("Hills " + tag);
		((EditText) form.findViewById(R.id.editText_add_new_club_location)).setText("Pune");
		form.findViewById(R.id.button_add_new_club_done).performClick();
		// Saving uploads the picture, creates the club and sends invitations before the form
		// finishes, so the test waits on isFinishing.
		Wait.until(form::isFinishing);

		Intent next = Wait.nextStarted(form);
		assertEquals(ClubListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(me.getId(), next.getStringExtra("profile_id"));
		// The stored club is found by the tag, which is part of its name; it must be marked as
		// Ann's membership.
		Club saved = new ClubDBHelper(context).getClubSearchResult(tag).get(0);
		assertEquals("member", saved.getMembershipStatus());
		assertEquals("Pune", details(saved).getClubLocation());
		// The club's image must point at the server's club image folder, which shows that the
		// uploaded picture URL was saved with the club.
		assertTrue(details(saved).getClubImageUrl().startsWith("http://routes.example/images/club_image/"));
		// The invitation call's response is read from the log entries tagged with the invite
		// endpoint; the first entry starting with RESPONSE must list Bob's id with a pending
		// invitation.
		String invited = ShadowLog.getLogsForTag("https://app-backend.example/api/club/invoitbuddyjoinclub").stream()
				.filter(log -> log.msg.startsWith("RESPONSE")).findFirst().get().msg;
		assertTrue(invited, invited.contains(bob.getId()) && invited.contains("invitation_pending"));
	}

	@Test
	public void myClubIsEditedWithAGalleryPictureAndKeepsItsMembers() throws Exception {
		Profile me = rider("Ann"), bob = rider("Bob");
		Club hills = club(me, "Hills");
		// Bob is already a member, so the form must load him into the buddies field and the save
		// must leave him in the club.
		join(bob, hills);
		Wait.signIn(me);
		new ClubDBHelper(context).insertOrUpdate(hills);
		ClubDashboardActivity board = Robolectric.buildActivity(ClubDashboardActivity.class, forClub(hills)).setup().get();
		board.findViewById(R.id.button_club_dashboard_edit).performClick();
		AddNewClubActivity form = Robolectric.buildActivity(AddNewClubActivity.class, Wait.nextStarted(board)).setup().get();
		assertEquals(hills.getClubName(), text(form, R.id.editText_add_new_club_name));
		// The buddies field is filled from a server request after the form opens, so it is waited
		// for.
		Wait.until(() -> text(form, R.id.editText_add_new_club_buddies).equals("Bob"));

		form.findViewById(R.id.button_edit_club_picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUploadFromGallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		// The gallery is opened with request code 2, and the picked image comes back as a content
		// URI.
		assertEquals(2, gallery.requestCode);
		Uri picked = Uri.parse("content://media/internal/images/media/7");
		Phone.picture(new File(PICTURE).getAbsolutePath());
		// Phone.picture is given the icon's path, and Phone is then registered under MediaStore's
		// authority, so resolving the picked URI goes to Phone.
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		((EditText) form.findViewById(R.id.editText_add_new_club_description)).setText("Sunday rides");
		form.findViewById(R.id.button_add_new_club_done).performClick();
		Wait.until(form::isFinishing);
		assertEquals(ClubListActivity.class.getName(), Wait.nextStarted(form).getComponent().getClassName());
		Club updated = details(hills);
		assertEquals("Sunday rides", updated.getClubDescription());
		assertNotNull(updated.getClubImageUrl());
		// The server member order is creation order: the owner first, then Bob, who joined
		// afterwards.
		assertEquals(List.of(me.getId(), bob.getId()), members(hills));
	}

	@Test
	public void aClubNameThatIsTakenIsRefusedAndTheFormStays() {
		Profile me = rider("Ann"), bob = rider("Bob");
		Club taken = club(bob, "Hills");
		Wait.signIn(me);
		AddNewClubActivity form = Robolectric.buildActivity(AddNewClubActivity.class).setup().get();
		((EditText) form.findViewById(R.id.editText_add_new_club_name)).setText("  ");
		form.findViewById(R.id.button_add_new_club_done).performClick();
		assertEquals("Please enter a club name.", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.editText_add_new_club_name)).setText(taken.getClubName());
		form.findViewById(R.id.button_add_new_club_done).performClick();
		// The taken-name refusal comes from the server, so the toast is waited for; afterwards no
		// club is stored locally for Ann.
		Wait.until(() -> context.getString(R.string.club_already_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertTrue(new ClubDBHelper(context).getUserClubs().isEmpty());
	}

	@Test
	public void anInvitedRiderJoinsFromTheDashboardSeesTripsAndMembersAndLeaves() {
		Profile me = rider("Ann"), bob = rider("Bob");
		Club hills = club(bob, "Hills");
		ClubInvitation invitation = new ClubInvitation();
		invitation.setClubId(hills.getClubId());
		InvitationRequest invite = new InvitationRequest();
		invite.setBuddyId(me.getId());
		invitation.setInvitationRequests(List.of(invite));
		// Bob's club sends Ann an invitation on the server before she signs in; the notification
		// below only names the club.
		call(CustomListener.InviteBuddiesListener.class, l -> new ClubManager(context).inviteBuddyToClub(invitation, l));
		Wait.signIn(me);
		AppNotification push = new AppNotification();
		push.setNotificationType("club_invitation");
		push.setNotificationBody("{\"club_id\":\"" + hills.getClubId() + "\"}");
		// A club_invitation push whose body is JSON with the club id leads the app to fetch that
		// club and store it locally, which the wait below checks.
		new NotificationManager(context).handleNotification(push);
		ClubDBHelper clubs = new ClubDBHelper(context);
		Wait.until(() -> clubs.getClub(hills.getClubId()) != null);

		ClubDashboardActivity board = Robolectric.buildActivity(ClubDashboardActivity.class, forClub(hills)).setup().get();
		assertEquals(hills.getClubName(), text(board, R.id.textView_club_dashboard_club_name));
		// The owner's name is fetched separately, so it is waited for. Before joining, the label
		// reads Join and both edit and chat are hidden.
		Wait.until(() -> text(board, R.id.textView_club_dashboard_club_owner_name).equals("Bob"));
		assertEquals("Join", text(board, R.id.textView_club_join_leave));
		assertEquals(View.GONE, board.findViewById(R.id.button_club_dashboard_edit).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.layoutJoinChat).getVisibility());

		board.findViewById(R.id.button_club_dashboard_join_leave_club).performClick();
		// After joining, the label switches to Leave, the count becomes 2 (Bob and Ann), and Ann
		// appears after Bob in the server member list.
		Wait.until(() -> text(board, R.id.textView_club_join_leave).equals("Leave"));
		assertEquals("2", text(board, R.id.button_club_dashboard_member_count));
		assertEquals("member", clubs.getClubMemberShipStatus(hills.getClubId()));
		assertEquals(List.of(bob.getId(), me.getId()), members(hills));

		// Both buttons pass the club id to the next screen: trips to TripListActivity, members to
		// BuddyListActivity.
		board.findViewById(R.id.button_club_dashboard_total_trip).performClick();
		Intent trips = Wait.nextStarted(board);
		assertEquals(TripListActivity.class.getName(), trips.getComponent().getClassName());
		assertEquals(hills.getClubId(), trips.getStringExtra("club_id"));
		board.findViewById(R.id.button_club_dashboard_member).performClick();
		Intent members = Wait.nextStarted(board);
		assertEquals(BuddyListActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(hills.getClubId(), members.getStringExtra("club_id"));

		board.findViewById(R.id.button_club_dashboard_join_leave_club).performClick();
		// Leaving asks for confirmation; answering yes removes the local club, takes Ann off the
		// server list and returns to the club list.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_dialog_yes).performClick();
		Wait.until(board::isFinishing);
		assertEquals(ClubListActivity.class.getName(), Wait.nextStarted(board).getComponent().getClassName());
		assertNull(clubs.getClub(hills.getClubId()));
		assertEquals(List.of(bob.getId()), members(hills));
	}

	@Test
	public void onlyTheOwnerMayEditAndTheOwnerIsNotOfferedLeave() {
		Profile me = rider("Ann");
		Club mine = club(me, "Hills");
		Wait.signIn(me);
		// The club is stored locally first, so the dashboard can find it along with the owner's
		// id.
		new ClubDBHelper(context).insertOrUpdate(mine);
		ClubDashboardActivity board = Robolectric.buildActivity(ClubDashboardActivity.class, forClub(mine)).setup().get();
		assertEquals(View.VISIBLE, board.findViewById(R.id.button_club_dashboard_edit).getVisibility());
		// The owner sees Edit, and the whole join/leave layout is hidden rather than offering
		// Leave.
		assertEquals(View.GONE, board.findViewById(R.id.layoutJoinLeaveClub).getVisibility());
		board.findViewById(R.id.button_club_dashboard_edit).performClick();
		Intent edit = Wait.nextStarted(board);
		assertEquals(AddNewClubActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(mine.getClubId(), edit.getStringExtra("club_id"));
	}

	// ---------------------------------------------------------------- helpers

	private Profile rider(String name) {
		// The tag is passed with the name; according to the tag field it becomes the rider's
		// location.
		return Wait.rider(name, tag);
	}

	private void befriend(Profile me, Profile other) {
		// The first Buddy argument is the sender. Then the other rider answers the request with
		// Accepted, making them buddies on the server.
		Buddy request = new Buddy(me.getId(), other.getId());
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).sendBuddyRequest(request, l));
		Buddy answer = new Buddy(other.getId(), me.getId());
		answer.setResponseValue("Accepted");
		call(CustomListener.RequestListener.class, l -> new BuddyManager(context).respondToBuddyInvitation(answer, l));
	}

	/** A club of the owner's, named with this test's tag. */
	private Club club(Profile owner, String name) {
		Club club = new Club();
		club.setClubName(name + " " + tag);
		club.setClubOwnerId(owner.getId());
		// The club that comes back is the one the server reports to the listener, so it carries
		// the club id and the other fields the tests use.
		return call(CustomListener.ClubListener.class, l -> new ClubManager(context).createClub(club, l));
	}

	private void join(Profile member, Club club) {
		JoinOrLeaveClubRequest join = new JoinOrLeaveClubRequest();
		join.setClubId(club.getClubId());
		join.setProfileId(member.getId());
		// The same request type is used for leaving, with a different value; here it always joins.
		join.setRequestType("Join");
		call(CustomListener.RequestListener.class, l -> new ClubManager(context).joinOrLeaveClub(join, l));
	}

	private Club details(Club club) {
		return call(CustomListener.ClubListener.class, l -> new ClubManager(context).getClubDetails(club.getClubId(), l));
	}

	private List<String> members(Club club) {
		// Ids are kept in server order, so tests can compare the member order exactly.
		List<Profile> profiles = call(CustomListener.GetUserProfilesListener.class,
				l -> new ClubManager(context).getClubMembers(club.getClubId(), l));
		List<String> ids = new ArrayList<>();
		profiles.forEach(each -> ids.add(each.getId()));
		return ids;
	}


	private Intent forProfile(Profile profile) {
		return new Intent(context, ClubListActivity.class).putExtra("profile_id", profile.getId());
	}

	private Intent forClub(Club club) {
		return new Intent(context, ClubDashboardActivity.class).putExtra("club_id", club.getClubId());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static EditText search(Activity activity) {
		return (EditText) activity.findViewById(R.id.editSearchView);
	}

	private static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row is built with no convertView and sits outside the list, so a click on it reaches
		// only listeners the adapter set on the row itself.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		List<String> names = new ArrayList<>();
		// An adapter not yet set counts as an empty list, which lets Wait.until poll before the
		// screen has loaded anything.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((Profile) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** The names of the listed clubs, without this test's tag. */
	private List<String> clubNames(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView_club_list_clubs)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Strips " " plus the tag, so "Alpha t1a2b3c4d" reads as "Alpha".
			names.add(((Club) adapter.getItem(i)).getClubName().replace(" " + tag, ""));
		}
		return names;
	}
}
