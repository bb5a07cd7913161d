package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * This class represents a buddy's club invitation and its status
 * 
 */

public class InvitationRequest {

	/**
	 * This is one element of the "buddy_ids" list inside ClubInvitation.
	 */
	@SerializedName("buddy_id")
	private String buddyId;

	/**
	 * The status is free text; this class does not check which values are allowed.
	 */
	@SerializedName("invitation_status")
	private String invitationStatus;

	/**
	 * Get buddy id
	 * 
	 * @return <code>buddyId</code> - buddy id
	 */
	public String getBuddyId() {
		return buddyId;
	}

	/**
	 * Set buddy id
	 * 
	 * @param <code>buddyId</code> - buddy id
	 * @return void
	 */
	public void setBuddyId(String buddyId) {
		this.buddyId = buddyId;
	}

	/**
	 * Get buddy invitation status
	 * 
	 * @return <code>invitationStatus</code> - buddy invitation status
	 */
	public String getInvitationStatus() {
		return invitationStatus;
	}

	/**
	 * Set buddy invitation status
	 * 
	 * @return void
	 */
	public void setInvitationStatus(String invitationStatus) {
		this.invitationStatus = invitationStatus;
	}

}
