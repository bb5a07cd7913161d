package com.dradario.android.p1.model;

/**
 * One upload queued while offline: a row of offline_trip (type "Profile" or "TRIP").
 */
public class OfflineMode {

	private String id;

	/**
	 * The values differ in case, "Profile" against "TRIP", so compare them exactly as written.
	 */
	private String type;

	private String tripProfileId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTripProfileId() {
		return tripProfileId;
	}

	public void setTripProfileId(String tripProfileId) {
		this.tripProfileId = tripProfileId;
	}
}
