/*
 * Shows a dialog pinned to the top centre of the screen, listing the current profile's app
 * notifications read from AppNotificationDBHelper. Tapping one dismisses the dialog, decodes its
 * body according to its type, and opens a dashboard, trip, chat or tip screen; it then deletes
 * that notification and broadcasts app_notifications_updated. The clear-all button deletes
 * everything, reloads the list and broadcasts the same action. A local broadcast receiver rebuilds
 * the list on that action; it is registered in the constructor, registered again in onStart when
 * absent, and dropped in onStop.
 */
package com.dradario.android.p1.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.activity.ClubDashboardActivity;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.activity.TripDetailActivity;
import com.dradario.android.p1.activity.UserDashboardActivity;
import com.dradario.android.p1.adapter.AppNotificationAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPopUpDialog extends Dialog  implements View.OnClickListener{

	private final static String TAG = NotificationPopUpDialog.class.getName();

	private Context context;
	private Button clearAllButton;
	private ListView notificationListView;
	private BuddyDBHelper buddyDBHelper;
	private ProfileManager profileManager;

	public NotificationPopUpDialog(Context context, View view) {
		super(context);
		
		// Window features must be requested before setContentView below, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		this.getWindow().getAttributes().gravity = Gravity.TOP
				| Gravity.CENTER_HORIZONTAL;

		this.context = context;
		// Read once here; a later change to the preference does not reach this dialog.
		isWithinBuddyList = SharedPreferenceManager.isWithinBuddyList(context);
		profileManager = new ProfileManager(context);
		buddyDBHelper = new BuddyDBHelper(context);
		View mLayout = View.inflate(context, R.layout.notification_popup, null);
		ImageView imageView = (ImageView) mLayout
				.findViewById(R.id.imageView_notification_triangle);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		// The anchor view's current height becomes the triangle image's top margin; an anchor not
		// yet laid out reports height 0, which leaves no gap.
		layoutParams.setMargins(0, view.getHeight(), 0, 0);
		appNotificationDBHelper = new AppNotificationDBHelper(context);
		clearAllButton = (Button) mLayout
				.findViewById(R.id.button_notification_dialog_clear_all);
		clearAllButton.setOnClickListener(this);
		
		notificationListView = (ListView) mLayout
				.findViewById(R.id.listView_notifications);
		notificationListView.setOnItemClickListener(onItemClickListener);
		notificationListView.setEmptyView(mLayout
                .findViewById(android.R.id.empty));
		setContentView(mLayout);
		setAdapter();

		// The receiver is unregistered when the dialog stops and registered again when it starts.
		registerForAppNotification();
	}

	/**
	 * Used by goToDashboard to decide whether the buddy-list profile and club ids from preferences
	 * are added to a user dashboard intent.
	 */
	private boolean isWithinBuddyList;
	
	private AppNotificationDBHelper appNotificationDBHelper;

	private LocalBroadcastManager localBroadcastManager;

	private BroadcastReceiver broadcastReceiver;

	private AppNotificationAdapter appNotificationAdapter;

	/**
	 * The same list the adapter shows, so a clicked position indexes it directly; it is replaced,
	 * not updated, on every reload.
	 */
	private List<AppNotification> appNotifications;

	
	/**
	 * Rebuilds the list from the database for the current profile and installs a fresh adapter. It
	 * runs on construction, in onStart after a stop, and on each broadcast.
	 */
	private void setAdapter() {
		appNotifications = appNotificationDBHelper.getAllAppNotifications(profileManager.getCurrentProfile().getId());
		appNotificationAdapter = new AppNotificationAdapter(context, appNotifications);
		notificationListView.setAdapter(appNotificationAdapter);
	}
	
	/**
	 * Routes a tapped notification by its type, compared case-insensitively. Each handled branch
	 * sets isBreakNeded, and only then is the notification deleted. An unknown type, or a body
	 * that throws JSONException, leaves the notification in the database, though the dialog is
	 * still dismissed.
	 */
	private void notificationClicked(AppNotification appNotification) {
		this.dismiss();
		String notificationType = appNotification.getNotificationType();
		String notificationBody = appNotification.getNotificationBody();
		Gson gson = new Gson();
		String profileId = null;
		String clubId = null;
		String tripId = null;
		boolean isBreakNeded = false;
		if(notificationType.equalsIgnoreCase("badge_earned_by_buddy")) {
			Badge badge = gson.fromJson(notificationBody, Badge.class);
			profileId = badge.getBuddy_id();
			goToDashboard(profileId, clubId, tripId);
			isBreakNeded = true;
		} else if(notificationType.equalsIgnoreCase("buddy_request")) {
			Buddy buddy = gson.fromJson(notificationBody, Buddy.class);
			profileId = buddy.getBuddyRequesterId();
			goToDashboard(profileId, clubId, tripId);
			isBreakNeded = true;
		} else if(notificationType.equalsIgnoreCase("buddy_request_accepted")) {
			JSONObject buddy;
			try {
				buddy = new JSONObject(notificationBody);
				// optString with a null fallback leaves profileId null when the key is missing;
				// goToDashboard then starts nothing, because all three ids are null.
				profileId = buddy.optString("buddy_request_accepted_by_id", null);
				goToDashboard(profileId, clubId, tripId);
				isBreakNeded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(notificationType.equalsIgnoreCase("Chat_Individual")) {
			try {
				// The sender id comes from the notification itself rather than from its body.
				String Sender_Id=appNotification.getNotificationChatSenderProfileId();
								
				Log.i("ChatClikc", Sender_Id);
				isBreakNeded = true;
				// showChat Flow
				goToChatWindow(Sender_Id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if(notificationType.equalsIgnoreCase("Chat_Group")) {
			try {
				JSONObject buddy;
				
				buddy = new JSONObject(notificationBody);
				// optString without a fallback never returns null, so the sender check in
				// goToChatClubWindow passes; only receiver_id is used, as the club id.
				String Sender_Id=buddy.optString("sender_id");
				
				String Receiver_Id=buddy.optString("receiver_id");
				isBreakNeded = true;
				// showChat Flow
				goToChatClubWindow(Sender_Id,Receiver_Id);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		else if(!isBreakNeded && notificationType.equalsIgnoreCase("buddy_has_new_buddy")) {
			try {
				JSONObject buddy = new JSONObject(notificationBody);
				profileId = buddy.optString("buddy_id", null);
				
				// When the current profile's status with buddy_id is not "buddy", the buddy's new
				// buddy, buddy_buddy_id, is opened instead.
				String buddyStatus = buddyDBHelper.getBuddyStatus(profileId, profileManager.getCurrentProfile().getId());
				if(!buddyStatus.equalsIgnoreCase("buddy")) {
					profileId = buddy.optString("buddy_buddy_id", null);
				}
				goToDashboard(profileId, clubId, tripId);
				isBreakNeded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("club_invitation")) {
			Club club = gson.fromJson(notificationBody, Club.class);
			clubId = club.getClubId();
			goToDashboard(profileId, clubId, tripId);
			isBreakNeded = true;
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("joined_or_left_club")) {
			try {
				// Both ids are set, and goToDashboard gives a club id priority over a profile id.
				// So for member m1 in club c1, the club dashboard for c1 opens and m1 is not used.
				JSONObject buddy = new JSONObject(notificationBody);
				profileId = buddy.optString("member_id", null);
				clubId = buddy.optString("club_id", null);
				goToDashboard(profileId, clubId, tripId);
				isBreakNeded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("joined_or_left_trip")) {
			JSONObject buddy;
			try {
				buddy = new JSONObject(notificationBody);
				profileId = buddy.optString("member_id", null);
				// With a trip id set, goToDashboard opens trip details, passing member_id as
				// profile_id and a null club id.
				tripId = buddy.optString("trip_id", null);
				goToDashboard(profileId, clubId, tripId);
				isBreakNeded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("tip_of_the_day")) {
			// Show Pop-up
			final Dialog dialog = new Dialog(context);
			// The tip opens in a separate dialog that shows the raw body text; the notification
			// counts as handled and is deleted once the tip is shown.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.comman_single_button_dialog);
			dialog.setCancelable(true);
			TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_notification_title);
			TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
			dialog_title.setText("Tip of the Day");
			dialog_text.setText(notificationBody);
			Button buttonok = (Button) dialog.findViewById(R.id.button_delete_dialog);
			buttonok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					
				}
			});

			dialog.show();
			NotificationPopUpDialog.this.dismiss();

			isBreakNeded = true;
			
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("trip_completion")) {
			JSONObject buddy;
			try {
				buddy = new JSONObject(notificationBody);
				tripId = buddy.optString("trip_id", null);
				goToDashboard(profileId, clubId, tripId);
				isBreakNeded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("trip_creation")) {
			Trip trip = gson.fromJson(notificationBody, Trip.class);
			// The trip's own club id is passed, so trip details receive the trip and club ids with
			// no profile.
			goToDashboard(profileId, trip.getTripClubId(), trip.getTripId());
			isBreakNeded = true;
		} else if(!isBreakNeded && notificationType.equalsIgnoreCase("trip_invitation")) {
			Trip trip = gson.fromJson(notificationBody, Trip.class);
			String currentProfileId = profileManager.getCurrentProfile().getId();
			// Trip invitations pass the current profile's id as profile_id alongside the trip id.
			goToDashboard(currentProfileId, clubId, trip.getTripId());
			isBreakNeded = true;
		}
		
		
		if(isBreakNeded) {
			// Deleting and broadcasting makes every registered receiver reload its list; this
			// dialog's own was unregistered when it was dismissed above.
			appNotificationDBHelper.deleteAppNotification(appNotification.getId());
			Intent intent = new Intent();
			intent.setAction("app_notifications_updated");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(intent);
		}
		
	}
	
	/**
	 * Requests the chat connection and starts the chat screen with the sender id; with a null id
	 * neither happens.
	 */
	private void goToChatWindow(String profileId2) {
		Intent intent =null;
		intent = new Intent(context, Chat_Activity.class);
		
		if(profileId2 != null) {
			XMPPChatManager.getXMPPchatConnection(context,false);         
			intent.putExtra("sender_id", profileId2);
			context.startActivity(intent);
		}
	}
	
	private void goToChatClubWindow(String senderId, String ReceiverId) {
		
		Intent intent =null;
		intent = new Intent(context, Chat_Activity.class);
		
		// The chat connection is requested before the sender check; the club chat is keyed only by
		// the receiver id, which is passed as club_id.
		XMPPChatManager.getXMPPchatConnection(context, false);
		if(senderId != null) {
			intent.putExtra("club_id", ReceiverId);				
			context.startActivity(intent);
	}
		
	}

	/**
	 * Picks the screen by which ids are set. Any trip id wins and opens trip details; otherwise a
	 * club id opens the club dashboard; a profile id alone opens the user's own dashboard or
	 * another user's. For example, (null, c1, t1) opens trip details with club c1, while three
	 * nulls start nothing.
	 */
	private void goToDashboard(String profileId, String clubId, String tripId) {
		Intent intent = null;
		if(profileId != null && tripId == null && clubId == null) {
			// The user's own profile, matched case-insensitively, gets NewMyDashboardActivity with
			// no extras.
			if(profileId.equalsIgnoreCase(profileManager.getCurrentProfile().getId())) {
				intent = new Intent(context, NewMyDashboardActivity.class);
			} else {
				intent = new Intent(context, UserDashboardActivity.class);
				if(isWithinBuddyList) {
					intent.putExtra("profile_id_for_buddy_list", SharedPreferenceManager.getProfileIdForBuddyList(context));
					intent.putExtra("club_id_for_buddy_list", SharedPreferenceManager.getClubIdForBuddyList(context));
				}
				intent.putExtra("profile_id", profileId);
			}
		} else if(clubId != null && tripId == null){
			intent = new Intent(context, ClubDashboardActivity.class);
			intent.putExtra("club_id", clubId);
		} else if(tripId != null) {
			intent = new Intent(context, TripDetailActivity.class);
			intent.putExtra("trip_id", tripId);
			intent.putExtra("club_id", clubId);
			intent.putExtra("profile_id", profileId);
		}
		
		if(intent != null) {
			context.startActivity(intent);
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			notificationClicked(appNotifications.get(position));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_notification_dialog_clear_all:
			// After deleteAll, the list is reloaded by the current profile id; the broadcast also
			// reaches this dialog's own receiver, which reloads it once more.
			appNotificationDBHelper.deleteAll();
			appNotifications = appNotificationDBHelper.getAllAppNotifications(profileManager.getCurrentProfile().getId());
			appNotificationAdapter = new AppNotificationAdapter(context, appNotifications);
			notificationListView.setAdapter(appNotificationAdapter);
			Intent intent = new Intent();
			intent.setAction("app_notifications_updated");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(intent);
			break;
		}
	}
	
	private void registerForAppNotification() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app_notifications_updated");
		
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		
		// Each call creates a new receiver, so onStart registers only when the field is null, to
		// avoid a second registration.
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				setAdapter();
			}
		};
		
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start the constructor has already registered and loaded, so nothing
		// repeats. After onStop has cleared the field, updates may have been missed, so the list
		// is reloaded before registering again.
		if (broadcastReceiver == null) {
			setAdapter();
			registerForAppNotification();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			// Setting the field to null marks the receiver as gone, so the next onStart registers
			// a fresh one.
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	
}
