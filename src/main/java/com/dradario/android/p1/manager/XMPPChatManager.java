/*
 * Keeps one shared XMPP chat connection for the current profile and turns incoming chat messages
 * into stored Chat rows and notifications. getXMPPchatConnection or getXMPPChatManager builds the
 * singleton, whose constructor runs connect() on a background thread. That thread logs in,
 * announces presence and hands the live connection to setConnection, which attaches the message
 * and close listeners. Each chat-type packet then flows through packetListener into
 * processReceivedChat, which saves it and raises a notification once a sender Profile is known.
 * The context, dialog flag, connection and instance are static, so the context from the most
 * recent call is the one every later step uses.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.activity.DradarioProgressDialog;
import com.dradario.android.p1.dbcontroller.ChatDBHealper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.util.TripDistanceCalculatorUtilities;
import com.drarofen.android.sharedlib.model.CustomError;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class XMPPChatManager {

	/**
	 * Not final: connect() overwrites it with the current profile id, with "@" swapped for "#",
	 * before logging in.
	 */
	public static String USERNAME = "userid@gmail.com";
	public static final String PASSWORD = "<XMPP_PASSWORD>";

	public static final String HOST = "chat.example";

	public static final int PORT = 5222;
	private static XMPPConnection connection;
	private static XMPPChatManager xmppChatManager;
	/**
	 * Shared by every method here; it is set on each getXMPPchatConnection call and read later by
	 * the background thread and by message handling.
	 */
	static Context mContext;
	ChatDBHealper chatDBHealper;
	ProfileDBHelper profileDBHelper;
	ProfileManager profileManager;
	/**
	 * Cached after the first lookup so later messages skip asking ProfileManager; connect() also
	 * fills it.
	 */
	String currentProfileId = null;
	NotificationManager notificationManager = null;
	/**
	 * Read by connect() only, to decide whether the progress dialog is shown.
	 */
	static boolean doShowDialog;

	private XMPPChatManager() {
		connect();
	}

	/**
	 * Returns whatever connection is stored at this moment. connect() assigns and logs in on its
	 * own thread, so this can return before that work finishes and the result may be null. A new
	 * manager is built only while connection is null, which is at first use or after a close.
	 */
	public static XMPPConnection getXMPPchatConnection(Context context, boolean agr_doshowDialog) {
		doShowDialog = agr_doshowDialog;
		mContext = context;
		if (connection == null) {
			xmppChatManager = new XMPPChatManager();
		}
		
		return connection;
	}

	/**
	 * Passing null only clears the static. A non-null connection gets the chat-type message
	 * listener and a listener that clears the static on close or error, so the next
	 * getXMPPchatConnection call reconnects.
	 */
	public void setConnection(XMPPConnection connection) {
		XMPPChatManager.connection = connection;
		if (connection != null) {
			// Listen only for incoming messages of type chat
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			connection.addPacketListener(packetListener, filter);
			connection.addConnectionListener(new ConnectionListener() {

				@Override
				public void reconnectionSuccessful() {

				}

				@Override
				public void reconnectionFailed(Exception arg0) {

				}

				@Override
				public void reconnectingIn(int arg0) {

				}

				@Override
				public void connectionClosedOnError(Exception arg0) {

					setconnectionNull();
				}

				@Override
				public void connectionClosed() {
					setconnectionNull();
				}
			});

		}
	}

	/**
	 * Detaches message handling from the shared connection, which must be non-null when this is
	 * called.
	 */
	public void removeListener() {
		connection.removePacketListener(packetListener);
	}

	/**
	 * Constructing the instance here also starts connect(), using whatever mContext and
	 * doShowDialog the statics currently hold.
	 */
	public static XMPPChatManager getXMPPChatManager() {
		if (xmppChatManager == null) {
			xmppChatManager = new XMPPChatManager();
		}

		return xmppChatManager;
	}

	final PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			processReceivedChat(packet);

		}
	};

	private void processReceivedChat(Packet packet) {
		final Chat chat = new Chat();
		Message message = (Message) packet;
		if (message.getBody() != null) {
			String fromName = StringUtils.parseBareAddress(message.getFrom());
			fromName = fromName.substring(0, fromName.indexOf("@"));
			fromName = fromName.replace("#", "@");
			Log.i("XMPPChatDemoActivity ", " Text Recieved " + message.getBody() + " from " + fromName);
			if (notificationManager == null) {
				notificationManager = new NotificationManager(mContext);
			}
			if (currentProfileId == null) {
				if (profileManager == null) {
					profileManager = new ProfileManager(mContext);
				}
				currentProfileId = profileManager.getCurrentProfile().getId();
			}

			chat.setType("Chat_Individual");
			chat.setSender_Id(fromName);
			chat.setReceive_Id(currentProfileId);
			chat.setMessage_Boday(message.getBody());
			chat.setTime_Stamp(TripDistanceCalculatorUtilities.getDateString());
			
			final String Sender_Id=chat.getSender_Id();
			
			if (chatDBHealper == null) {
				chatDBHealper = new ChatDBHealper(mContext);
			}
			// Stored before any profile lookup, so the message is kept even if the sender profile
			// never arrives.
			chatDBHealper.insertOrUpdate(chat);

			if (profileDBHelper == null) {
				profileDBHelper = new ProfileDBHelper(mContext);
			}
			Profile profile = profileDBHelper.getProfile(Sender_Id);
			// Unknown senders are fetched remotely. Only onComplete caches the profile and
			// notifies, so on failure or with no network the chat is saved but no notification is
			// raised.
			if (profile == null) {
				profileManager.getUserProfile(Sender_Id, new CustomListener.UserProfileListener() {
					
					@Override
					public void onNoConnectionAvailable() {
						
					}
					
					@Override
					public void onFailed(CustomError error) {
						
					}
					
					@Override
					public void onComplete(Profile profile) {
						profileDBHelper.insertOrUpdate(profile);
						notificationManager.ReceivedIndivdualXMPPChat(profile, new AppNotification(), chat);
						
					}
				});
			}
			else
			{
			// A fresh empty AppNotification is passed on each call, the same as in the remote
			// path.
			notificationManager.ReceivedIndivdualXMPPChat(profile, new AppNotification(), chat);
			}

		}

	}

	void setconnectionNull() {
		connection = null;
	}

	/**
	 * Network work runs on a new thread. If the dialog was shown, it is dismissed at the end
	 * whether connect and login succeeded or not.
	 */
	public void connect() {
		final DradarioProgressDialog dialog = DradarioProgressDialog.getDradarioProgressDialog(mContext, false);
		if(doShowDialog)
		{
		dialog.show();
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				profileManager = new ProfileManager(mContext);
				currentProfileId = profileManager.getCurrentProfile().getId();
				USERNAME = currentProfileId;
				USERNAME = USERNAME.replace("@", "#");
				ConnectionConfiguration connConfig = new ConnectionConfiguration(HOST, PORT);
				
				connection = new XMPPConnection(connConfig);
				
				try {
					connection.connect();
					Log.i("XMPPChatDemoActivity", "[SettingsDialog] Connected to " + connection.getHost());

				} catch (XMPPException ex) {
					Log.e("XMPPChatDemoActivity", "[SettingsDialog] Failed to connect to " + connection.getHost());
					Log.e("XMPPChatDemoActivity", ex.toString());
					// Clearing the static here makes the login block below skip.
					setConnection(null);
				}
				try {
					if (connection != null) {
						connection.login(USERNAME, PASSWORD);
						Log.i("XMPPChatDemoActivity", "Logged in as" + connection.getUser());

						// Set the status to available
						Presence presence = new Presence(Presence.Type.available);
						connection.sendPacket(presence);
						// Listeners are attached only after login and the presence packet have
						// succeeded.
						setConnection(connection);
					}
				} catch (XMPPException ex) {
					Log.e("XMPPChatDemoActivity", "Failed to log in as " + USERNAME);
					Log.e("XMPPChatDemoActivity", ex.toString());
					setConnection(null);
					connection = null;
				}
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
		t.start();

	}
}
