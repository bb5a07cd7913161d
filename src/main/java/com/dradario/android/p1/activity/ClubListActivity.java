/*
 * Shows the clubs of the profile named by the "profile_id" extra and lets the user filter or
 * search them. init reads the intent, sets the header and the add button by whether that profile
 * is the logged-in user's, shows a progress dialog and asks ClubManager for the clubs. For the
 * user's own profile the result is stored through ClubDBHelper and the list is rebound from the
 * database; for another profile the fetched list is shown directly. Typing filters the stored
 * clubs at once, or, after Search All Clubs is pressed, posts delayed handler messages that query
 * the server through searchInAllClubs. A local broadcast receiver, registered while resumed,
 * refreshes the notification badge.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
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
import com.dradario.android.p1.adapter.ClubListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * The activity itself is the text watcher and editor-action listener of the search box, and
 * onClick dispatches on the id of the clicked view.
 */
public class ClubListActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	private ListView clubListView;
	private ClubListAdapter adapter;
	/**
	 * Each rebinding below assigns this the same list it hands to the new adapter, so the item
	 * click listener can map a tapped position to the club shown there.
	 */
	private List<Club> clubRowItems;
	private DradarioProgressDialog progressDialog;
	private ImageButton button_club_list_add_new;
	private Intent intent;
	/**
	 * Profile whose clubs are shown, taken from the intent; compared with loggedInUserProfileId
	 * ignoring case to decide between the own-clubs and other-profile paths.
	 */
	private String profileId;
	private String loggedInUserProfileId;
	private Context context;
	private final String TAG = ClubListActivity.class.getName();
	private TextView headerText;
	private EditText editSearchbox;
	private ImageButton btnSearch, btnCancel;
	private Button btnSearchAllClubs;
	/**
	 * Set and cleared only by toggleSearchVisibility; init reads it to keep the add button hidden
	 * while the search box is open.
	 */
	private Boolean isSearchBoxVisible = false;
	private ProfileManager profileManager;
	private boolean searchAllClubs;
	RelativeLayout clubLayoutHeader;
	/**
	 * Set by the Search All Clubs button and cleared when the search box closes; switches
	 * onTextChanged from local filtering to the delayed server search.
	 */
	private boolean isOnlineSearch = false;
	/**
	 * Orders clubs by name ignoring case, so "alpha" sorts before "Beta".
	 */
	Comparator<Club> comparator = new Comparator<Club>() {

    	public int compare( Club v1, Club v2 ) {
    		return v1.getClubName().compareToIgnoreCase(v2.getClubName());

    	}
    };

    /**
     * Opens the dashboard of the tapped club, passing its id as "club_id".
     */
    AdapterView.OnItemClickListener onClubItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 Intent clubDashBoardIntent = new Intent(context, ClubDashboardActivity.class);
			 clubDashBoardIntent.putExtra("club_id", clubRowItems.get(position).getClubId());
			 startActivity(clubDashBoardIntent);
		}
	};

	private TextView appNotificationCountTextView;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_list_activity);
		// The activity is kept as the context for the adapters, managers, database helpers and the
		// dialog.
		context = this;
		((DradarioApplication)getApplication()).sendScreen(TAG);
		clubListView = (ListView) findViewById(R.id.listView_club_list_clubs);
		clubListView.setOnItemClickListener(onClubItemClickListener);
		clubListView.setCacheColorHint(0);
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		// The empty view appears whenever the adapter has no rows, as it does before any load
		// finishes.
		clubListView.setEmptyView(emptyText);
		clubRowItems = new ArrayList<Club>();
		adapter = new ClubListAdapter(context,R.layout.club_list_row_item, clubRowItems);
		clubListView.setAdapter(adapter);
		intentFilter = new IntentFilter();
    	intentFilter.addAction("app_notifications_updated");
    	localBroadcastManager =LocalBroadcastManager.getInstance(context);
    	profileManager =  new ProfileManager(context);
		// Read once here; the init, search and toggle paths compare against this value, and the
		// current profile must exist at this point.
		loggedInUserProfileId = profileManager.getCurrentProfile().getId();
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
    	btnSearchAllClubs = (Button)findViewById(R.id.btnSearchAllClubs);
    	btnSearchAllClubs.setVisibility(View.GONE);
		button_club_list_add_new = (ImageButton) findViewById(R.id.button_club_list_add_new);
		headerText = (TextView) findViewById(R.id.textView_club_list_title);
		clubLayoutHeader = (RelativeLayout) findViewById(R.id.relativeLayout_add_new_club_container);
		btnSearch = (ImageButton) findViewById(R.id.btn_search);
		btnCancel = (ImageButton) findViewById(R.id.btn_cancel);
		editSearchbox = (EditText) findViewById(R.id.editSearchView);
		editSearchbox.addTextChangedListener(this);
		editSearchbox.setOnEditorActionListener(this);
		clubListView = (ListView) findViewById(R.id.listView_club_list_clubs);
		clubListView.setOnItemClickListener(onClubItemClickListener);
		clubListView.setCacheColorHint(0);
		profileManager = new ProfileManager(context);
		clubRowItems = new ArrayList<Club>();
		clubListView.setEmptyView(emptyText);
		// Runs last because init touches the header, buttons and list views found above.
		init(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reruns init, so the screen reloads for the profile id it carries.
		init(intent);
	}

	 @Override
	 protected void onResume() {
	 	super.onResume();
	 	// Paired with the unregister in onPause, so the badge is refreshed only while the screen
	 	// is in front.
	 	registerForAppNotification();
	 }

	private void init(Intent intent) {
		this.intent = intent;
		// With a missing or empty id, both blocks below are skipped: the header keeps its layout
		// text and nothing is loaded.
		profileId = intent.getStringExtra("profile_id");
		setNotificationCount();
    	registerForAppNotification();
		ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
		String loggedInUserProfileId =  profileManager.getCurrentProfile().getId();
		String strHeadertext = null;
		if ((profileId != null) && (!profileId.isEmpty())) {
			// Own profile: the "my clubs" title and a visible add button.
			if (profileId.equalsIgnoreCase(loggedInUserProfileId)) {
				strHeadertext = getString(R.string.myclubs);
				button_club_list_add_new.setVisibility(View.VISIBLE);
			} else {
				// Another profile: the name comes from the locally stored profile; if none is
				// stored the header text is left unchanged.
				Profile profile = profileDBHelper.getProfile(profileId);
				if (profile != null) {
					strHeadertext = profile.getName() + getString(R.string.clubs_append_text);
				}
				button_club_list_add_new.setVisibility(View.INVISIBLE);
			}
			
			if (strHeadertext != null) {
				headerText.setText(strHeadertext);
				headerText.setSelected(true);
				// Header text is set to 20 sp.
				headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
		}

		// Only a non-empty id reaches this block, so getUsersClubs makes a request whose callback
		// dismisses the dialog shown below.
		if ((profileId != null) && (!profileId.isEmpty())) {
			// A dialog left by an earlier init is dismissed before a new one replaces the field.
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}

			progressDialog = DradarioProgressDialog.getDradarioProgressDialog(
					context, false);
			progressDialog.show();

			// For the own profile the stored clubs are shown at once while the server request
			// below runs.
			if (profileId.equalsIgnoreCase(loggedInUserProfileId)) {
				bindListView();
			}
			// The add button shows only for the own profile and only while the search box is
			// hidden.
			if (!isSearchBoxVisible) {
				if (editSearchbox != null) {
					if (!profileId.equalsIgnoreCase(loggedInUserProfileId)) {
						button_club_list_add_new.setVisibility(View.INVISIBLE);
					} else {
						button_club_list_add_new.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (editSearchbox != null) {
					button_club_list_add_new.setVisibility(View.INVISIBLE);
				}
			}
			getUsersClubs();
		}
	}

	/**
	 * Method used to bind the list to adapter in this case saved on DB
	 */
	private void bindListView() {
		ClubDBHelper objClubDbHelper = new ClubDBHelper(context);
		// Reads the stored clubs; when there are none, the list view keeps whatever adapter it
		// already had.
		clubRowItems = objClubDbHelper.getUserClubs();
		if (clubRowItems.size() > 0) {
			Collections.sort(clubRowItems,comparator);
			adapter = new ClubListAdapter(ClubListActivity.this, R.layout.club_list_row_item, clubRowItems);
			clubListView.setAdapter(adapter);
		}
	}

	/**
	 * Method which fetch club details of users.
	 */
	private void getUsersClubs() {
		Log.d(TAG, "getUsersClubs is called");
		if ((profileId == null) || (profileId.isEmpty())) {
			return;
		}
		ClubManager objClubManager = new ClubManager(context);
		// Stays 0 for another profile; for the own profile it becomes the maximum that
		// ClubDBHelper reports, and it is passed to ClubManager with the id.
		long updatedMaxTime = 0;
		if (profileId.equalsIgnoreCase(loggedInUserProfileId)) {
			ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
			updatedMaxTime = objClubDBHelper.getMaxColumnData();
			objClubDBHelper.close();
		}

		objClubManager.getUsersClubs(profileId, updatedMaxTime,
				new CustomListener.GetClubsListener() {

					@Override
					public void onNoConnectionAvailable() {
						// Each of the three callbacks dismisses the dialog that init or
						// triggerSearch showed before reporting its outcome.
						if ((progressDialog!=null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
						}
						showToast(getString(R.string.no_internet_connection_available));
					}

					@Override
					public void onFailed(CustomError error) {
						if ((progressDialog!=null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
						}
						showToast(getString(R.string.unable_to_get_list));
					}

					@Override
					public void onComplete(List<Club> clubs) {
						// Assigned before the branches; the own-profile path then replaces it with
						// the database contents through bindListView.
						clubRowItems = clubs;
						if ((progressDialog!=null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
						}
						if (clubs != null) {
							Log.d(TAG,"ClubListActivity onComplete size :"+ clubs.size());
							Log.d(TAG,"ClubListActivity onComplete size :");
							// The server list is stored and then reread, so what is shown is the
							// sorted database content rather than the raw response.
							if (profileId.equalsIgnoreCase(loggedInUserProfileId)) {// Only  if user views his own clubs.
								saveClubInDB(clubs);
								bindListView();
							} else {
								Collections.sort(clubs,comparator);
								adapter = new ClubListAdapter(context,R.layout.club_list_row_item, clubs);
								clubListView.setAdapter(adapter);
							}
						} else {
							// A null result for the own profile still shows the stored clubs; for
							// another profile the list is left as it was.
							if (profileId.equalsIgnoreCase(loggedInUserProfileId)) {
								bindListView();
							}
						}

					}
				});
	}

	/**
	 * Method used to save the club detail in DB
	 * @param clubs
	 */
	private void saveClubInDB(List<Club> clubs) {
		Log.d(TAG, "saveClubInDB is called ");
		ClubDBHelper objClubDbHelper = new ClubDBHelper(context);
		Club objClub = new Club();
		ListIterator<Club> listClub = clubs.listIterator();
		while (listClub.hasNext()) {
			objClub = listClub.next();
			objClub.setMembershipStatus("member");
			objClubDbHelper.insertOrUpdate(objClub);
		}
		objClubDbHelper.close();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_club_list_add_new:
				// Before AddNewClubActivity starts, the stored flag
				// "is_finishing_add_new_club_activity" is set and the two size keys and the member
				// name list are removed from the same preferences file.
				SharedPreferences sharedPreferences = getSharedPreferences("CPB_Shared_Preferences", BaseActivity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("is_finishing_add_new_club_activity", true);
				editor.remove("add_new_member_array_size");
				editor.remove("existing_member_array_size");
				editor.remove("club_existing_member_profile_name_list");
				editor.commit();
				Intent intent = new Intent(context, AddNewClubActivity.class);
				startActivity(intent);
				break;			
			// Cancel and search call the same toggle; its current state decides whether the box
			// opens or closes.
			case R.id.btn_cancel:
				toggleSearchVisibility();
				break;
			case R.id.btn_search:
				toggleSearchVisibility();
				break;
			case R.id.btnSearchAllClubs:
				//validate search text input
				if(editSearchbox.getText().toString().trim().length() == 0) {
					showToast(getString(R.string.search_string_empty_message));
					return;
				}
				// From here on, every keystroke also goes to the server until the search box is
				// closed.
				isOnlineSearch = true;
				if (btnSearchAllClubs != null) {
					btnSearchAllClubs.setVisibility(View.GONE);
				}
				if (editSearchbox.getText().length() > 0) {
						handler.removeMessages(TRIGGER_SEARCH_SERVER);
						// Any pending trigger is removed first, so only one server search fires
						// 1000 ms after this press.
						handler.sendEmptyMessageDelayed(TRIGGER_SEARCH_SERVER, 1000);
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

				break;
		}
	}
	/**
	 * Perform search by calling webservice
	 */
	private void searchInAllClubs(String searchText) {
		searchAllClubs = false;
		String searchQuery = searchText;
		ClubManager objClubManager = new ClubManager(context);
		objClubManager.searchClub(searchQuery, new CustomListener.GetClubsListener() {

					@Override
					public void onNoConnectionAvailable() {
						if ((progressDialog!=null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
						}
						showToast(getString(R.string.no_internet_connection_available));
					}

					@Override
					public void onFailed(CustomError error) {
						if ((progressDialog!=null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
						}
						showToast(getString(R.string.unable_to_get_list));
					}

					@Override
					public void onComplete(List<Club> clubs) {
						if ((progressDialog!=null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
						}
						if (clubs != null) {
							Collections.sort(clubs,comparator);
							clubRowItems = clubs;
							adapter = new ClubListAdapter(ClubListActivity.this,R.layout.club_list_row_item, clubs);
							clubListView.setAdapter(adapter);
						}
					}
				});
	}

	/**
	 * Method used to toggle search view
	 */
	private void toggleSearchVisibility() {
		if (!isSearchBoxVisible) {
			if (editSearchbox != null) {
				editSearchbox.setVisibility(View.VISIBLE);
				isSearchBoxVisible = true;
				btnCancel.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.INVISIBLE);
				button_club_list_add_new.setVisibility(View.INVISIBLE);
				headerText.setVisibility(View.INVISIBLE);

				editSearchbox.requestFocus();
				clubLayoutHeader.setBackgroundColor(Color.parseColor("#E0E0E0"));
				searchAllClubs = true;
				if (btnSearchAllClubs != null) {
					btnSearchAllClubs.setVisibility(View.VISIBLE);
				}
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else if (isSearchBoxVisible) {
			if (editSearchbox != null) {
				// Clearing the text fires onTextChanged while isOnlineSearch is still set. In
				// online mode this queues a trigger that finds the box empty and reloads the
				// list.
				editSearchbox.setText("");
				editSearchbox.setVisibility(View.GONE);
				headerText.setVisibility(View.VISIBLE);
				isSearchBoxVisible = false;
				isOnlineSearch = false;
				btnCancel.setVisibility(View.INVISIBLE);
				btnSearch.setVisibility(View.VISIBLE);
				clubLayoutHeader.setBackgroundColor(Color.parseColor("#014C25"));
				searchAllClubs = false;
				if (btnSearchAllClubs != null) {
					btnSearchAllClubs.setVisibility(View.GONE);
				}
				// A null profile id also hides the add button.
				if ((profileId == null) || (!profileId.equalsIgnoreCase(loggedInUserProfileId))) {
					button_club_list_add_new.setVisibility(View.INVISIBLE);
				} else {
					button_club_list_add_new.setVisibility(View.VISIBLE);
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
			}
		}
	}

	/**
	 * Message code for the handler; each sender removes pending copies before posting, so only the
	 * latest scheduled search runs.
	 */
	private static final int TRIGGER_SEARCH_SERVER = 1;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// In online mode every keystroke restarts the 1000 ms server timer. Otherwise the own
		// stored clubs are searched right away, with "*" appended, so "ab" is looked up as "ab*".
		if (isOnlineSearch) {
			handler.removeMessages(TRIGGER_SEARCH_SERVER);
			handler.sendEmptyMessageDelayed(TRIGGER_SEARCH_SERVER, 1000);
		} else if (profileId != null && profileId.equalsIgnoreCase(loggedInUserProfileId)) {
			if ((s.toString().trim()!= null) && (!s.toString().isEmpty())) {
				getClubSearchResult(s.toString() + "*");
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean  isHandled = false;	
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editSearchbox.getWindowToken(), 0);
			isHandled = true;
			if(isOnlineSearch) {
				// search on server
				handler.removeMessages(TRIGGER_SEARCH_SERVER);
				handler.sendEmptyMessageDelayed(TRIGGER_SEARCH_SERVER, 10);
			}
		}
		return isHandled;
	}

	private void getClubSearchResult(String searchfilter) {
		// Only the logged-in user's clubs are stored, so another profile's list is reloaded from the
		// server.
		if (profileId != null && !profileId.equalsIgnoreCase(loggedInUserProfileId)) {
			getUsersClubs();
			return;
		}
		ClubDBHelper objClubDbHelper = new ClubDBHelper(context);
		// The filter comes with a trailing "*", so "ab*" (length 3) goes to the database search,
		// while a bare "*" (length 1) loads all stored clubs. The result is shown unsorted.
		if (searchfilter.length() > 1) {
			clubRowItems = objClubDbHelper.getClubSearchResult(searchfilter);
		} else {
			clubRowItems = objClubDbHelper.getUserClubs();
		}
		objClubDbHelper.close();
		if (clubRowItems != null) {
			adapter = new ClubListAdapter(context, R.layout.club_list_row_item,clubRowItems);
			clubListView.setAdapter(adapter);
		}
	}

	/**
	 * Created on the thread that builds the activity, so its messages, and the UI work in
	 * triggerSearch, run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TRIGGER_SEARCH_SERVER) {
				triggerSearch();
			}
		}

		// The dialog is created here when init did not create one, which happens when no profile
		// id was passed.
		private void triggerSearch() {
			// The query is read when the message fires, not when it was posted, so the text
			// present after the last keystroke is what gets sent.
			String searchQuery = editSearchbox.getText().toString().trim();
			if(!searchQuery.isEmpty()) {
				// search on server
				if (progressDialog == null) {
					// The same dialog is reused across searches; searchInAllClubs's callbacks
					// dismiss it.
					progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
				}
				progressDialog.show();
				searchInAllClubs(searchQuery);
			} else {
				// A blank query reloads the whole list through the "*" path.
				getClubSearchResult("*");
			}
		}
	};


	/**
	 * Registered for "app_notifications_updated" in init and onResume; each broadcast only
	 * recounts the stored notifications.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setNotificationCount();
		}
	};
	/**
	 * A count above zero is shown as its number, so 3 shows "3"; zero hides the badge.
	 */
	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
		int appNotificationCount  =  appNotificationDBHelper.getAppNotificationCount();
		if(appNotificationCount > 0) {
			appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void registerForAppNotification() {
		// Uses the filter built in onCreate, so only local broadcasts with that action reach the
		// receiver.
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void unregisterForAppNotification() {
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	 @Override
	 protected void onPause() {
	 	super.onPause();
	 	// Stops badge updates while another screen is in front; onResume registers the receiver
	 	// again.
	 	unregisterForAppNotification();
	 }

}
