package com.dradario.android.p1.model;

/**
 * Latest activity of a profile, club or trip: a row of latest_activity.
 */
public class LatestStatus {

	private String id;

	private String type;

	private String latest_Status;

	/**
	 * There are no setters, so the three values are fixed once constructed.
	 */
	public LatestStatus(String id, String type, String latest_Status) {
		this.id = id;
		this.type = type;
		this.latest_Status = latest_Status;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getLatest_Status() {
		return latest_Status;
	}
}
