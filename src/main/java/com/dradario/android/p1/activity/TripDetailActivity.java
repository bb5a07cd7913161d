/*
 * Shows one trip and lets the user act on it: join, leave or reject it, start, pause, resume or
 * stop it, edit it, open its route in a map, and see its members. init loads the trip from the
 * local TripDBHelper store, or from TripManager when it is not stored. setTripDetails then resets
 * the screen in applyGenericChanges and picks a layout from the trip status and membership. Each
 * status change writes the trip locally first and then goes through updateTripStatusOnServer,
 * whose callbacks redraw the screen or, while switching trips, start the newly selected trip. The
 * selectedTrip, activeTrip and userTripDetail fields carry the state that all these steps share.
 * Distance updates from TripDistanceManager arrive through onTripDistanceChange and move the
 * slider only while this screen is registered as a listener.
 */
package com.dradario.android.p1.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.TripMemberListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.listener.TripDistanceChangeListner;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripDistanceManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitationResponse;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.receiver.ProximityIntentReceiver;
import com.dradario.android.p1.ui.CustomSliderView;
import com.dradario.android.p1.util.TripUtil;
import com.drarofen.android.sharedlib.model.CustomError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with TripDistanceManager as the distance listener. It is added while a trip is
 * active and the screen is resumed, and removed on pause or back press.
 */
public class TripDetailActivity extends BaseActivity implements TripDistanceChangeListner {

	/**
	 * The trip being shown. setTripDetailsForActiveTrip, pauseTrip and resumeTrip replace it with
	 * the locally stored active trip, so it is not always the trip named by tripId.
	 */
	private Trip selectedTrip;

	/**
	 * Position in tripMembers of the member whose trip detail is fetched next.
	 * getUserProfilesListener resets it to 0, and it advances only when a fetch completes.
	 */
	private int tripMemberIndex;

	private TextView dateTextView, descriptionTextView, scheduledByTextView, sourceAddressTextView, totalDistanceTextView, scheduledByValueTextView;
	EditText distanceCoveredTextView;
	/**
	 * Read once in onCreate from the current profile. Owner checks, requests and proximity extras
	 * all compare against it.
	 */
	private String loggedInUserProfileId;
	private ImageButton membersButton, resumeTripButton, pauseTripButton, startTripButton;
	ImageButton stopTripButton, routeButton, editTripButton, galleryButton, infoButton;

	private ImageButton leaveTripButton;
	private ImageButton joinTripButton, tripdiscription_icon;
	private ImageButton rejectInvitationButton;

	private TextView appNotificationCountTextView;

	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	private TripManager tripManager;
	private SimpleDateFormat dateFormat;

	private Context context;
	private ListView tripMemberListView;

	private TripMemberListAdapter tripMemberListAdapter;

	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static int TRIP_CAMERA_ACTIVITY_CODE = 1234;

	/**
	 * Taken from the launching intent in init. clubId is later overwritten with the trip's own
	 * club id. profileId and clubId pick the extra passed back to TripListActivity, with profileId
	 * winning when both are set.
	 */
	private String clubId, profileId, tripId;

	/**
	 * File URI handed to the camera as EXTRA_OUTPUT. onActivityResult reads it again to copy the
	 * captured image.
	 */
	private Uri outputFileUri;

	private Button takeTripIamageButton;

	private ImageView tripCategoryThumbnailImageView, rulerThumbImageView;
	private RelativeLayout footerRelativeLayout, tripControlRelativeLayout, tripDetailRelativeLayout;

	private static final String TAG = TripDetailActivity.class.getName();

	private ProfileManager profileManager;

	private TripDBHelper tripDBHelper;

	/**
	 * Payload for updateTripStatusOnServer. Its trip status is read back in the server callbacks
	 * to decide what to show, so it must hold the requested status before that call is made.
	 */
	private UserTripDetail userTripDetail;

	/**
	 * Trip the local store reports as active, read again at each start, pause, resume and stop. It
	 * is null when no trip is running.
	 */
	private Trip activeTrip;

	private TripDistanceManager tripDistanceManager;

	private DradarioProgressDialog dradarioProgressDialog;

	private File galleryDirectory;

	private List<Profile> tripMembers;

	private List<UserTripDetail> listUserTripDetails;

	private CustomSliderView slider1;

	private ProfileDBHelper profileDBHelper;

	/**
	 * Destination longitude set by addProximityAlert, and 0 until then. startTrip passes it to the
	 * distance service, so addProximityAlert must run first.
	 */
	private double DestLongitude;

