package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 
 * This class represents invitations of buddies to a club
 * 
 */

public class ClubInvitation {

	@SerializedName("club_id")
	private String clubId;

	/**
	 * The JSON key says "buddy_ids", but each element is a full InvitationRequest object holding a
	 * buddy id and a status, not a bare id string.
	 */
	@SerializedName("buddy_ids")
	private List<InvitationRequest> invitationRequests;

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
	 * Get list of invitations
	 * 
	 * @return <code>invitationRequests</code> - invitation requests
	 */
	public List<InvitationRequest> getInvitationRequests() {
		// This returns the list it holds, not a copy, so changes made by the caller show up in
		// this object. It is null when the key is absent.
		return invitationRequests;
	}

	/**
	 * Set list of invitations
	 * 
	 * @param <code>invitationRequests</code> - invitation requests
	 * @return void
	 */
	public void setInvitationRequests(
			List<InvitationRequest> invitationRequests) {
		this.invitationRequests = invitationRequests;
	}

}
