/*
 * Binds each Trip in the list to a trip_list_row view showing the route, the date or a completed
 * marker, the distance and the organiser's name. Organiser names are resolved once per owner id
 * and cached in tripOwners. The lookup tries the logged-in profile, then the local profile
 * database, then an asynchronous profile fetch whose completion refreshes the list so the next
 * getView reads the cached name. Buttons depend on ownership and completion: owners get edit,
 * others get delete, and completed trips show only the gallery button. joinOrLeaveTrip sends a
 * join or leave request and, on success, deletes the trip locally and drops its row.
 */
package com.dradario.android.p1.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.AddNewTripActivity;
import com.dradario.android.p1.activity.NewGalleryActivity;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.util.TripUtil;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter provides data and maintains the lists main view items, i.e.
 * trips
 */
public class TripListAdapter extends BaseAdapter {
	private static final String TAG = TripListAdapter.class.getName();

	private Context context;
	private List<Trip> trips;
	private ProfileDBHelper profileDBHelper;
	private ProfileManager profileManager;
	RelativeLayout triplistoptionlayout;
	RelativeLayout triplistcontentlayout;
	TripManager tripManager;
	String loggedInUserProfileId;
	private Profile loggedInUserProfile;
	TripDBHelper tripDBHelper;
	private String category;
	/**
	 * Cache from owner profile id to display name; entries are only ever added, so a name found
	 * once is reused for every later row of that owner.
	 */
	private Map<String, String> tripOwners;

