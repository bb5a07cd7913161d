/*
 * Shows the trips of either one profile or one club, loaded through TripManager and, for the
 * logged-in user, saved to and then reread from TripDBHelper before display. Both onCreate and
 * onNewIntent run init, which reads "profile_id" or "club_id" from the intent, sets the title and
 * starts the fetch. getTripsListener then either calls sortTrips directly or, for clubs, first
 * walks allTrips one status request at a time. sortTrips splits trips by status, sorts them and
 * hands one combined list to the adapter. An active trip panel shows live distance and pauses or
 * resumes the trip, and a row long press exposes a leave action.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.TripListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener.ClubListener;
import com.dradario.android.p1.listener.CustomListener.GetTripsListener;
import com.dradario.android.p1.listener.CustomListener.GetUserTripDetailListener;
import com.dradario.android.p1.listener.CustomListener.RequestListener;
import com.dradario.android.p1.listener.CustomListener.UserProfileListener;
import com.dradario.android.p1.listener.TripDistanceChangeListner;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripDistanceManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.util.TripUtil;
import com.drarofen.android.sharedlib.model.CustomError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives distance updates through onTripDistanceChange and row long presses through
 * onItemLongClick. The public onClick(View) dispatches on the clicked view's id.
 */
public class TripListActivity extends BaseFragmentActivity implements TripDistanceChangeListner,OnItemLongClickListener{

	private static final String TAG = TripListActivity.class.getName();

	/**
	 * Values for selectedTabIndex. The scheduled tab shows the active trip panel and the create
	 * button, and the completed tab hides both.
	 */
	private static final int SCHEDULED_TRIPS = 0;

	private static final int COMPLETED_TRIPS = 1;
	private ProfileManager profileManager;
	private TripManager tripManager;
	private ProfileDBHelper profileDBHelper;
	private TripListAdapter tripListAdapter;
	private ListView tripListView;

