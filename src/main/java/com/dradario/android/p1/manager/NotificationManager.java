/*
 * Turns incoming push notifications into stored, displayable app notifications and keeps this
 * device's push registration current with the backend. Registration reads a cached ID from private
 * preferences tied to the app version code. If none is usable, a background task registers; the ID
 * is then posted with the current profile ID, and the result goes to the listener saved by
 * registerGCMId. handleNotification picks a branch by notification type, parses the JSON body, and
 * looks up the related profile, club or trip in the local database helpers, falling back to the
 * managers' server lookups. A type-specific builder then fills in the title, owner name and
 * thumbnail; most paths end by saving the notification for the last logged-in profile and sending
 * a local "app_notifications_updated" broadcast, while getMappedObjectForNotification rebuilds a
 * related object from a stored notification.
 */
package com.dradario.android.p1.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ChatClubDBHealper;
import com.dradario.android.p1.dbcontroller.ChatDBHealper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.LatestStatusDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.AppNotification;
import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.ChatAck;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.LatestStatus;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.util.TripDistanceCalculatorUtilities;
import com.dradario.android.p1.util.TripUtil;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance creates its own database helpers and managers from the given context. The
 * registration fields gcm, regid and requestListener are shared between the calling thread and the
 * background registration task.
 */
public class NotificationManager {

	/**
	 * Fixed ID passed to the system notification service. Each call of sendDeviceNotification
	 * therefore replaces the previous device notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID 		= 1;
	/**
	 * Limits retries in RegisterGCMIdTask. The counter is incremented before the comparison, so
	 * with 5 the register call can run six times (the first try plus five retries) before the
	 * error is kept for onPostExecute.
	 */
	private static final int MAX_ATTEMPT_COUNT 		= 5;

	/**
	 * Used for preferences, database helpers, string resources, local broadcasts and the system
	 * notification service.
	 */
	private Context context;

	private ChatDBHealper 			chatDBHelper;
	private ChatClubDBHealper 		chatClubDBHealper;
	private ProfileManager 			profileManager;
	private ClubManager 			clubManager;
	private ProfileDBHelper 		profileDBHelper;
	private ClubDBHelper 			clubDBHelper;
	private AppNotificationDBHelper appNotificationDBHelper;	
	private BuddyDBHelper 			buddyDBHelper;
	private TripDBHelper 			tripDBHelper;
	private TripManager 			tripManager;	
	private LatestStatusDBHelper 	latestStatusDBHealper;
	private ChatManager 			chatmanagr;

	/**
	 * regid is read by sendRegistrationIdToBackend rather than passed to it. It must therefore
	 * hold the cached or newly registered ID before that method runs.
	 */
	private GoogleCloudMessaging 	gcm;
	private String 					regid;


	private static final 	String TAG 	= NotificationManager.class.getName();


	//---------------------------------------------------------------------------------------//
	//---------------------- Methods for registering device on GCM server -------------------//
	//---------------------------------------------------------------------------------------//

	private CustomListener.RequestListener requestListener;

	/**
	 * All collaborators are built eagerly here, so constructing a manager opens every helper even
	 * if only one notification type is later handled.
	 */
	public NotificationManager(Context context){

		this.context 						= 	context;

		this.chatDBHelper 					= new ChatDBHealper(context);
		this.chatClubDBHealper 				= new ChatClubDBHealper(context);

		profileManager 						= new ProfileManager(context);
		clubManager 						= new ClubManager(context);
		clubDBHelper 						= new ClubDBHelper(context);
		appNotificationDBHelper 			= new AppNotificationDBHelper(context);
		profileDBHelper 					= new ProfileDBHelper(context);
		buddyDBHelper 						= new BuddyDBHelper(context);
		tripDBHelper 						= new TripDBHelper(context);
		tripManager 						= new TripManager(context);
		latestStatusDBHealper 				= new LatestStatusDBHelper(context);
		chatmanagr 							= new ChatManager(context);
	}

	/**
	 * Stores the listener first, because the background task and the backend request callbacks
	 * both report through this field. Calling again before an earlier attempt finishes replaces
	 * the listener that the earlier attempt's callbacks will use.
	 */
	public void registerGCMId(CustomListener.RequestListener requestListener){

		this.requestListener = requestListener;

		gcm = GoogleCloudMessaging.getInstance(context);
		regid = getRegistrationId(context);

		// getRegistrationId returns an empty string both when nothing is stored and when the
		// stored ID belongs to another version code. Both cases therefore trigger a fresh
		// registration; a usable ID skips straight to the backend update.
		if (regid.isEmpty()){			
			new RegisterGCMIdTask().execute();
		}else{		
			sendRegistrationIdToBackend();
		}
	}