	/**
	 * Constructor initialize instance variables
	 */
	public TripListAdapter(Context context, List<Trip> trips, String category) {
		this.context = context;
		this.trips = trips;
		this.category = category;
		profileDBHelper = new ProfileDBHelper(context);
		profileManager = new ProfileManager(context);
		tripManager = new TripManager(context);
		tripDBHelper = new TripDBHelper(context);
		// The constructor needs a current profile: its id is read at once and later compared
		// against each trip's owner id.
		loggedInUserProfile = profileManager.getCurrentProfile();
		tripOwners = new HashMap<String, String>();
		loggedInUserProfileId = loggedInUserProfile.getId();
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when joinOrLeaveTrip removes a trip.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.trip_list_row, null);
		}
		final ImageView tripCategoryThumbnailImageView = (ImageView) convertView
				.findViewById(R.id.imageView_trip_list_row_status_thumbnail);
		TextView sourceDestination = (TextView) convertView
				.findViewById(R.id.textView_trip_list_row_source_destination);
		TextView dateTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_list_row_date);
		TextView totalDistanceTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_list_row_total_distance);
		TextView scheduledByTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_list_row_trip_scheduled_by);
		TextView scheduledByValueTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_list_row_trip_scheduled_by_value);

		// rows option button

		ImageButton editButton = (ImageButton) convertView
				.findViewById(R.id.triplisteditbutton);

		ImageButton deleteButton = (ImageButton) convertView
				.findViewById(R.id.triplistdeletebutton);

		ImageButton galerryButton = (ImageButton) convertView
				.findViewById(R.id.triplistgalerrybutton);

		// Cleared first so a recycled row does not keep the previous trip's organiser while this
		// trip's owner name is still being looked up.
		scheduledByValueTextView.setText("");
		scheduledByValueTextView.setSelected(true);

		final Trip trip = trips.get(position);
		boolean tripstatuscompleted = false;
		// The status comparison ignores case, so "Completed" also counts; any other status is
		// drawn as an upcoming trip.
		if(trip.getStatus().equalsIgnoreCase("completed")){
			tripstatuscompleted=true;
		}

		// Compared against a freshly fetched current profile, ignoring case; this flag drives both
		// the organiser text and the edit/delete buttons.
		final boolean isOwener=trip.getTripOwnerId()
				.equalsIgnoreCase( (new ProfileManager(context)).getCurrentProfile()
						.getId());

		tripCategoryThumbnailImageView
				.setImageResource((tripstatuscompleted) ? R.drawable.ico_gray_back_trips
						: R.drawable.ico_green_back_trips);

		String sourceDestinationValue = TripUtil
				.getDisplayabledTripSourceDestination(trip);
		sourceDestination.setText(sourceDestinationValue);

		if (tripstatuscompleted) {
			dateTextView.setText("completed");
			dateTextView.setBackgroundResource(R.drawable.roundedcorder_gray);
			totalDistanceTextView
					.setBackgroundResource(R.drawable.roundedcorder_gray);

		} else {
			// Shows only the first ten characters of the trip date, so the stored value must be at
			// least ten characters long.
			dateTextView.setText(trip.getTripDate().substring(0, 10));
			dateTextView.setBackgroundResource(R.drawable.roundedcorder_red);
			totalDistanceTextView
					.setBackgroundResource(R.drawable.roundedcorder_green);

		}

		// E.g. a distance of 42 gives "42 " followed by the kms string.
		String distanceText = String.valueOf(trip.getTripDistance()) + " "
				+ context.getString(R.string.kms);

		totalDistanceTextView.setText(distanceText);
		String organisedBy = context.getString(R.string.organised_by);
		scheduledByTextView.setText(organisedBy);

		// Owners always see "You"; for other trips the cache is consulted, and a null result falls
		// through to the lookups below.
		String tripScheduledBy = "You";

		if (!isOwener) {
			tripScheduledBy = tripOwners.get(trip.getTripOwnerId());
		}

		if (tripScheduledBy != null) {
			scheduledByValueTextView.setText(tripScheduledBy);
		} else {
			Profile tripOwnerProfile = null;
			if (loggedInUserProfile.getId().equalsIgnoreCase(
					trip.getTripOwnerId())) {
				tripOwnerProfile = loggedInUserProfile;
			} else {
				tripOwnerProfile = profileDBHelper.getProfile(trip
						.getTripOwnerId());
			}

			// A database hit is cached and shown at once; a miss starts a network fetch and leaves
			// the name blank until it returns.
			if (tripOwnerProfile != null) {
				tripScheduledBy = tripOwnerProfile.getName();
				tripOwners.put(trip.getTripOwnerId(), tripScheduledBy);
				scheduledByValueTextView.setText(tripScheduledBy);
			} else {
				profileManager.getUserProfile(trip.getTripOwnerId(),
						new CustomListener.UserProfileListener() {
							@Override
							public void onNoConnectionAvailable() {
								// Nothing to do for now
							}

							@Override
							public void onComplete(Profile profile) {
								String ownerName = profile.getName();
								tripOwners.put(trip.getTripOwnerId(),
										ownerName);
								// Redraws the list so the rebinding getView finds the name in
								// tripOwners; on no connection or failure nothing is cached, so
								// the next bind tries the fetch again.
								TripListAdapter.this.notifyDataSetChanged();
							}

							@Override
							public void onFailed(CustomError error) {
								// Nothing to do for now
							}
						});
			}
		}

		if (isOwener) {

			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		
		// Placed after the ownership check so completion overrides it: both edit and delete are
		// hidden and only the gallery button shows.
		if(tripstatuscompleted){
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			galerryButton.setVisibility(View.VISIBLE);
		}else {
			galerryButton.setVisibility(View.GONE);

		}

		// edit created trip
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sharedPreferences = context
						.getSharedPreferences(
								"CPB_Shared_Preferences",
								Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.putBoolean("is_finishing_add_new_trip_activity", true);
				editor.remove("existing_member_array_size");
				editor.remove("trip_existing_member_profile_name_list");
				editor.remove("add_new_member_array_size");
				// commit writes synchronously, so the flag and removals are stored before
				// AddNewTripActivity starts; the trip to edit is passed through the trip_id extra.
				editor.commit();

				Intent editTripIntent = new Intent(context,
						AddNewTripActivity.class);
				editTripIntent.putExtra("trip_id", trip.getTripId());
				context.startActivity(editTripIntent);
			}
		});
		
		galerryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the gallery with no extras, so it is not tied to this row's trip.
				Intent intent = new Intent(context,
						NewGalleryActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private void joinOrLeaveTrip(Trip selectedTrip, final String tripId,
			final String requestType, final int position) {
		JoinOrLeaveTripRequest joinOrLeaveTripRequest = new JoinOrLeaveTripRequest();
		joinOrLeaveTripRequest.setTripId(tripId);
		joinOrLeaveTripRequest.setProfileId(loggedInUserProfileId);

		// An owner may not leave their own trip: owner plus "left" skips the request and only
		// logs, while every other pairing, including an owner joining, is sent.
		if (!selectedTrip.getTripOwnerId().equalsIgnoreCase(
				loggedInUserProfileId)
				|| !requestType.equalsIgnoreCase("left")) {
			final ProgressDialog objProgressDialog = new ProgressDialog(context);
			objProgressDialog.setCancelable(true);
			// The message compares requestType with the join string ignoring case; any other type
			// gets the leaving text.
			objProgressDialog
					.setMessage(requestType
							.equalsIgnoreCase(context.getString(R.string.join))
							? context
									.getString(R.string.accepting_trip_invitation)
							: context.getString(R.string.leaving_trip));

			objProgressDialog.show();

			joinOrLeaveTripRequest.setRequestType(requestType);
			tripManager.joinOrLeaveTrip(joinOrLeaveTripRequest,
					new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing()) {
								objProgressDialog.dismiss();
							}
							Log.i("Tag", "No Connection");
						}

						@Override
						public void onFailed(CustomError error) {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing()) {
								objProgressDialog.dismiss();
							}

							if (error != null
									&& error.getErrorMessage() != null) {
								Log.i(TAG, error.toString());
							}
						}

						@Override
						public void onComplete() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing()) {
								objProgressDialog.dismiss();
							}
							Log.i("Tag", "Left Trp");
							// On success the trip is deleted from the database and removed from
							// the list at the position captured when the request began, then the
							// list is redrawn.
							tripDBHelper.delete(tripId);
							trips.remove(position);
							TripListAdapter.this.notifyDataSetChanged();
							TripListAdapter.this.notifyDataSetInvalidated();
						}
					});

		} else {
			Log.i("tag", "cant delete");
		}

	}
}
