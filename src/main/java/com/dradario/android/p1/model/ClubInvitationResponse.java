package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * This class represents a profile's response to a club invitation
 * 
 */

public class ClubInvitationResponse {

	/**
	 * This carries one profile's answer to the invitation for one club.
	 */
	@SerializedName("club_id")
	private String clubId;

	@SerializedName("profile_id")
	private String profileId;

	/**
	 * The response is free text; this class does not check which values are allowed.
	 */
	@SerializedName("response")
	private String response;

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
	 * Get response
	 * 
	 * @return <code>response</code> - response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Set response
	 * 
	 * @param <code>response</code> - response
	 * @return void
	 */
	public void setResponse(String response) {
		this.response = response;
	}
}
