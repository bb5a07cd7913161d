package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * This class represents attributes of a Buddy object
 * 
 */
public class Buddy {
	
	/**
	 * Gson fills these fields by the JSON key in each annotation, so a Java field can be renamed
	 * freely but changing the key breaks parsing and serialising.
	 */
	@SerializedName("buddy_id")
	private String buddyId;
	
	@SerializedName("profile_id")
	private String profileId;
	
	@SerializedName("buddy_status")
	private String buddyStatus;
	
	/**
	 * The JSON key spells "requestor" while the Java name spells "requester"; only the annotated
	 * key has to match the payload.
	 */
	@SerializedName("buddy_requestor_id")
	private String buddyRequesterId;

	@SerializedName("response_value")
	private String responseValue;
	
	
	/**
	 * Parameterized constructor for class Buddy
	 * 
	 * @param <code>profileId</code> - profile id of the requester
	 * @param <code>buddyId</code> - profile id of the target
	 */
	public Buddy(String profileId, String buddyId){
		// Only the two ids are set here; every other field starts as null.
		super();
		this.profileId = profileId;
		this.buddyId = buddyId;
	}
	
	/**
	 * Get the response value
	 * 
	 * @return <code>responseValue</code> - String: response value
	 */
	public String getResponseValue() {
		return responseValue;
	}
	
	/**
	 * Set the response value
	 * 
	 * @param <code>responseValue</code> - String: response value
	 * @return void
	 */
	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}

	/**
	 * Get status of buddy
	 * 
	 * @return <code>buddyStatus</code> - String: Buddy status
	 */
	public String getBuddyStatus() {
		return buddyStatus;
	}

	/**
	 * Set status of buddy
	 * 
	 * @param <code> buddyStatus</code> - String: Buddy status
	 * @return void
	 */
	public void setBuddyStatus(String buddyStatus) {
		this.buddyStatus = buddyStatus;
	}

	/**
	 * Get buddy id
	 * 
	 * @return <code>buddyId</code> - String: buddy id
	 */
	public String getBuddyId() {
		return buddyId;
	}

	/**
	 * Set buddy id
	 * 
	 * @param <code> buddyId</code> - String: Buddy id
	 * @return void
	 */
	public void setBuddyId(String buddyId) {
		this.buddyId = buddyId;
	}

	/**
	 * Get profile id
	 * 
	 * @return <code>profileId</code> - String: profile id
	 */
	public String getProfileId() {
		return profileId;
	}

	/**
	 * Set profile id
	 * 
	 * @param <code>profileId</code> - String: profile id
	 * @return void
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	/**
	 * Get buddy requestor id
	 * 
	 * @return <code>buddyRequesterId</code> - String: buddy requester id
	 */
	public String getBuddyRequesterId() {
		return buddyRequesterId;
	}

	/**
	 * Set buddy requester id
	 * 
	 * @param <code>buddyRequesterId</code> - String: buddy requester id
	 * @return void
	 */
	public void setBuddyRequesterId(String buddyRequesterId) {
		this.buddyRequesterId = buddyRequesterId;
	}
	
	
	
	

}
