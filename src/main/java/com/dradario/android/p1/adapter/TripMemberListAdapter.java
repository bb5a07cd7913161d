/*
 * Binds trip members to trip_member_row views, pairing each Profile with the UserTripDetail at the
 * same index, so memberStatusList must hold at least as many entries as tripMembers. Each row
 * shows the member's name, bike, a Picasso-loaded profile picture, kilometres covered and trip
 * status.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.util.TripUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter provides data and maintains the lists basic member view items,
 * i.e. member profile pic, name, bike, distance covered and trip status
 */
public class TripMemberListAdapter extends BaseAdapter {
	private Context context;
	private List<Profile> tripMembers;
	private List<UserTripDetail> memberStatusList;
	private Trip trip;

	/**
	 * Constructor initialize instance variables
	 */
	public TripMemberListAdapter(Context context, List<Profile> tripMembers,
			List<UserTripDetail> memberStatusList, Trip trip) {
		this.context = context;
		this.tripMembers = tripMembers;
		this.memberStatusList = memberStatusList;
		this.trip = trip;
	}

	@Override
	public int getCount() {
		return tripMembers.size();
	}

	@Override
	public Profile getItem(int position) {
		return tripMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.trip_member_row, null);
		}
		ImageView thumbnailImageView = (ImageView) convertView
				.findViewById(R.id.imageView_trip_detail_member_row_thumbnail);
		ImageView ownerImageView = (ImageView) convertView
				.findViewById(R.id.imageView_trip_detail_member_row_trip_owner);
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_detail_member_row_name);
		TextView bikeTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_detail_member_row_bike);
		TextView distanceCoveredTextView = (TextView) convertView
				.findViewById(R.id.textView_trip_detail_member_row_distance_covered);
		TextView tripStatus = (TextView) convertView
				.findViewById(R.id.textView_trip_detail_member_row_trip_status);

		Profile profile = tripMembers.get(position);
		nameTextView.setText(profile.getName());
		nameTextView.setSelected(true);
		bikeTextView.setSelected(true);

		String bikeManufacturer = profile.getBikeManufacturer();
		String bikeModel = profile.getBikeModel();
		// Joins manufacturer and model with a space, e.g. "Honda" and "CB" give "Honda CB"; a null
		// manufacturer leaves just the model, and when both are null the no-bike string is shown.
		String bike = bikeManufacturer;

		if (bike != null) {
			bike = bike.concat(" " + bikeModel);
		} else {
			bike = bikeModel;
		}

		if (bike != null) {
			bikeTextView.setText(bike);
		} else {
			bikeTextView.setText(context
					.getString(R.string.no_bike_details_available));
		}

		// profile picture, blank placeholder until it is loaded
		try {
			// Picasso loads asynchronously and shows the blank square until the image arrives; an
			// OutOfMemoryError is caught and printed so the rest of the row still renders.
			Picasso.with(context)
					.load(profile.getProfilePictureUrl())
					.placeholder(
							R.drawable.com_facebook_profile_picture_blank_square)
					.into(thumbnailImageView);
		} catch (OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		}

		// Read at the same position as the profile, relying on the two lists being in the same
		// member order.
		UserTripDetail userTripDetail = memberStatusList.get(position);

		String distanceCovered = TripUtil.getDistanceInKM(
				userTripDetail.getDistanceTravelled(), 0)
				+ context.getString(R.string.kms_completed);
		distanceCoveredTextView.setText(distanceCovered);

		// The owner badge is hidden on every row, including recycled ones.
		ownerImageView.setVisibility(View.INVISIBLE);

		// E.g. a status of "ongoing" is shown as "| ongoing".
		tripStatus.setText("| " + userTripDetail.getTripStatus());

		return convertView;
	}

}
