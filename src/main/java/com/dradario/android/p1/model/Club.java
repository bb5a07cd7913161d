package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 
 * This class represents attributes of a club object
 * 
 */
public class Club {
	
	@SerializedName("club_name")
	private String clubName;
	
	@SerializedName("club_id")
	private String clubId;
	
	/**
	 * These accessors sit between the field declarations, but field order does not affect Gson
	 * mapping.
	 */
	@SerializedName("club_jabber_room")
	private String club_jabber_room;
	
	public String getClub_jabber_room() {
		return club_jabber_room;
	}

	public void setClub_jabber_room(String club_jabber_room) {
		this.club_jabber_room = club_jabber_room;
	}

	@SerializedName("club_description")
	private String clubDescription;
	
	@SerializedName("club_image")
	private String clubImage;
	
	@SerializedName("club_location")
	private String clubLocation;
	
	@SerializedName("club_owner_id")
	private String clubOwnerId;
	
	/**
	 * Trip and member counts are kept as strings, so callers must parse them before doing
	 * arithmetic and must handle null or non-numeric values.
	 */
	@SerializedName("club_trip_count")
	private String tripCount;
	
	@SerializedName("club_member_count")
	private String memberCount;
	
	@SerializedName("club_latest_activity")
	private String clubLatestActivity;
	
	@SerializedName("club_creation_date")
	private String clubCreationDate;
	
	@SerializedName("club_image_url")
	private String clubImageUrl;
	
	/**
	 * There is no annotation, so Gson reads and writes this field under the key
	 * "membershipStatus".
	 */
	private String membershipStatus;
	
	/**
	 * This is a Date, so Gson has to parse "updatedAt" with its configured date format; a value it
	 * cannot parse makes the whole object fail to parse.
	 */
	@SerializedName("updatedAt")
	private java.util.Date updatedAt;
	
	@SerializedName("club_country")
	private String club_country;
	

	/**
	 * Set club name
	 * @param clubName - String: club name
	 * @return void
	 */
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	
	/**
	 * Set club id
	 * @param clubId - String: club id
	 * @return void
	 */
	public void setClubId(String clubId) {
		this.clubId = clubId;
	}
	
	/**
	 * Set club description
	 * @param clubDesc - String: club description
	 * @return void
	 */
	public void setClubDescription(String clubDesc) {
		clubDescription = clubDesc;
	}
	
	/**
	 * Set club location
	 * @param clubLocation - String: club location
	 * @return void
	 */
	public void setClubLocation(String clubLocation) {
		this.clubLocation = clubLocation;
	}
	
	/**
	 * Set club owner id
	 * @param ownerId - String: club owner id
	 * @return void
	 */
	public void setClubOwnerId(String ownerId) {
		clubOwnerId = ownerId;
	}
	
	/**
	 * Set club trip count
	 * @param tripCount - String: club trip count
	 * @return void
	 */
	public void setTripCount(String tripCount) {
		this.tripCount = tripCount;
	}
	
	/**
	 * Set club member count
	 * @param memberCount - String: club member count
	 * @return void
	 */
	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
	
	/**
	 * Set club latestActivity
	 * @param <code>latestActivity</code> - String: club latest activity
	 * @return void
	 */
	public void setClubLatestActivity(String latestActivity) {
		clubLatestActivity = latestActivity;
	}
	
	/**
	 * Set club creation
	 * @param creationDate - String: club creation date
	 * @return void
	 */
	public void setClubCreationDate(String creationDate) {
		clubCreationDate = creationDate;
	}
	
	/**
	 * Get club name
	 * @return <code>clubName</code> - String: club name
	 */
	public String getClubName() {
		return clubName;
	}
	
	/**
	 * Get club id
	 * @return <code>clubId</code> - String: club id
	 */
	public String getClubId() {
		return clubId;
	}
	
	/**
	 * Get club description
	 * @return <code>clubDescription</code> - String: club description
	 */
	public String getClubDescription() {
		return clubDescription;
	}
	
	/**
	 * Get club location
	 * @return <code>clubLocation</code> - String: club location
	 */
	public String getClubLocation() {
		return clubLocation;
	}
	
	/**
	 * Get club owner id
	 * @return <code>clubOwnerId</code> - String: club owner id
	 */
	public String getClubOwnerId() {
		return clubOwnerId;
	}
	
	/**
	 * Get club trip count
	 * @return <code>tripCount</code> - String: club trip count
	 */
	public String getTripCount() {
		return tripCount;
	}
	
	/**
	 * Get club member count
	 * @return <code>memberCount</code> - String: club member count
	 */
	public String getMemberCount() {
		return memberCount;
	}
	
	/**
	 * Get club latest activity
	 * @return <code>clubLatestActivity</code> - String: club latest activity
	 */
	public String getClubLatestActivity() {
		return clubLatestActivity;
	}
	
	/**
	 * Get club creation date
	 * @return <code>clubCreationDate</code> - String: club creation date
	 */
	public String getClubCreationDate() {
		return clubCreationDate;
	}
	
	/**
	 * Get club image url
	 * @return <code>clubImageUrl</code> - String: club image url
	 */
	public String getClubImageUrl() {
		return clubImageUrl;
	}
	
	/**
	 * Set club image url
	 * @param imageUrl - String: club image url
	 * @return void
	 */
	public void setClubImageUrl(String imageUrl) {
		clubImageUrl = imageUrl;
	}
	
	/**
	 * Get club attributes as comma separated string
	 * @return <code>clubAttributes</code> - String: club details
	 */
	public String toString() {
		// The starting "" is overwritten at once by the concatenation below.
		String clubAttributes = "";
		// Null fields appear as the text "null". Image, jabber room, membership status, updatedAt
		// and country are left out, so the output is not a full dump of the object.
		clubAttributes = "clubCreationDate:" + clubCreationDate + "," + "clubDescription:"
				+ clubDescription + "," + "clubId:" + clubId + ","
				+ "clubImageUrl:" + clubImageUrl + "," + "clubLatestActivity:"
				+ clubLatestActivity + "," + "clubLocation:" + clubLocation
				+ "," + "clubName:" + clubName + "," + "clubOwnerId:"
				+ clubOwnerId + "," + "memberCount:" + memberCount + ","
				+ "tripCount:" + tripCount;
		return clubAttributes;
	}

	/**
	 * Get club image
	 * @return <code>clubImage</code> - String: club image
	 */
	public String getClubImage() {
		return clubImage;
	}

	/**
	 * Set club image
	 * @param image - String: club image
	 * @return void
	 */
	public void setClubImage(String image) {
		clubImage = image;
	}
	
	/**
	 * Get membership status
	 * @return <code>membershipStatus</code> - String: Membership status
	 */
	public String getMembershipStatus() {
		return membershipStatus;
	}

	/**
	 * Set Membership status
	 * @param status - String: Membership status
	 * @return void
	 */
	
	public void setMembershipStatus(String status) {
		membershipStatus = status;
	}

	/**
	 * Get updated at date
	 * @return <code>updatedAt</code> - java.util.Date: updated at
	 */
	public java.util.Date getUpdatedAt() {
		return updatedAt;
	}
	

	/**
	 * Set updated at date
	 * @param updatedAt - java.util.Date: updated at
	 * @return void
	 */
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}	
	
	/**
	 *	get club country.
	 * @return String: country of club.	
	 */
	public String getClubCountry() {
		return club_country;
	}	
	
	
	/**
	 *	set club country.
	 *@param  strClubCountry : country of club.
	 *@return	void
	 */
	public void setClubCountry(String strClubCountry) {
		this.club_country = strClubCountry;
	}

}
