/*
 * Collects the details of a new trip, or edits an existing one, and sends it to the server through
 * TripManager. onCreate picks a mode from the intent extras: a preset club ("club_id"), editing a
 * stored trip ("trip_id"), a prefilled route ("best_route_detail"), or a blank form. Start and end
 * locations come from autocomplete suggestions or the device geocoder. Once both are known,
 * GetDistanceTask asks a directions web service for the driving distance. Chosen buddies and
 * existing members pass through the "CPB_Shared_Preferences" file, and after a successful save the
 * trip is written to the local TripDBHelper. Selected buddies may then be invited, and the screen
 * moves to the trip list or the trip detail screen.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.AutoCompleteAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.LatestStatusDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener.ClubListener;
import com.dradario.android.p1.listener.CustomListener.GetUserProfilesListener;
import com.dradario.android.p1.listener.CustomListener.InviteBuddiesListener;
import com.dradario.android.p1.listener.CustomListener.RequestListener;
import com.dradario.android.p1.listener.CustomListener.TripListener;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.LatestStatus;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitation;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class is used to provide the user interface and user interaction for add
 * new trip
 */
public class AddNewTripActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Holds this activity itself, set at the start of onCreate; helpers, dialogs and intents all
	 * take it, so nothing that needs it may run before onCreate.
	 */
	Context context;

	/* Screen name sent to the application tracker */
	private static final String TAG = AddNewTripActivity.class.getName();
	/**
	 * Names of the edited trip's other members, each followed by ", ", for example "Ann, Bob, ".
	 * getUserProfilesListener builds it, and onActivityResult and setTripMemberList re-read it
	 * from preferences.
	 */
	private String strExistingdBuddie = "";
	private Button btnSelectBuddy, btnSelectClub;
	private ImageButton btnAddTrip, imgButtonAddBuddies,
			imgButtonCancelAddBuddies;
	/**
	 * Holds the trip date as "dd-MM-yyyy" plus a trailing space, written by pickerListener; in
	 * edit mode it shows the first ten characters of the stored date.
	 */
	private EditText startDate;
	private ImageButton imgButtonInviteBuddies;
	private ImageButton imgButtonInviteClub;
	private AutoCompleteTextView etStartLocation;
	private AutoCompleteTextView etEndLocation;
	private TextView textTripHeader;
	private EditText etAddBuddies;
	private EditText descriptionEditText;
	/**
	 * Holds the distance as a bare number; the editor listener and GetDistanceTask both strip unit
	 * text before writing here.
	 */
	private EditText etDistanceView;
	private ProfileManager objProfileManager;
	private TripManager tripManager;
	/**
	 * localBroadcastManager and appNotificationReceiver are set in registerForAppNotification and
	 * released in onDestroy, which checks both for null first.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	/**
	 * Shared by the club-name lookup and the member lookup in setTripDetails; every callback
	 * dismisses it only while it is showing, so a second dismiss does nothing.
	 */
	ProgressDialog updateProgressDialog;

	/**
	 * Variable used to check the trip detail update mode
	 */
	private boolean editMode;

	/**
	 * variable is used to store the trip id of selected trip
	 */
	private String editTripId;

	/**
	 * variable is used to store the current year
	 */
	private int currentYear;

	/**
	 * variable is used to store the current month
	 */
	private int currentMonth;

	/**
	 * variable is used to store the current day in month
	 */
	private int currentDay;

	/**
	 * True when the trip members are buddies rather than a club
	 */
	private boolean usersBuddyMode;

	/**
	 * Variable used to check the buddies selection in add/update mode
	 */
	private boolean isFinishing;

	/**
	 * The "CPB_Shared_Preferences" file, also opened locally in setTripMemberList and onDestroy
	 * under the same name and mode.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Profile ids of newly chosen buddies. A non-empty list makes both save paths call
	 * inviteBuddyToTrip before leaving the screen; choosing a club clears it, so no invitations
	 * follow.
	 */
	ArrayList<String> selectedBuddies;
	/**
	 * Tracks whether the two invite buttons are shown; onClick flips it and hides them again after
	 * a choice.
	 */
	private boolean isSelectOptionVisible;

	/**
	 * Array used to store the existing trip member list
	 */
	private ArrayList<String> existingTripMemberList;
	/**
	 * The trip loaded from the local database in edit mode; getUserProfilesListener reads its
	 * owner id to leave the owner out of the member list.
	 */
	Trip objEditTrip;
	/**
	 * Set from the "club_id" extra or the club chooser. It becomes the trip's club only when
	 * usersBuddyMode is false, and any non-empty value makes a save add a LatestStatus record.
	 */
	String selectedClubId = null;
	/**
	 * True when the edited trip already has a club id; setTripMemberList then shows the cached
	 * club name instead of buddy names.
	 */
	boolean trip_is_added_for_club = false;
	/**
	 * Club id of the trip being edited. While set, onClick refuses member changes, and
	 * goToNextScreenForUpdateTrip passes it on.
	 */
	String update_clubId_for_trip = null;
	String update_clubName_for_trip = null;
	/**
	 * Created in onCreate; the save callbacks recreate it if it is null before recording a club
	 * status.
	 */
	LatestStatusDBHelper latestStatusDbHelper;
	/**
	 * Badge for the unread app notification count, kept current by setNotificationCount.
	 */
	private TextView appNotificationCountTextView;
	/**
	 * Device locale code from SharedPreferenceManager, stored on every trip this screen saves.
	 */
	String countryCode;

	/**
	 * Builds the screen, then wires every listener and helper before choosing a mode. The intent
	 * extras are checked in a fixed order: a non-empty club_id wins over trip_id, and trip_id wins
	 * over best_route_detail. init() runs last, after any prefilled text is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_trip_activity);
		context = AddNewTripActivity.this;
		DradarioApplication application = (DradarioApplication) getApplication();
		application.sendScreen(TAG);
		// get the Shared Preferences methods
		sharedPreferences = context.getSharedPreferences(
				"CPB_Shared_Preferences", MODE_PRIVATE);
		// Defaults to true, so a first launch in edit mode fetches members from the server.
		// onDestroy stores isFinishing(), so false means the last instance was destroyed without
		// finishing, and setTripDetails then rebuilds members from preferences.
		isFinishing = sharedPreferences.getBoolean(
				"is_finishing_add_new_trip_activity", true);
		// get the TripManager class instance
		tripManager = new TripManager(context);
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
		// Shows the stored count now; the receiver registered next keeps it current while the
		// screen is alive.
		setNotificationCount();
		registerForAppNotification();

		// get the device country code
		countryCode = SharedPreferenceManager.getDeviceLocale(context);

		imgButtonAddBuddies = (ImageButton) findViewById(R.id.buttonAdd_buddies);
		imgButtonAddBuddies.setOnClickListener(this);
		imgButtonCancelAddBuddies = (ImageButton) findViewById(R.id.cancleaddnewtrip);
		imgButtonCancelAddBuddies.setOnClickListener(this);
		imgButtonInviteBuddies = (ImageButton) findViewById(R.id.buttoninvite_buddies);
		imgButtonInviteClub = (ImageButton) findViewById(R.id.buttoninvite_club);
		imgButtonInviteBuddies.setOnClickListener(this);
		imgButtonInviteClub.setOnClickListener(this);

		imgButtonStartDate = (ImageButton) findViewById(R.id.buttonStart_date);
		imgButtonStartDate.setOnClickListener(this);

		btnAddTrip = (ImageButton) findViewById(R.id.buttonAdd_trip);
		btnAddTrip.setOnClickListener(this);
		etStartLocation = (AutoCompleteTextView) findViewById(R.id.editText_start_location);
		etEndLocation = (AutoCompleteTextView) findViewById(R.id.editText_end_location);

		textTripHeader = (TextView) findViewById(R.id.textView_new_trip);

		etAddBuddies = (EditText) findViewById(R.id.add_buddies);

		descriptionEditText = (EditText) findViewById(R.id.editText_trip_description);
		// set click listener for Add Buddies button & EditText
		etAddBuddies.setOnClickListener(this);
		startDate = (EditText) findViewById(R.id.editText_start_date);
		startDate.setOnClickListener(this);

		etDistanceView = (EditText) findViewById(R.id.editText_calculated_distance);
		etDistanceView.setOnEditorActionListener(onEditorActionListener);
		// Invokes the editor listener once at start; with an empty field it changes nothing.
		etDistanceView.onEditorAction(EditorInfo.IME_ACTION_DONE);

		// set the values of etStartLoaction, etEndLocation from Auto complete
		etStartLocation.setAdapter(new AutoCompleteAdapter(this));
		// Each field gets its own adapter. Its items are Address objects, as the item click
		// listeners in init cast them.
		etEndLocation.setAdapter(new AutoCompleteAdapter(this));

		objProfileManager = new ProfileManager(context);

		latestStatusDbHelper = new LatestStatusDBHelper(context);
		// get date
		final Calendar c = Calendar.getInstance();
		// currentYear, currentMonth (0-based) and currentDay are read once here and serve as the
		// date picker's default and earliest allowed date.
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH);
		currentDay = c.get(Calendar.DAY_OF_MONTH);

		selectedBuddies = new ArrayList<String>();

		existingTripMemberList = new ArrayList<String>();

		// a club id preselects the club, a trip id opens the trip for update
		String club_id = getIntent().getStringExtra("club_id");

		// A club found in the local database is preselected. The members field and add-buddies
		// button are then disabled, so only this club can be chosen. If the club is not found, the
		// form stays blank.
		if (club_id != null && !club_id.isEmpty()) {
			ClubDBHelper clubDBHelper = new ClubDBHelper(context);
			Club club = clubDBHelper.getClub(club_id);
			if (club != null) {
				etAddBuddies.setText(club.getClubName());
				etAddBuddies.setEnabled(false);
				imgButtonAddBuddies.setEnabled(false);
				selectedClubId = club_id;
			}
		} else if (getIntent().getStringExtra("trip_id") != null) {
			// Edit mode: the header changes and setTripDetails fills the form from the stored trip
			// with this id.
			editTripId = getIntent().getStringExtra("trip_id");
			editMode = true;
			// set header title text
			textTripHeader
					.setText(getResources().getString(R.string.update_a_trip));
			setTripDetails(editTripId);
		} else if (getIntent().getStringArrayListExtra("best_route_detail") != null) {
			// The list must hold at least three entries, read as start, destination and distance;
			// fewer entries throw IndexOutOfBoundsException.
			ArrayList<String> list = getIntent().getStringArrayListExtra(
					"best_route_detail");
			String Source = list.get(0);
			String Destinition = list.get(1);
			String KM = list.get(2);
			setTripDetailsForBestRoute(Source, Destinition, KM);

		} else {
			// Plain create mode with an empty form.
			editMode = false;
			textTripHeader
					.setText(getResources().getString(R.string.create_trips));
		}

		// Listeners are attached only after the prefill above, so the setText calls made there do
		// not reach the text watchers.
		init();
	}

	/**
	 * Keeps startAddress and endAddress in step with the two location fields: a chosen suggestion
	 * stores its Address and starts a distance lookup, and any typing drops it.
	 */
	private void init() {

		etStartLocation.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// AutoCompleteTextView replaces the field text before calling this listener, so
				// the watcher clears the old address first and the chosen one set here survives.
				startAddress = (Address) adapterView
						.getItemAtPosition(position);
				calculateDistanceBetweenStartAndEndLocation();

			}
		});

		etEndLocation.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				endAddress = (Address) adapterView.getItemAtPosition(position);
				calculateDistanceBetweenStartAndEndLocation();
			}
		});

		etStartLocation.addTextChangedListener(clearAddressOnEdit(true));
		etEndLocation.addTextChangedListener(clearAddressOnEdit(false));
	}

	/**
	 * Returns a watcher for one field: isSource true clears startAddress, false clears endAddress.
	 */
	private TextWatcher clearAddressOnEdit(final boolean isSource) {
		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even one character, discards the stored Address so old coordinates are
				// not saved with new text; the next lookup geocodes the typed text instead.
				if (isSource)
					startAddress = null;
				else
					endAddress = null;
			}
		};
	}

	// calculate Distance between two Loaction
	Address startAddress, endAddress;

	/**
	 * Runs after either suggestion is chosen. It fills in missing addresses from the typed text
	 * and, once both are known, starts GetDistanceTask. For example, a picked start plus a typed,
	 * unpicked end "Lyon" geocodes only the end. The result is kept if the field still reads
	 * "Lyon" when the lookup returns.
	 */
	private void calculateDistanceBetweenStartAndEndLocation() {

		// The field texts and lookup flags below are captured here on the UI thread, because views
		// must not be read from doInBackground.
		final Geocoder coder = new Geocoder(this);
		final String startText = etStartLocation.getText().toString();
		final String endText = etEndLocation.getText().toString();
		// A field is looked up only when it has no stored Address and is not empty.
		final boolean lookUpStart = startAddress == null && !startText.isEmpty();
		final boolean lookUpEnd = endAddress == null && !endText.isEmpty();

		// The device geocoder is used only when no suggestion was picked from the list. The first
		// match for the typed text is taken. An IOException leaves the address null, so no
		// distance is requested. The lookup runs on a background thread.
		new AsyncTask<Void, Void, Address[]>() {

			@Override
			protected Address[] doInBackground(Void... params) {
				// Slot 0 is the start and slot 1 the end; a null slot means no lookup, no match,
				// or an IOException.
				Address[] results = new Address[2];

				if (lookUpStart)
					try {
						// Asks for at most one match and takes it; an empty or null result leaves
						// the slot null.
						List<Address> startResults = coder.getFromLocationName(
								startText, 1);
						if (startResults != null && !startResults.isEmpty())
							results[0] = startResults.get(0);
					} catch (IOException e) {
						e.printStackTrace();
					}

				if (lookUpEnd)
					try {
						List<Address> endResults = coder.getFromLocationName(
								endText, 1);
						if (endResults != null && !endResults.isEmpty())
							results[1] = endResults.get(0);
					} catch (IOException e) {
						e.printStackTrace();
					}

				return results;
			}

			@Override
			protected void onPostExecute(Address[] results) {
				// A match is used only while its field still holds the text that was looked up.
				if (startAddress == null && results[0] != null
						&& startText.equals(etStartLocation.getText().toString()))
					startAddress = results[0];
				if (endAddress == null && results[1] != null
						&& endText.equals(etEndLocation.getText().toString()))
					endAddress = results[1];

				// If either address is still missing, no distance is requested and the distance
				// field keeps its current text.
				if (startAddress != null && endAddress != null) {
					// Coordinates are compared with exact double equality, which catches two
					// entries that resolve to the same point.
					if (startAddress.getLatitude() == endAddress.getLatitude()
							&& startAddress.getLongitude() == endAddress.getLongitude())
						showToast(getString(R.string.same_start_end_location));
					else {
						// A new task is made per lookup; init must run before execute because
						// doInBackground reads only the values init copies.
						GetDistanceTask getDistance = new GetDistanceTask();
						getDistance.init(startAddress, endAddress, etDistanceView);
						getDistance.execute();
					}
				}
			}
		}.execute();

	}

	/**
	 * set trip detail while trip create by the trip BEST ROUTE functionality...
	 * 
	 * @param Source
	 * @param Destinition
	 * @param KM
	 */
	private void setTripDetailsForBestRoute(String Source, String Destinition,
			String KM) {
		// Only text is set; startAddress and endAddress stay null, so this trip is saved without
		// coordinates unless a later lookup fills them.
		etStartLocation.setText(Source);
		etEndLocation.setText(Destinition);
		etDistanceView.setText(KM);
	}

	/**
	 * setTripDetail() sets detail of selected trip in the screen
	 * 
	 * @param edit_TripId
	 */
	private void setTripDetails(String edit_TripId) {

		// Fills the form from the locally stored trip, then loads the members. For a club trip it
		// loads the club name, locally or from the server; otherwise it loads the member profiles
		// from the server. When the last instance did not finish, it restores the members from
		// preferences instead.
		if (edit_TripId != null) {

			TripDBHelper objTripDBHelper = new TripDBHelper(context);
			objTripDBHelper.getReadableDatabase();
			objEditTrip = objTripDBHelper.getTripDetails(edit_TripId);

			if (objEditTrip != null) {
				descriptionEditText.setText(objEditTrip.getDescription());

				if (objEditTrip.getTripSource().trim() != null) {
					etStartLocation.setText(objEditTrip.getTripSource().trim());
				}
				if (objEditTrip.getTripDestination().trim() != null) {
					String destinationVALUE = objEditTrip.getTripDestination()
							.trim();
					// Text from the first "*" onward is dropped from the destination, so "Lyon*2"
					// shows as "Lyon".
					if (destinationVALUE.indexOf("*") != -1) {
						destinationVALUE = destinationVALUE.substring(0,
								destinationVALUE.indexOf("*"));
					}
					etEndLocation.setText(destinationVALUE);
				}

				// Keeps the first ten characters, the dd-MM-yyyy part that onCreateDialog parses;
				// a stored date shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				if (objEditTrip.getTripDate().trim() != null)
					startDate.setText(objEditTrip.getTripDate().trim()
							.substring(0, 10));

				if (objEditTrip.getTripDistance().trim().toString() != null)
					etDistanceView.setText(objEditTrip.getTripDistance().trim()
							.toString());

				// Any club id marks this as a club trip, which then locks the members field in
				// onClick.
				if (objEditTrip.getTripClubId() != null) {
					update_clubId_for_trip = objEditTrip.getTripClubId()
							.toString();
					trip_is_added_for_club = true;
				}

				// On a fresh start the members are fetched; after a recreation, setTripMemberList
				// reads what was saved to preferences.
				if (isFinishing) {

					if (trip_is_added_for_club) {
						ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
						final Club objClub = new Club();
						final SharedPreferences.Editor editor = sharedPreferences
								.edit();

						// The local club table is tried first; only when it has no row is the
						// server asked, behind a progress dialog.
						Club objClubs = objClubDBHelper
								.getClub(update_clubId_for_trip);
						if (objClubs != null) {
							update_clubName_for_trip = objClubs.getClubName();

							// The club name is cached under "club_name" so setTripMemberList can
							// show it again after the screen is recreated.
							editor.putString("club_name",
									update_clubName_for_trip);
							editor.commit();
							etAddBuddies.setText(update_clubName_for_trip);
						} else {
							// The dialog is stored in the field so the ClubListener callbacks can
							// dismiss it.
							updateProgressDialog = new ProgressDialog(context);
							updateProgressDialog
									.setMessage(getString(R.string.loading_trip_details_for_update));
							updateProgressDialog.show();
							ClubManager objClubManager = new ClubManager(
									context);
							objClubManager.getClubDetails(
									update_clubId_for_trip,
									new ClubListener() {

										@Override
										public void onNoConnectionAvailable() {
											if (updateProgressDialog != null
													&& updateProgressDialog
															.isShowing())
												updateProgressDialog.dismiss();
										}

										@Override
										public void onFailed(CustomError error) {
											if (updateProgressDialog != null
													&& updateProgressDialog
															.isShowing())
												updateProgressDialog.dismiss();
										}

										@Override
										public void onComplete(Club club) {
											if (updateProgressDialog != null
													&& updateProgressDialog
															.isShowing())
												updateProgressDialog.dismiss();

											update_clubName_for_trip = club
													.getClubName();

											editor.putString("club_name",
													update_clubName_for_trip);
											editor.commit();
											etAddBuddies
													.setText(update_clubName_for_trip);

										}
									});
						}

						// Makes the members field non-focusable for club trips; its click listener
						// still runs and shows the already-scheduled toast.
						etAddBuddies.setFocusable(false);
					} else {
						updateProgressDialog = new ProgressDialog(context);
						updateProgressDialog
								.setMessage(getString(R.string.loading_trip_details_for_update));
						updateProgressDialog.show();
						TripManager objTripManager = new TripManager(context);
						// The member profiles arrive in getUserProfilesListener, which dismisses
						// the same updateProgressDialog.
						objTripManager.getTripMembers(edit_TripId,
								getUserProfilesListener);
					}

				} else {
					// Rebuilds the members text from the preference keys written before the last
					// instance was destroyed.
					setTripMemberList();
				}
			}

		}
	}

	/**
	 * Strips unit text from the distance when the keyboard action fires. Everything from the first
	 * "k", then from the first "K", is cut off and the rest is trimmed. For example, "12.5 km"
	 * becomes "12.5".
	 */
	OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String strDistance = v.getText().toString().trim();
			if (strDistance.indexOf("k") != -1)
				strDistance = strDistance.substring(0,
						strDistance.indexOf("k")).trim();
			if (strDistance.indexOf("K") != -1)
				strDistance = strDistance.substring(0,
						strDistance.indexOf("K")).trim();

			// An empty result leaves the field unchanged rather than clearing it.
			if (!strDistance.isEmpty())

				etDistanceView.setText(strDistance);

			// Returning true marks the editor action as handled, for every action id.
			return true;
		}
	};

	/**
	 * Get the list of buddies for selected trip
	 */
	GetUserProfilesListener getUserProfilesListener = new GetUserProfilesListener() {

		// On any outcome the loading dialog is dismissed first; on failure a toast is shown and
		// the members field keeps its text.
		@Override
		public void onNoConnectionAvailable() {
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();

			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError customError) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();
			showToast(getString(R.string.unable_to_get_trip_member_list));
		}

		// Turns the returned profiles into the members text and the id list, then saves both to
		// preferences for later restores.
		@Override
		public void onComplete(List<Profile> profiles) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();
			/**
			 * Trip memeber list contains Existing Trip members and the trip
			 * owner
			 **/
			if (profiles != null) {
				// Starts a fresh id list on each completion, so ids from an earlier response are
				// not kept.
				existingTripMemberList = new ArrayList<String>();

				/**
				 * collect the names & ids of all members except the trip owner
				 **/
				for (int j = 0; j < profiles.size(); j++) {

					// The owner is skipped by a case-insensitive id match against objEditTrip,
					// which setTripDetails loads before the request is sent.
					if (!profiles.get(j).getId().toString()
							.equalsIgnoreCase(objEditTrip.getTripOwnerId().toString())) {

						if (strExistingdBuddie == null)
							strExistingdBuddie = new String();

						// Names are appended to whatever strExistingdBuddie already holds, each
						// followed by ", ".
						strExistingdBuddie = strExistingdBuddie
								+ profiles.get(j).getName().toString()
										.concat(", ");
						existingTripMemberList.add(profiles.get(j).getId()
								.toString());

					}
				}

				// Marks the trip as a buddy trip, so a save clears its club id.
				usersBuddyMode = true;

				String displayText = "";
				if (strExistingdBuddie == null)
					strExistingdBuddie = "";
				// After trimming, "Ann, Bob, " becomes "Ann, Bob,", and the last comma is cut to
				// show "Ann, Bob"; with no members the field is set to "".
				strExistingdBuddie = strExistingdBuddie.trim();
				if (strExistingdBuddie.endsWith(",")) {

					displayText = strExistingdBuddie;
					int index = displayText.lastIndexOf(",");
					displayText = displayText.substring(0, index);

				}

				etAddBuddies.setText(displayText);

				// Nothing is written when the only profile returned is the owner, so the name key
				// stays absent and a cancelled buddy choice clears the field.
				if (existingTripMemberList != null
						&& existingTripMemberList.size() > 0) {

					// Create a Shared Preference for
					// "existing_member_profileId i"
					SharedPreferences.Editor sEdit = sharedPreferences.edit();
					// Stores ids under "existing_member_profileId 0" up to n-1, together with the
					// count and the name list. The count and name list are rewritten on each pass
					// and end up the same as after the last one.
					for (int i = 0; i < existingTripMemberList.size(); i++) {
						sEdit.putString("existing_member_profileId " + i,
								existingTripMemberList.get(i));
						sEdit.putInt("existing_member_array_size",
								existingTripMemberList.size());
						sEdit.putString(
								"trip_existing_member_profile_name_list",
								strExistingdBuddie);
						sEdit.commit();

					}
				}
			}
		}
	};
	/* Image Butto Start date view */
	private ImageButton imgButtonStartDate;

	/**
	 * Dispatches every click on this screen by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.buttonAdd_trip:

			/**
			 * If edit mode trip update/create TO webserve otherwise create new
			 * trip
			 */
			create_update_Trip();
			break;

		// Leaves without saving anything.
		case R.id.cancleaddnewtrip:
			finish();
			break;

		// Both the date field and its button open the same dialog; the Activity keeps the dialog
		// built by onCreateDialog for reuse.
		case R.id.editText_start_date:
			showDialog(DATE_PICKER_ID);
			break;
		case R.id.buttonStart_date:
			showDialog(DATE_PICKER_ID);
			break;

		case R.id.add_buddies:

			// Members of a trip already scheduled for a club cannot be changed; the toast appends
			// the club name, or nothing if it is not loaded.
			if (editMode && update_clubId_for_trip != null) {

				showToast(getString(R.string.trip_is_already_scheduled_for_club_message).concat(update_clubName_for_trip != null ? update_clubName_for_trip : ""));

			} else {

				// Editing a buddy trip goes straight to the buddy chooser, with request code 5 and
				// "buddy_choose" set to "trip".
				if (editMode && update_clubId_for_trip == null) {

					usersBuddyMode = true;
					Intent intent = new Intent(context,
							BuddyChooseActivity.class);
					intent.putExtra("buddy_choose", "trip");
					startActivityForResult(intent, 5);

				} else {
					// In create mode the click only shows or hides the invite-buddies and
					// invite-club buttons.
					if (isSelectOptionVisible) {
						isSelectOptionVisible = false;
						imgButtonInviteBuddies.setVisibility(View.GONE);
						imgButtonInviteClub.setVisibility(View.GONE);
					} else {
						isSelectOptionVisible = true;
						imgButtonInviteBuddies.setVisibility(View.VISIBLE);
						imgButtonInviteClub.setVisibility(View.VISIBLE);
					}

				}
			}

			break;

		// Handled exactly like a click on the members field above.
		case R.id.buttonAdd_buddies:

			if (editMode && update_clubId_for_trip != null) {

				showToast(getString(R.string.trip_is_already_scheduled_for_club_message).concat(update_clubName_for_trip != null ? update_clubName_for_trip : ""));

			} else {

				if (editMode && update_clubId_for_trip == null) {

					usersBuddyMode = true;
					Intent intent = new Intent(context,
							BuddyChooseActivity.class);
					intent.putExtra("buddy_choose", "trip");
					startActivityForResult(intent, 5);

				} else {
					if (isSelectOptionVisible) {
						isSelectOptionVisible = false;
						imgButtonInviteBuddies.setVisibility(View.GONE);
						imgButtonInviteClub.setVisibility(View.GONE);
					} else {
						isSelectOptionVisible = true;
						imgButtonInviteBuddies.setVisibility(View.VISIBLE);
						imgButtonInviteClub.setVisibility(View.VISIBLE);
					}

				}
			}
			break;

		// Opens the buddy chooser without the "buddy_choose" extra, using request code 5, and
		// hides the two invite buttons.
		case R.id.buttoninvite_buddies:
			Intent tripSelectBuddy = new Intent(context,
					BuddyChooseActivity.class);
			startActivityForResult(tripSelectBuddy, 5);
			usersBuddyMode = true;
			isSelectOptionVisible = false;
			imgButtonInviteBuddies.setVisibility(View.GONE);
			imgButtonInviteClub.setVisibility(View.GONE);

			break;

		case R.id.buttoninvite_club:

			// Choosing a club drops any chosen buddies so no invitations follow, and turns buddy
			// mode off so selectedClubId becomes the trip's club.
			selectedBuddies.clear();
			usersBuddyMode = false;
			Intent tripSelectClub = new Intent(context, ClubChooseActivity.class);
			startActivityForResult(tripSelectClub, 4);
			isSelectOptionVisible = false;
			imgButtonInviteBuddies.setVisibility(View.GONE);
			imgButtonInviteClub.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Offers the same buddy or club choice as the two invite buttons, in a title-less dialog. It
	 * uses the same request codes (5 and 4) and the same mode flags.
	 */
	private void showDialogSelection() {
		
		final Dialog dialog1 = new Dialog(context);
		// requestFeature must run before setContentView, or Android throws an exception.
		dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog1.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog1.setContentView(R.layout.select_club_buddy_for_trip);
		dialog1.setCanceledOnTouchOutside(true);
		dialog1.setCancelable(true);
		btnSelectBuddy = (Button) dialog1.findViewById(R.id.btnSelectBuddy);
		btnSelectClub = (Button) dialog1.findViewById(R.id.btnSelectClub);

		btnSelectBuddy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				Intent tripSelectBuddy = new Intent(context,
						BuddyChooseActivity.class);
				startActivityForResult(tripSelectBuddy, 5);
				usersBuddyMode = true;
			}

		});

		btnSelectClub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog1.dismiss();

				selectedBuddies.clear();
				usersBuddyMode = false;
				Intent tripSelectClub = new Intent(context,
						ClubChooseActivity.class);
				startActivityForResult(tripSelectClub, 4);

			}
		});
		dialog1.show();
	}

	/**
	 * Request code 4 returns from the club chooser and 5 from the buddy chooser; other codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A club choice is taken only with RESULT_OK and a non-null intent; a cancelled choice
		// keeps the previous club and text.
		if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK && data != null) {

				// get the club selected for the trip
				selectedClubId = data.getStringExtra("selected_clubname_for_trip");
				String selectedClubName = data.getStringExtra("selected_clubid_for_trip");

				etAddBuddies.setText(selectedClubName);

			}
		} else {
			if (requestCode == 5) {

				// get the buddie ids selected for the trip
				if (resultCode == Activity.RESULT_OK) {
					// The chooser's result intent is not read; the chosen ids are read back from
					// preferences.
					setTripMemberList();
				} else {
					// selection cancelled, show the existing members only
					selectedBuddies.clear();
					// On a cancelled choice the field shows the existing members again. "Ann,
					// Bob," becomes "Ann, Bob"; a null or comma-less name list clears the field.
					strExistingdBuddie = sharedPreferences.getString(
							"trip_existing_member_profile_name_list", null);

					if (strExistingdBuddie != null
							&& strExistingdBuddie.trim().endsWith(",")) {
						String displayText = strExistingdBuddie;
						int index = displayText.lastIndexOf(",");
						if (index != -1) {
							displayText = displayText.substring(0, index);
							etAddBuddies.setText(displayText);
						}

					} else {
						etAddBuddies.setText("");
					}
				}

			}
		}

	}

	/**
	 * Shows the selected buddies (or the trip's club) in the members view
	 */
	private void setTripMemberList() {

		// Opens the same preferences file under a local name that hides the field.
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						"CPB_Shared_Preferences",
						Context.MODE_PRIVATE);

		// The buddy branch merges the existing member names with the names of the newly chosen
		// ids.
		if (!trip_is_added_for_club) {

			// A missing count reads as 0, which leaves selectedBuddies empty and so sends no
			// invitations.
			int size = sharedPreferences.getInt("add_new_member_array_size", 0);

			selectedBuddies = new ArrayList<String>();

			// Ids are read by index; a missing key adds a null entry.
			for (int i = 0; i < size; i++)

				selectedBuddies.add(sharedPreferences.getString(
						"add_new_selected_member_profileId " + i, null));

			ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);
			Profile profileObj = new Profile();

			/**
			 * dispaly the selected buddies profile names in etAddBuddie view
			 **/
			String strSelectedBuddie = "";
			if (selectedBuddies != null) {
				for (int i = 0; i < selectedBuddies.size(); i++) {

					// An id with no local profile adds no name, but stays in selectedBuddies and
					// is still invited.
					profileObj = objProfileDBHelper.getProfile(selectedBuddies
							.get(i));
					if (profileObj != null)
						strSelectedBuddie = strSelectedBuddie
								+ profileObj.getName().toString().concat(", ");

				}
			}

			// get the existing buddies name
			strExistingdBuddie = sharedPreferences.getString(
					"trip_existing_member_profile_name_list", null);
			// The stored name list was saved trimmed, so when present it ends with ",".
			if (strExistingdBuddie != null)
				strExistingdBuddie = strExistingdBuddie.trim();

			// This branch runs whenever existing names are stored. New names such as "Cid, Dan, "
			// lose everything from the last comma, giving "Cid, Dan", which is appended after the
			// existing text.
			if (strExistingdBuddie != null && strSelectedBuddie != null) {
				int index = strSelectedBuddie.lastIndexOf(",");
				if (index != -1) {
					strSelectedBuddie = strSelectedBuddie
							.substring(0, index);

					etAddBuddies.setText(strExistingdBuddie);
					etAddBuddies.append(strSelectedBuddie);

				} else {
					// With no new names, only the existing names are shown, without their final
					// comma.
					if (strExistingdBuddie.endsWith(",")) {

						index = strExistingdBuddie.lastIndexOf(",");
						if (index != -1) {

							strExistingdBuddie = strExistingdBuddie
									.substring(0, index);

						}

					}
					etAddBuddies.setText(strExistingdBuddie);

				}

			} else if (strExistingdBuddie == null && strSelectedBuddie != null) {

				// With no existing names, only the new names are shown; if none were chosen, the
				// field is left as it was.
				int index = strSelectedBuddie.lastIndexOf(",");
				if (index != -1) {
					strSelectedBuddie = strSelectedBuddie
							.substring(0, index);

					etAddBuddies.setText(strSelectedBuddie);

				}

			}
		} else {

			// A club trip shows the cached "club_name"; if none was cached, the field is emptied.
			update_clubName_for_trip = sharedPreferences.getString("club_name",
					null);
			etAddBuddies.setText(update_clubName_for_trip);
		}

	}

	/**
	 * create_update_Trip() validates the entered trip details and sends the
	 * new or updated trip to the server
	 */
	private void create_update_Trip() {

		// Validates the form and builds the Trip to send. Checks run in order: start empty, end
		// empty, distance empty, same text ignoring case, same coordinates, then date empty. The
		// first failing check shows a toast and nothing is sent.
		String stringDetailEnd;
		String stringDetailStartDate;

		if (etStartLocation.getText().toString().trim().isEmpty()) {
			showToast(getString(R.string.enter_start_location_message));

		} else if (etEndLocation.getText().toString().trim().isEmpty()) {

			showToast(getString(R.string.enter_end_location_message));

		} else {

			String startinput_addr = etStartLocation.getText().toString()
					.trim();

			stringDetailEnd = etEndLocation.getText().toString().trim();

			// The distance must not be blank; its number is not checked here.
			if (etDistanceView.getText().toString().trim().isEmpty())
				showToast(getString(R.string.enter_distance));
			else if (startinput_addr.equalsIgnoreCase(stringDetailEnd))
				showToast(getString(R.string.same_start_end_location));
			else if ((startAddress != null && endAddress != null)
					&& (startAddress.getLatitude() == endAddress.getLatitude() && startAddress
							.getLongitude() == endAddress.getLongitude()))
				showToast(getString(R.string.same_start_end_location));

			else {

				if (startDate.getText().toString().trim().isEmpty())

					showToast(getString(R.string.enter_trip_date_message));
				else {

					stringDetailStartDate = startDate.getText().toString()
							.trim();
					
					// The owner id stays null, and is sent as null, when the current profile id is
					// null or blank.
					String trip_ownerId = null;
					// The owner id stays null when the current profile id is null or blank.
					if (objProfileManager.getCurrentProfile().getId() != null
							&& !objProfileManager.getCurrentProfile().getId()
									.trim().isEmpty())
						trip_ownerId = objProfileManager.getCurrentProfile()
								.getId().trim();

					String strDescription = descriptionEditText.getText()
							.toString().trim();

					// Create mode sends a fresh Trip. Edit mode starts from the stored copy, so
					// fields this form does not touch keep their stored values.
					Trip objTrip = new Trip();

					/* Update Trip */
					if (editMode && editTripId != null) {

						TripDBHelper objTripDBHelper = new TripDBHelper(context);
						objTrip = objTripDBHelper.getTripDetails(editTripId);
					}

					// Coordinates are written only for known addresses. Otherwise an edited trip
					// keeps its stored ones and a new trip has none.
					if (startAddress != null) {
						objTrip.setSourceLatitude(String.valueOf(startAddress
								.getLatitude()));
						objTrip.setSourceLongitude(String.valueOf(startAddress
								.getLongitude()));
					}
					if (endAddress != null) {
						objTrip.setDestinationLatitude(String.valueOf(endAddress
								.getLatitude()));
						objTrip.setDestinationLongitude(String.valueOf(endAddress
								.getLongitude()));
					}

					objTrip.setTripDestination(stringDetailEnd);
					objTrip.setTripSource(startinput_addr);
					objTrip.setTripDate(stringDetailStartDate);
					
					if (strDescription == null)
						strDescription = "";

					objTrip.setDescription(strDescription);
					// In club mode a null selectedClubId leaves the club id as loaded, which is
					// the stored value when editing; buddy mode always clears it.
					if (!usersBuddyMode) {
						if (selectedClubId != null)
							objTrip.setTripClubId(selectedClubId);
					} else {

						objTrip.setTripClubId(null);
					}
					objTrip.setTripOwnerId(trip_ownerId);
					// Removes the R.string.km text and every "m" character, so "850 m" becomes
					// "850".
					String tripDistance = etDistanceView.getText().toString()
							.replace(getString(R.string.km), "").replace("m", "").trim();
					// A value shown in metres, such as "850 m", is converted to kilometres.
					String shownDistance = etDistanceView.getText().toString().trim();
					// Text with no "k" or "K" that ends in "m" is read as metres and divided by
					// 1000: "850 m" gives "0.85", while "12.5" and "12 km" are not converted.
					if (!shownDistance.toLowerCase().contains("k")
							&& shownDistance.endsWith("m")) {
						try {
							tripDistance = String.valueOf(Double
									.parseDouble(tripDistance) / 1000);
						} catch (NumberFormatException e) {
							// If the number cannot be parsed, the stripped text is sent as it is.
							e.printStackTrace();
						}
					}
					objTrip.setTripDistance(tripDistance);
					objTrip.setTripCountry(countryCode);
					// In edit mode nothing is sent without editTripId, and no message is shown.
					if (editMode) {

						if (editTripId != null) {
							objTrip.setTripId(editTripId);
							/* Update trip detail */
							updateTripService(objTrip);
						}
					} else
						addNewTripService(objTrip);
				}

			}

		}
	}

	/**
	 * Sends the edited trip. Only after the server accepts it is a club status recorded and the
	 * local copy replaced. Then either the selected buddies are invited or the trip detail screen
	 * opens.
	 */
	private void updateTripService(final Trip tripId) {

		final ProgressDialog objProgressDialog = new ProgressDialog(context);
		// The dialog cannot be cancelled, so the screen stays blocked until one of the three
		// callbacks dismisses it.
		objProgressDialog.setCancelable(false);
		objProgressDialog
				.setMessage(getString(R.string.loading_update_trip_request));
		objProgressDialog.show();
		TripManager objTripManager = new TripManager(context);
		objTripManager.updateTrip(tripId, new RequestListener() {

			@Override
			public void onNoConnectionAvailable() {
				if (objProgressDialog != null && objProgressDialog.isShowing())
					objProgressDialog.dismiss();
				showToast(getString(R.string.no_internet_connection_available));
			}

			@Override
			public void onFailed(CustomError customError) {
				if (objProgressDialog != null && objProgressDialog.isShowing())
					objProgressDialog.dismiss();

				showToast(getString(R.string.failed_to_update_trip));
			}

			@Override
			public void onComplete() {
				if (objProgressDialog != null && objProgressDialog.isShowing())
					objProgressDialog.dismiss();

				// For a club trip, a LatestStatus of type "UpdatedTrip" is stored, with a message
				// built from source and destination: "Updated <source> to <destination> trip.".
				if (selectedClubId != null && !selectedClubId.isEmpty()) {
					if (latestStatusDbHelper == null) {
						latestStatusDbHelper = new LatestStatusDBHelper(context);
					}
					String message = "Updated " + tripId.getTripSource()
							+ " to " + tripId.getTripDestination() + " trip.";
					LatestStatus updatedstus = new LatestStatus(selectedClubId,
							"UpdatedTrip", message);
					latestStatusDbHelper.insertOrUpdate(updatedstus);
				}

				showToast(getString(R.string.trip_updated_successfully));

				// Insert updated trip in DB
				TripDBHelper objTripDBHelper = new TripDBHelper(context);
				// The local database is written only after the server confirms the update.
				objTripDBHelper.insertOrUpdate(tripId);

				// inviteBuddyToTrip moves to the detail screen itself when it finishes; otherwise
				// the detail screen opens here.
				if (selectedBuddies != null && selectedBuddies.size() > 0) {
					String invite_from = "update";
					inviteBuddyToTrip(tripId.getTripId(), invite_from);

				} else {
					goToNextScreenForUpdateTrip();
				}

			}
		});
	}

	/**
	 * add_newTripService()
	 * 
	 * @param newTrip
	 *            : Trip object including all new trip detail
	 */
	private void addNewTripService(final Trip newTrip) {

		// Sends the new trip. The Trip returned by the server, with its assigned id, is used for
		// the status record, the user trip detail, the local copy and the invitations.
		final ProgressDialog objProgressDialog = new ProgressDialog(context);
		objProgressDialog.setCancelable(false);
		objProgressDialog
				.setMessage(getString(R.string.loading_add_new_trip_request));
		objProgressDialog.show();
		TripManager objTripManager = new TripManager(context);
		objTripManager.createTrip(newTrip, new TripListener() {

			@Override
			public void onNoConnectionAvailable() {
				if (objProgressDialog != null && objProgressDialog.isShowing())
					objProgressDialog.dismiss();
				showToast(getString(R.string.no_internet_connection_available));
			}

			@Override
			public void onFailed(CustomError customError) {
				if (objProgressDialog != null && objProgressDialog.isShowing())
					objProgressDialog.dismiss();

				showToast(getString(R.string.failed_to_create_trip));
			}

			@Override
			public void onComplete(Trip trip) {
				if (objProgressDialog != null && objProgressDialog.isShowing())
					objProgressDialog.dismiss();

				// Club trips get the same "UpdatedTrip" status record as updates, with a message
				// built from the returned trip.
				if (selectedClubId != null && !selectedClubId.isEmpty()) {
					if (latestStatusDbHelper == null) {
						latestStatusDbHelper = new LatestStatusDBHelper(context);
					}
					String message = "Updated " + trip.getTripSource() + " to "
							+ trip.getTripDestination() + " trip.";
					LatestStatus updatedstus = new LatestStatus(selectedClubId,
							"UpdatedTrip", message);
					latestStatusDbHelper.insertOrUpdate(updatedstus);
				}

				showToast(getString(R.string.trip_created_successfully));

				// The trip id comes from the server's reply, not from the Trip that was sent.
				String trip_id = trip.getTripId();
				// Update user trip detail
				trip.setStatus("scheduled");
				// The local copy is stored as a scheduled trip with zero progress, and the owner
				// as its member.
				trip.setDistanceTravelled("0");
				trip.setTimeTravelled("0");
				trip.setMembershipStatus("member");
				trip.setProfileId(trip.getTripOwnerId());

				UserTripDetail userTripDetail = new UserTripDetail();
				userTripDetail.setTripId(trip_id);
				userTripDetail.setProfileId(trip.getTripOwnerId());
				userTripDetail.setTripStatus("scheduled");
				userTripDetail.setTimeTravelled("0");
				userTripDetail.setDistanceTravelled("0");
				// The owner's user trip detail is sent without waiting: all three callbacks are
				// empty, so its outcome never affects what this screen does next.
				tripManager.updateUserTripDetail(userTripDetail,
						new RequestListener() {

							@Override
							public void onNoConnectionAvailable() {

							}

							@Override
							public void onFailed(CustomError customError) {

							}

							@Override
							public void onComplete() {

							}
						});

				// Insert updated trip in DB
				TripDBHelper objTripDBHelper = new TripDBHelper(context);
				// The returned trip, with the local fields set above, is saved to the local
				// database before the screen moves on.
				objTripDBHelper.insertOrUpdate(trip);

				// With buddies selected, navigation waits for the invitation request; otherwise
				// the trip list opens at once.
				if (selectedBuddies != null && selectedBuddies.size() > 0) {
					String invite_from = "add";
					inviteBuddyToTrip(trip_id, invite_from);

				} else
					goToNextScreen();
			}
		});

	}

	/**
	 * Sends one InvitationRequest for each selected buddy id, in list order. Every outcome,
	 * success, failure or no connection, leads to the same next screen: "add" opens the trip list
	 * and any other value opens the trip detail screen.
	 */
	private void inviteBuddyToTrip(String trip_id, final String invite_from) {

		TripInvitation objTripInvitation = new TripInvitation();
		objTripInvitation.setTripId(trip_id);

		List<InvitationRequest> invRequest = new ArrayList<InvitationRequest>();

		if (selectedBuddies != null && selectedBuddies.size() > 0) {
			for (int i = 0; i < selectedBuddies.size(); i++) {
				InvitationRequest objInvitationRequest = new InvitationRequest();
				objInvitationRequest.setBuddyId(selectedBuddies.get(i));

				// Adding at index i appends here, since the list is filled in order from 0.
				invRequest.add(i, objInvitationRequest);
			}
		}

		objTripInvitation.setInvitationRequests(invRequest);

		// invite the selected buddies to the trip on the backend
		TripManager objTripManager = new TripManager(context);
		objTripManager.inviteBuddyToTrip(objTripInvitation,
				new InviteBuddiesListener() {

					@Override
					public void onNoConnectionAvailable() {
						// A failed or offline invitation is not reported; the user simply moves
						// on.
						if (invite_from.equalsIgnoreCase("add")) {
							goToNextScreen();
						} else {
							goToNextScreenForUpdateTrip();
						}
					}

					@Override
					public void onFailed(CustomError customError) {
						if (invite_from.equalsIgnoreCase("add")) {
							goToNextScreen();
						} else {
							goToNextScreenForUpdateTrip();
						}
					}

					@Override
					public void onComplete(List<InvitationRequest> invitations) {
						if (invite_from.equalsIgnoreCase("add")) {
							goToNextScreen();
						} else {
							goToNextScreenForUpdateTrip();
						}

					}

				});

	}

	/**
	 * goToNextScreen redirect screen to TripListActivity.
	 */
	protected void goToNextScreen() {
		// Opens the trip list for the current profile and finishes this screen, so Back does not
		// return to the form.
		Intent tripListIntent = new Intent(context, TripListActivity.class);
		tripListIntent.putExtra("profile_id", objProfileManager
				.getCurrentProfile().getId().toString());
		startActivity(tripListIntent);
		finish();
	}

	/**
	 * Opens the trip detail screen and finishes this one. The trip id, profile id and club id
	 * extras are added only when they are non-null and non-empty.
	 */
	public void goToNextScreenForUpdateTrip() {
		Intent tripDetailIntent = new Intent(context, TripDetailActivity.class);
		if (editTripId != null && !editTripId.isEmpty())
			tripDetailIntent.putExtra("trip_id", editTripId);

		String profileId = objProfileManager.getCurrentProfile().getId()
				.toString();

		if (profileId != null && !profileId.isEmpty())
			tripDetailIntent.putExtra("profile_id", profileId);
		// update_clubId_for_trip is set only in edit mode, from the stored trip's club id.
		if (update_clubId_for_trip != null && !update_clubId_for_trip.isEmpty()) {
			tripDetailIntent.putExtra("club_id", update_clubId_for_trip);
		}

		startActivity(tripDetailIntent);
		finish();
	}

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;
	/**
	 * Returned by onCreateDialog; it stays null for any other dialog id.
	 */
	DatePickerDialog tripDateDialog = null;

	/**
	 * Builds the date picker once per activity. In edit mode it opens at the stored trip date,
	 * otherwise at today.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// initialize the datepicker current date for the open dailog
		switch (id) {
		case DATE_PICKER_ID:
			int year = 0;
			int month = 0;
			int day = 0;

			// Edit mode reloads the trip from the database and parses the first ten characters as
			// dd-MM-yyyy.
			if (getIntent().getStringExtra("trip_id") != null && editMode) {
				TripDBHelper objTripDBHelper = new TripDBHelper(context);
				objTripDBHelper.getReadableDatabase();
				objEditTrip = objTripDBHelper.getTripDetails(getIntent()
						.getStringExtra("trip_id"));
				String date = objEditTrip.getTripDate().trim();
				if (date != null) {
					// Characters 0-1 are the day, 3-4 the month and 6-9 the year, so the stored
					// text must follow that layout or Integer.valueOf throws.
					String dd = date.substring(0, 2);
					String mm = date.substring(3, 5);
					String yy = date.substring(6, 10);

					day = Integer.valueOf(dd);
					// DatePicker months are 0-based, so a stored month of "11" becomes 10.
					month = Integer.valueOf(mm) - 1;
					year = Integer.valueOf(yy);

				}
				objTripDBHelper.close();
			} else {
				// get date
				day = currentDay;
				month = currentMonth;
				year = currentYear;

			}

			// open datepicker dailog; dates before today are reset to today
			tripDateDialog = new DatePickerDialog(this, pickerListener, year,
					month, day) {

				// Any date before today is reset to today. Three cases trigger it: an earlier
				// year, an earlier month in this year, or an earlier day in this month. If today
				// is month index 5, day 10, then month 5 day 3 is reset and month 6 day 3 is kept.
				// Only dates changed in the picker are checked, not the opening date.
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					if (year < currentYear) {
						view.updateDate(currentYear, currentMonth, currentDay);
					}

					if (monthOfYear < currentMonth && year == currentYear) {
						view.updateDate(currentYear, currentMonth, currentDay);
					}

					if (dayOfMonth < currentDay && year == currentYear
							&& monthOfYear == currentMonth) {
						view.updateDate(currentYear, currentMonth, currentDay);
					}
				}

			};
			break;

		}
		return tripDateDialog;
	}

	/**
	 * Writes the chosen date into the start date field as "dd-MM-yyyy" plus a trailing space,
	 * which create_update_Trip trims off.
	 */
	private OnDateSetListener pickerListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selYear, int selMonth,
				int selDay) {
			int year = selYear;
			// The picker's 0-based month is turned back into 1-based: index 2 becomes 3.
			int month = selMonth + 1;
			int day = selDay;

			// Day 5 and month index 2 give "05-03-" followed by the year.
			String setDate = checkDigit(day) + "-" + checkDigit(month) + "-"
					+ year + " ";
			startDate.setText(setDate);

		}

	};

	/**
	 * Pads numbers up to 9 with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}

	/**
	 * Reads the unread count from the local notification table; a positive count is shown,
	 * otherwise the badge is hidden.
	 */
	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(
				context);
		int appNotificationCount = appNotificationDBHelper
				.getAppNotificationCount();

		if (appNotificationCount > 0) {
			appNotificationCountTextView.setText(String
					.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space in the header layout, unlike GONE.
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each local broadcast with the action "app_notifications_updated" refreshes the badge while
	 * this activity exists.
	 */
	private void registerForAppNotification() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app_notifications_updated");

		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}

	/**
	 * Releases the receiver and saves the state the next instance needs.
	 */
	@Override
	protected void onDestroy() {
		if (localBroadcastManager != null && appNotificationReceiver != null)
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		super.onDestroy();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"CPB_Shared_Preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// true when the user left the screen, false when it is being recreated; onCreate reads
		// this into the isFinishing field.
		editor.putBoolean("is_finishing_add_new_trip_activity", isFinishing());
		// Clears the member count and name list, so a later screen reads a count of 0 and no
		// names. The per-index id keys are not removed.
		editor.remove("existing_member_array_size");
		editor.remove("trip_existing_member_profile_name_list");
		editor.remove("add_new_member_array_size");

		editor.commit();
	}

	/**
	 * Asks a directions web service for the driving distance between two coordinates and writes
	 * its text form into the given field.
	 */
	private class GetDistanceTask extends AsyncTask<Void, Void, String> {
		EditText etCalculatedDisatance;
		Double lat1, long1, lat2, long2;

		/**
		 * Copies the coordinates when called, so later changes to startAddress or endAddress do
		 * not affect a running request.
		 */
		void init(Address Start, Address End, EditText DistanceView) {
			this.lat1 = Start.getLatitude();
			this.long1 = Start.getLongitude();
			this.lat2 = End.getLatitude();
			this.long2 = End.getLongitude();
			this.etCalculatedDisatance = DistanceView;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The query holds both coordinate pairs, with metric units and driving mode.
			String myUrl = "http://maps.googleapis.com/maps/api/directions/json?origin="
					+ lat1
					+ ","
					+ long1
					+ "&destination="
					+ lat2
					+ "," + long2 + "&sensor=false&units=metric&mode=driving";
			String Distance = "";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();

				// The request is sent as an HTTP POST, and the body is read fully into a string
				// before parsing.
				HttpPost httpPost = new HttpPost(myUrl);
				// obtaining the response
				HttpResponse response = httpClient.execute(httpPost,
						localContext);
				// Get the data in the entity
				InputStream in = response.getEntity().getContent();
				String input = StringUtils.convertStreamToString(in);

				JSONObject json = new JSONObject(input);
				// Takes the distance text of the first leg of the first route. Any failure,
				// whether network, no routes or a missing field, is caught, and "" is returned.
				JSONArray MainjArray = json.getJSONArray("routes");
				JSONObject innerJson = ((JSONObject) MainjArray.get(0));
				JSONArray legs = innerJson.optJSONArray("legs");
				JSONObject distance = (JSONObject) legs.get(0);
				JSONObject innerdistance = (JSONObject) distance
						.opt("distance");
				// optString yields "" when the "text" field is absent.
				Distance = innerdistance.optString("text");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return Distance;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// show the distance without the unit text
			try {
				if (etCalculatedDisatance != null) {

					// Removes the R.string.km text from the result; an empty result clears the
					// distance field.
					if (result != null && !result.isEmpty())
						etCalculatedDisatance.setText(result.replace(getString(R.string.km), ""));
					else
						etCalculatedDisatance.setText("");

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				
			}

		}
	}

}
