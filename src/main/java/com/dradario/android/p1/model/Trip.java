/*
 * Maps one trip JSON object onto fields through SerializedName keys and exposes them through
 * accessors with no other logic. Every value except updatedAt stays a String, including the date,
 * coordinates, distances and status, so callers convert them where needed. Any key absent from the
 * JSON leaves its field null.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of a trip. Dates are parsed with the managers' "dd-MM-yyyy hh:mm:ss aa" format.
 */
public class Trip {

	@SerializedName("trip_id")
	private String tripId;

	@SerializedName("trip_club_id")
	private String tripClubId;

	/**
	 * Kept as raw text, so Gson's date handling never touches it; only updatedAt becomes a Date.
	 */
	@SerializedName("trip_date")
	private String tripDate;

	/**
	 * The JSON keys source and destination differ from the field names, so renaming these fields
	 * leaves the mapping intact.
	 */
	@SerializedName("source")
	private String tripSource;

	@SerializedName("destination")
	private String tripDestination;

	@SerializedName("trip_distance")
	private String tripDistance;

	@SerializedName("trip_owner_id")
	private String tripOwnerId;

	/**
	 * Can be set but has no getter in this class.
	 */
	@SerializedName("trip_country")
	private String tripCountry;

	@SerializedName("description")
	private String description;

	/**
	 * Coordinates arrive as text; Double.parseDouble throws NumberFormatException on a non-numeric
	 * value and NullPointerException on null, so a caller that parses them must handle both cases.
	 */
	@SerializedName("source_latitude")
	private String sourceLatitude;

	@SerializedName("source_longitude")
	private String sourceLongitude;

	@SerializedName("destination_latitude")
	private String destinationLatitude;

	@SerializedName("destination_longitude")
	private String destinationLongitude;

	@SerializedName("profile_id")
	private String profileId;

	/**
	 * Travelled distance and time are stored as text, with no unit fixed here.
	 */
	@SerializedName("distance_travelled")
	private String distanceTravelled;

	@SerializedName("time_travelled")
	private String timeTravelled;

	/**
	 * status and membershipStatus are free strings; nothing in this class restricts their values.
	 */
	@SerializedName("status")
	private String status;

	@SerializedName("membership_status")
	private String membershipStatus;

	/**
	 * The only Date; a value the Gson instance cannot parse makes fromJson throw
	 * JsonSyntaxException.
	 */
	@SerializedName("updatedAt")
	private Date updatedAt;

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getTripClubId() {
		return tripClubId;
	}

	public void setTripClubId(String tripClubId) {
		this.tripClubId = tripClubId;
	}

	/**
	 * Returns the text exactly as received; nothing here checks it against a date pattern.
	 */
	public String getTripDate() {
		return tripDate;
	}

	public void setTripDate(String tripDate) {
		this.tripDate = tripDate;
	}

	public String getTripSource() {
		return tripSource;
	}

	public void setTripSource(String tripSource) {
		this.tripSource = tripSource;
	}

	public String getTripDestination() {
		return tripDestination;
	}

	public void setTripDestination(String tripDestination) {
		this.tripDestination = tripDestination;
	}

	public String getTripDistance() {
		return tripDistance;
	}

	public void setTripDistance(String tripDistance) {
		this.tripDistance = tripDistance;
	}

	public String getTripOwnerId() {
		return tripOwnerId;
	}

	public void setTripOwnerId(String tripOwnerId) {
		this.tripOwnerId = tripOwnerId;
	}

	public void setTripCountry(String tripCountry) {
		this.tripCountry = tripCountry;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSourceLatitude() {
		return sourceLatitude;
	}

	public void setSourceLatitude(String sourceLatitude) {
		this.sourceLatitude = sourceLatitude;
	}

	public String getSourceLongitude() {
		return sourceLongitude;
	}

	public void setSourceLongitude(String sourceLongitude) {
		this.sourceLongitude = sourceLongitude;
	}

	public String getDestinationLatitude() {
		return destinationLatitude;
	}

	public void setDestinationLatitude(String destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public String getDestinationLongitude() {
		return destinationLongitude;
	}

	public void setDestinationLongitude(String destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getDistanceTravelled() {
		return distanceTravelled;
	}

	public void setDistanceTravelled(String distanceTravelled) {
		this.distanceTravelled = distanceTravelled;
	}

	public String getTimeTravelled() {
		return timeTravelled;
	}

	public void setTimeTravelled(String timeTravelled) {
		this.timeTravelled = timeTravelled;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMembershipStatus() {
		return membershipStatus;
	}

	public void setMembershipStatus(String membershipStatus) {
		this.membershipStatus = membershipStatus;
	}

	/**
	 * No setter pairs with this getter, so updatedAt is set only through Gson.
	 */
	public Date getUpdatedAt() {
		return updatedAt;
	}
}