	/**
	 * Returns the stored ID only if it was saved under the current version code. For example, an
	 * ID stored with appVersion 7 after an update to version code 8 yields "", and the caller
	 * re-registers. The MIN_VALUE default for a missing version entry never equals a real positive
	 * version code, so an ID stored without a version is also treated as unusable.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// A registration ID stored by another app version is discarded.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Preferences file named after this class's simple name, private to the app. getRegistrationId
	 * and storeRegistrationId both go through here, so they read and write the same keys.
	 */
	private SharedPreferences getGCMPreferences(Context context) {	
		return context.getSharedPreferences(NotificationManager.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Looks up the app's own package to read its version code. The checked lookup exception is
	 * rethrown unchecked, so it reaches whoever called getRegistrationId or storeRegistrationId.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers off the main thread. doInBackground handles retries and onPostExecute reports only
	 * the final failure; a successful registration reports through the backend request's callbacks
	 * instead.
	 */
	private class RegisterGCMIdTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Set only once retries are exhausted; it stays null on every path that reaches the
		 * backend call.
		 */
		private Exception ex_msg;		
		/**
		 * The counter belongs to the task instance, so every registerGCMId call that starts a new
		 * task begins counting from zero.
		 */
		private int failedAttempCount = 0;

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Runs on the main thread after all retries. Without a stored exception nothing is
			// reported here, because success is reported through sendRegistrationIdToBackend.
			if(ex_msg!=null){		
				requestListener.onFailed(new CustomError(ex_msg.getMessage()));
			}	
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// registerGCMId sets gcm before starting the task, so this only fetches the
				// instance if the field is still null.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// A blocking network call; an IOException here triggers the retry logic below. The
				// result goes into the shared regid field first, because the backend call reads
				// that field.
				regid = gcm.register("YOUR_GCM_SENDER_ID");

				// Send the registration ID to the backend's server using HTTP.
				sendRegistrationIdToBackend();

				// Persist the registration ID - no need to register again.
				storeRegistrationId(context, regid);
			} catch (IOException ex) {

				// The trace is printed for every failed attempt, including the ones that are
				// retried.
				ex.printStackTrace();
				// Retry a limited number of times, then report the error.

				if(++failedAttempCount <= MAX_ATTEMPT_COUNT){

					// Each retry is a nested call on the same worker thread with the same params,
					// and the counter field carries across calls. A nested call that succeeds
					// sends and stores the ID itself; once the count passes the limit, the
					// innermost call stores the exception and every level returns null.
					doInBackground(params);

				}else{
					// Kept for onPostExecute, which wraps its message in a CustomError for the
					// listener.
					ex_msg = ex;
				}                
			}			
			return null;
		}
	}

	/**
	 * Posts a JSON body holding the current profile ID, the regid field and the fixed platform
	 * value "Android". The reply reaches requestListener through the callbacks below. In the task
	 * path, storeRegistrationId runs after this call returns, so the ID is persisted whatever
	 * response code the backend later sends.
	 */
	private void sendRegistrationIdToBackend(){

		ConnectionManager connectionManager = new ConnectionManager(context);
		JsonObject jsonObject = new JsonObject();		
		// A local ProfileManager is used rather than the field. getId is called directly on
		// getCurrentProfile's result, so a current profile has to exist before registration
		// starts.
		ProfileManager profileManager = new ProfileManager(context);
		jsonObject.addProperty("profile_id", profileManager.getCurrentProfile().getId());
		jsonObject.addProperty("registration_id", regid);		
		jsonObject.addProperty("platform", "Android");

		String body = jsonObject.toString();
		// The four callbacks map the connection manager's outcomes onto the narrower
		// RequestListener, which has no URL or response-code arguments.
		connectionManager.performRequest("https://backend.example/api/user/updategcm", "POST", body, null, 	new CustomListeners.PerformRequestListener() {

			@Override
			public void onNoConnectionAvailable(String url) {							

				// Lack of connectivity is passed through unchanged so the caller can tell it apart
				// from a server failure.
				requestListener.onNoConnectionAvailable();
			}

			@Override
			public void onFailed(String url, CustomError error) {

				// The message is logged only when present; the error itself, even if null, is
				// still forwarded.
				if(error!=null&&error.getErrorMessage()!=null){
					Log.i(TAG, error.getErrorMessage());
				}

				requestListener.onFailed(error);
			}

			@Override
			public void onComplete(String url, int responseCode, String response) {

				// Only 200 counts as success. Any other code without its own case, for example 201
				// or 204, falls to the default branch and is reported as "Unhandled Response
				// Code".
				switch (responseCode) {

				case 200:{
					requestListener.onComplete();
					break;
				}

				// For 400 and 500 the response body is parsed as a CustomError. An empty or
				// unreadable 400 body is reported with the localised generic message; for a 500,
				// a null parse means the listener is never called for this request.
				case 400: 	// Bad Request
				{ 	
					CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
					requestListener.onFailed(error);
					break;
				}

				case 500: // Server error
				{
					Gson gson = new Gson();
					CustomError error = gson.fromJson(response, CustomError.class);
					if(error!=null){
						requestListener.onFailed(error);
					}
					break;
				}

				default :
				{

					requestListener.onFailed(new CustomError("Unhandled Response Code"));
					break;
				}
				}
			}
		});

	}

	/**
	 * Saves the ID together with the current version code, so a later getRegistrationId discards
	 * it after an app update. commit writes synchronously before returning, so a read straight
	 * afterwards sees the new values.
	 */
	public void storeRegistrationId(Context context, String regId) {

		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}	

	//---------------------------------------------------------------------------------------//
	//------------------------ Methods for handling different notifications -----------------//
	//---------------------------------------------------------------------------------------//

	public void handleNotification(final AppNotification appNotification){

		// The type is compared with equalsIgnoreCase on this value, so a notification must carry a
		// non-null type. A type matching none of the branches below is dropped: nothing is stored
		// or broadcast.
		String notificationType = appNotification.getNotificationType();		
		String notificationBody = appNotification.getNotificationBody();

		Gson gson = new Gson();

		// The local profile is tried first and the server only when it is missing. The two
		// fallback outcomes pass null, so buddyEarnedBadge still stores a notification with a
		// generic title instead of dropping it.
		if(notificationType.equalsIgnoreCase("badge_earned_by_buddy")){

			//---------------------------------------------------//
			//----------- When buddy earns badge ----------------//
			//---------------------------------------------------//

			final Badge badge = gson.fromJson(notificationBody, Badge.class);
			// Only the buddy's ID is taken from the badge body; no other badge field is read in
			// this handler.
			String buddyRequesterId = badge.getBuddy_id();

			Profile buddyProfile = profileDBHelper.getProfile(buddyRequesterId);
			if(buddyProfile!=null){

				buddyEarnedBadge(buddyProfile, appNotification);

			}else{

				profileManager.getUserProfile(buddyRequesterId, new CustomListener.UserProfileListener() {

					@Override
					public void onNoConnectionAvailable() {

						buddyEarnedBadge(null, appNotification);
					}

					@Override
					public void onFailed(CustomError error) {

						if(error!=null&&error.getErrorMessage()!=null){
							Log.i(TAG, error.getErrorMessage());
						}

						buddyEarnedBadge(null, appNotification);
					}

					@Override
					public void onComplete(Profile profile) {

						buddyEarnedBadge(profile, appNotification);
					}
				});
			}			

		}else if(notificationType.equalsIgnoreCase("buddy_request")){			

			//-----------------------------------------------------------//
			//------------ When buddy request is received ---------------//
			//-----------------------------------------------------------//

			final Buddy buddy = gson.fromJson(notificationBody, Buddy.class);

			String buddyRequesterId = buddy.getBuddyRequesterId();

			// Unlike the badge branch, the requester's profile is always fetched from the server
			// here rather than read from the local database first.
			profileManager.getUserProfile(buddyRequesterId, new CustomListener.UserProfileListener() {

				@Override
				public void onNoConnectionAvailable() {

					buddyInvitationReceived(null, appNotification);
				}

				@Override
				public void onFailed(CustomError error) {

					if(error!=null&&error.getErrorMessage()!=null){
						Log.i(TAG, error.getErrorMessage());
					}

					buddyInvitationReceived(null, appNotification);
				}

				@Override
				public void onComplete(Profile profile) {

					buddyInvitationReceived(profile, appNotification);
				}
			});

		}else if(notificationType.equalsIgnoreCase("buddy_request_accepted")){			

			//-----------------------------------------------------------//
			//------------- When buddy request is approved --------------//
			//-----------------------------------------------------------//

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);

				// With a null fallback, a missing key gives null, and that null is passed on as
				// the profile ID for both lookups.
				String buddyRequesterAcceptedById = jsonObject.optString("buddy_request_accepted_by_id", null);

				Profile buddyProfile = profileDBHelper.getProfile(buddyRequesterAcceptedById);
				if(buddyProfile!=null){

					buddyRequestAccepted(buddyProfile, appNotification);

				}else{

					profileManager.getUserProfile(buddyRequesterAcceptedById, new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {

							buddyRequestAccepted(null, appNotification);
						}

						@Override
						public void onFailed(CustomError error) {

							buddyRequestAccepted(null, appNotification);
						}

						@Override
						public void onComplete(Profile profile) {

							buddyRequestAccepted(profile, appNotification);
						}
					});
				}


			} catch (JSONException e) {
				// A body that is not valid JSON ends this branch with nothing stored or broadcast.
				e.printStackTrace();
			}


		}else if(notificationType.equalsIgnoreCase("joined_or_left_club")){				

			//--------------------------------------------------------//
			//------------------ When user Join/Leave club -----------------//
			//--------------------------------------------------------//

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);

				// The body must carry member_id, club_id and event. A missing event becomes null,
				// and joinedOrLeftClub compares that value directly.
				final String memberId = jsonObject.optString("member_id", null);

				final String clubId = jsonObject.optString(
						"club_id", null);
				final String eventType = jsonObject.optString("event", null);

				Profile clubMemberProfile = profileDBHelper.getProfile(memberId);

				if(clubMemberProfile!=null){

					// The member's profile is resolved here and the club in userJoinedOrLeftClub,
					// so up to two server lookups can run in sequence. Each piece that cannot be
					// resolved becomes null, and the title falls back accordingly.
					userJoinedOrLeftClub(clubMemberProfile, clubId, eventType, appNotification);

				}else{

					profileManager.getUserProfile(memberId, new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {

							userJoinedOrLeftClub(null, clubId, eventType, appNotification);
						}

						@Override
						public void onFailed(CustomError error) {

							userJoinedOrLeftClub(null, clubId, eventType, appNotification);
						}

						@Override
						public void onComplete(Profile profile) {

							userJoinedOrLeftClub(profile, clubId, eventType, appNotification);
						}
					});
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(notificationType.equalsIgnoreCase("joined_or_left_trip")){

			//------------------------------------------------------------//
			//------------------ When user Join/Leave Trip -----------------//
			//------------------------------------------------------------//

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);
				// Same body shape as the club branch but with trip_id. In joinedOrLeftTrip only
				// the event value Join (any case) counts as joining.
				final String memberId = jsonObject.optString("member_id", null);
				final String tripId = jsonObject.optString("trip_id", null);
				final String eventType = jsonObject.optString("event", null);
				Profile tripMemberProfile = profileDBHelper.getProfile(memberId);

				if(tripMemberProfile!=null){
					userJoinedOrLeftTrip(tripMemberProfile, tripId, eventType, appNotification);
				}
				else {
					profileManager.getUserProfile(memberId, new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {
							userJoinedOrLeftTrip(null, tripId, eventType, appNotification);
						}

						@Override
						public void onFailed(CustomError error) {
							userJoinedOrLeftTrip(null, tripId, eventType, appNotification);
						}

						@Override
						public void onComplete(Profile profile) {
							userJoinedOrLeftTrip(profile, tripId, eventType, appNotification);
						}
					});
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		else if (notificationType.equalsIgnoreCase("club_invitation")){

			//------------------------------------------------------------//
			//------------------ When some one will invite to Club  -----------------//
			//------------------------------------------------------------//
			final Club club = gson.fromJson(notificationBody, Club.class);

			// Only the club ID is taken from the body. Details are always fetched from the server,
			// and invitationToJoinClub then saves the club as invitation_pending.
			clubManager.getClubDetails(club.getClubId(), new CustomListener.ClubListener() {				

				@Override
				public void onNoConnectionAvailable() {
					invitationToJoinClub(null, appNotification);
				}

				@Override
				public void onFailed(CustomError error) {
					invitationToJoinClub(null, appNotification);
				}

				@Override
				public void onComplete(Club club) {
					invitationToJoinClub(club, appNotification);
				}
			});

		}else if(notificationType.equalsIgnoreCase("trip_creation")){		

			// trip_creation and trip_invitation are handled identically. A newly created trip is
			// therefore also saved locally with the invitation_pending status.
			final Trip trip = gson.fromJson(notificationBody, Trip.class);
			tripManager.getTripDetails(trip.getTripId(), new CustomListener.TripListener() {				

				@Override
				public void onNoConnectionAvailable() {
					invitationToJoinTrip(null, appNotification);					
				}

				@Override
				public void onFailed(CustomError error) {
					invitationToJoinTrip(null, appNotification);					
				}

				@Override
				public void onComplete(Trip trip) {
					invitationToJoinTrip(trip, appNotification);

				}
			});

		}else if(notificationType.equalsIgnoreCase("trip_invitation")){		

			final Trip trip = gson.fromJson(notificationBody, Trip.class);
			tripManager.getTripDetails(trip.getTripId(), new CustomListener.TripListener() {				

				@Override
				public void onNoConnectionAvailable() {
					invitationToJoinTrip(null, appNotification);					
				}

				@Override
				public void onFailed(CustomError error) {
					invitationToJoinTrip(null, appNotification);					
				}

				@Override
				public void onComplete(Trip trip) {
					invitationToJoinTrip(trip, appNotification);

				}
			});

		}else if(notificationType.equalsIgnoreCase("buddy_has_new_buddy")){

			// This type's body is parsed inside buddyHasANewBuddy, not here.
			buddyHasANewBuddy(appNotification);

		}
		//Handle new tip of the day notifications..
		else if(notificationType.equalsIgnoreCase("tip_of_the_day")){				

			// Removes duplicate tips: a tip whose text is already stored under this type is
			// ignored, so only a new tip text is saved and broadcast. The title is the body text
			// itself, and the owner name comes from a fixed string resource.
			AppNotification oldTipOfTheDayNotification = appNotificationDBHelper.getAppNotification(notificationBody, "tip_of_the_day");

			if(oldTipOfTheDayNotification==null){

				appNotification.setNotificationTitle(notificationBody);
				appNotification.setNotificationOwnerName(context.getString(R.string.pwer_biking));				
				broadcastAppNotification(appNotification);				
			}

		}else if(notificationType.equalsIgnoreCase("Chat_Group")){

			// This is for group chat 
			try {

				// The group message is saved to the club chat table and acknowledged before any
				// lookup. It is therefore kept even if building the notification later falls back
				// or fails.
				Log.d(TAG ,"NOTIFICATION_TYPE_CHAT_GROUP");

				JSONObject jsonObject 	= 	new JSONObject(notificationBody);
				Chat tableChatClub 		= 	new Chat();
				tableChatClub.setType("Chat_Group");

				// optString without a fallback returns "" for a missing key, so absent IDs are
				// stored as empty strings rather than null. The time stamp is the local receive
				// time, not a value from the body.
				tableChatClub.setSender_Id(jsonObject.optString("sender_id"));
				tableChatClub.setReceive_Id(jsonObject.optString("receiver_id"));
				tableChatClub.setMessage_Boday(jsonObject.optString("message_body"));
				tableChatClub.setMessage_id(jsonObject.optString("message_id"));
				tableChatClub.setTime_Stamp(TripDistanceCalculatorUtilities.getDateString());

				final String Receiver_Id 	= 	tableChatClub.getReceive_Id();
				final String Sender_Id 		= 	tableChatClub.getSender_Id();

				// Sender and club IDs go on the notification before any lookup, so a notification
				// left with only the generic title still carries them.
				appNotification.setNotificationChatSenderProfileId(Sender_Id);
				appNotification.setNotificationClubIdForChat(Receiver_Id);				
				chatClubDBHealper.insertOrUpdate(tableChatClub);
				// Each received message is acknowledged once, right after it is saved; the
				// acknowledgement's outcome is ignored.
				sendChatAck(tableChatClub.getMessage_id());

				final Club chatClub  = clubDBHelper.getClub(Receiver_Id);

				Profile chatProfile  = profileDBHelper.getProfile(Sender_Id);

				// This fetch only caches the sender's profile. The group notification is built
				// from the club alone, and this fetch runs independently of the club lookup below.
				if(chatProfile == null){

					profileManager.getUserProfile(Sender_Id, new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {

						}

						@Override
						public void onFailed(CustomError error) {
							if(error!=null&&error.getErrorMessage()!=null){
								Log.i(TAG, error.getErrorMessage());
							}

						}
						@Override
						public void onComplete(Profile profile) {
							profileDBHelper.insertOrUpdate(profile);
						}
					});

				}	

				if(chatClub != null){					
					// Receivedgroupchat ends in broadcastChatNotification, which parses the
					// original JSON body again to fill the broadcast extras.
					Receivedgroupchat(chatClub, appNotification);
				}

				else{

					clubManager.getClubDetails(Receiver_Id, new CustomListener.ClubListener() {				

						@Override
						public void onNoConnectionAvailable() {
							Receivedgroupchat(null, appNotification);
						}

						@Override
						public void onFailed(CustomError error) {
							if(error!=null&&error.getErrorMessage()!=null){
								Log.i(TAG, error.getErrorMessage());
							}

							Receivedgroupchat(null, appNotification);
						}

						@Override
						public void onComplete(Club club) {
							Receivedgroupchat(club, appNotification);

						}
					});
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}		


		}else if(notificationType.equalsIgnoreCase("Chat_Individual")){


			//  This will handle individual chatting 

			try {
				Log.d(TAG,"NOTIFICATION_TYPE_CHAT_INDIVIDUAL");

				// Same parsing as the group branch, but the message goes to the individual chat
				// table, and missing keys again become empty strings.
				JSONObject jsonObject = new JSONObject(notificationBody);
				Chat messsageObj      = new Chat();
				messsageObj.setType("Chat_Individual");				

				messsageObj.setSender_Id(jsonObject.optString("sender_id"));
				messsageObj.setReceive_Id(jsonObject.optString("receiver_id"));
				messsageObj.setMessage_Boday(jsonObject.optString("message_body"));		
				messsageObj.setMessage_id(jsonObject.optString("message_id"));
				messsageObj.setTime_Stamp(TripDistanceCalculatorUtilities.getDateString());

				final String Sender_Id 		= 	messsageObj.getSender_Id();	

				chatDBHelper.insertOrUpdate(messsageObj);
				sendChatAck(messsageObj.getMessage_id());

				final Profile profile 		= 	profileDBHelper.getProfile(Sender_Id);		

				if(messsageObj.getType().equalsIgnoreCase("Chat_Individual")){				

					if(profile !=null ){				

						ReceivedIndivdualChat(profile, appNotification);

					}else{

						profileManager.getUserProfile(Sender_Id, new CustomListener.UserProfileListener() {

							@Override
							public void onNoConnectionAvailable() {							

								ReceivedIndivdualChat(null, appNotification);
							}

							@Override
							public void onFailed(CustomError error) {

								if(error!=null&&error.getErrorMessage()!=null){
									Log.i(TAG, error.getErrorMessage());
								}							

								ReceivedIndivdualChat(null, appNotification);
							}
							@Override
							public void onComplete(Profile profile) {		
								// A profile fetched from the server is cached before the
								// notification is built, so the next message from this sender
								// resolves locally.
								profileDBHelper.insertOrUpdate(profile);
								ReceivedIndivdualChat(profile, appNotification);
							}
						});
					}
				}	

			} catch (JSONException e) {
				e.printStackTrace();
			}			

		}else if(notificationType.equalsIgnoreCase("trip_completion")){		

			try {

				JSONObject jsonObject 	= 		new JSONObject(notificationBody);
				// The trip is resolved first and the completing member's profile afterwards in
				// tripCompletedbyTripMember. Up to two server calls can therefore run in sequence
				// before the broadcast.
				final String  tripCompletedByProfileId 		= 		jsonObject.optString("trip_completed_by_id", null);
				final String tripId 	= 		jsonObject.optString("trip_id", null);			
				final Trip trip 		= 		tripDBHelper.getTripDetails(tripId);

				if(trip != null){
					tripCompletedbyTripMember(trip, tripCompletedByProfileId, appNotification);
				}
				else{
					tripManager.getTripDetails(tripId, new CustomListener.TripListener() {				

						@Override
						public void onNoConnectionAvailable() {					
							tripCompletedbyTripMember(null, tripCompletedByProfileId, appNotification);
						}

						@Override
						public void onFailed(CustomError error) {					
							tripCompletedbyTripMember(null, tripCompletedByProfileId, appNotification);
						}

						@Override
						public void onComplete(Trip trip) {
							tripCompletedbyTripMember(trip, tripCompletedByProfileId, appNotification);
						}
					});
				}			

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * ChatAck takes a list, so the single message ID is wrapped in one, with the current profile
	 * as the acknowledging user. All outcomes are ignored, so a failed acknowledgement is not
	 * retried here.
	 */
	private void sendChatAck(String message_id) {

		ChatAck chatAck = new ChatAck();
		List<String>  msgidList  =  new ArrayList<String>();
		msgidList.add(message_id);
		chatAck.setMessage_id(msgidList);
		chatAck.setProfile_id(profileManager.getCurrentProfile().getId());
		chatmanagr.sendChatAck(chatAck, new CustomListener.RequestListener() {

			@Override
			public void onNoConnectionAvailable() {

			}

			@Override
			public void onFailed(CustomError error) {

			}

			@Override
			public void onComplete() {

			}
		});	

	}		

	/**
	 * Second stage of trip completion. Whether the profile is found locally, fetched or
	 * unavailable, tripCompleted runs exactly once with whatever trip and profile are available.
	 */
	private void tripCompletedbyTripMember(final Trip trip,
			String tripCompletedByProfileId, final AppNotification appNotification) {

		Profile tripCompletedByProfile = profileDBHelper.getProfile(tripCompletedByProfileId);
		if(tripCompletedByProfile != null){
			tripCompleted(tripCompletedByProfile, trip, appNotification);
		}
		else{
			profileManager.getUserProfile(tripCompletedByProfileId, new CustomListener.UserProfileListener() {

				@Override
				public void onNoConnectionAvailable() {					
					tripCompleted(null, trip, appNotification);
				}

				@Override
				public void onFailed(CustomError error) {				
					tripCompleted(null, trip, appNotification);
				}

				@Override
				public void onComplete(Profile profile) {
					tripCompleted(profile, trip, appNotification);
				}
			});
		}
	}

	/**
	 * Picks a title from which of profile and trip are known. With only the trip, a generic "A
	 * member" title names the route. With a profile, a status row is also written under the
	 * profile's ID. When both are null no branch matches, and the notification is broadcast with
	 * the title it arrived with.
	 */
	private void tripCompleted(Profile profile, final Trip trip, final AppNotification appNotification){

		if(profile == null && trip != null){
			appNotification.setNotificationTitle("A member has completed trip '"+ TripUtil.getDisplayabledTripSourceDestination(trip) + "'. Click here to view details.");
			appNotification.setNotificationOwnerName(TripUtil.getDisplayabledTripSourceDestination(trip));
		}
		else if (profile != null && trip == null){
			// This status row uses the profile's class name as its type, where the other status
			// rows in this class use "joined".
			LatestStatus buddyCompletedTrip  = new LatestStatus(profile.getId(),profile.getClass().getName(),profile.getName()+" has completed trip.Click here to view details.");
			latestStatusDBHealper.insertOrUpdate(buddyCompletedTrip);
			appNotification.setNotificationTitle(profile.getName()+" has completed trip.Click here to view details.");
			appNotification.setNotificationOwnerName(TripUtil.getDisplayabledTripSourceDestination(trip));
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());
		}
		else if (profile != null && trip != null ){
			LatestStatus buddyCompletedTrip  = new LatestStatus(profile.getId(),profile.getClass().getName(),profile.getName()+" has completed trip '"+TripUtil.getDisplayabledTripSourceDestination(trip));
			latestStatusDBHealper.insertOrUpdate(buddyCompletedTrip);
			appNotification.setNotificationTitle(profile.getName()+" has completed trip '"+ TripUtil.getDisplayabledTripSourceDestination(trip) +"'.");
			appNotification.setNotificationOwnerName(TripUtil.getDisplayabledTripSourceDestination(trip));
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

		}

		broadcastAppNotification(appNotification);		

	}

	/**
	 * Resolves the buddy locally or from the server, then always fetches the buddy's new buddy
	 * from the server. If the first server fetch fails or there is no connection, the notification
	 * is dropped: nothing is stored or broadcast.
	 */
	private void buddyHasANewBuddy(final AppNotification appNotification){

		JSONObject jsonObject;
		try {

			jsonObject = new JSONObject(appNotification.getNotificationBody());
			final String buddyId = jsonObject.optString("buddy_id", null);
			final String buddyBuddyId = jsonObject.optString("buddy_buddy_id", null);

			Profile buddyProfile = profileDBHelper.getProfile(buddyId);

			if(buddyProfile!=null){
				buddyHasABuddy(buddyProfile, buddyBuddyId, appNotification);
			}
			else{

				profileManager.getUserProfile(buddyId,  new CustomListener.UserProfileListener() {

					@Override
					public void onNoConnectionAvailable() {

					}

					@Override
					public void onFailed(CustomError error) {

					}

					@Override
					public void onComplete(Profile profile) {
						buddyHasABuddy(profile, buddyBuddyId, appNotification);												
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only onComplete produces output, so the notification is broadcast only if the second profile
	 * arrives. The same text, in the form "X is now buddy with Y", is saved as a status under each
	 * of the two profile IDs.
	 */
	private void buddyHasABuddy(final Profile buddyProfile, String buddyBuddyId, final AppNotification appNotification){

		profileManager.getUserProfile(buddyBuddyId, new CustomListener.UserProfileListener() {

			@Override
			public void onNoConnectionAvailable() {							
			}

			@Override
			public void onFailed(CustomError error) {
			}

			@Override
			public void onComplete(Profile buddyBuddyprofile) {

				String lateststatus = buddyProfile.getName() + " is now buddy with " + buddyBuddyprofile.getName();
				LatestStatus buddyTypeStatus  = new LatestStatus(buddyProfile.getId(),"joined" ,lateststatus );
				latestStatusDBHealper.insertOrUpdate(buddyTypeStatus);

				LatestStatus buddyBuddyTypeStatus  = new LatestStatus(buddyBuddyprofile.getId(),"joined" ,lateststatus);
				latestStatusDBHealper.insertOrUpdate(buddyBuddyTypeStatus);

				appNotification.setNotificationTitle(buddyProfile.getName() + " is now buddy with " + buddyBuddyprofile.getName());
				appNotification.setNotificationOwnerName(buddyProfile.getName());						
				appNotification.setNotificationThumbnailUrl(buddyProfile.getProfilePictureUrl());

				broadcastAppNotification(appNotification);

			}
		});
	}

	/**
	 * With a profile, caches it, sets a personalised title and writes a status row under that
	 * profile's ID. Without one, uses the localised generic badge title. It broadcasts in both
	 * cases.
	 */
	private void buddyEarnedBadge(Profile profile, AppNotification appNotification){

		if(profile != null){

			profileDBHelper.insertOrUpdate(profile);

			appNotification.setNotificationTitle(profile.getName()+" has earned new badge");
			appNotification.setNotificationOwnerName(profile.getName());		
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

			// storing new badge unlock status...
			String lateststatus = profile.getName() + " has earned new badge";
			LatestStatus badgeUnlockStatus  = new LatestStatus(profile.getId(),"joined" ,lateststatus);
			latestStatusDBHealper.insertOrUpdate(badgeUnlockStatus);

		}else{

			appNotification.setNotificationTitle(context.getString(R.string.new_badge_unlocked));
		}

		broadcastAppNotification(appNotification);
	}

	/**
	 * Sends through broadcastChatNotification, which needs the notification body to be the
	 * original JSON with sender_id, receiver_id and message_body.
	 */
	private void ReceivedIndivdualChat(Profile profile,				AppNotification appNotification) {

		if(profile != null){

			profileDBHelper.insertOrUpdate(profile);
			appNotification.setNotificationTitle(profile.getName()+" has sent you message");
			appNotification.setNotificationOwnerName(profile.getName());		
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());
			appNotification.setNotificationChatSenderProfileId(profile.getId());
			appNotification.setNotificationChatSenderProfileName(profile.getName());

		}else{

			appNotification.setNotificationTitle(context.getString(R.string.new_message));
		}

		broadcastChatNotification(appNotification);
	}	

	/**
	 * Public entry for a chat message that arrives as a Chat object rather than a push body. It
	 * sets the type itself and replaces the body with the plain message text, so the broadcast
	 * reads IDs from the Chat instead of parsing the body. The Chat's time stamp must parse as a
	 * long, or nothing is saved or broadcast.
	 */
	public  void ReceivedIndivdualXMPPChat(Profile profile,				AppNotification appNotification, Chat tableChatClub) {

		if(profile != null){

			profileDBHelper.insertOrUpdate(profile);		

			appNotification.setNotificationTitle(profile.getName()+" has sent you message");
			appNotification.setNotificationType("Chat_Individual");
			appNotification.setNotificationOwnerName(profile.getName());		
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());
			appNotification.setNotificationChatSenderProfileId(profile.getId());
			appNotification.setNotificationChatSenderProfileName(profile.getName());

		}else{

			appNotification.setNotificationTitle(context.getString(R.string.new_message));
		}

		appNotification.setNotificationBody(tableChatClub.getMessage_Boday());
		broadcastChatXMPPNotification(appNotification,tableChatClub);

	}	


	/**
	 * With a club, fills the club name, image and chat IDs from the resolved club. Otherwise keeps
	 * the IDs set in handleNotification and uses the generic new-message title.
	 */
	private void Receivedgroupchat(Club club, AppNotification appNotification) {		

		if(club != null){			

			appNotification.setNotificationTitle(club.getClubName()+" has new " + " message");
			appNotification.setNotificationOwnerName(club.getClubName());
			appNotification.setNotificationThumbnailUrl(club.getClubImageUrl());
			appNotification.setnotificationClubNameForChat(club.getClubName());
			appNotification.setNotificationClubIdForChat(club.getClubId());

		}else{

			appNotification.setNotificationTitle(context.getString(R.string.new_message));
		}

		broadcastChatNotification(appNotification);
	}	

	/**
	 * Saves a pending buddy row with the current user first and the requester second, so the
	 * invitation shows locally before the user answers.
	 */
	private void buddyInvitationReceived(Profile profile, AppNotification appNotification){

		if(profile != null){

			// Storing the pending buddy relation
			Buddy buddy = new Buddy(profileManager.getCurrentProfile().getId(), profile.getId());
			buddy.setBuddyStatus("invitation_pending");
			buddyDBHelper.insertOrUpdate(buddy);

			appNotification.setNotificationTitle(profile.getName()+" has sent a buddy request.");
			appNotification.setNotificationOwnerName(profile.getName());		
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

		}else{
			appNotification.setNotificationTitle(context.getString(R.string.new_buddy_request));
		}

		broadcastAppNotification(appNotification);
	}

	/**
	 * The club is saved with invitation_pending before the broadcast, so local membership state
	 * already reflects the invitation.
	 */
	private void invitationToJoinClub(Club club,
			AppNotification appNotification) {

		if(club !=null){

			club.setMembershipStatus("invitation_pending");
			// insert or update club
			clubDBHelper.insertOrUpdate(club);
			appNotification.setNotificationTitle("You have been invited to join club '"+club.getClubName() + "'.");
			appNotification.setNotificationOwnerName(club.getClubName());		
			appNotification.setNotificationThumbnailUrl(club.getClubImageUrl());

		}else{
			appNotification.setNotificationTitle(context.getString(R.string.invited_to_club));
		}

		broadcastAppNotification(appNotification);		
	}

	/**
	 * Saves the trip as invitation_pending, then takes the title from the trip owner's profile for
	 * a trip without a club, or from its club otherwise. Every failed lookup, and a trip that
	 * could not be fetched, ends in inviteToTrip's generic title. Each path ends in exactly one
	 * broadcast.
	 */
	private void invitationToJoinTrip(final Trip trip,
			final AppNotification appNotification) {

		if(trip !=null){

			trip.setMembershipStatus("invitation_pending");
			// insert or update trip
			tripDBHelper.insertOrUpdate(trip);

			// TextUtils.isEmpty treats a null club ID and an empty one alike, so both count as a
			// trip without a club.
			if(TextUtils.isEmpty(trip.getTripClubId())){

				Profile tripOwnerProfile = profileDBHelper.getProfile(trip.getTripOwnerId());

				if(tripOwnerProfile != null){

					appNotification.setNotificationTitle(tripOwnerProfile.getName()+" has invited you to join trip '"+ TripUtil.getDisplayabledTripSourceDestination(trip)+"'.");
					appNotification.setNotificationOwnerName(tripOwnerProfile.getName());		
					appNotification.setNotificationThumbnailUrl(tripOwnerProfile.getProfilePictureUrl());
					broadcastAppNotification(appNotification);
				}
				else{

					profileManager.getUserProfile(trip.getTripOwnerId(), new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {
							inviteToTrip(appNotification);
						}

						@Override
						public void onFailed(CustomError error) {
							inviteToTrip(appNotification);
						}

						@Override
						public void onComplete(Profile profile) {

							appNotification.setNotificationTitle(profile.getName()+" has invited you to join trip '"+ TripUtil.getDisplayabledTripSourceDestination(trip)+"'.");
							appNotification.setNotificationOwnerName(profile.getName());		
							appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

							broadcastAppNotification(appNotification);
						}
					});
				}		

			}else{

				Club club = clubDBHelper.getClub(trip.getTripClubId());

				if(club!=null){

					clubTripInvitation(club, trip, appNotification);
				}
				else{

					clubManager.getClubDetails(trip.getTripClubId(), new CustomListener.ClubListener() {

						@Override
						public void onNoConnectionAvailable() {
							inviteToTrip(appNotification);
						}

						@Override
						public void onFailed(CustomError error) {
							inviteToTrip(appNotification);
						}

						@Override
						public void onComplete(Club club) {
							clubTripInvitation(club, trip, appNotification);
						}
					});
				}
			}		

		}else{
			inviteToTrip(appNotification);
		}

	}

	/**
	 * Replaces the notification body with the serialised trip, its club ID set from the resolved
	 * club. getMappedObjectForNotification later deserialises this stored trip rather than the
	 * original push body.
	 */
	private void clubTripInvitation(Club club, Trip trip, AppNotification appNotification){

		Gson gson = new Gson();
		trip.setTripClubId(club.getClubId());			
		appNotification.setNotificationBody(gson.toJson(trip));
		appNotification.setNotificationTitle("Club '"+club.getClubName()+"' has invited you to join trip '"+ TripUtil.getDisplayabledTripSourceDestination(trip)+"'.");
		appNotification.setNotificationOwnerName(club.getClubName());		
		appNotification.setNotificationThumbnailUrl(club.getClubImageUrl());

		broadcastAppNotification(appNotification);
	}

	/**
	 * Fallback used whenever the trip, its owner or its club cannot be resolved; only the
	 * localised generic title is set.
	 */
	private void inviteToTrip(AppNotification appNotification){

		appNotification.setNotificationTitle(context.getString(R.string.invited_to_trip));
		broadcastAppNotification(appNotification);
	}	

	/**
	 * A club fetched from the server is saved with membership status "member" before the
	 * notification is built. A club already stored locally is used unchanged.
	 */
	private void userJoinedOrLeftClub(final Profile profile, final String clubId, final String eventType,
			final AppNotification appNotification) {

		Club club = clubDBHelper.getClub(clubId);
		if(club !=null){

			joinedOrLeftClub(profile, club, eventType, appNotification);

		}else{

			// club details not available locally, hence fetching them from server
			clubManager.getClubDetails(clubId, new CustomListener.ClubListener() {

				@Override
				public void onNoConnectionAvailable() {
					joinedOrLeftClub(profile, null, eventType, appNotification);					
				}

				@Override
				public void onFailed(CustomError error) {					
					joinedOrLeftClub(profile, null, eventType, appNotification);
				}

				@Override
				public void onComplete(Club club) {
					club.setMembershipStatus("member");
					clubDBHelper.insertOrUpdate(club);
					joinedOrLeftClub(profile, club, eventType, appNotification);
				}
			});			
		}		
	}

	/**
	 * Only an event value of joined (any case) counts as joining; every other value is reported as
	 * left. For example, "left" gives the title "A member has left club 'X'" when only the club is
	 * known. With both profile and club, three writes happen: a status under the profile's ID, the
	 * club's latest activity, and a status under the club's ID.
	 */
	private void joinedOrLeftClub(Profile profile, Club club, String eventType, AppNotification appNotification){

		final String event;
		if(eventType.equalsIgnoreCase("joined")){
			event = "joined";

		}else{
			event = "left";
		}

		if(profile != null && club !=null){

			String lateststatus=profile.getName()+" "+event+ " club '"+club.getClubName()+"'";
			LatestStatus clubStatus = new LatestStatus(profile.getId(), "joined" , lateststatus);
			latestStatusDBHealper.insertOrUpdate(clubStatus);

			club.setClubLatestActivity(profile.getName()+" has "+event+ " club.");		
			clubDBHelper.insertOrUpdate(club);
			
			String LateststatusClub= profile.getName() + " has " + event +" club.";
			LatestStatus clubBudyStatus = new LatestStatus(club.getClubId(), "joined" , LateststatusClub);
			latestStatusDBHealper.insertOrUpdate(clubBudyStatus);
			

			appNotification.setNotificationTitle(profile.getName()+" "+event+ " club '"+club.getClubName()+"'");
			appNotification.setNotificationOwnerName(profile.getName());
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

		}else if(profile == null && club !=null){

			// This check uses the raw event value with a case-sensitive contains, not the
			// normalised event above.
			if(eventType.contains("left")){
				appNotification.setNotificationTitle("A member has "+ event + " club '"+club.getClubName()+"'");

			}else{
				appNotification.setNotificationTitle("A new user has "+event+ " club '"+club.getClubName()+"'");
			}			

		}else if(profile != null && club ==null){

			// Without a club, a title is set only for left events. A join keeps the title the
			// notification arrived with.
			if(eventType.contains("left")){
				appNotification.setNotificationTitle(profile.getName() + " has " +event+ " club.");
			}

		}else if(profile == null && club ==null){

			if(eventType.contains("left")){
				appNotification.setNotificationTitle("A member has " +event+ " club");
			}				
		}

		// Broadcasting the notification .....
		broadcastAppNotification(appNotification);
	}

	/**
	 * Unlike the club stage, a trip fetched from the server here is not saved to the local trip
	 * table.
	 */
	private void userJoinedOrLeftTrip(final Profile profile, final String tripId, final String eventType,
			final AppNotification appNotification) {

		Trip trip = tripDBHelper.getTripDetails(tripId);

		if(trip !=null){

			joinedOrLeftTrip(profile, trip, eventType, appNotification);

		}else{

			// Trip details not available locally, hence fetching them from server
			tripManager.getTripDetails(tripId, new CustomListener.TripListener() {


				@Override
				public void onNoConnectionAvailable() {
					joinedOrLeftTrip(profile, null, eventType, appNotification);					
				}

				@Override
				public void onFailed(CustomError error) {					
					joinedOrLeftTrip(profile, null, eventType, appNotification);
				}

				@Override
				public void onComplete(Trip trip) {				

					joinedOrLeftTrip(profile, trip, eventType, appNotification);
				}
			});
		}		
	}

	/**
	 * Only an event value of Join (any case) counts as joining; every other value is reported as
	 * left. All four profile/trip combinations set a title, but a status row is written only when
	 * both are known.
	 */
	private void joinedOrLeftTrip(Profile profile, Trip trip, String eventType, AppNotification appNotification){

		String event;
		if(eventType.equalsIgnoreCase("Join")){
			event = "joined";
		}else{
			event = "left";
		}

		if(profile != null && trip !=null){

			String lateststatus=profile.getName()+" "+event+ " trip '"+TripUtil.getDisplayabledTripSourceDestination(trip)+"'";
			LatestStatus tripStatus = new LatestStatus(profile.getId(), "joined" , lateststatus);
			latestStatusDBHealper.insertOrUpdate(tripStatus);

			appNotification.setNotificationTitle(profile.getName()+" "+event+ " trip '"+TripUtil.getDisplayabledTripSourceDestination(trip)+"'");
			appNotification.setNotificationOwnerName(profile.getName());
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

		}else if(profile == null && trip !=null){

			appNotification.setNotificationTitle("A member has "+event+ " trip '"+TripUtil.getDisplayabledTripSourceDestination(trip)+"'");

		}else if(profile != null && trip ==null){

			appNotification.setNotificationTitle(profile.getName()+" has "+event+ " trip.");

		}else if(profile == null && trip ==null){

			appNotification.setNotificationTitle("A member has "+event+ " trip.");
		}

		broadcastAppNotification(appNotification);
	}	

	/**
	 * Writes a status under the accepting user's ID naming both users, and a buddy row with the
	 * current user first, marked "buddy". getCurrentProfile must return a profile here, since its
	 * name and ID are read directly.
	 */
	private void buddyRequestAccepted(Profile profile, AppNotification appNotification){

		if(profile !=null){

			Profile loginProfile  = profileManager.getCurrentProfile();
			//Storing latest status and buddy relation in database
			String lateststatus = profile.getName() + " and " + loginProfile.getName() + " are now buddy." ;
			LatestStatus buddyStatus = new LatestStatus(profile.getId(), "joined" , lateststatus);
			latestStatusDBHealper.insertOrUpdate(buddyStatus);			

			Buddy buddy = new Buddy(loginProfile.getId(), profile.getId());
			buddy.setBuddyStatus("buddy");
			buddyDBHelper.insertOrUpdate(buddy);

			appNotification.setNotificationTitle(profile.getName()+" has accepted your buddy request.");
			appNotification.setNotificationOwnerName(profile.getName());		
			appNotification.setNotificationThumbnailUrl(profile.getProfilePictureUrl());

		}else{
			appNotification.setNotificationTitle(context.getString(R.string.buddy_request_accepted));
		}

		broadcastAppNotification(appNotification);
	}

	/**
	 * Common end point: tags the notification with the last logged-in profile ID so stored
	 * notifications stay per user. It saves before broadcasting so receivers find the new row. The
	 * broadcast has no extras, so receivers must reload from the database.
	 */
	private void broadcastAppNotification(AppNotification appNotification){
		appNotification.setNotificationForPorifleId(profileManager.getLastLoggedInUserProfileId());
		appNotificationDBHelper.insertOrUpdate(appNotification);

		Intent intent = new Intent();	
		intent.setAction("app_notifications_updated");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Uses the same action as broadcastAppNotification, so one receiver handles both kinds; chat
	 * broadcasts add sender, receiver and message as extras. The body is parsed again for these
	 * values, missing keys give "", and a body that is not JSON means nothing is saved or
	 * broadcast.
	 */
	private void broadcastChatNotification(AppNotification appNotification){	
		final String notificationBody = appNotification.getNotificationBody();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(notificationBody);
			final String Sender_Id = jsonObject.optString("sender_id");
			final String Receiver_Id = jsonObject.optString("receiver_id");
			final String Message = jsonObject.optString("message_body");

			appNotification.setNotificationForPorifleId(profileManager.getLastLoggedInUserProfileId());			
			appNotificationDBHelper.insertOrUpdate(appNotification);

			Intent  intent = new Intent();

			intent.putExtra("Sender_Id", Sender_Id);
			intent.putExtra("Message", Message);
			intent.putExtra("Receiver_Id", Receiver_Id);
			intent.setAction("app_notifications_updated");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(intent);		

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Catches every Exception, so a time stamp that does not parse as a long skips both the save
	 * and the broadcast.
	 */
	private void broadcastChatXMPPNotification(AppNotification appNotification , Chat tableChatClub){	

		try {		

			final String Sender_Id 		= 	tableChatClub.getSender_Id();
			final String Receiver_Id 	= 	tableChatClub.getReceive_Id();
			final String Message 		= 	tableChatClub.getMessage_Boday();

			appNotification.setNotificationForPorifleId(profileManager.getLastLoggedInUserProfileId());	
			// The Chat's time stamp string must be a plain decimal long; it becomes the stored
			// notification's time stamp.
			appNotification.setNotificationTimeStamp(Long.parseLong(tableChatClub.getTime_Stamp()));
			appNotificationDBHelper.insertOrUpdate(appNotification);

			Intent  intent = new Intent();

			intent.putExtra("Sender_Id", Sender_Id);
			intent.putExtra("Message", Message);
			intent.putExtra("Receiver_Id", Receiver_Id);
			intent.setAction("app_notifications_updated");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
			localBroadcastManager.sendBroadcast(intent);		

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------//
	//--------------------- Other methods to get notification data through other means -------//
	//----------------------------------- like notification adapter ------------------------//
	//---------------------------------------------------------------------------------------//

	public Object getMappedObjectForNotification(AppNotification notification){

		// Rebuilds a lightweight object from the stored body without touching the database or
		// network. Profiles carry only their ID. Returns null for tip_of_the_day, chat and unknown
		// types, and when the body is not valid JSON.
		String notificationType = notification.getNotificationType();
		String notificationBody = notification.getNotificationBody();

		Object mappedObject = null;
		Gson gson = new Gson();

		if(notificationType.equalsIgnoreCase("badge_earned_by_buddy")){

			//----------- When buddy earns badge ----------------//
			Badge badge = gson.fromJson(notificationBody, Badge.class);
			String buddyRequesterId = badge.getBuddy_id();		
			Profile profile = new Profile();
			profile.setId(buddyRequesterId);

			mappedObject = profile;

		}else if(notificationType.equalsIgnoreCase("buddy_request")){

			//------------ When buddy request is received ---------------//
			Buddy buddy = gson.fromJson(notificationBody, Buddy.class);
			String buddyRequesterId = buddy.getBuddyRequesterId();					
			Profile profile = new Profile();
			profile.setId(buddyRequesterId);

			mappedObject = profile;

		}else if(notificationType.equalsIgnoreCase("buddy_request_accepted")){					

			//------------- When buddy request is approved --------------//
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);

				String buddyRequesterAcceptedById = jsonObject.optString("buddy_request_accepted_by_id", null);
				Profile profile = new Profile();
				profile.setId(buddyRequesterAcceptedById);

				mappedObject = profile;

			} catch (JSONException e) {
				e.printStackTrace();
			}			

		}else if(notificationType.equalsIgnoreCase("buddy_has_new_buddy")){

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notification.getNotificationBody());
				String buddyId = jsonObject.optString("buddy_id", null);

				Profile profile = new Profile();
				profile.setId(buddyId);

				mappedObject = profile;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(notificationType.equalsIgnoreCase("club_invitation")){

			// For club invitations the stored body is the original push body, so the club carries
			// only the fields the push sent.
			Club  club = gson.fromJson(notificationBody, Club.class);

			mappedObject = club;

		}else if(notificationType.equalsIgnoreCase("joined_or_left_club")){

			//------------------ When user Join/Leave club -----------------//

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);

				String memberId = jsonObject.optString(
						"member_id", null);

				Profile profile = new Profile();
				profile.setId(memberId);

				mappedObject = profile;

			} catch (JSONException e) {
				e.printStackTrace();				
			}

		}else if(notificationType.equalsIgnoreCase("joined_or_left_trip")){

			//------------------ When user Join/Leave trip -----------------//

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);

				String memberId = jsonObject.optString(
						"member_id", null);

				Profile profile = new Profile();
				profile.setId(memberId);

				mappedObject = profile;

			} catch (JSONException e) {
				e.printStackTrace();				
			}

		}else if(notificationType.equalsIgnoreCase("tip_of_the_day")){

			// Tips of the day have no mapped object.

		}else if(notificationType.equalsIgnoreCase("trip_completion")){


			//------------------ When a trip is completed -----------------//

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(notificationBody);

				String memberId = jsonObject.optString(
						"member_id", null);

				Profile profile = new Profile();
				profile.setId(memberId);

				mappedObject = profile;

			} catch (JSONException e) {
				e.printStackTrace();				
			}

		}else if(notificationType.equalsIgnoreCase("trip_creation")){

			// Trip invitations from a club carry the body rewritten by clubTripInvitation, so the
			// deserialised trip includes its club ID.
			Trip trip = gson.fromJson(notificationBody, Trip.class);
			mappedObject = trip;

		}else if(notificationType.equalsIgnoreCase("trip_invitation")){

			Trip trip = gson.fromJson(notificationBody, Trip.class);
			mappedObject = trip;

		}

		return mappedObject;
	}	

	/**
	 * Gives the club ID for club notifications and the profile ID for profile-based ones. Trips,
	 * tips, chats and unparsable bodies give null; for example, a club_invitation whose club ID is
	 * "c9" yields "c9".
	 */
	public String getNotificationThumbnailKey(AppNotification notification){

		String thumbnailKey = null;
		Object mappedObject = getMappedObjectForNotification(notification);

		if(mappedObject !=null){

			if(mappedObject instanceof Club){
				thumbnailKey = ((Club)mappedObject).getClubId();

			}else if(mappedObject instanceof Profile){
				thumbnailKey = ((Profile)mappedObject).getId();
			}
		}

		return thumbnailKey;
	}

	/**
	 * Posts a system notification with a fixed title and msg as both the short text and the
	 * expanded big text. Tapping it opens NewMyDashboardActivity. The fixed NOTIFICATION_ID means
	 * each new message replaces the last one.
	 */
	public void sendDeviceNotification(String msg) {

		android.app.NotificationManager mNotificationManager = (android.app.NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context,NewMyDashboardActivity.class), 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle("GCM Notification")
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(msg))
		.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}	
}
