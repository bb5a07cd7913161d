package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a share event. Fields start as empty strings, so values never set serialize as ""
 * rather than null or being omitted.
 */
public class SocialShare 
{
	@SerializedName("profile_id")
	private String profileId="";
	
	/**
	 * The field name is spelled differently from the key. Only the "sharing_network" annotation
	 * and the getSharingNetwork and setSharingNetwork accessors tie it to the JSON.
	 */
	@SerializedName("sharing_network")
	private String sharing_newtwork="";
	
	@SerializedName("sharing_event")
	private String sharing_event="";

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
	 * @return the sharing_newtwork
	 */
	public String getSharingNetwork() {
		return sharing_newtwork;
	}

	/**
	 * @param sharingNetwork the sharing_newtwork to set
	 */
	public void setSharingNetwork(String sharingNetwork) {
		this.sharing_newtwork = sharingNetwork;
	}

	/**
	 * @return the sharing_event
	 */
	public String getSharingEvent() {
		return sharing_event;
	}

	/**
	 * @param sharingEvent the sharing_event to set
	 */
	public void setSharingEvent(String sharingEvent) {
		this.sharing_event = sharingEvent;
	}
	
	
}