	private double Destlatitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every view is bound before init runs, because init and the layout methods write to them
		// straight away.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_detail_activity);
		slider1 = (CustomSliderView) findViewById(R.id.slider1);
		context = this;
		((DradarioApplication) getApplication()).sendScreen(TAG);
		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		tripDistanceManager = TripDistanceManager.getTripDistanceManager(this, this);
		tripDetailRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_trip_detail);
		footerRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_trip_detail_footer);
		tripControlRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_trip_detail_trip_controls);
		tripCategoryThumbnailImageView = (ImageView) findViewById(R.id.imageView_trip_detail_status_thumbnail);
		rulerThumbImageView = (ImageView) findViewById(R.id.thumbBar);
		stopTripButton = (ImageButton) findViewById(R.id.button_trip_detail_stop);
		sourceAddressTextView = (TextView) findViewById(R.id.textView_trip_detail_source_destination);
		descriptionTextView = (TextView) findViewById(R.id.textView_trip_detail_activity_description);
		distanceCoveredTextView = (EditText) findViewById(R.id.textView_trip_detail_distance_covered);
		dateTextView = (TextView) findViewById(R.id.textView_trip_detail_date);
		totalDistanceTextView = (TextView) findViewById(R.id.textView_trip_detail_total_distance);
		scheduledByTextView = (TextView) findViewById(R.id.textView_trip_details_scheduled_by);
		scheduledByValueTextView = (TextView) findViewById(R.id.textView_trip_details_scheduled_by_value);
		galleryButton = (ImageButton) findViewById(R.id.button_trip_detail_gallery);
		routeButton = (ImageButton) findViewById(R.id.button_trip_detail_route);
		startTripButton = (ImageButton) findViewById(R.id.button_trip_detail_start_trip);
		pauseTripButton = (ImageButton) findViewById(R.id.button_trip_detail_pause);
		resumeTripButton = (ImageButton) findViewById(R.id.button_trip_detail_resume);
		joinTripButton = (ImageButton) findViewById(R.id.button_trip_detail_join_trip);
		leaveTripButton = (ImageButton) findViewById(R.id.button_trip_detail_leave_trip);
		editTripButton = (ImageButton) findViewById(R.id.button_trip_detail_edit_trip);
		infoButton = (ImageButton) findViewById(R.id.button_trip_detail_info);
		membersButton = (ImageButton) findViewById(R.id.button_trip_detail_members);
		rejectInvitationButton = (ImageButton) findViewById(R.id.button_trip_detail_reject_invitation);
		tripdiscription_icon = (ImageButton) findViewById(R.id.tripdiscription_flag);
		tripMemberListView = (ListView) findViewById(R.id.listView_trip_detail_members);
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
		tripMemberListView.setOnItemClickListener(onItemClickListener);
		profileManager = new ProfileManager(context);
		// Assumes a current profile exists. A null profile here would throw before the screen is
		// built.
		loggedInUserProfileId = profileManager.getCurrentProfile().getId();
		profileDBHelper = new ProfileDBHelper(context);
		tripManager = new TripManager(context);
		tripDBHelper = new TripDBHelper(context);
		distanceCoveredTextView.setSelected(true);
		infoButton.setSelected(true);
		membersButton.setSelected(false);
		// Loads the trip named in the launching intent. onNewIntent repeats this for later
		// intents.
		init(getIntent());
		// Refreshes the header badge whenever another part of the app broadcasts a notification
		// change.
		registerForAppNotification();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this instance for a different trip: init clears and re-reads the ids and redraws
		// everything.
		init(intent);
	}

	private void init(Intent intent) {
		// Refreshes the notification badge on every launch or new intent, not only when a
		// broadcast arrives.
		setNotificationCount();
		// The ids are cleared first so that an extra missing from a new intent leaves null rather
		// than the value from the previous trip.
		tripId = null;
		profileId = null;
		clubId = null;
		tripId = intent.getStringExtra("trip_id");
		clubId = intent.getStringExtra("club_id");
		profileId = intent.getStringExtra("profile_id");
		// The local copy is used when present. Otherwise the trip is fetched, and a failure leaves
		// the screen unchanged apart from a toast.
		selectedTrip = tripDBHelper.getTripDetails(tripId);

		if (selectedTrip != null) {
			setTripDetails();
		} else {
			tripManager.getTripDetails(tripId, new CustomListener.TripListener() {

				@Override
				public void onNoConnectionAvailable() {
					showToast(getString(R.string.no_internet_connection_available));
				}

				@Override
				public void onFailed(CustomError error) {
					if (error != null && error.getErrorMessage() != null) {
						Log.i(TAG, error.getErrorMessage());
					}
					showToast(getString(R.string.unable_to_get_trip_details));
				}

				@Override
				public void onComplete(Trip mTrip) {
					// A trip fetched from the server is marked as a member's trip when the local
					// store already lists the user as a member. This keeps the invited-trip layout
					// off for trips the user has joined.
					if (tripDBHelper.isTripMember(tripId)) {
						mTrip.setMembershipStatus("member");
					}
					selectedTrip = mTrip;
					setTripDetails();
				}
			});
		}
		// Members are always fetched from the server, whichever source the trip came from. Their
		// per-member details then load one request at a time through getUserProfilesListener.
		tripManager.getTripMembers(tripId, getUserProfilesListener);
	}

	/**
	 * Chooses the layout from two fields. No membership status leaves only the generic hidden
	 * state. No trip status with a membership other than "member" gives the invitation layout. No
	 * trip status for a member fetches that member's own trip detail first. Any trip status goes
	 * straight to updateTripDetails.
	 */
	private void setTripDetails() {
		clubId = selectedTrip.getTripClubId();
		String tripStatus = selectedTrip.getStatus();
		String memberStatus = selectedTrip.getMembershipStatus();
		applyGenericChanges();

		if ((memberStatus != null)) {
			// The condition holds only when tripStatus is null and memberStatus is not "member".
			// The bracketed tripStatus test cannot be true once tripStatus is null.
			if (tripStatus == null && (tripStatus != null || !memberStatus.equalsIgnoreCase("member"))) {
				setTripDetailsForInvitedTrip();
			} else if (tripStatus == null) {
				userTripDetail = new UserTripDetail();
				userTripDetail.setProfileId(loggedInUserProfileId);
				userTripDetail.setTripId(tripId);
				// The member's own status, distance and time come from the server, are stored
				// locally and then pick the layout. Failure or no connection leaves the generic
				// hidden layout in place.
				tripManager.getUserTripDetail(userTripDetail, new CustomListener.GetUserTripDetailListener() {

					@Override
					public void onNoConnectionAvailable() {

					}

					@Override
					public void onFailed(CustomError error) {

					}

					@Override
					public void onComplete(UserTripDetail userTripDetail) {
						selectedTrip.setDistanceTravelled(userTripDetail.getDistanceTravelled());
						selectedTrip.setTimeTravelled(userTripDetail.getTimeTravelled());
						selectedTrip.setStatus(userTripDetail.getTripStatus());
						selectedTrip.setProfileId(userTripDetail.getProfileId());
						tripDBHelper.insertOrUpdate(selectedTrip);
						updateTripDetails(userTripDetail.getTripStatus());
					}
				});
			} else {
				updateTripDetails(tripStatus);
			}
		}

	}

	/**
	 * Status strings are compared ignoring case. A status matching none of the branches changes
	 * nothing after applyGenericChanges. tripStatus must not be null here.
	 */
	private void updateTripDetails(String tripStatus) {
		if ((tripStatus.equalsIgnoreCase("ongoing")) || (tripStatus.equalsIgnoreCase("paused"))) {
			setTripDetailsForActiveTrip(tripStatus);
		} else if (tripStatus.equalsIgnoreCase("scheduled")) {
			setTripdetailsForScheduledTrip();
		} else if (tripStatus.equalsIgnoreCase("completed")) {
			setTripDetailsForCompletedTrip();
		} else if (tripStatus.equalsIgnoreCase(getString(R.string.trip_status_not_set))) {
			selectedTrip.setStatus("scheduled");
			setTripdetailsForScheduledTrip();
		}
	}

	/**
	 * Makes the base panels visible and then loads the active trip from the local store. When none
	 * is stored, only those base views change and the controls below stay as they were.
	 */
	private void setTripDetailsForActiveTrip(String tripStatus) {
		footerRelativeLayout.setVisibility(View.VISIBLE);
		galleryButton.setVisibility(View.VISIBLE);
		routeButton.setVisibility(View.VISIBLE);
		editTripButton.setVisibility(View.VISIBLE);
		tripDetailRelativeLayout.setVisibility(View.VISIBLE);
		tripControlRelativeLayout.setVisibility(View.VISIBLE);
		stopTripButton.setVisibility(View.VISIBLE);
		selectedTrip = tripDBHelper.getActiveTrip();
		if (selectedTrip != null) {
			editTripButton.setVisibility(View.GONE);
			// Ongoing shows pause, and any other status that reaches here (paused) shows resume.
			// Stop is visible either way.
			if (tripStatus.equalsIgnoreCase("ongoing")) {
				pauseTripButton.setVisibility(View.VISIBLE);
				resumeTripButton.setVisibility(View.INVISIBLE);
				stopTripButton.setVisibility(View.VISIBLE);
			} else {
				pauseTripButton.setVisibility(View.INVISIBLE);
				resumeTripButton.setVisibility(View.VISIBLE);
				stopTripButton.setVisibility(View.VISIBLE);
			}
			dateTextView.setText(getString(R.string.ongoing));
			totalDistanceTextView.setTextColor(getResources().getColor(android.R.color.white));
			distanceCoveredTextView.setTextColor(getResources().getColor(android.R.color.white));
			distanceCoveredTextView.setVisibility(View.VISIBLE);
			tripControlRelativeLayout.setVisibility(View.VISIBLE);
			if (selectedTrip.getDistanceTravelled() != null) {
				updateSlider(selectedTrip.getDistanceTravelled());
			}
			startTripButton.setVisibility(View.GONE);
			tripCategoryThumbnailImageView.setBackgroundResource(R.drawable.back_but_green);
			joinTripButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.VISIBLE);
			routeButton.setVisibility(View.VISIBLE);
			// The owner gets no leave button and no footer, because owners may not leave their own
			// trip.
			if (selectedTrip.getTripOwnerId().equalsIgnoreCase(loggedInUserProfileId)) {
				leaveTripButton.setVisibility(View.INVISIBLE);
				footerRelativeLayout.setVisibility(View.GONE);
			} else {
				leaveTripButton.setVisibility(View.VISIBLE);
				footerRelativeLayout.setVisibility(View.VISIBLE);
			}
			rejectInvitationButton.setVisibility(View.GONE);
			String distanceTravelled = selectedTrip.getDistanceTravelled();
			if (distanceTravelled == null || distanceTravelled.isEmpty()) {
				distanceTravelled = "0";
			}
			// distanceTravelled holds metres as text. A cast to int truncates, so "2500" shows as
			// 2 and "999" as 0.
			int distancetravelledinKM = (int) (Double.valueOf(distanceTravelled) / 1000);
			distanceCoveredTextView.setText(new StringBuilder(String.valueOf(distancetravelledinKM)).toString());
		}

	}

	/**
	 * Shows a scheduled trip with the start button. Editing is allowed only for the owner, and
	 * only while the trip date is today or later.
	 */
	private void setTripdetailsForScheduledTrip() {
		footerRelativeLayout.setVisibility(View.VISIBLE);
		galleryButton.setVisibility(View.VISIBLE);
		routeButton.setVisibility(View.VISIBLE);
		editTripButton.setVisibility(View.VISIBLE);
		tripDetailRelativeLayout.setVisibility(View.VISIBLE);
		tripControlRelativeLayout.setVisibility(View.VISIBLE);
		distanceCoveredTextView.setVisibility(View.INVISIBLE);
		// Today is formatted and parsed back with the same day-only pattern, so the comparison
		// ignores the time of day. The trip date must also be in dd-MM-yyyy form.
		String currentDateString = dateFormat.format(Calendar.getInstance().getTime());
		String tripDateString = selectedTrip.getTripDate();
		try {
			Date tripDate = dateFormat.parse(tripDateString);
			Date currentDate = dateFormat.parse(currentDateString);
			// With a trip date of 10-05-2024, the edit button stays visible through 10-05-2024 and
			// is hidden from 11-05-2024 on. When parsing fails, the earlier setVisibility call
			// leaves it visible.
			if (selectedTrip.getTripOwnerId().equalsIgnoreCase(loggedInUserProfileId) && !(currentDate.after(tripDate))) {
				editTripButton.setVisibility(View.VISIBLE);
			} else {
				editTripButton.setVisibility(View.GONE);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the date parsed, so the start, stop, gallery and footer state is
			// set in both cases.
			tripControlRelativeLayout.setVisibility(View.INVISIBLE);
			stopTripButton.setVisibility(View.GONE);
			startTripButton.setVisibility(View.VISIBLE);
			tripCategoryThumbnailImageView.setBackgroundResource(R.drawable.back_but_green);
			joinTripButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.GONE);
			routeButton.setVisibility(View.VISIBLE);
			if (selectedTrip.getTripOwnerId().equalsIgnoreCase(loggedInUserProfileId)) {
				leaveTripButton.setVisibility(View.INVISIBLE);
				footerRelativeLayout.setVisibility(View.GONE);
			} else {
				leaveTripButton.setVisibility(View.VISIBLE);
				footerRelativeLayout.setVisibility(View.VISIBLE);
			}
			rejectInvitationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Completed trips show only the gallery and the covered distance. The distance text is changed
	 * only when an active trip with a distance is held in memory.
	 */
	private void setTripDetailsForCompletedTrip() {
		footerRelativeLayout.setVisibility(View.VISIBLE);
		galleryButton.setVisibility(View.VISIBLE);
		routeButton.setVisibility(View.VISIBLE);
		editTripButton.setVisibility(View.VISIBLE);
		tripDetailRelativeLayout.setVisibility(View.VISIBLE);
		tripControlRelativeLayout.setVisibility(View.VISIBLE);
		distanceCoveredTextView.setVisibility(View.VISIBLE);
		editTripButton.setVisibility(View.GONE);
		stopTripButton.setVisibility(View.INVISIBLE);
		if (activeTrip != null && activeTrip.getDistanceTravelled() != null) {
			// TripUtil converts the stored distance to kilometres; the meaning of its second
			// argument is not shown here.
			distanceCoveredTextView.setText(new StringBuilder(String.valueOf(TripUtil.getDistanceInKM(activeTrip.getDistanceTravelled(), 0))).toString());
		}
		startTripButton.setVisibility(View.GONE);
		tripControlRelativeLayout.setVisibility(View.INVISIBLE);
		stopTripButton.setVisibility(View.GONE);
		pauseTripButton.setVisibility(View.GONE);
		startTripButton.setVisibility(View.GONE);
		tripCategoryThumbnailImageView.setBackgroundResource(R.drawable.back_but_gray);
		galleryButton.setVisibility(View.VISIBLE);
		routeButton.setVisibility(View.GONE);
		footerRelativeLayout.setVisibility(View.GONE);
		rejectInvitationButton.setVisibility(View.GONE);
		leaveTripButton.setVisibility(View.GONE);
		joinTripButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Layout for an invitation: join and reject are shown, and start, stop, pause, edit and
	 * gallery are hidden.
	 */
	private void setTripDetailsForInvitedTrip() {
		tripDetailRelativeLayout.setVisibility(View.VISIBLE);
		tripControlRelativeLayout.setVisibility(View.VISIBLE);
		distanceCoveredTextView.setVisibility(View.INVISIBLE);
		startTripButton.setVisibility(View.GONE);
		editTripButton.setVisibility(View.GONE);
		tripControlRelativeLayout.setVisibility(View.INVISIBLE);
		stopTripButton.setVisibility(View.GONE);
		// Clearing slider1 makes updateSlider skip its slider update from now on. A later relaunch
		// through onNewIntent does not restore it, because only onCreate binds it.
		slider1 = null;
		tripCategoryThumbnailImageView.setBackgroundResource(R.drawable.back_but_green);
		galleryButton.setVisibility(View.GONE);
		routeButton.setVisibility(View.VISIBLE);
		footerRelativeLayout.setVisibility(View.VISIBLE);
		joinTripButton.setVisibility(View.VISIBLE);
		leaveTripButton.setVisibility(View.GONE);
		pauseTripButton.setVisibility(View.GONE);
		rejectInvitationButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides every panel before a layout method shows the ones it needs, and rebuilds
	 * userTripDetail for the current user and trip. It also fills in the text fields that every
	 * layout shares.
	 */
	private void applyGenericChanges() {
		footerRelativeLayout.setVisibility(View.INVISIBLE);
		galleryButton.setVisibility(View.INVISIBLE);
		routeButton.setVisibility(View.INVISIBLE);
		editTripButton.setVisibility(View.INVISIBLE);
		tripDetailRelativeLayout.setVisibility(View.INVISIBLE);
		tripControlRelativeLayout.setVisibility(View.INVISIBLE);
		stopTripButton.setVisibility(View.GONE);
		userTripDetail = new UserTripDetail();
		userTripDetail.setTripId(tripId);
		userTripDetail.setProfileId(loggedInUserProfileId);
		userTripDetail.setTripStatus(selectedTrip.getStatus());
		sourceAddressTextView.setText(TripUtil.getDisplayabledTripSourceDestination(selectedTrip));
		descriptionTextView.setText(selectedTrip.getDescription());
		// Keeps only the first ten characters of the trip date, the dd-MM-yyyy part. A date string
		// shorter than ten characters throws here.
		dateTextView.setText(selectedTrip.getTripDate().substring(0, 10));
		totalDistanceTextView.setText((new StringBuilder(String.valueOf(selectedTrip.getTripDistance()))).append(getString(R.string.kms)).toString());

		Profile profile = null;
		// The organiser name is looked up in order: the current profile when the user owns the
		// trip, then the local profile store, then a server request. Failure or no connection
		// leaves the label as it was.
		if ((profileManager.getCurrentProfile().getId()).equalsIgnoreCase(selectedTrip.getTripOwnerId())) {
			profile = profileManager.getCurrentProfile();
		}
		if (profile == null){
			profile = profileDBHelper.getProfile(selectedTrip.getTripOwnerId());
		}

		if (profile != null) {
			scheduledByTextView.setText(R.string.trip_organiser);
			scheduledByValueTextView.setText(profile.getName());
		} else {
			profileManager.getUserProfile(selectedTrip.getTripOwnerId(), new CustomListener.UserProfileListener() {

				@Override
				public void onNoConnectionAvailable() {
				}

				@Override
				public void onFailed(CustomError error) {
				}

				@Override
				public void onComplete(Profile profile) {
					scheduledByTextView.setText(getString(R.string.trip_organizer));
					scheduledByValueTextView.setText(profile.getName());
				}
			});
		}
	}

	/**
	 * Builds a new adapter each time it is called, pairing each member profile with the trip
	 * details collected so far.
	 */
	private void setAdapter() {
		tripMemberListAdapter = new TripMemberListAdapter(context, tripMembers, listUserTripDetails, selectedTrip);
		tripMemberListView.setAdapter(tripMemberListAdapter);
	}

	/**
	 * Fetches the member trip details one at a time, recursing from each completion. With three
	 * members, indexes 0, 1 and 2 are fetched in turn and then the adapter is set. With no members
	 * the adapter is set at once. A failure or lost connection stops the chain, and the list is
	 * not filled.
	 */
	private void startUpdatingUserTripStatus() {
		if ((tripMembers.size() - 1) >= tripMemberIndex) {
			UserTripDetail tripdetail = new UserTripDetail();
			tripdetail.setProfileId(tripMembers.get(tripMemberIndex).getId());
			tripdetail.setTripId(tripId);
			tripManager.getUserTripDetail(tripdetail, new CustomListener.GetUserTripDetailListener() {

				@Override
				public void onNoConnectionAvailable() {

				}

				@Override
				public void onFailed(CustomError error) {

				}

				@Override
				public void onComplete(UserTripDetail userTripDetail) {
					// Details are appended in member order, so listUserTripDetails lines up with
					// tripMembers by index only while every fetch succeeds.
					listUserTripDetails.add(userTripDetail);
					tripMemberIndex = tripMemberIndex + 1;
					if ((tripMembers.size() - 1) >= tripMemberIndex) {
						startUpdatingUserTripStatus();
					} else {
						setAdapter();
					}
				}
			});
		} else {
			setAdapter();
		}
	}

	/**
	 * Single click handler for the buttons on this screen, matched by view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_trip_detail_edit_trip:
			// Before opening the editor, these shared-preference flags are set and the member-list
			// keys are cleared. The activity then finishes, so Back from the editor does not
			// return here.
			SharedPreferences sharedPreferences = getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_finishing_add_new_trip_activity", true);
			editor.remove("existing_member_array_size");
			editor.remove("trip_existing_member_profile_name_list");
			editor.remove("add_new_member_array_size");
			editor.commit();
			Intent editTripIntent = new Intent(context, AddNewTripActivity.class);
			editTripIntent.putExtra("trip_id", selectedTrip.getTripId());
			startActivity(editTripIntent);
			finish();
			break;

		case R.id.button_trip_detail_stop:
			confirmTripCompletion();
			break;

		case R.id.button_trip_detail_join_trip:
			joinOrLeaveTrip("Join");
			break;

		case R.id.button_trip_detail_leave_trip:
			getLeaveConfirmation("left");
			break;

		case R.id.button_trip_detail_reject_invitation:
			rejectTripRequest();
			break;

		case R.id.button_trip_detail_info:
			infoButton.setSelected(true);

			infoButton.setBackgroundResource(R.drawable.back_but_orange_border);
			infoButton.setImageResource(R.drawable.ico_trips_white_description);
			membersButton.setBackgroundResource(R.drawable.back_but_white_border);
			membersButton.setImageResource(R.drawable.ico_trips_green_buddies);
			tripdiscription_icon.setBackgroundResource(R.drawable.back_description);
			membersButton.setSelected(false);
			tripMemberListView.setVisibility(View.GONE);
			descriptionTextView.setVisibility(View.VISIBLE);
			break;

		case R.id.button_trip_detail_members:

			infoButton.setSelected(false);
			membersButton.setSelected(true);
			infoButton.setBackgroundResource(R.drawable.back_but_white_border);
			infoButton.setImageResource(R.drawable.ico_trips_green_description);
			membersButton.setBackgroundResource(R.drawable.back_but_orange_border);
			membersButton.setImageResource(R.drawable.ico_trips_white_buddies);
			tripdiscription_icon.setBackgroundResource(R.drawable.back_buddies);
			tripMemberListView.setVisibility(View.VISIBLE);
			descriptionTextView.setVisibility(View.GONE);
			break;

		case R.id.button_trip_detail_gallery:
			Intent galleryIntent = new Intent(context, NewGalleryActivity.class);
			startActivity(galleryIntent);
			break;

		case R.id.button_trip_detail_route:
			// A destination such as "Lake*12.9#77.5" becomes "Lake" before it is put into the maps
			// URL.
			String destination = selectedTrip.getTripDestination();
			// Drop the appended coordinates from the destination name
			if(destination.indexOf("*") != -1){
				destination = destination.substring(0, destination.indexOf("*"));
			}
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
					+selectedTrip.getTripSource()+ "&daddr="+destination));
			startActivity(intent);
			break;

		case R.id.button_trip_detail_pause:
			pauseTrip();
			break;

		case R.id.button_trip_detail_resume:
			resumeTrip();
			break;

		case R.id.button_trip_detail_start_trip:

			// Same day-only comparison as the scheduled layout: a trip dated later than today
			// cannot be started. Another active trip leads to a switch confirmation instead of a
			// direct start, and a parse error does nothing.
			String currentDateString = dateFormat.format(Calendar.getInstance().getTime());
			String tripDateString = selectedTrip.getTripDate();
			try {
				Date tripDate = dateFormat.parse(tripDateString);
				Date currentDate = dateFormat.parse(currentDateString);
				if ((tripDate.after(currentDate))) {
					showToast(getString(R.string.cannot_start_future_trip));
					return;
				} else {
					activeTrip = tripDBHelper.getActiveTrip();
					if (activeTrip != null) {
						confirmSwitchingTrips();
						return;
					} else {
						startTrip();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Needs mounted external storage. It builds a folder from two string resources plus the trip
	 * source, creates a timestamped .png file there and asks the camera to write to it. The result
	 * comes back through onActivityResult with TRIP_CAMERA_ACTIVITY_CODE.
	 */
	private void captureTripImage() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(getString(R.string.no_sd_card_found));
			return;
		}
		galleryDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.Dradario_Gallery_Folder_Name)
				+ getResources().getString(R.string.Dradario_Gallery_Trip_Folder_Name) + "/" + selectedTrip.getTripSource());
		Log.d(TAG, "Gallery Directory getAbsolutePath: " + galleryDirectory.getAbsolutePath());
		if (!galleryDirectory.exists()) {
			galleryDirectory.mkdirs();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String currentDateandTime = sdf.format(new Date());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(galleryDirectory + "/" + currentDateandTime + ".png");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		outputFileUri = Uri.fromFile(file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); // set the image file name
		startActivityForResult(cameraIntent, TRIP_CAMERA_ACTIVITY_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TRIP_CAMERA_ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
					String currentDateandTime = sdf.format(new Date());
					// The copy gets a new timestamp name in galleryDirectory, so galleryDirectory
					// must still hold the folder chosen in captureTripImage.
					File destination = new File(galleryDirectory + "/" + currentDateandTime + ".png");
					// The copy runs only when a file exists at the path formed from the URI's
					// string. Otherwise nothing happens and no error is shown.
					File source = new File(outputFileUri.toString());
					if (source.exists()) {
						FileChannel src;
						src = new FileInputStream(source).getChannel();
						FileChannel dst = new FileOutputStream(destination).getChannel();
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the active trip again from the local store because stopActiveTrip works on the
	 * activeTrip field. With no active trip, only the footer is hidden.
	 */
	private void stopTrip() {
		footerRelativeLayout.setVisibility(View.INVISIBLE);
		activeTrip = tripDBHelper.getActiveTrip();
		if (activeTrip != null) {
			stopActiveTrip();
		}
	}

	/**
	 * The owner cannot leave their own trip. Only the "left" request opens the confirmation
	 * dialog, and any other value does nothing.
	 */
	private void getLeaveConfirmation(final String requestParameter) {
		if (selectedTrip.getTripOwnerId().equalsIgnoreCase(loggedInUserProfileId) && requestParameter.equalsIgnoreCase("left")) {
			showToast(getString(R.string.owner_cant_leave_trip));
		} else {
			if (requestParameter.equalsIgnoreCase("left")) {
				final Dialog dialog = new Dialog(context);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.confirmation_dialog);
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

				TextView dialog_heading = (TextView) dialog.findViewById(R.id.textView_delete_contact_dialog_title);
				dialog_heading.setText(context.getResources().getString(R.string.leave_trip_dialogue_title));
				TextView dialog_text = (TextView) dialog.findViewById(R.id.textview_delete_confirmation_text);
				dialog_text.setText(context.getResources().getString(R.string.leave_trip_confirmation));

				Button buttonok = (Button) dialog.findViewById(R.id.button_delete_dialog_yes);
				Button buttonno = (Button) dialog.findViewById(R.id.button_delete_dialog_no);
				buttonok.setBackgroundResource(R.drawable.btn_yes_green_normal);
				buttonno.setBackgroundResource(R.drawable.btn_no_red_normal);
				buttonok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						joinOrLeaveTrip("left");
					}
				});
				buttonno.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Confirming rechecks the trip date and then stops the current active trip. The selected trip
	 * is started later, in the onComplete branch of updateTripStatusOnServer, when the stopped
	 * trip differs from the one on screen.
	 */
	private void confirmSwitchingTrips() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmation_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView dialog_heading = (TextView) dialog.findViewById(R.id.textView_delete_contact_dialog_title);
		dialog_heading.setText(context.getResources().getString(R.string.active_trip));
		TextView dialog_text = (TextView) dialog.findViewById(R.id.textview_delete_confirmation_text);
		dialog_text.setText(getResources().getString(R.string.active_trip_found));

		Button buttonok = (Button) dialog.findViewById(R.id.button_delete_dialog_yes);
		Button buttonno = (Button) dialog.findViewById(R.id.button_delete_dialog_no);

		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The date is checked again because the dialog may stay open past midnight.
				String currentDateString = dateFormat.format(Calendar.getInstance().getTime());
				String tripDateString = selectedTrip.getTripDate();
				try {
					Date tripDate = dateFormat.parse(tripDateString);
					Date currentDate = dateFormat.parse(currentDateString);
					if ((tripDate.after(currentDate))) {
						showToast(getString(R.string.cannot_start_future_trip));
					} else {
						stopActiveTrip();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		buttonno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Confirming leads to stopTrip, which marks the active trip completed locally and on the
	 * server.
	 */
	private void confirmTripCompletion() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmation_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView dialog_heading = (TextView) dialog.findViewById(R.id.textView_delete_contact_dialog_title);
		dialog_heading.setText(getString(R.string.complete_trip));
		TextView dialog_text = (TextView) dialog.findViewById(R.id.textview_delete_confirmation_text);
		dialog_text.setText(getString(R.string.trip_completion_confirmation));

		Button buttonok = (Button) dialog.findViewById(R.id.button_delete_dialog_yes);
		Button buttonno = (Button) dialog.findViewById(R.id.button_delete_dialog_no);

		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopTrip();
			}
		});

		buttonno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends a "Rejected" response. On success the trip is deleted from the local store and the
	 * user returns to the trip list. Failure only closes the progress dialog.
	 */
	private void rejectTripRequest() {
		TripInvitationResponse objTripInvitationResponse = new TripInvitationResponse();
		objTripInvitationResponse.setProfileId(loggedInUserProfileId);
		objTripInvitationResponse.setResponse("Rejected");
		objTripInvitationResponse.setTripId(tripId);

		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
		if (dradarioProgressDialog != null) {
			dradarioProgressDialog.show();
		}
		tripManager.respondToTripInvitation(objTripInvitationResponse, new CustomListener.RequestListener() {

			@Override
			public void onNoConnectionAvailable() {
				if (dradarioProgressDialog != null && dradarioProgressDialog.isShowing()) {
					dradarioProgressDialog.dismiss();
				}
				showToast(getString(R.string.no_internet_connection_available));
			}

			@Override
			public void onFailed(CustomError error) {
				if (dradarioProgressDialog != null && dradarioProgressDialog.isShowing()) {
					dradarioProgressDialog.dismiss();
				}
			}

			@Override
			public void onComplete() {
				if (dradarioProgressDialog != null && dradarioProgressDialog.isShowing()) {
					dradarioProgressDialog.dismiss();
				}
				tripDBHelper.delete(tripId);
				Intent tripListIntent = new Intent(context, TripListActivity.class);
				if (profileId != null && !profileId.isEmpty()) {
					tripListIntent.putExtra("profile_id", profileId);
				} else if (clubId != null && !clubId.isEmpty()) {
					tripListIntent.putExtra("club_id", clubId);
				}
				startActivity(tripListIntent);
				finish();
			}
		});

	}

	/**
	 * Sends a join or leave request for the current user. On success, "Join" marks the trip as a
	 * scheduled membership and pushes that status to the server. Any other request type deletes
	 * the trip locally and returns to the trip list.
	 */
	private void joinOrLeaveTrip(final String requestType) {

		JoinOrLeaveTripRequest joinOrLeaveTripRequest = new JoinOrLeaveTripRequest();
		joinOrLeaveTripRequest.setTripId(tripId);
		joinOrLeaveTripRequest.setProfileId(loggedInUserProfileId);
		// Repeats the owner check from getLeaveConfirmation, so a direct call with "left" is also
		// refused.
		if (selectedTrip.getTripOwnerId().equalsIgnoreCase(loggedInUserProfileId) && requestType.equalsIgnoreCase("left")) {
			showToast(getString(R.string.owner_cant_leave_trip));
			return;
		} else {
			final DradarioProgressDialog objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
			objProgressDialog.setCancelable(true);
			if (objProgressDialog != null) {
				objProgressDialog.show();
			}
			joinOrLeaveTripRequest.setRequestType(requestType);
			tripManager.joinOrLeaveTrip(joinOrLeaveTripRequest, new CustomListener.RequestListener() {

				@Override
				public void onNoConnectionAvailable() {
					if (objProgressDialog != null && objProgressDialog.isShowing()) {
						objProgressDialog.dismiss();
					}
					showToast(getString(R.string.no_internet_connection_available));
				}

				@Override
				public void onFailed(CustomError error) {
					if (objProgressDialog != null && objProgressDialog.isShowing()) {
						objProgressDialog.dismiss();
					}
					if (error != null && error.getErrorMessage() != null) {
						Log.i(TAG, error.toString());
					}
				}

				@Override
				public void onComplete() {
					if (objProgressDialog != null && objProgressDialog.isShowing()) {
						objProgressDialog.dismiss();
					}
					if (requestType.equalsIgnoreCase("Join")) {
						selectedTrip.setMembershipStatus("member");
						selectedTrip.setStatus("scheduled");
						tripDBHelper.insertOrUpdate(selectedTrip);
						userTripDetail.setProfileId(loggedInUserProfileId);
						userTripDetail.setTripStatus("scheduled");
						// updateTripStatusOnServer dismisses dradarioProgressDialog, so this field
						// must point at a dialog before that call. Its callbacks then redraw the
						// screen with the scheduled layout.
						dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
						showToast(getString(R.string.trip_joined_successfully));
						dradarioProgressDialog.show();
						updateTripStatusOnServer();
					} else {
						tripDBHelper.delete(tripId);
						Intent tripListIntent = new Intent(context, TripListActivity.class);
						if (profileId != null && !profileId.isEmpty()) {
							tripListIntent.putExtra("profile_id", profileId);
						} else if (clubId != null && !clubId.isEmpty()) {
							tripListIntent.putExtra("club_id", clubId);
						}
						showToast(getString(R.string.trip_left_successfully));

						startActivity(tripListIntent);
						finish();
					}
				}
			});
		}

	}

	/**
	 * Pauses distance tracking only when a TripDistanceManager exists. It assumes the local store
	 * holds an active trip, since that trip's status is set without a null check.
	 */
	private void pauseTrip() {
		if (tripDistanceManager != null) {
			dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
			if (dradarioProgressDialog != null) {
				dradarioProgressDialog.show();
			}
			tripDistanceManager.pauseService();
			// The paused trip is the stored active trip, which may differ from the trip named by
			// tripId. userTripDetail is pointed at its id so that the server updates the right
			// trip.
			selectedTrip = tripDBHelper.getActiveTrip();
			selectedTrip.setStatus("paused");
			tripDBHelper.insertOrUpdate(selectedTrip);
			activeTrip = tripDBHelper.getActiveTrip();
			userTripDetail.setTripId(selectedTrip.getTripId());
			userTripDetail.setTripStatus("paused");
			updateTripStatusOnServer();
		}
	}

	/**
	 * Marks the stored active trip ongoing, locally and on the server, then restarts tracking and
	 * listens for distance changes again. Like pauseTrip, it assumes an active trip exists.
	 */
	private void resumeTrip() {
		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		if (dradarioProgressDialog != null) {
			dradarioProgressDialog.show();
		}
		selectedTrip = tripDBHelper.getActiveTrip();
		selectedTrip.setStatus("ongoing");
		tripDBHelper.insertOrUpdate(selectedTrip);
		activeTrip = tripDBHelper.getActiveTrip();
		userTripDetail.setTripId(selectedTrip.getTripId());
		userTripDetail.setTripStatus("ongoing");
		updateTripStatusOnServer();
		tripDistanceManager.resumeService();
		tripDistanceManager.addListener(this);

	}

	/**
	 * Works on the activeTrip field, so callers must set it first, as stopTrip and the
	 * start-button path do. The "completed" status is read back in updateTripStatusOnServer to
	 * show the completion toast.
	 */
	private void stopActiveTrip() {
		dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		if (dradarioProgressDialog != null) {
			dradarioProgressDialog.show();
		}
		tripDistanceManager.stopService();
		activeTrip.setStatus("completed");
		tripDBHelper.insertOrUpdate(activeTrip);
		userTripDetail.setTripId(activeTrip.getTripId());
		userTripDetail.setTripStatus("completed");
		updateTripStatusOnServer();
	}

	/**
	 * With GPS off, only the enable dialog is shown and the trip stays unstarted. Otherwise the
	 * trip is marked ongoing locally and on the server before tracking begins.
	 */
	private void startTrip() {
		if (isGpsDisabled()) {
			Dialog dialog = enableGPSDialog();
			dialog.show();
		} else {
			dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
			if (dradarioProgressDialog != null) {
				dradarioProgressDialog.show();
			}
			selectedTrip.setStatus("ongoing");
			tripDBHelper.insertOrUpdate(selectedTrip);
			activeTrip = tripDBHelper.getActiveTrip();
			userTripDetail.setTripId(tripId);
			userTripDetail.setTripStatus("ongoing");
			updateTripStatusOnServer();
			// Must come before startService, because it fills in Destlatitude and DestLongitude,
			// which startService receives.
			addProximityAlert();
			tripDistanceManager.startService(Destlatitude, DestLongitude);
			tripDistanceManager.addListener(this);
		}

	}

	/**
	 * Sends userTripDetail to the server. Every callback dismisses dradarioProgressDialog, so
	 * callers must have set that field. When the active trip is the one on screen, or none is
	 * active, the screen is redrawn with the sent status.
	 */
	private void updateTripStatusOnServer() {
		tripManager.updateUserTripDetail(userTripDetail, new CustomListener.RequestListener() {

			// On failure the local status is still kept. When the updated trip is the one on
			// screen, the status meant for the server is written into selectedTrip and the screen
			// is redrawn from it, so the UI shows the requested state even though the server was
			// not updated.
			@Override
			public void onNoConnectionAvailable() {
				dradarioProgressDialog.dismiss();
				showToast(getString(R.string.no_internet_connection_available));
				if (activeTrip == null || activeTrip.getTripId().equalsIgnoreCase(selectedTrip.getTripId())) {
					selectedTrip.setStatus(userTripDetail.getTripStatus());
				}
				setTripDetails();
			}

			@Override
			public void onFailed(CustomError error) {
				if (error != null && error.getErrorMessage() != null) {
					Log.i(TAG, error.getErrorMessage());
				}
				dradarioProgressDialog.dismiss();

				showToast(getString(R.string.unable_to_update_trip_status));
				if (activeTrip == null || activeTrip.getTripId().equalsIgnoreCase(selectedTrip.getTripId())) {
					selectedTrip.setStatus(userTripDetail.getTripStatus());
				}
				setTripDetails();
			}

			@Override
			public void onComplete() {
				dradarioProgressDialog.dismiss();
				// The toast uses activeTrip for its text, so activeTrip must be set whenever the
				// sent status is "completed".
				if (userTripDetail.getTripStatus().equals("completed")) {
					showToast(getString(R.string.trip_completed_successfully) + " " + "'" + TripUtil.getDisplayabledTripSourceDestination(activeTrip) + "'");
				}
				// Example: trip A is active and the user confirms starting trip B. A is sent as
				// completed, activeTrip still holds A, the ids differ, and startTrip runs for B.
				if (activeTrip == null || activeTrip.getTripId().equalsIgnoreCase(selectedTrip.getTripId())) {
					selectedTrip.setStatus(userTripDetail.getTripStatus());
					setTripDetails();
				} else {
					// A different trip was active and has been stopped; start the selected one now
					startTrip();
				}
			}
		});
	}

	/**
	 * The default back handling finishes this screen first. With a trip running, the task is then
	 * sent to the background and distance callbacks stop, while the trip list is still launched
	 * with the same profile-or-club extra.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (tripDBHelper.getActiveTrip() != null) {
			moveTaskToBack(false);
			tripDistanceManager.removeListener();
		}
		Intent tripListIntent = new Intent(context, TripListActivity.class);
		if (profileId != null && !profileId.isEmpty()) {
			tripListIntent.putExtra("profile_id", profileId);
		} else if (clubId != null && !clubId.isEmpty()) {
			tripListIntent.putExtra("club_id", clubId);
		}

		startActivity(tripListIntent);
	}

	/**
	 * Receives the member profiles from init and starts the one-by-one detail fetch. Each new list
	 * resets the index and the collected details, so an earlier list does not mix in.
	 */
	CustomListener.GetUserProfilesListener getUserProfilesListener = new CustomListener.GetUserProfilesListener() {

		@Override
		public void onNoConnectionAvailable() {
			showToast(getString(R.string.no_internet_connection_available));
		}

		@Override
		public void onFailed(CustomError error) {
			showToast(getString(R.string.unable_to_fetch_trip_members));
		}

		@Override
		public void onComplete(List<Profile> profileArray) {
			tripMembers = profileArray;
			tripMemberIndex = 0;
			listUserTripDetails = new ArrayList<UserTripDetail>();
			startUpdatingUserTripStatus();
		}

	};

	/**
	 * The badge shows the stored count when it is positive and is hidden at zero or below.
	 */
	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
		int appNotificationCount = appNotificationDBHelper.getAppNotificationCount();
		if (appNotificationCount > 0) {
			appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Listens only on the app-local broadcast channel for "app_notifications_updated" and
	 * refreshes the badge count on each one.
	 */
	private void registerForAppNotification() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// This receiver is unregistered in onDestroy.
		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}

	@Override
	public void onTripDistanceChange(int newDistanceInMeters, String txt, Location mlocation) {
		int distanceInKm = newDistanceInMeters / 1000;
		distanceCoveredTextView.setText(new StringBuilder(String.valueOf(String.valueOf(distanceInKm))).toString());
		if (String.valueOf(newDistanceInMeters) != null)
			updateSlider(String.valueOf(newDistanceInMeters));
	}
	
	/**
	 * Turns the covered distance, in metres, and the total-distance label into a percentage and
	 * moves the slider to it. The label holds the trip distance followed by the kms string, as
	 * written in applyGenericChanges.
	 */
	private void updateSlider(String passeddistace) {
		if (passeddistace != null) {
			// Strips "|" characters and surrounding spaces before the number is parsed.
			String distanceCoveredString = passeddistace.replace("|", "").trim();
			String totalDistanceString = totalDistanceTextView.getText().toString();
			if (distanceCoveredString == null || distanceCoveredString.isEmpty()) {
				distanceCoveredString = "0";
			}
			// The total loses thousands separators, the kms suffix and any decimal part. A label
			// of "1,250.7" followed by the kms string becomes 1250.
			totalDistanceString = totalDistanceString.replaceAll(",", "");
			if (distanceCoveredString.contains(getString(R.string.kms))) {
				distanceCoveredString = distanceCoveredString.substring(0, distanceCoveredString.indexOf(getString(R.string.kms)));
			}
			if (totalDistanceString.contains(getString(R.string.kms))) {
				totalDistanceString = totalDistanceString.substring(0, totalDistanceString.indexOf(getString(R.string.kms)));
			}
			if (totalDistanceString.contains(".")) {
				totalDistanceString = totalDistanceString.substring(0, totalDistanceString.indexOf("."));
			}
			if (totalDistanceString.isEmpty()) {
				totalDistanceString = "0";
			}

			// distanceCoveredString holds metres; a fractional part such as in "1500.5" is
			// dropped. Integer division by 1000 drops partial kilometres, so 1999 m becomes 1 km.
			int distanCoveredInt = (int) Double.parseDouble(distanceCoveredString.trim());
			distanCoveredInt = distanCoveredInt / 1000;
			double totalDistanceKm = 0;
			try {
				totalDistanceKm = Double.valueOf(totalDistanceString.trim());
			} catch (NumberFormatException numberFormatException) {
				numberFormatException.printStackTrace();
			}

			// With 12500 m covered and a total of 25, this gives 12 / 25 * 100 = 48. A total of 0
			// makes the float division give Infinity, or NaN when the covered distance is also 0.
			final float setPerecetage = (float) (((float) distanCoveredInt / totalDistanceKm)) * 100;

			// The slider is moved from a new thread after a 200 ms pause, using the ruler thumb's
			// current width. A null slider1, as on the invitation layout, skips the move.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (slider1 != null) {
						slider1.setPercentValue(setPerecetage, rulerThumbImageView.getWidth());
					}
				}
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * Finds the destination coordinates, stores them for startTrip and registers a 2000 m
	 * proximity alert that never expires (-1) at that point. The alert's broadcast carries the
	 * profile id to ProximityIntentReceiver.
	 */
	private void addProximityAlert() {
		double longitude = 0;
		double latitude = 0;
		String Completdestinition = selectedTrip.getTripDestination();
		// Destination may carry coordinates in the form name*latitude#longitude
		if (Completdestinition.contains("*") && Completdestinition.contains("#")) {
			// For "Lake*12.97#77.59" this yields latitude 12.97 and longitude 77.59. A value that
			// is not a number throws NumberFormatException.
			String endLocLat = Completdestinition.substring(Completdestinition.indexOf("*") + 1, Completdestinition.indexOf("#"));
			String endLocLon = Completdestinition.substring(Completdestinition.indexOf("#") + 1);
			latitude = Double.valueOf(endLocLat);
			longitude = Double.valueOf(endLocLon);
		}

		// When either coordinate is 0, including when the markers are missing, the whole
		// destination text is geocoded and the first match used. No match or an IOException leaves
		// both at 0.
		if (latitude == 0 || longitude == 0) {
			Geocoder geocoder = new Geocoder(this);

			ArrayList<Address> adresses;
			try {
				adresses = (ArrayList<Address>) geocoder.getFromLocationName(Completdestinition, 1);
				for (Address add : adresses) {
					longitude = add.getLongitude();
					latitude = add.getLatitude();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent(this, ProximityIntentReceiver.class);
		intent.putExtra("profile_id", userTripDetail.getProfileId());

		// Request code 0 with no flags is passed to PendingIntent.getBroadcast, so each alert
		// registered from here uses the same request code.
		PendingIntent proximityIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		Destlatitude = latitude;
		DestLongitude = longitude;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.addProximityAlert(latitude, longitude, 2000, -1, proximityIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Distance callbacks stop while the screen is not in the foreground, and onResume re-adds
		// them. Neither acts when no trip is active.
		if (tripDBHelper.getActiveTrip() != null) {
			tripDistanceManager.removeListener();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tripDBHelper.getActiveTrip() != null) {
			tripDistanceManager.addListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerForAppNotification so that the receiver does not outlive the
		// activity.
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Checks only the GPS provider, so network location being on still counts as disabled.
	 */
	public boolean isGpsDisabled() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns the dialog without showing it. The caller shows it, as startTrip does. Its yes
	 * button opens the system location settings with request code 100.
	 */
	public Dialog enableGPSDialog() {
		final Dialog dialog = new Dialog(TripDetailActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_gps_enable);
		dialog.setCancelable(true);

		Button buttonok = (Button) dialog.findViewById(R.id.button_gps_enable_yes);
		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
				dialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.button_gps_enable_no);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};
}
