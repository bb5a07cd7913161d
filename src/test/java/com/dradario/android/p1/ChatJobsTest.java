/*
 * Runs end-to-end Robolectric tests of one-to-one chat over a local XMPP server and of club chat
 * through the backend, driving the app's managers and screens as riders would. setUp starts the
 * XMPP server with a script, waits for the backend, and records every local
 * "app_notifications_updated" broadcast into a list that the tests inspect. XMPPChatManager keeps
 * its connection in one static field. The helpers therefore clear that field by reflection before
 * each rider logs in, poll until the new connection is authenticated and carries the manager's
 * listeners, and keep each connection so tearDown can disconnect it. Requests to managers go
 * through Wait.call with the listener type they report to.
 */
package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.activity.BuddyListActivity;
import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.activity.ClubDashboardActivity;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ChatClubDBHealper;
import com.dradario.android.p1.dbcontroller.ChatDBHealper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.Profile;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.Backend;

/** Chat over prosody (chat.example) and club chat through the backend, as the app's screens and managers run it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Set in setUp from Robolectric's application, so every helper and screen in a test shares one
	 * process, its preferences and its local databases.
	 */
	private Context context;
	/**
	 * Filled by the receiver registered in setUp, in arrival order; tests read either the newest
	 * entry or the first one.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();
	/**
	 * Every connection opened during a test, whether by chatLogin or by the screens, so tearDown
	 * can close them all.
	 */
	private final List<XMPPConnection> chats = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Stdin comes from /dev/null so the script cannot block on input, and stderr is merged so
		// one read captures everything for the failure message.
		Process prosody = new ProcessBuilder("bash", "stubs/prosody/start").redirectErrorStream(true)
				.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
		// readAllBytes returns only when the script's output stream closes, so the script has to
		// end or detach before setUp can go on.
		String output = new String(prosody.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The && short-circuits, so exitValue is only called once waitFor has reported the process
		// finished; on a still-running process it would throw.
		assertTrue("prosody did not start: " + output, prosody.waitFor(30, TimeUnit.SECONDS) && prosody.exitValue() == 0);
		Wait.backend();
		context = RuntimeEnvironment.getApplication();
		// Registered with LocalBroadcastManager, so it sees only broadcasts the app sends locally,
		// not the global broadcast sent in the club chat test.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("app_notifications_updated"));
	}

	@After
	public void tearDown() {
		// Closes each connection so no session stays logged in on the XMPP server into the next
		// test.
		for (XMPPConnection chat : chats) {
			chat.disconnect();
		}
	}

	/**
	 * Two riders log in through XMPPChatManager; a chat from one is stored and notified by the other's
	 * app, whose notification opens the conversation, which takes the next message as it arrives.
	 */
	@Test
	public void chatIsStoredNotifiedAndOpensTheConversationLive() throws Exception {
		// Bob logs in last, so his connection stays in XMPPChatManager's static field and acts as
		// the app side; Ann's connection is only used to send raw packets.
		Profile ann = rider("Ann"), bob = rider("Bob");
		XMPPConnection annChat = chatLogin(ann);
		chatLogin(bob);
		send(annChat, bob, "Ride at six?");
		// The notification is stored when Bob's app handles the packet, so once it exists the chat
		// row and broadcast are also expected to be there.
		Wait.until(() -> notifications(bob).size() == 1);
		List<Chat> stored = new ChatDBHealper(context).getChats(ann.getId());
		assertEquals(1, stored.size());
		assertEquals(bob.getId(), stored.get(0).getReceive_Id());
		assertEquals("Ride at six?", stored.get(0).getMessage_Boday());
		AppNotification notification = notifications(bob).get(0);
		assertEquals("Chat_Individual", notification.getNotificationType());
		assertEquals("Ann has sent you message", notification.getNotificationTitle());
		assertEquals(ann.getId(), notification.getNotificationChatSenderProfileId());
		// Takes the newest broadcast, since earlier ones may have been recorded before this
		// message.
		Intent broadcast = broadcasts.get(broadcasts.size() - 1);
		assertEquals(ann.getId(), broadcast.getStringExtra("Sender_Id"));
		assertEquals("Ride at six?", broadcast.getStringExtra("Message"));

		// Opened as Bob. The header click shows the notifications dialog, and clicking its first
		// row starts Chat_Activity with the sender's id.
		BuddyListActivity screen = Robolectric.buildActivity(BuddyListActivity.class,
				new Intent().putExtra("profile_id", bob.getId())).setup().get();
		screen.findViewById(R.id.frame_layout_header_notifications).performClick();
		ListView popUp = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_notifications);
		popUp.performItemClick(null, 0, 0);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ann.getId(), opened.getStringExtra("sender_id"));
		// Building the screen from the started intent loads the single stored message.
		Chat_Activity chat = Robolectric.buildActivity(Chat_Activity.class, opened).setup().get();
		ListAdapter messages = ((ListView) chat.findViewById(R.id.listView_chat_messages)).getAdapter();
		assertEquals(1, messages.getCount());

		// Sent while Chat_Activity is open: the adapter must grow from 1 to 2 without the screen
		// being rebuilt.
		send(annChat, bob, "Or seven");
		Wait.until(() -> messages.getCount() == 2);
		// Renders row 1 with no view to recycle, so the checked texts come from this message
		// alone.
		View row = messages.getView(1, null, (ListView) chat.findViewById(R.id.listView_chat_messages));
		assertEquals("Or seven", ((TextView) row.findViewById(R.id.singleMessage)).getText().toString());
		assertEquals("Ann:", ((TextView) row.findViewById(R.id.tvchatPersonName)).getText().toString());
		assertEquals("Ann", ((TextView) chat.findViewById(R.id.textView_chat_title)).getText().toString());
	}

	/** Chat with a buddy from the buddy row; the message goes over prosody to the buddy's app. */
	@Test
	public void chatFromABuddyRowReachesTheBuddysApp() throws Exception {
		Profile ann = rider("Ann"), bob = rider("Bob");
		// Ann asks Bob and Bob answers "Accepted", which makes them buddies so Ann's buddy list
		// has one row.
		done(listener -> new BuddyManager(context).sendBuddyRequest(new Buddy(ann.getId(), bob.getId()), listener));
		Buddy answer = new Buddy(bob.getId(), ann.getId());
		answer.setResponseValue("Accepted");
		done(listener -> new BuddyManager(context).respondToBuddyInvitation(answer, listener));
		// Bob's connection stays connected and in chats as the receiving phone. Clearing the
		// static field afterwards makes Ann's screens open a connection of their own instead of
		// reusing his.
		chatLogin(bob);
		forgetChatConnection();
		Wait.signIn(ann);

		BuddyListActivity buddies = Robolectric.buildActivity(BuddyListActivity.class,
				new Intent().putExtra("profile_id", ann.getId())).setup().get();
		ListView list = (ListView) buddies.findViewById(R.id.listView_buddy_list);
		// The buddy list loads asynchronously, so the adapter may be null or empty at first.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row is rendered through the adapter, and its right arrow is what opens the chat.
		list.getAdapter().getView(0, null, list).findViewById(R.id.image_view_rightarrow).performClick();
		Intent opened = shadowOf(buddies).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), opened.getComponent().getClassName());
		Chat_Activity chat = Robolectric.buildActivity(Chat_Activity.class, opened).setup().get();
		// Sending is only tried once the connection the screens opened is logged in and its
		// listeners are in place; it is then kept for tearDown.
		Wait.until(() -> ready(chatConnection()));
		chats.add(chatConnection());
		((EditText) chat.findViewById(R.id.editText_chat_message)).setText("See you at the pump");
		chat.findViewById(R.id.button_chat_send).performClick();
		// The sent message shows at once in Ann's own list, before any delivery.
		assertEquals(1, ((ListView) chat.findViewById(R.id.listView_chat_messages)).getAdapter().getCount());

		// The broadcast comes from the app handling the packet that arrived on Bob's connection.
		Wait.until(() -> !broadcasts.isEmpty());
		Intent received = broadcasts.get(0);
		assertEquals(ann.getId(), received.getStringExtra("Sender_Id"));
		assertEquals(bob.getId(), received.getStringExtra("Receiver_Id"));
		assertEquals("See you at the pump", received.getStringExtra("Message"));
		// Ann's sent copy and the copy Bob's app stored on receipt
		assertEquals(2, new ChatDBHealper(context).getChats(bob.getId()).size());
	}

	/** Club chat from the club dashboard goes through SendMessage, reaches a member by GCM and is acknowledged. */
	@Test
	public void clubChatReachesTheMembersAndIsAcknowledged() {
		// The random suffix keeps the club name unique on a backend shared across runs.
		Profile ann = rider("Ann"), bob = rider("Bob");
		Club club = new Club();
		club.setClubName("Chat riders " + UUID.randomUUID());
		club.setClubOwnerId(ann.getId());
		// Wait.call passes in a ClubListener and gives back the created club, whose id the backend
		// assigns.
		Club made = call(CustomListener.ClubListener.class, l -> new ClubManager(context).createClub(club, l));
		String clubId = made.getClubId();
		JoinOrLeaveClubRequest join = new JoinOrLeaveClubRequest();
		join.setClubId(clubId);
		join.setProfileId(bob.getId());
		join.setRequestType("Join");
		done(listener -> new ClubManager(context).joinOrLeaveClub(join, listener));
		// Bob is signed in while the GCM id is registered and read, so the device id belongs to
		// him.
		Wait.signIn(bob);
		done(listener -> new NotificationManager(context).registerGCMId(listener));
		String device = new NotificationManager(context).getRegistrationId(context);
		// The backend port comes from the system property backend.port, or 18080 if it is unset.
		Backend backend = Backend.start(Integer.getInteger("backend.port", 18080));
		backend.gcmMessages(device); // the device takes the tip of the day that its first registration brings

		// The rest of the send runs as Ann, the club owner, opening chat from the club dashboard.
		Wait.signIn(ann);
		ClubDashboardActivity dashboard = Robolectric.buildActivity(ClubDashboardActivity.class,
				new Intent().putExtra("club_id", clubId)).setup().get();
		dashboard.findViewById(R.id.imgBut_club_join_chat).performClick();
		Chat_Activity chat = Robolectric.buildActivity(Chat_Activity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		((EditText) chat.findViewById(R.id.editText_chat_message)).setText("Meet at the bridge");
		chat.findViewById(R.id.button_chat_send).performClick();
		// One pending push for Bob's device shows that the app reached the backend; Ann's sent
		// copy is stored locally.
		Wait.until(() -> backend.gcmMessages(device).size() == 1);
		assertEquals(1, new ChatClubDBHealper(context).getChats(clubId).size());

		// Bob's device gets the push as GCM delivers it.
		Wait.signIn(bob);
		// Stands in for GCM delivery as a global broadcast, with the pending push as the Message
		// extra and the expected sender in "from".
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("Message", backend.gcmMessages(device).get(0)));
		// The backend's queue empties once Bob's app acknowledges the push; both conditions must
		// hold together.
		Wait.until(() -> backend.gcmMessages(device).isEmpty() && notifications(bob).size() == 1);
		List<Chat> stored = new ChatClubDBHealper(context).getChats(clubId);
		// Both riders share this process's database, so it holds Ann's sent copy and, at index 1,
		// the copy received from the push, which carries a message id.
		assertEquals(2, stored.size());
		assertEquals("Meet at the bridge", stored.get(1).getMessage_Boday());
		assertEquals(ann.getId(), stored.get(1).getSender_Id());
		assertNotNull(stored.get(1).getMessage_id());
		// The expected title keeps the two spaces before "message" exactly as compared.
		assertEquals(club.getClubName() + " has new  message", notifications(bob).get(0).getNotificationTitle());
	}

	// ---------------------------------------------------------------- helpers

	private Profile rider(String name) {
		return Wait.rider(name, null);
	}

	/** Logs the rider in through XMPPChatManager; a new connection each time, as on the rider's own phone. */
	private XMPPConnection chatLogin(Profile rider) throws Exception {
		// Without clearing, getXMPPchatConnection could hand back the previous rider's connection.
		forgetChatConnection();
		Wait.signIn(rider);
		XMPPChatManager.getXMPPchatConnection(context, false);
		// Polls until the new connection is authenticated and set up, then keeps it for tearDown.
		Wait.until(() -> ready(chatConnection()));
		chats.add(chatConnection());
		return chatConnection();
	}

	/** XMPPChatManager keeps one connection per process; another rider's phone would have its own. */
	private static void forgetChatConnection() throws Exception {
		// The static field is set with a null receiver, and null there means no connection yet.
		connectionField().set(null, null);
	}

	/**
	 * Checked reflection errors become AssertionError so this can be called inside the lambdas
	 * passed to Wait.until.
	 */
	private static XMPPConnection chatConnection() {
		try {
			return (XMPPConnection) connectionField().get(null);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	private static Field connectionField() throws NoSuchFieldException {
		// Relies on XMPPChatManager declaring a static field named "connection"; renaming it
		// breaks these helpers.
		Field field = XMPPChatManager.class.getDeclaredField("connection");
		field.setAccessible(true);
		return field;
	}

	/** Logged in, and XMPPChatManager has put its listeners on the connection (it does so last). */
	private static boolean ready(XMPPConnection chat) {
		// Null means nobody has logged in since the field was last cleared.
		if (chat == null || !chat.isAuthenticated()) {
			return false;
		}
		try {
			// Reads Smack's private connectionListeners list on Connection.
			Field field = Connection.class.getDeclaredField("connectionListeners");
			field.setAccessible(true);
			for (Object listener : (Collection<?>) field.get(chat)) {
				// A prefix match also accepts XMPPChatManager's nested and anonymous classes, such
				// as XMPPChatManager$1.
				if (listener.getClass().getName().startsWith(XMPPChatManager.class.getName())) {
					return true;
				}
			}
			return false;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A chat message as another rider's phone sends it: to the rider's profile id with "@" written as "#". */
	private static void send(XMPPConnection from, Profile to, String text) {
		Message message = new Message(to.getId().replace("@", "#") + "@chat.example", Message.Type.chat);
		message.setBody(text);
		from.sendPacket(message);
	}

	private List<AppNotification> notifications(Profile profile) {
		// Reads the notifications stored locally for this profile id.
		return new AppNotificationDBHelper(context).getAllAppNotifications(profile.getId());
	}

	private static void done(Consumer<CustomListener.RequestListener> request) {
		// For requests whose listener only reports that they finished.
		call(CustomListener.RequestListener.class, request);
	}
}
