/*
 * Carries a trip id, profile id and request type for Gson. The SerializedName keys, not the field
 * names, fix the JSON names, so a field can be renamed freely while editing a key changes what
 * Gson writes.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request to join or leave a trip (twin of JoinOrLeaveClubRequest).
 */
public class JoinOrLeaveTripRequest {

	@SerializedName("trip_id")
	private String tripId;

	@SerializedName("profile_id")
	private String profileId;

	@SerializedName("request_type")
	private String requestType;

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
}
