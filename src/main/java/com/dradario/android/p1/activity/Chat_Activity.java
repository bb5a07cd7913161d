/*
 * Builds one conversation screen from the intent extras, with the club id taking precedence over
 * the rider id. The same mode then picks the table in getChatHistory, the send path in sendMessage
 * and the match rule in chatReceiver. chatList is created once in onCreate and backs the adapter,
 * so later reloads refill that list in place. The receiver registered at the end of onCreate is
 * unregistered in onDestroy.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.ChatArrayAdapter;
import com.dradario.android.p1.dbcontroller.ChatClubDBHealper;
import com.dradario.android.p1.dbcontroller.ChatDBHealper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ChatManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.util.TripDistanceCalculatorUtilities;
import com.drarofen.android.sharedlib.model.CustomError;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.List;

/**
 * The conversation with one rider (extra "sender_id": the other rider's profile id) or in a club
 * (extra "club_id"). Messages to a rider go over the XMPP connection of XMPPChatManager, club
 * messages through ChatManager; sent and received messages are kept in ChatDBHealper /
 * ChatClubDBHealper, and the list is reloaded when a chat notification for this conversation
 * arrives.
 */
public class Chat_Activity extends BaseActivity {

	private static final String TAG = Chat_Activity.class.getName();
	private Context context;
	/**
	 * Profile id of the other rider; used only when clubId is null.
	 */
	private String senderId;
	/**
	 * When set, the screen works as a club chat and senderId is ignored.
	 */
	private String clubId;
	private String myProfileId;
	/**
	 * The adapter shows this list, so the receiver clears and refills it rather than replacing it.
	 */
	private List<Chat> chatList;
	private ChatArrayAdapter chatArrayAdapter;
	private ListView chatListView;
	private EditText messageEditText;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		context = this;
		DradarioApplication application = (DradarioApplication) getApplication();
		application.sendScreen(TAG);

		senderId = getIntent().getStringExtra("sender_id");
		clubId = getIntent().getStringExtra("club_id");
		myProfileId = new ProfileManager(context).getCurrentProfile().getId();

		TextView titleTextView = (TextView) findViewById(R.id.textView_chat_title);
		// A non-null club id wins even if "sender_id" is also present.
		if (clubId != null) {
			Club club = new ClubDBHelper(context).getClub(clubId);
			titleTextView.setText(club != null ? club.getClubName() : clubId);
		} else {
			String name = new ProfileDBHelper(context).getProfileNameByProfileId(senderId);
			// Falls back to the raw profile id when no name is stored locally.
			titleTextView.setText(name != null ? name : senderId);
			// Opens the XMPP connection if there is none yet.
			XMPPChatManager.getXMPPchatConnection(context, false);
		}

		chatListView = (ListView) findViewById(R.id.listView_chat_messages);
		chatList = getChatHistory();
		chatArrayAdapter = new ChatArrayAdapter(context, R.layout.activity_chat_singlemessage_other, chatList);
		chatListView.setAdapter(chatArrayAdapter);
		// Scrolls to the last, newest row; rows are kept oldest first.
		chatListView.setSelection(chatArrayAdapter.getCount() - 1);

		messageEditText = (EditText) findViewById(R.id.editText_chat_message);
		Button sendButton = (Button) findViewById(R.id.button_chat_send);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		registerForChatMessages();
	}

	private List<Chat> getChatHistory() {
		if (clubId != null) {
			return new ChatClubDBHealper(context).getChats(clubId);
		}
		return new ChatDBHealper(context).getChats(senderId);
	}

	private void sendMessage() {
		// Whitespace-only input trims to empty and is not sent.
		String text = messageEditText.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		final Chat chat = new Chat();
		chat.setSender_Id(myProfileId);
		chat.setMessage_Boday(text);
		chat.setTime_Stamp(TripDistanceCalculatorUtilities.getDateString());

		// The same club-or-rider choice as in onCreate decides how the message travels.
		if (clubId != null) {
			chat.setType("Chat_Group");
			chat.setReceive_Id(clubId);
			// Club messages are stored and shown only after the server confirms, in onComplete; a
			// failure leaves them out of the list.
			new ChatManager(context).sendChat(chat, new CustomListener.RequestListener() {

				@Override
				public void onNoConnectionAvailable() {
					Toast.makeText(context, getString(R.string.no_internet_connection_available), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailed(CustomError error) {
					Toast.makeText(context, getString(R.string.message_not_sent), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete() {
					new ChatClubDBHealper(context).insertOrUpdate(chat);
					chatArrayAdapter.add(chat);
				}
			});
		} else {
			chat.setType("Chat_Individual");
			chat.setReceive_Id(senderId);
			XMPPConnection connection = XMPPChatManager.getXMPPchatConnection(context, false);
			// Without an authenticated connection the method returns before the field is cleared,
			// so the typed text stays for a retry.
			if (connection == null || !connection.isAuthenticated()) {
				Toast.makeText(context, getString(R.string.chat_not_connected), Toast.LENGTH_SHORT).show();
				return;
			}
			// Chat user names are profile ids with "@" written as "#", as XMPPChatManager logs in.
			Message message = new Message(senderId.replace("@", "#") + "@" + connection.getServiceName(),
					Message.Type.chat);
			message.setBody(text);
			connection.sendPacket(message);
			// Stored and shown as soon as the packet is handed to the connection, without a
			// delivery confirmation; with no message id it is appended as a new row.
			new ChatDBHealper(context).insertOrUpdate(chat);
			chatArrayAdapter.add(chat);
		}
		// In club mode this runs right after the asynchronous send starts, so the text is cleared
		// even if that send later fails.
		messageEditText.setText("");
		chatListView.setSelection(chatArrayAdapter.getCount() - 1);
	}

	/**
	 * A received chat is stored before its notification is broadcast, so the list is reloaded from
	 * the database when the notification belongs to this conversation.
	 */
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras of the notification broadcast; only ones carrying "Message" are treated as
			// chat.
			String messageSenderId = intent.getStringExtra("Sender_Id");
			String messageReceiverId = intent.getStringExtra("Receiver_Id");
			// A club message matches by its receiver (the club), a one-to-one message by its
			// sender (the other rider).
			boolean isThisChat = clubId != null ? clubId.equals(messageReceiverId)
					: senderId != null && senderId.equals(messageSenderId);
			if (intent.getStringExtra("Message") != null && isThisChat) {
				// The whole conversation is reloaded from the database instead of appending the
				// one message.
				chatList.clear();
				chatList.addAll(getChatHistory());
				chatArrayAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatArrayAdapter.getCount() - 1);
			}
		}
	};

	private void registerForChatMessages() {
		IntentFilter filter = new IntentFilter();
		// The local broadcast action for app notifications.
		filter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(chatReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the destroyed screen no longer receives.
		localBroadcastManager.unregisterReceiver(chatReceiver);
	}
}
