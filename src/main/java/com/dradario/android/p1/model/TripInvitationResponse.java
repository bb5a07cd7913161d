package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model that pairs a trip id and a profile id with a response value. All three are plain
 * strings, passed through without validation.
 */
public class TripInvitationResponse {
	
	@SerializedName("trip_id")
	private String tripId;
	
	@SerializedName("profile_id")
	private String profileId;
	
	@SerializedName("response")
	private String response;

	/**
	 * @return the tripId
	 */
	public String getTripId() {
		return tripId;
	}

	/**
	 * @param tripId the tripId to set
	 */
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	/**
	 * @return the profileId
	 */
	public String getProfileId() {
		return profileId;
	}

	/**
	 * @param profileId the profileId to set
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

}
