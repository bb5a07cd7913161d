package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one user's progress on a trip. Distance and time are kept as strings exactly as
 * sent, with no unit conversion or numeric parsing.
 */
public class UserTripDetail {
	@SerializedName("trip_id")
	private String tripId;
	
	@SerializedName("profile_id")
	private String profileId;
	
	/**
	 * Stored as text. Callers that do arithmetic must parse it and handle null or non-numeric
	 * values.
	 */
	@SerializedName("distance_travelled")
	private String distanceTravelled;
	
	@SerializedName("time_travelled")
	private String timeTravelled;
	
	/**
	 * Free-form status string. No set of allowed values is enforced here.
	 */
	@SerializedName("trip_status")
	private String tripStatus;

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
	 * @return the distanceTravelled
	 */
	public String getDistanceTravelled() {
		return distanceTravelled;
	}

	/**
	 * @param distanceTravelled the distanceTravelled to set
	 */
	public void setDistanceTravelled(String distanceTravelled) {
		this.distanceTravelled = distanceTravelled;
	}

	/**
	 * @return the timeTravelled
	 */
	public String getTimeTravelled() {
		return timeTravelled;
	}

	/**
	 * @param timeTravelled the timeTravelled to set
	 */
	public void setTimeTravelled(String timeTravelled) {
		this.timeTravelled = timeTravelled;
	}

	/**
	 * @return the tripStatus
	 */
	public String getTripStatus() {
		return tripStatus;
	}

	/**
	 * @param tripStatus the tripStatus to set
	 */
	public void setTripStatus(String tripStatus) {
		this.tripStatus = tripStatus;
	}
}
