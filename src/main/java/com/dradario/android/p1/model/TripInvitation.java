/*
 * Gson-mapped body that names a trip by its id and carries the invitation requests for it, written
 * to JSON as trip_id and buddy_ids.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Invitation of buddies to a trip (twin of ClubInvitation).
 */
public class TripInvitation {

	@SerializedName("trip_id")
	private String tripId;

	/**
	 * The key is buddy_ids, yet each element is a whole InvitationRequest object rather than a
	 * bare id.
	 */
	@SerializedName("buddy_ids")
	private List<InvitationRequest> invitationRequests;

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public List<InvitationRequest> getInvitationRequests() {
		return invitationRequests;
	}

	public void setInvitationRequests(List<InvitationRequest> invitationRequests) {
		this.invitationRequests = invitationRequests;
	}
}
