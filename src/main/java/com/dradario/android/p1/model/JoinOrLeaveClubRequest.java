package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * This class represents request to club their membership status
 * 
 */

public class JoinOrLeaveClubRequest {

	/**
	 * One request shape covers both joining and leaving; requestType is the only field that tells
	 * them apart.
	 */
	@SerializedName("club_id")
	private String clubId;

	@SerializedName("profile_id")
	private String profileId;

	/**
	 * The request type is free text; this class does not check which values are allowed.
	 */
	@SerializedName("request_type")
	private String requestType;

	/**
	 * Get club id
	 * 
	 * @return <code>clubId</code> - club id
	 */
	public String getClubId() {
		return clubId;
	}

	/**
	 * Set club id
	 * 
	 * @param <code>clubId</code> - club id
	 * @return void
	 */
	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	/**
	 * Get profile id
	 * 
	 * @return <code>profileId</code> - profile id
	 */
	public String getProfileId() {
		return profileId;
	}

	/**
	 * Set profile id
	 * 
	 * @param <code>profileId</code> - profile id
	 * @return void
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * Get request type
	 * 
	 * @return <code>requestType</code> - request type
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * Set request type
	 * 
	 * @param <code>requestType</code> - request type
	 * @return void
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
}