	private TextView appNotificationCountTextView;
	private TextView emptyTextView;
	private TextView titleTextView;
	private TextView sourceDestinationTextView;
	private TextView distanceCoveredTextView;
	private TextView totalDistanceTextView;
	private TextView scheduledByTextView;
	private TextView scheduledByValueTextView;
	private RelativeLayout activeTripView;
	private Button pauseResumeTripButton;
	private DradarioProgressDialog dradarioProgressDialog;
	private Context context;
	private String profileId;
	private TripDBHelper tripDBHelper;
	/**
	 * Reused by updateTripStatusOnServer for every pause or resume request. It is recreated there
	 * if null.
	 */
	UserTripDetail userTripDetail;
	private String clubId;
	private ClubManager clubManager;
	private ClubDBHelper clubDBHelper;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	private String loggedInUserProfileId;
	/**
	 * Trips from the latest fetch. For the logged-in user's own list, sortTrips replaces it with
	 * the full contents of the local trip table.
	 */
	private List<Trip> allTrips;
	/**
	 * Cursor for the one-trip-at-a-time status requests. It must be reset to 0 before a walk
	 * starts, as getTripsListener does for clubs.
	 */
	private int tripIndex;
	/**
	 * After sortTrips this holds the scheduled trips followed by the completed ones. It backs the
	 * adapter, so a list position indexes straight into it.
	 */
	private List<Trip> scheduledTrips;
	private List<Trip> completedTrips;
	/**
	 * Parses trip dates in the day-month-year form for tripListSortComparator. The fixed English
	 * locale keeps parsing independent of the device settings.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Set to null by each init and loaded lazily from the database by setActiveTrip, so a new
	 * intent picks up the current active trip.
	 */
	private Trip activeTrip;
	private TripDistanceManager tripDistanceManager;
	private int selectedTabIndex;
	private ImageButton createNewTripButton;
	
	
	ImageButton activetripoptionpausebutton,activetripoptionstopbutton,activetripoptionbackbutton;
	RelativeLayout ActivetripContentLayout,ActivetripOptionLayout,ActivetripMainLayout;
	/**
	 * Tracks whether the active trip panel currently shows its option buttons instead of its
	 * content.
	 */
	boolean isActivetripOptionVisible =false;
	RelativeLayout triplistoptionlayout;
	RelativeLayout triplistcontentlayout;
	/**
	 * True while some row shows its option layout. The next long press uses it, together with view
	 * and the two row layouts, to restore that row first.
	 */
	boolean isOptionMenuVisible=false;
	View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trip_list_activity);

		// Kept so the anonymous listeners and the managers below can use the activity as their
		// Context.
		context = this;
		((DradarioApplication) getApplication()).sendScreen(TAG);

		dateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);


		appNotificationCountTextView =  (TextView) findViewById(R.id.text_view_header_notification_count);
		distanceCoveredTextView = (TextView)findViewById(R.id.textView_trip_list_active_trip_distance_covered);
		sourceDestinationTextView = (TextView)findViewById(R.id.textView_trip_list_active_trip_source_destination);
		totalDistanceTextView = (TextView)findViewById(R.id.textView_trip_list_active_trip_total_distance);
		scheduledByTextView = (TextView)findViewById(R.id.textView_trip_list_active_trip_trip_scheduled_by);
		scheduledByValueTextView = (TextView)findViewById(R.id.textView_trip_list_active_trip_trip_scheduled_by_value);
		pauseResumeTripButton = (Button)findViewById(R.id.button_trip_list_active_trip_pause_resume_trip);
		titleTextView = (TextView) findViewById(R.id.textView_trip_list_title);
		titleTextView.setSelected(true);
		emptyTextView = (TextView) findViewById(android.R.id.empty);
		
		
		
		ActivetripMainLayout=(RelativeLayout)findViewById(R.id.relativeLayout_trip_list_active_trip);
		ActivetripContentLayout=(RelativeLayout)findViewById(R.id.activetripcontent);
		ActivetripOptionLayout=(RelativeLayout)findViewById(R.id.activetripoption);
		activetripoptionpausebutton=(ImageButton)findViewById(R.id.activetrippausebutton);
		
		
		
		createNewTripButton = (ImageButton) findViewById(R.id.button_trip_list_add);
		
		tripListView = (ListView) findViewById(R.id.listView_trips);
		tripListView.setOnItemClickListener(onItemClickListener);
		tripListView.setOnItemLongClickListener(this);
		
		activeTripView = (RelativeLayout) findViewById(R.id.relativeLayout_trip_list_active_trip);

		// The list shows emptyTextView whenever the adapter has no rows. setSelectedTab changes
		// its text per tab.
		tripListView.setEmptyView(emptyTextView);

		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
		profileManager = new ProfileManager(context);
		tripManager = new TripManager(context);
		tripDBHelper = new TripDBHelper(context);
		clubManager = new ClubManager(context);
		clubDBHelper = new ClubDBHelper(context);
		profileDBHelper = new ProfileDBHelper(context);
		// The logged-in id decides whether a list is the user's own. Only the own list is stored
		// locally, shows the active trip and may create trips.
		loggedInUserProfileId = profileManager.getCurrentProfile().getId();

		// Registers this activity as the distance listener. onResume and onPause add and remove it
		// again while the panel is visible.
		tripDistanceManager = TripDistanceManager.getTripDistanceManager(this, this);

		// init runs before setSelectedTab. For the own profile init calls sortTrips synchronously,
		// and setActiveTrip loads activeTrip there. setSelectedTab can then show the panel based
		// on it.
		init(getIntent());
		setSelectedTab(SCHEDULED_TRIPS);
		registerForAppNotification();

		// Created after init, so the local sort above has already built the adapter from the
		// database before allTrips is reset here.
		userTripDetail = new UserTripDetail();
		allTrips = new ArrayList<Trip>();
		
		// A long press on the active trip panel swaps its content for the option buttons. The
		// activetripBackButton case in onClick swaps them back.
		ActivetripMainLayout.setOnLongClickListener(new OnLongClickListener() {
		
		
			@Override
			public boolean onLongClick(View v) {
				// Swap the active trip content for its option buttons
				ActivetripContentLayout.setVisibility(View.GONE);
				ActivetripOptionLayout.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	/**
	 * Applies a tab's empty text, active panel visibility and create button visibility, and
	 * records the tab in selectedTabIndex. On the scheduled tab the create button shows for any
	 * club list or the user's own list and is hidden for another person's list.
	 */
	private void setSelectedTab(int selectedTab){
		switch (selectedTab) {
		case SCHEDULED_TRIPS:
			selectedTabIndex = SCHEDULED_TRIPS;
			emptyTextView.setText(this.getString(R.string.no_scheduled_trips));
			createNewTripButton.setVisibility(View.VISIBLE);
			activeTripView.setVisibility((activeTrip==null)?View.GONE:View.VISIBLE);
			if(clubId!=null && !clubId.isEmpty()){
				createNewTripButton.setVisibility(View.VISIBLE);
			}else if(profileId!=null && profileId.equalsIgnoreCase(loggedInUserProfileId)){
				createNewTripButton.setVisibility(View.VISIBLE);
			}else{
				createNewTripButton.setVisibility(View.GONE);
			}
			break;
		case COMPLETED_TRIPS:
			selectedTabIndex = COMPLETED_TRIPS;
			emptyTextView.setText(this.getString(R.string.no_completed_trips));
			// INVISIBLE rather than GONE, so the header keeps the button's space.
			createNewTripButton.setVisibility(View.INVISIBLE);
			activeTripView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs init again, so the same instance can switch between a profile list and a club list
	 * without being recreated.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		init(intent);
	}

	/**
	 * Resets profileId, clubId, activeTrip and the title, then starts loading. For the own profile
	 * it sorts the local trips at once and then fetches, passing the value getMaxColumnData
	 * returns; other profiles pass 0. For another profile the title comes first from the cached
	 * profile and then from the server. For a club with no cached copy, the club details are
	 * fetched first and the trip request is made from that callback.
	 */
	private void init(Intent intent) {
		setNotificationCount();

		profileId = null;
		activeTrip = null;
		clubId = null;
		titleTextView.setText(this.getString(R.string.trips));
		profileId = intent.getStringExtra("profile_id");
		clubId = intent.getStringExtra("club_id");

		// A fresh dialog per init. sortTrips or the failure callbacks dismiss it.
		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);

		if(profileId != null && !profileId.isEmpty()){
			if(profileId.equalsIgnoreCase(loggedInUserProfileId)){
				createNewTripButton.setVisibility(View.VISIBLE);
				// Shows cached trips from the local database before the network request below
				// returns.
				sortTrips();
			}else{
				createNewTripButton.setVisibility(View.INVISIBLE);
				Profile profile = profileDBHelper.getProfile(profileId);
				if(profile!=null)
					titleTextView.setText(profile.getName() + " " + this.getString(R.string.trips));

				profileManager.getUserProfile(profileId, new UserProfileListener() {

					@Override
					public void onNoConnectionAvailable() {}

					@Override
					public void onFailed(CustomError errorDetail) {}

					@Override
					public void onComplete(Profile profile) {
						titleTextView.setText(profile.getName() + " " + getString(R.string.persons_trips));
					}
				});
			}
			if(dradarioProgressDialog!=null)
				dradarioProgressDialog.show();
			long updatedMaxTime = 0;
			if(profileId.equalsIgnoreCase(loggedInUserProfileId)){		
				TripDBHelper objTripDBHelper = new TripDBHelper(context);
				updatedMaxTime= objTripDBHelper.getMaxColumnData() ;							
				objTripDBHelper.close();
			} 
			// getTripsListener handles the result for both the own list and other profiles' lists.
			tripManager.getUserTrips(profileId,updatedMaxTime,getTripsListener);
		}else if(clubId != null && !clubId.isEmpty()){

			if(dradarioProgressDialog!=null)
				dradarioProgressDialog.show();
			// A cached club lets the title and the trip fetch start without first waiting on
			// getClubDetails.
			Club club = clubDBHelper.getClub(clubId);
			if(club!=null){
				titleTextView.setText(club.getClubName() + " " + this.getString(R.string.trips));
				tripManager.getClubTrips(clubId, getTripsListener);
			}else{
				clubManager.getClubDetails(clubId, new ClubListener() {

					@Override
					public void onNoConnectionAvailable() {
						if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
							dradarioProgressDialog.dismiss();
						}
					}

					@Override
					public void onFailed(CustomError errorDetail) {
						if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
							dradarioProgressDialog.dismiss();
						}
					}

					@Override
					public void onComplete(Club club) {
						titleTextView.setText(club.getClubName() + " " + getString(R.string.trips));
						tripManager.getClubTrips(club.getClubId(), getTripsListener);
						if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
							dradarioProgressDialog.dismiss();
						}
					}
				});
			}

		}
	}

	/**
	 * Shared result handler for profile and club trip fetches. On failure or no connection it
	 * dismisses the dialog and shows a toast, leaving the current list as it is. If neither
	 * profileId nor clubId is set, a successful result is stored but not displayed.
	 */
	GetTripsListener getTripsListener = new GetTripsListener() {

		@Override
		public void onNoConnectionAvailable() {
			if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
				dradarioProgressDialog.dismiss();
			}
			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError errorDetail) {
			if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
				dradarioProgressDialog.dismiss();
			}
			showToast(getString(R.string.unable_to_get_trip_list));
		}

		@Override
		public void onComplete(List<Trip> trips) {
			allTrips = trips;
			if(profileId != null){
				// Own trips are marked "member" and saved one by one. sortTrips then rereads the
				// table, so the list shows the merged local data rather than just this response.
				if(profileId.equalsIgnoreCase(loggedInUserProfileId)){
					for(int ctr = 0; ctr < allTrips.size(); ctr++){
						Trip localTrip = allTrips.get(ctr);
						localTrip.setMembershipStatus("member");
						tripDBHelper.insertOrUpdate(localTrip);
					}					
				}
				sortTrips();
			}else if(clubId != null && !clubId.isEmpty()){
				// Club trips carry the owner's progress, so each one gets a status request before
				// sorting.
				tripIndex = 0;
				startUpdatingClubTripStatus();
			}
		}
	};

	/**
	 * Rebuilds scheduledTrips and completedTrips from allTrips. A non-null status other than
	 * ongoing, paused or completed counts as scheduled, "completed" counts as completed, and
	 * ongoing, paused or null trips are left out. For example, statuses "scheduled", "ongoing",
	 * "completed" and null give one scheduled row, then one completed row. Nothing is rebuilt or
	 * dismissed when allTrips is null.
	 */
	private void sortTrips() {
		scheduledTrips = new ArrayList<Trip>();
		completedTrips = new ArrayList<Trip>();
		// setActiveTrip runs before the reread, so the panel reflects the database even if the
		// list below is empty.
		if(profileId!=null && profileId.equalsIgnoreCase(loggedInUserProfileId)){
			setActiveTrip();
			allTrips = tripDBHelper.getUserTrips(null);
		}
		if(allTrips!=null){
			for(int ctr = 0; ctr < allTrips.size(); ctr++){
				Trip tempTrip = allTrips.get(ctr);
				if(tempTrip.getStatus()!=null && (!tempTrip.getStatus().equalsIgnoreCase("ongoing")
						&& !tempTrip.getStatus().equalsIgnoreCase("paused")
						&& !tempTrip.getStatus().equalsIgnoreCase("completed"))){
					scheduledTrips.add(tempTrip);
				}else if(tempTrip.getStatus()!=null && tempTrip.getStatus().equalsIgnoreCase("completed")){
					completedTrips.add(tempTrip);
				}
			}
			Collections.sort(scheduledTrips,tripListSortComparator);
			Collections.sort(completedTrips,tripListSortComparator);
			// Completed trips are appended after the scheduled ones, so one adapter and one set of
			// positions cover both.
			scheduledTrips.addAll(completedTrips);
			tripListAdapter = new TripListAdapter(context,scheduledTrips,this.getString(R.string.scheduled_trip));
			if(dradarioProgressDialog!=null && dradarioProgressDialog.isShowing()){
				dradarioProgressDialog.dismiss();
			}

			tripListView.setAdapter(tripListAdapter);
		}	
	}

	/**
	 * Shows the active trip panel only on the scheduled tab, loading activeTrip from the database
	 * once per init. Distance is stored as a meter string and shown as whole kilometers: "2750"
	 * becomes 2.75, which displays as 2. Parse errors and a null distance are caught, so the
	 * finally block still fills in the route, total distance, icons and scheduler.
	 */
	private void setActiveTrip() {
		if(activeTrip==null){
			activeTrip = tripDBHelper.getActiveTrip();
		}			
		
		if(activeTrip!=null && selectedTabIndex == SCHEDULED_TRIPS){
			activeTripView.setVisibility(View.VISIBLE);
			try {
				Double objDistance = Double
						.valueOf(activeTrip.getDistanceTravelled());

				int distanceInKMs = (int) (objDistance / 1000);
				distanceCoveredTextView.setText(String.valueOf(distanceInKMs));

			} catch (NumberFormatException objNumberFormatException) {
				objNumberFormatException.printStackTrace();
			}catch (NullPointerException e) {

			}finally{
				sourceDestinationTextView.setText(TripUtil.getDisplayabledTripSourceDestination(activeTrip));
				totalDistanceTextView.setText(activeTrip.getTripDistance() + " Kms ");
				pauseResumeTripButton.setBackgroundResource((activeTrip.getStatus().equalsIgnoreCase("ongoing"))?R.drawable.btn_pause_trip_normal:R.drawable.btn_play_trip_normal);
				activetripoptionpausebutton.setImageResource((activeTrip.getStatus().equalsIgnoreCase("ongoing"))?R.drawable.ico_action_black_pause:R.drawable.ico_action_black_play);
				// The scheduler name is taken from the current profile when the user owns the
				// trip, otherwise from the local profile table. Only if both fail does it come
				// from a server request.
				Profile schedulerProfile = null;
				if(profileManager.getCurrentProfile().getId().equalsIgnoreCase(activeTrip.getTripOwnerId())){
					schedulerProfile = profileManager.getCurrentProfile();
				}
				if(schedulerProfile==null)
					schedulerProfile = profileDBHelper.getProfile(activeTrip.getTripOwnerId());

				if(schedulerProfile!=null){
					scheduledByValueTextView.setText(schedulerProfile.getName());
				}else{
					profileManager.getUserProfile(activeTrip.getTripOwnerId(), new UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {
							if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
								dradarioProgressDialog.dismiss();
							}
						}

						@Override
						public void onFailed(CustomError errorDetail) {
							if(errorDetail!=null && errorDetail.getErrorMessage()!=null)
								Log.i(TAG,errorDetail.getErrorMessage());
							if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
								dradarioProgressDialog.dismiss();
							}
						}

						@Override
						public void onComplete(Profile profile) {
							scheduledByValueTextView.setText(profile.getName());
						}
					});
				}
			}

		}else{
			activeTripView.setVisibility(View.GONE);
		}
	}

	/**
	 * position indexes scheduledTrips, including the completed trips appended after the scheduled
	 * ones. A trip with an id that the user is not a member of only produces a toast. A null trip
	 * id skips the membership check and opens the details without "trip_id".
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
			String tripIdClicked;
			Intent tripDetailIntent = new Intent(context,TripDetailActivity.class);
			tripIdClicked = scheduledTrips.get(position).getTripId();
			tripDetailIntent.putExtra("trip_type", "non_active_trip");
			if(tripIdClicked!=null && !tripDBHelper.isTripMember(tripIdClicked)){
				showToast(getString(R.string.not_member_of_trip_message));
			}else{

				tripIndex=0;
				if(tripIdClicked != null &&  !tripIdClicked.equalsIgnoreCase("")){
					tripDetailIntent.putExtra("trip_id", tripIdClicked);
				}
				if(profileId != null && !profileId.isEmpty()){
					tripDetailIntent.putExtra("profile_id", profileId);
				}else if(clubId != null && ! clubId.isEmpty()){
					tripDetailIntent.putExtra("club_id",clubId);
				}			
				startActivity(tripDetailIntent);
			}
		}
	};

	/**
	 * Requests the detail of trip tripIndex for profileId. updateTripStatus then applies the
	 * result and advances the cursor, so requests run one after another and never overlap. It ends
	 * with sortTrips once the index passes the end.
	 */
	private void startUpdatingUserTripStatus() {
		if(allTrips.size()-1>=tripIndex){
			Trip localTrip = allTrips.get(tripIndex);
			UserTripDetail userTrip = new UserTripDetail();
			userTrip.setProfileId(profileId);
			userTrip.setTripId(localTrip.getTripId());
			tripManager.getUserTripDetail(userTrip, new GetUserTripDetailListener() {

				@Override
				public void onNoConnectionAvailable() {
					updateTripStatus(null);
				}

				@Override
				public void onFailed(CustomError errorDetail) {
					updateTripStatus(null);			
				}

				@Override
				public void onComplete(UserTripDetail userTripDetail) {
					updateTripStatus(userTripDetail);
				}
			});
		}else{
			sortTrips();
		}
	}

	/**
	 * Copies distance, time, status and profile from the detail into trip tripIndex. A null
	 * detail, from a failure or no connection, leaves the trip unchanged but still advances. The
	 * trip is saved only for the user's own list. With three trips, indexes 0, 1 and 2 are
	 * requested, then the cursor reaches 3 and sortTrips runs.
	 */
	private void updateTripStatus(UserTripDetail userTripDetail){
		if(allTrips.size()-1>=tripIndex){
			Trip localTrip = allTrips.get(tripIndex);
			if(userTripDetail != null){
				localTrip.setDistanceTravelled(userTripDetail.getDistanceTravelled());
				localTrip.setTimeTravelled(userTripDetail.getTimeTravelled());
				localTrip.setStatus(userTripDetail.getTripStatus());
				localTrip.setProfileId(userTripDetail.getProfileId());
			}
			if(profileId.equalsIgnoreCase(loggedInUserProfileId)){
				tripDBHelper.insertOrUpdate(localTrip);
			}
			tripIndex++;
			if(allTrips.size()-1>=tripIndex){
				startUpdatingUserTripStatus();
			}else{
				sortTrips();
			}
		}else{
			sortTrips();
		}
	}

	/**
	 * The club version of the sequential status fetch uses each trip owner's profile. The next
	 * trip is requested only from the listener's callbacks.
	 */
	private void startUpdatingClubTripStatus() {


		// An empty list goes straight to sortTrips. A failed or unreachable request skips that
		// trip unchanged, and nothing in this walk is written to the database.
		if(allTrips.size()-1>=tripIndex){

			Trip localTrip = allTrips.get(tripIndex);
			UserTripDetail userTrip = new UserTripDetail();
			userTrip.setProfileId(localTrip.getTripOwnerId());
			userTrip.setTripId(localTrip.getTripId());
			tripManager.getUserTripDetail(userTrip, new GetUserTripDetailListener() {

				@Override
				public void onNoConnectionAvailable() {
					tripIndex++;
					startUpdatingClubTripStatus();
				}

				@Override
				public void onFailed(CustomError errorDetail) {
					tripIndex++;
					startUpdatingClubTripStatus();
				}

				@Override
				public void onComplete(UserTripDetail userTripDetail) {
					// The bounds are checked again inside the callback because tripIndex and
					// allTrips are fields that can change while the request is in flight.
					if(allTrips.size()-1>=tripIndex){
						Trip localTrip = allTrips.get(tripIndex);
						localTrip.setDistanceTravelled(userTripDetail.getDistanceTravelled());
						localTrip.setTimeTravelled(userTripDetail.getTimeTravelled());
						localTrip.setStatus(userTripDetail.getTripStatus());
						localTrip.setProfileId(userTripDetail.getProfileId());
						tripIndex++;
						if(allTrips.size()-1>=tripIndex){
							startUpdatingClubTripStatus();
						}else{
							sortTrips();
						}
					}else{
						sortTrips();
					}
				}
			});
		}else{
			sortTrips();
		}
	}

	/**
	 * Handles clicks by view id. The add button clears the stored add-trip member data before
	 * opening AddNewTripActivity. A panel click opens the active trip's details. The two pause
	 * controls toggle the trip between ongoing and paused.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_trip_list_add:
			// Store values to clear trip data.
			SharedPreferences sharedPreferences = getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_finishing_add_new_trip_activity", true);
			editor.remove("existing_member_array_size");
			editor.remove("trip_existing_member_profile_name_list");
			editor.remove("add_new_member_array_size");
			// commit writes synchronously, so the cleared values are in place before
			// AddNewTripActivity starts.
			editor.commit();

			Intent createNewTripIntent = new Intent(context, AddNewTripActivity.class);
			// clubId is null for profile lists, so the new trip then has no club extra.
			createNewTripIntent.putExtra("club_id", clubId);
			startActivity(createNewTripIntent);

			break;

		case R.id.relativeLayout_trip_list_active_trip:
			tripIndex =0;
			Intent tripDetailIntent = new Intent(context,TripDetailActivity.class);
			if(activeTrip!=null && activeTrip.getTripId()!=null){
				tripDetailIntent.putExtra("trip_id", activeTrip.getTripId());
			}
			tripDetailIntent.putExtra("trip_type", "Active Trip");
			tripDetailIntent.putExtra("profile_id", profileId);
			tripDetailIntent.putExtra("club_id", clubId);
			startActivity(tripDetailIntent);
			break;
			
		case R.id.activetripBackButton:
			ActivetripContentLayout.setVisibility(View.VISIBLE);
			ActivetripOptionLayout.setVisibility(View.GONE);
			break;

		// The order is status change, service pause or resume, local save, then server update.
		// Resuming also re-adds this activity as the distance listener so the panel keeps
		// updating. This case also switches the option icon, which the panel button case does not.
		case R.id.activetrippausebutton:
			if(activeTrip.getStatus().equalsIgnoreCase("ongoing")){
				pauseResumeTripButton.setBackgroundResource(R.drawable.btn_play_trip_normal);
				activetripoptionpausebutton.setImageResource(R.drawable.ico_action_black_play);
				activeTrip.setStatus("paused");
				tripDistanceManager.pauseService();
				tripDBHelper.insertOrUpdate(activeTrip);
				updateTripStatusOnServer();
			}else{
				pauseResumeTripButton.setBackgroundResource(R.drawable.btn_pause_trip_normal);
				activetripoptionpausebutton.setImageResource(R.drawable.ico_action_black_pause);
				activeTrip.setStatus("ongoing");
				tripDistanceManager.resumeService();
				tripDBHelper.insertOrUpdate(activeTrip);
				updateTripStatusOnServer();
				tripDistanceManager.addListener(this);
			}	
			break;

		case R.id.button_trip_list_active_trip_pause_resume_trip:
			if(activeTrip.getStatus().equalsIgnoreCase("ongoing")){
				pauseResumeTripButton.setBackgroundResource(R.drawable.btn_play_trip_normal);
				activeTrip.setStatus("paused");
				tripDistanceManager.pauseService();
				tripDBHelper.insertOrUpdate(activeTrip);
				updateTripStatusOnServer();
			}else{
				pauseResumeTripButton.setBackgroundResource(R.drawable.btn_pause_trip_normal);
				activeTrip.setStatus("ongoing");
				tripDistanceManager.resumeService();
				tripDBHelper.insertOrUpdate(activeTrip);
				updateTripStatusOnServer();
				tripDistanceManager.addListener(this);
			}
			break;

		default:
			break;
		}		
	}

	/**
	 * Sets the panel button to its pause background. The option icon follows the status: pause
	 * when ongoing, play otherwise.
	 */
	OnClickListener onClickListener  = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(activeTrip.getStatus().equalsIgnoreCase("ongoing")){
				pauseResumeTripButton.setBackgroundResource(R.drawable.btn_pause_trip_normal);
				activetripoptionpausebutton.setImageResource(R.drawable.ico_action_black_pause);
			}else{
				pauseResumeTripButton.setBackgroundResource(R.drawable.btn_pause_trip_normal);
				activetripoptionpausebutton.setImageResource(R.drawable.ico_action_black_play);
			}
		}
	};
	/**
	 * Restores the row whose options were opened last before opening this row's options, so at
	 * most one row shows them at a time. The tapped trip and its position are captured for the
	 * delete button, which leaves the trip with request type "left".
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView,
			final int position, long id) {
		if(isOptionMenuVisible){
			hideOptionView(view, triplistoptionlayout, triplistcontentlayout);
		}
		view = itemView;
		triplistcontentlayout = (RelativeLayout)itemView.findViewById(R.id.triplistcontent);
		triplistoptionlayout = (RelativeLayout)itemView.findViewById(R.id.triplistoption);
		showoptionview(view, triplistoptionlayout, triplistcontentlayout);
		ImageButton backbutton=(ImageButton)itemView.findViewById(R.id.triplistBackButton);
		final String tripId = scheduledTrips.get(position).getTripId();
		final Trip trip = scheduledTrips.get(position);
		ImageButton deleteButton = (ImageButton)itemView.findViewById(R.id.triplistdeletebutton);
		backbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideOptionView(v, triplistoptionlayout, triplistcontentlayout);
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideOptionView(v, triplistoptionlayout, triplistcontentlayout);
				joinOrLeaveTrip(trip, trip.getTripId(), "left", position);
			}
		});
		
		// Returns true, so the long press is marked as consumed.
		return true;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the row's height steady while content and options swap.
	 */
	void showoptionview(View convertview,RelativeLayout optionlayout,RelativeLayout contentlayout)
	{
		contentlayout.setVisibility(View.INVISIBLE);
		optionlayout.setVisibility(View.VISIBLE);
		isOptionMenuVisible = true;
	}
	void hideOptionView(View convertview,RelativeLayout optionlayout,RelativeLayout contentlayout)
	{
		contentlayout.setVisibility(View.VISIBLE);
		optionlayout.setVisibility(View.INVISIBLE);
		isOptionMenuVisible = false;
	}
	/**
	 * Sorts newer dates first. On the same date it orders by source, then destination, both
	 * case-insensitive. For example, two trips on one day with sources "Beta" and "alpha" put
	 * "alpha" first. If either date fails to parse, the exception is caught and the pair compares
	 * as equal.
	 */
	Comparator<Trip> tripListSortComparator = new Comparator<Trip>() {

		@Override
		public int compare(Trip lhs, Trip rhs) {
			int result = 0;
			try {
				Date lhsDate = dateFormat.parse(lhs.getTripDate());
				Date rhsDate = dateFormat.parse(rhs.getTripDate());
				if(lhsDate.after(rhsDate)){
					return -1;
				}else if(lhsDate.before(rhsDate)){
					return 1;
				}else{
					//If dates are same sort according to trip source
					result = lhs.getTripSource().compareToIgnoreCase(rhs.getTripSource());
					
					//If dates and source are same sort according to trip destination
					if(result == 0){
						result = lhs.getTripDestination().compareToIgnoreCase(rhs.getTripDestination());
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * Shows the unread count badge when the count is above zero, otherwise hides it while keeping
	 * its space. It runs from init and from every "app_notifications_updated" broadcast.
	 */
	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(
				context);
		int unreadAppNotificationCount = appNotificationDBHelper.getAppNotificationCount();
		if (unreadAppNotificationCount > 0) {
			appNotificationCountTextView.setText(String.valueOf(unreadAppNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void registerForAppNotification() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// The receiver is kept in a field so onDestroy can unregister it.
		localBroadcastManager.registerReceiver(appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		}, intentFilter);
	}

	/**
	 * Sends a join or leave request for the logged-in user. A "left" request from the trip's owner
	 * is only logged and never sent. On success the local row is deleted, the row at position is
	 * removed from scheduledTrips and a new adapter is set. Position comes from the long press, so
	 * it matches only while scheduledTrips has not been rebuilt since.
	 */
	private void joinOrLeaveTrip(final Trip selectedTrip, final String tripId,
			String requestType, final int position) {
		JoinOrLeaveTripRequest joinOrLeaveTripRequest = new JoinOrLeaveTripRequest();
		joinOrLeaveTripRequest.setTripId(tripId);
		joinOrLeaveTripRequest.setProfileId(loggedInUserProfileId);
		
			if (selectedTrip.getTripOwnerId().equalsIgnoreCase(loggedInUserProfileId)
				&& requestType.equalsIgnoreCase("left")) {
			Log.i("tag","cant delete");
		} else {
			final DradarioProgressDialog objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context,false);
			if (objProgressDialog != null) {
				objProgressDialog.show();
			}
			
			joinOrLeaveTripRequest.setRequestType(requestType);
			tripManager.joinOrLeaveTrip(joinOrLeaveTripRequest,new RequestListener() {
							
							@Override
							public void onNoConnectionAvailable() {
								if (objProgressDialog != null
										&& objProgressDialog.isShowing()) {
									objProgressDialog.dismiss();
								}
								Log.i("Tag","No Connection");
							}							
							@Override
							public void onFailed(CustomError errorDetail) {
								if (objProgressDialog != null
										&& objProgressDialog.isShowing()) {
									objProgressDialog.dismiss();
								}
								
								if(errorDetail!=null && errorDetail.getErrorMessage()!=null)
								Log.i(TAG, errorDetail.toString());
							}
			
							@Override
							public void onComplete() {
								if (objProgressDialog != null
										&& objProgressDialog.isShowing()) {
									objProgressDialog.dismiss();
								}
								Log.i("Tag","Left Trp");
								tripDBHelper.delete(tripId);
								scheduledTrips.remove(position);
								tripListAdapter = new TripListAdapter(context,scheduledTrips,"Scheduled Trips");
								tripListView.setAdapter(tripListAdapter);
								
							}
						});
		}
	}
			

	/**
	 * Updates the covered distance only while the panel is visible, truncating meters to whole
	 * kilometers: 1999 meters shows as 1.
	 */
	@Override
	public void onTripDistanceChange(int distanceInMeters, String currentTime, Location location) {
		if(activeTripView.getVisibility()==View.VISIBLE){
			try {
				Double objDistance = Double
						.valueOf(distanceInMeters);

				int distanceInKMs = (int) (objDistance / 1000);
				distanceCoveredTextView.setText(String.valueOf(distanceInKMs));

			} catch (NumberFormatException objNumberFormatException) {
				objNumberFormatException.printStackTrace();
			}
		}		
	}



	/**
	 * Sends activeTrip's current status for the logged-in user. It must run after the status has
	 * been changed on activeTrip, as the pause and resume paths do. Failures only toast, so the
	 * local status stays changed even if the server update fails.
	 */
	private void updateTripStatusOnServer() {
		if(userTripDetail==null)
			userTripDetail = new UserTripDetail();
		userTripDetail.setTripStatus(activeTrip.getStatus());
		userTripDetail.setProfileId(loggedInUserProfileId);
		userTripDetail.setTripId(activeTrip.getTripId());
		tripManager.updateUserTripDetail(userTripDetail, new RequestListener() {

			@Override
			public void onNoConnectionAvailable() {
				if(dradarioProgressDialog!=null && dradarioProgressDialog.isShowing()){
					dradarioProgressDialog.dismiss();
				}
				showToast(getString(R.string.no_internet_connection_available));				
			}

			@Override
			public void onFailed(CustomError errorDetail) {
				if(errorDetail!=null && errorDetail.getErrorMessage()!=null)
					Log.i(TAG, errorDetail.getErrorMessage());
				if(dradarioProgressDialog!=null && dradarioProgressDialog.isShowing()){
					dradarioProgressDialog.dismiss();
				}
				showToast(getString(R.string.unable_to_update_trip_status));
			}

			@Override
			public void onComplete() {
				if(dradarioProgressDialog!=null && dradarioProgressDialog.isShowing()){
					dradarioProgressDialog.dismiss();
				}				
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the listener is removed and added under the same visibility
		// condition.
		if(activeTripView.getVisibility()==View.VISIBLE){
			tripDistanceManager.removeListener();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(activeTripView.getVisibility()==View.VISIBLE){
			tripDistanceManager.addListener(this);
		}
	}

	/**
	 * Dismisses a still-showing dialog when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
			dradarioProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the receiver added in registerForAppNotification so broadcasts stop reaching
		// this destroyed activity.
		if(localBroadcastManager != null && appNotificationReceiver != null){
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}

		if(dradarioProgressDialog != null && dradarioProgressDialog.isShowing()){
			dradarioProgressDialog.dismiss();
		}
	}

}
