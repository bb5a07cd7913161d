/*
 * Shows either a profile's buddies or a club's members, picked by the profile_id or club_id extra,
 * and refreshes them from the server through manager callbacks. For the logged-in user's own
 * profile, the stored list is shown at once. Three server requests then run in sequence (buddy,
 * invitation_pending, request_pending); each appends to userProfiles and writes rows to the
 * database, and the last one renders the combined list. Searching filters stored buddies on each
 * keystroke until the search-all button switches to a server search, which a Handler delays until
 * typing pauses. A local broadcast keeps the notification badge current.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.BuddyListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.ui.NotificationPopUpDialog;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the buddy list of a user or the member list of a club.
 */

public class BuddyListActivity extends BaseActivity implements
		TextWatcher, TextView.OnEditorActionListener {

	/**
	 * Also used as the screen name sent to the application in onCreate.
	 */
	private final String TAG = BuddyListActivity.class.getName();
	private Context context;

	private BuddyListAdapter buddyListAdapter;
	private ListView listView;

	private ProfileManager profileManager;
	private ClubManager clubManager;
	private BuddyManager buddyManager;
	private BuddyDBHelper buddyDBHelper;
	private ProfileDBHelper profileDBHelper;

	private List<Profile> userProfiles;
	/**
	 * Read once in onCreate; every own-versus-other check compares profileId with it, ignoring
	 * case.
	 */
	private String loggedInUserProfileId;
	private TextView appNotificationCountTextView;
	/**
	 * Set from the intent extras by init; the callbacks read both to decide how a result is
	 * handled.
	 */
	private String profileId, clubId;
	/**
	 * Shared by every load path; failure callbacks and the final success steps dismiss it, always
	 * after checking isShowing.
	 */
	private DradarioProgressDialog progressDialog;

	private TextView emptyText,titleTextView;
	private EditText searchEditText;
	private Button searchAllButton;
	private ImageButton searchButton;
	/**
	 * True once search-all has been pressed, which switches onTextChanged from local filtering to
	 * the delayed server search; cleared when the search bar is closed.
	 */
	private boolean onlineSearch = false;
	/**
	 * Whether the search bar is open; it also lets setListView dismiss the dialog and stops
	 * getBuddyListFromDB from showing it.
	 */
	private Boolean isSearchModeActive = false;
	private RelativeLayout searchbar;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Last intent given to init, kept so getBuddyListFromDB can rerun init for lists that are not
	 * stored locally.
	 */
	private Intent intent;
	/**
	 * True only during the getBuddyListFromDB call made from init, so only that call may leave the
	 * progress dialog showing.
	 */
	private boolean awaitingServerList = false;
	private BroadcastReceiver appNotificationReceiver;
	
	/**
	 * Orders profiles by name ignoring case, so "alice" sorts before "Bob"; setListView uses it to
	 * sort the given list in place.
	 */
	Comparator<Profile> comparator = new Comparator<Profile>() {
		@Override
		public int compare(Profile object1, Profile object2) {
			return object1.getName().compareToIgnoreCase(
					object2.getName());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddy_list_activity);		
		context = this;		
		((DradarioApplication)getApplication()).sendScreen(TAG);
		listView = (ListView) findViewById(R.id.listView_buddy_list);
		profileManager = new ProfileManager(context);
		clubManager = new ClubManager(context);
		buddyDBHelper = new BuddyDBHelper(context);
		profileDBHelper = new ProfileDBHelper(context);
		buddyManager = new BuddyManager(context);

		// Must be read before init, which compares the requested profile with it.
		loggedInUserProfileId = profileManager.getCurrentProfile().getId();
		appNotificationCountTextView = (TextView)findViewById(R.id.text_view_header_notification_count);		
		titleTextView = (TextView)findViewById(R.id.txtBuddies);
		listView.setOnItemClickListener(onBuddyListItemClickListener);
		emptyText = (TextView) findViewById(android.R.id.empty);
		listView.setEmptyView(emptyText);
		searchAllButton = (Button) findViewById(R.id.allbuddybtn_search);
		searchAllButton.setVisibility(View.GONE);
		searchButton = (ImageButton) findViewById(R.id.buddybtn_search);
		searchEditText = (EditText) findViewById(R.id.etBuddySearchView);
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnEditorActionListener(this);
		progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context,false);
		searchbar = (RelativeLayout) findViewById(R.id.searchbar);
		searchbar.setBackgroundColor(Color.parseColor("#014C25"));
		setNotificationCount();
		// Registered once here and unregistered in onDestroy; onNewIntent does not register again.
		registerForAppNotification();		
		// Runs last, after every view and manager field it uses has been set.
		init(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this instance reloads the screen for the new profile or club.
		init(intent);
	}
	
	/**
	 * Loads the buddy list of the given profile or the member list of the given club.
	 * @param intent
	 */
	private void init(Intent intent){
		this.intent = intent;
		// Extras missing from the intent come back null, so no id from an earlier intent survives.
		profileId = null;
		clubId = null;
		profileId = intent.getStringExtra("profile_id");
		clubId = intent.getStringExtra("club_id");
		userProfiles = new ArrayList<Profile>();
		
		titleTextView.setSelected(true);
		
		Log.d(TAG, "profileId value :" + profileId);
		// A non-empty profile id takes precedence; the club branch runs only when it is absent.
		if (profileId!= null && !profileId.isEmpty()) {
			if (profileId.equalsIgnoreCase(loggedInUserProfileId)) {
				// The stored list is drawn synchronously first, while the server request below is
				// started afterwards.
				awaitingServerList = true;
				getBuddyListFromDB("*");
				awaitingServerList = false;
				titleTextView.setText(getString(R.string.my_buddies));
			} else {
				if (progressDialog != null)
					progressDialog.show();
				// Only fetches the owner's name for the title; failures are ignored here, and the
				// list request below dismisses the dialog.
				profileManager.getUserProfile(profileId,new CustomListener.UserProfileListener() {						
						@Override
						public void onNoConnectionAvailable() {}						
						@Override
						public void onFailed(CustomError pError) {}						
						@Override
						public void onComplete(Profile profile) {
							titleTextView.setText(profile.getName()+getString(R.string.buddies_buddy));
						}
					});
			}
			// Starts the server load for own and other profiles alike; getUserProfilesListener
			// decides by profileId what to do with the result.
			buddyManager.getUsersBuddyList(profileId,"buddy", getUserProfilesListener);

		} else if (clubId != null && !clubId.isEmpty()) {
			if (progressDialog != null)
				progressDialog.show();
			// Club details only fill the title; the member list is fetched by the next call, and a
			// failure in either request closes the dialog.
			clubManager.getClubDetails(clubId, new CustomListener.ClubListener() {
				
				@Override
				public void onNoConnectionAvailable() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();						
					}
					showToast("No internet connection available");					
				}
				
				@Override
				public void onFailed(CustomError pError) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();						
					}
					showToast("Sorry, unable to get list");
				}
				
				@Override
				public void onComplete(Club club) {
					titleTextView.setText(club.getClubName()+getString(R.string.clubs_members));
				}
			});
			clubManager.getClubMembers(clubId, getUserProfilesListener);
		}
	}
	
	/**
	 * Renders stored own buddies matching SearchText; the same "*" value is passed whenever the
	 * search text is empty.
	 */
	private void getBuddyListFromDB(String SearchText) {
		// Only the logged-in user's buddies are stored, so another list is reloaded from the server.
		if (profileId == null || !profileId.equalsIgnoreCase(loggedInUserProfileId)) {
			init(intent);
			return;
		}
		// Each stored buddy's profile is looked up with the search text and kept only when found,
		// so with 5 stored buddies of which 2 match, 2 profiles are listed.
		ArrayList<Buddy> buddies = buddyDBHelper.getUsersBuddyList(profileId);
		userProfiles = new ArrayList<Profile>();
		Log.d(TAG, "getBuddyListFromDB  userProfiles size : " + buddies.size());
		for (int i = 0; i < buddies.size(); i++) {
			Profile profile = profileDBHelper.getSearchedBuddyList(
					buddies.get(i).getBuddyId(), SearchText);
			if (null != profile) {
				userProfiles.add(profile);
			}
		}
		setListView(userProfiles);
		// When called from init with no stored buddies and search off, the dialog stays up until
		// the server chain started in init dismisses it.
		if (awaitingServerList && buddies.size() < 1 && !isSearchModeActive && progressDialog != null) {
			progressDialog.show();
		}

	}

	/**
	 * Receives the first server list for a profile or a club; for the own profile it rewrites
	 * stored buddies and starts the pending-status requests, otherwise it renders the list at
	 * once.
	 */
	CustomListener.GetUserProfilesListener getUserProfilesListener = new CustomListener.GetUserProfilesListener() {

		@Override
		public void onNoConnectionAvailable() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError pError) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.unable_to_get_list));
		}

		@Override
		public void onComplete(List<Profile> profiles) {
			// For the own profile this list is kept unrendered so the next two steps can append to
			// it.
			userProfiles = profiles;
			if (profileId != null && profileId.equalsIgnoreCase(loggedInUserProfileId)) {
				//Replace the stored confirmed buddies with the latest list
				//received from the server.
				buddyDBHelper.deleteAllConfirmedBuddy();
				Log.d(TAG, "getUserProfilesListener onComplete size(): "+profiles.size());
				for (int i = 0; i < profiles.size(); i++) {
					Profile profile = profiles.get(i);
					// Each profile is stored and linked to the logged-in user with status buddy.
					profileDBHelper.insertOrUpdate(profile);
					Buddy buddy = new Buddy(loggedInUserProfileId,profile.getId());
					buddy.setBuddyStatus("buddy");
					buddyDBHelper.insertOrUpdate(buddy);
				}
				// Nothing is rendered here; the screen keeps the stored list until
				// getRequestPendingProfilesListener draws the combined result.
				buddyManager.getUsersBuddyList(loggedInUserProfileId,"invitation_pending",getInvitationPendingProfilesListener);				
			} else if (profileId != null) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				setListView(userProfiles);
				buddyListAdapter.notifyDataSetInvalidated();
			} else if (clubId != null && !clubId.isEmpty()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				setListView(userProfiles);
			}
		}
	};
	
	/**
	 * Second step of the own-profile chain, started only from the own-profile branch of
	 * getUserProfilesListener.
	 */
	CustomListener.GetUserProfilesListener getInvitationPendingProfilesListener = new CustomListener.GetUserProfilesListener() {

		@Override
		public void onNoConnectionAvailable() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError pError) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.unable_to_get_list));
		}

		@Override
		public void onComplete(List<Profile> profiles) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Appends to the buddy list from the previous step without drawing it, although the
			// dialog is closed here before the last request runs.
			userProfiles.addAll(profiles);
			if (profileId != null && profileId.equalsIgnoreCase(loggedInUserProfileId)) {				
				for (int i = 0; i < profiles.size(); i++) {
					Profile profile = profiles.get(i);
					profileDBHelper.insertOrUpdate(profile);
					Buddy buddy = new Buddy(loggedInUserProfileId,profile.getId());
					buddy.setBuddyStatus("invitation_pending");
					buddyDBHelper.insertOrUpdate(buddy);
				}
				buddyManager.getUsersBuddyList(loggedInUserProfileId,"request_pending",getRequestPendingProfilesListener);
			}
		}
	};
	
	/**
	 * Final step of the chain: for example, 3 buddies, 1 invitation-pending and 2 request-pending
	 * profiles give 6 rows sorted by name.
	 */
	CustomListener.GetUserProfilesListener getRequestPendingProfilesListener = new CustomListener.GetUserProfilesListener() {

		@Override
		public void onNoConnectionAvailable() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError pError) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.unable_to_get_list));
		}

		@Override
		public void onComplete(List<Profile> profiles) {
			userProfiles.addAll(profiles);
			setListView(userProfiles);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Stored with status request_pending only after the list has been drawn.
			if (profileId != null && profileId.equalsIgnoreCase(loggedInUserProfileId)) {				
				for (int i = 0; i < profiles.size(); i++) {
					Profile profile = profiles.get(i);
					profileDBHelper.insertOrUpdate(profile);
					Buddy buddy = new Buddy(loggedInUserProfileId,profile.getId());
					buddy.setBuddyStatus("request_pending");
					buddyDBHelper.insertOrUpdate(buddy);
				}
			}
		}
	};
	
	/**
	 * Sets the Buddy List to adapter.
	 * @param userProfiles
	 */
	private void setListView(List<Profile> userProfiles) {
		// Sorts the caller's list in place and builds a new adapter on every call, passing
		// profileId and clubId to it.
		Collections.sort(userProfiles,comparator);
		buddyListAdapter = new BuddyListAdapter(context,
				R.layout.buddy_list_item, userProfiles, profileId,clubId);
		listView.setAdapter(buddyListAdapter);
		// Outside search mode the dialog is left to the load callbacks, which may still have
		// requests running.
		if (isSearchModeActive && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Each setListView call here receives the list userProfiles holds and sorts it in place, so
	 * the clicked position indexes that list; the current profile and club ids travel with the
	 * chosen profile.
	 */
	AdapterView.OnItemClickListener onBuddyListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent userDashBoardIntent = new Intent(context, UserDashboardActivity.class);
			userDashBoardIntent.putExtra("profile_id", userProfiles.get(position).getId());
			userDashBoardIntent.putExtra("profile_id_for_buddy_list", profileId);
			userDashBoardIntent.putExtra("club_id_for_buddy_list", clubId);
			startActivity(userDashBoardIntent);
		}
	};
	
	/*
	 * Runs the online search for the text entered by the user into the search
	 * editbox, or reloads the local list when it is empty.
	 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is used, and callers remove pending ones before posting, so a burst
			// of typing leaves a single search.
			if (msg.what == 1) {
				triggerSearch();
			}
		}

		private void triggerSearch() {
			// Blank text after trimming reloads the stored list instead of searching; a non-blank
			// query is sent untrimmed.
			String pSearchString = searchEditText.getText().toString().trim();
			if (!pSearchString.isEmpty()) {
				profileManager.searchUserProfile(searchEditText.getText()
						.toString(), searchUserProfilesListener);
				if (progressDialog != null)
					progressDialog.show();
			} else if (pSearchString.isEmpty()) {
				// For a list other than the own one, getBuddyListFromDB reruns init, so this
				// reloads from the server.
				getBuddyListFromDB("*");
			}
		}
	};

	/**
	 * A search result replaces userProfiles and the shown list; errors keep the current list and
	 * only show a toast.
	 */
	CustomListener.GetUserProfilesListener searchUserProfilesListener = new CustomListener.GetUserProfilesListener() {

		@Override
		public void onNoConnectionAvailable() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError pError) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast(getString(R.string.unable_to_search_users));
		}

		@Override
		public void onComplete(List<Profile> pProfiles) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			userProfiles = pProfiles;
			setListView(pProfiles);
		}
	};

	public void onClick(View pView) {
		switch (pView.getId()) {

		case R.id.buddybtn_search:

			// Opening search shows the field and the search-all button and raises the keyboard;
			// closing restores the title, clears both flags and reloads the unfiltered list.
			if (!isSearchModeActive) {
				searchEditText.setVisibility(View.VISIBLE);
				searchAllButton.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.INVISIBLE);
				isSearchModeActive = true;
				searchButton.setImageResource(R.drawable.ico_action_green_cancel);
				searchbar.setBackgroundColor(Color.parseColor("#E0E0E0"));
										
				float scale = getResources().getDisplayMetrics().density;
				// Converts 5 dp to pixels rounded to nearest; at density 1.5 this is (int)(7.5 +
				// 0.5) = 8.
				int padding_in_px = (int) (5 * scale + 0.5f);
				searchAllButton.setCompoundDrawablePadding(padding_in_px);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else if (isSearchModeActive) {
				titleTextView.setVisibility(View.VISIBLE);
				// Clearing the text fires onTextChanged while onlineSearch and search mode still
				// hold their old values.
				searchEditText.setText("");
				searchEditText.setVisibility(View.GONE);
				isSearchModeActive = false;
				onlineSearch = false;
				searchAllButton.setVisibility(View.GONE);
				searchButton.setImageResource(R.drawable.ico_action_green_search);
				searchbar.setBackgroundColor(Color.parseColor("#014C25"));
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				getBuddyListFromDB("*");
			}
			break;

		case R.id.allbuddybtn_search:

			// A server search needs non-blank text; once started, typing stays in server-search
			// mode until the search bar is closed.
			if ((searchEditText.getText().toString().trim()).length() == 0) {
				showToast(getString(R.string.search_string_empty_message));
			} else {
				onlineSearch = true;
				searchAllButton.setVisibility(View.GONE);
				if (searchEditText.getText().length() > 0) {
					// Uses the same one-second delay as typing in server mode.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(
							1, 1000L);
				}
			}
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence pStr, int start,
			int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence pStr, int start, int before,
			int count) {
		// Until "search all" is pressed, each keystroke filters the own stored buddies at once. After
		// it is pressed, typing waits for a one second pause and then searches the server.
		if (onlineSearch) {
			// Keystrokes at 0, 0.4 and 0.8 s leave one search, run at 1.8 s.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1,
					1000L);
		} else if (profileId != null && profileId.equalsIgnoreCase(loggedInUserProfileId)) {
			// Only the own list is filtered locally; for other profiles and clubs, typing does
			// nothing until search-all is pressed.
			if (pStr.toString().length() > 0) {
				getBuddyListFromDB(pStr.toString());
			} else {
				getBuddyListFromDB("*");
			}
		}
	}

	/**
	 * Sets the notification count.
	 */

	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
		int count = appNotificationDBHelper.getAppNotificationCount();
		// A count of 0 hides the badge but keeps its space (INVISIBLE); a count of 3 shows "3".
		if (count > 0) {
			appNotificationCountTextView.setText(String.valueOf(count));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Register for app notification.
	 */
	private void registerForAppNotification() {
		IntentFilter mIntentFilter = new IntentFilter();
		
		// Each app_notifications_updated broadcast sent through the local broadcast manager makes
		// the badge reread the count from the database.
		mIntentFilter.addAction("app_notifications_updated");
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		
		appNotificationReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		};
		mLocalBroadcastManager.registerReceiver(appNotificationReceiver, mIntentFilter);
		
	}

	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null && appNotificationReceiver != null) {
			// Pairs with the registration made in onCreate.
			mLocalBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView pView, int pActionId, KeyEvent pEvent) {
		// In local mode the search key only hides the keyboard, since filtering already ran on
		// each keystroke; in server mode it runs the pending search after 10 ms instead of one
		// second.
		if (pActionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			if (onlineSearch) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 10L);
			}
			// Returning true consumes the search action; other actions return false and fall
			// through to default handling.
			return true;			
		}
		return false;
	}
	
	@Override
	public void onHeaderClick(View view) {
		switch (view.getId()) {
		case R.id.frame_layout_header_notifications:
			// The ids of the open list and a within-list flag are saved in shared preferences
			// before the pop-up opens.
			SharedPreferenceManager.setProfileIdForBuddyList(context, profileId);
			SharedPreferenceManager.setClubIdForBuddyList(context, clubId);
			SharedPreferenceManager.setWithinBuddyList(context, true);
			NotificationPopUpDialog mNotificationPopUpDialog = new NotificationPopUpDialog(context,view);
			mNotificationPopUpDialog.show();
			break;

		case R.id.image_view_header_sos:
			Intent mIntentSOS = new Intent(context, ResourcesActivity.class);
			mIntentSOS.putExtra("SOS_Call", "SOS_Value");
			startActivity(mIntentSOS);
			break;
		case R.id.button_header_menu:
			toggle();
			break;
		}
	}
}
