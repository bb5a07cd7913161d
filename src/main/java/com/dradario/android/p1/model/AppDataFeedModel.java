/*
 * Holds one feed entry as plain string properties in three groups, request details, social post
 * details and chat details, read and written only through getters and setters. There is no
 * constructor, validation or conversion, so every field starts null and keeps whatever string a
 * setter is given, including null. Callers decide which group is filled for a given entry.
 * social_feed_time has two accessor pairs that share the one field.
 */
package com.dradario.android.p1.model;

public class AppDataFeedModel {

	/**
	 * Request group: all raw strings with no format check, including requestTime, so any parsing
	 * of it is left to the caller.
	 */
	private String requestTypeFlag;
	private String requestClubId;
	private String requestTripId; // trip id
	/**
	 * loggedInProfileName and loggednInProfileId below are separate fields; setting one does not
	 * touch the other.
	 */
	private String loggedInProfileName;// logged in profile name
	private String requestClubName;
	private String requestClubOwnerName;
	private String requestTripSource;
	private String requestTripDestination;
	private String requestTripOwnerId;
	private String requestBuddyId;
	private String requestBuddyName;
	private String requestTime;
	private String request_picture_url;
	/**
	 * Its accessors, getLoggednInProfileId and setLoggednInProfileId, keep this exact spelling.
	 */
	private String loggednInProfileId;

	/**
	 * Social group; social_feed_time is the only field in the class with two accessor pairs.
	 */
	private String social_message;
	private String social_message_id;
	private String social_picture_url;
	private String social_feed_time;
	private String social_message_type;
	private String social_ulternative_imagurl;
	private String social_video_url;
	/**
	 * Set and read on its own; nothing in this class ties it to which group is filled.
	 */
	private String fragmentType;
	private String social_object_id;
	private String social_share_url;
	
	//Chat
	private String chatMessageBody;
	/**
	 * Chat group, which also includes chatMessageBody declared just above. As with the rest, each
	 * field stays null unless its setter is called.
	 */
	private String chatSenderid;
	private String chatBuddyName;
	private String chatGroupName;
	private String chatUserWithinClubName;
	private String chatTime;
	private String chatType;
	private String chatReceiverClubId;
	

	/**
	 * @return the social_ulternative_imagurl
	 */
	public String getSocial_ulternative_imagurl() {
		// Returns null until the matching setter runs, as every getter in this class does.
		return social_ulternative_imagurl;
	}

	/**
	 * @param social_ulternative_imagurl
	 *            the social_ulternative_imagurl to set
	 */
	public void setSocial_ulternative_imagurl(String social_ulternative_imagurl) {
		this.social_ulternative_imagurl = social_ulternative_imagurl;
	}

	/**
	 * @return the social_object_id
	 */
	public String getSocial_object_id() {
		return social_object_id;
	}

	/**
	 * @param social_object_id
	 *            the social_object_id to set
	 */
	public void setSocial_object_id(String social_object_id) {
		this.social_object_id = social_object_id;
	}

	/**
	 * @return the social_share_url
	 */
	public String getSocial_share_url() {
		return social_share_url;
	}

	/**
	 * @param social_share_url
	 *            the social_share_url to set
	 */
	public void setSocial_share_url(String social_share_url) {
		this.social_share_url = social_share_url;
	}

	/**
	 * @return the fragmentType
	 */
	public String getFragmentType() {
		return fragmentType;
	}

	/**
	 * @param strFragmentType
	 *            the fragmentType to set
	 */
	public void setFragmentType(String strFragmentType) {
		// The parameter name differs from the field, but the value is stored in fragmentType
		// unchanged.
		this.fragmentType = strFragmentType;
	}

	/**
	 * @return the loggednInProfileId
	 */
	public String getLoggednInProfileId() {
		return loggednInProfileId;
	}

	/**
	 * @param loggednInProfileId
	 *            the loggednInProfileId to set
	 */
	public void setLoggednInProfileId(String loggednInProfileId) {
		this.loggednInProfileId = loggednInProfileId;
	}

	/**
	 * The plain accessors that follow neither copy, trim nor check their argument, so a caller
	 * reads back exactly the reference it stored.
	 */
	public String getRequestTypeFlag() {
		return requestTypeFlag;
	}

	public void setRequestTypeFlag(String requestTypeFlag) {
		this.requestTypeFlag = requestTypeFlag;
	}

	public String getRequestClubId() {
		return requestClubId;
	}

	public void setRequestClubId(String requestClubId) {
		this.requestClubId = requestClubId;
	}

	public String getRequestTripId() {
		return requestTripId;
	}

	public void setRequestTripId(String requestTripId) {
		this.requestTripId = requestTripId;
	}

	public String getLoggedInProfileName() {
		return loggedInProfileName;
	}

	public void setLoggedInProfileName(String loggedInProfileName) {
		this.loggedInProfileName = loggedInProfileName;
	}

	public String getRequestClubName() {
		return requestClubName;
	}

	public void setRequestClubName(String requestClubName) {
		this.requestClubName = requestClubName;
	}

	/**
	 * @return the requestClubOwnerName
	 */
	public String getRequestClubOwnerName() {
		return requestClubOwnerName;
	}

	/**
	 * @param strRequestClubOwnerName
	 *            the requestClubOwnerName to set
	 */
	public void setRequestClubOwnerName(String strRequestClubOwnerName) {
		this.requestClubOwnerName = strRequestClubOwnerName;
	}

	public String getRequestTripSource() {
		return requestTripSource;
	}

	public void setRequestTripSource(String requestTripSource) {
		this.requestTripSource = requestTripSource;
	}

	public String getRequestTripDestination() {
		return requestTripDestination;
	}

	public void setRequestTripDestination(String requestTripDestination) {
		this.requestTripDestination = requestTripDestination;
	}

	public String getRequestTripOwnerId() {
		return requestTripOwnerId;
	}

	public void setRequestTripOwnerId(String requestTripOwnerId) {
		this.requestTripOwnerId = requestTripOwnerId;
	}

	public String getRequestBuddyId() {
		return requestBuddyId;
	}

	public void setRequestBuddyId(String requestBuddyId) {
		this.requestBuddyId = requestBuddyId;
	}

	public String getRequestBuddyName() {
		return requestBuddyName;
	}

	public void setRequestBuddyName(String requestBuddyName) {
		this.requestBuddyName = requestBuddyName;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getRequest_picture_url() {
		return request_picture_url;
	}

	public void setRequest_picture_url(String request_picture_url) {
		this.request_picture_url = request_picture_url;
	}

	public String getSocial_message() {
		return social_message;
	}

	public void setSocial_message(String social_message) {
		this.social_message = social_message;
	}

	public String getSocial_message_id() {
		return social_message_id;
	}

	public void setSocial_message_id(String social_message_id) {
		this.social_message_id = social_message_id;
	}

	public String getSocial_picture_url() {
		return social_picture_url;
	}

	public void setSocial_picture_url(String social_picture_url) {
		this.social_picture_url = social_picture_url;
	}
	
	/**
	 * Lower-case variant that reads and writes the same social_feed_time field as
	 * getSocial_feed_time and setSocial_feed_time further down, so either pair sees the other's
	 * value.
	 */
	public String getsocial_feed_time() {
		return social_feed_time;
	}

	public void setsocial_feed_time(String social_feed_time) {
		this.social_feed_time = social_feed_time;
	}

	/**
	 * @return the social_feed_time
	 */
	public String getSocial_feed_time() {
		// Same field as getsocial_feed_time above; for example, after setsocial_feed_time("t1")
		// this returns "t1".
		return social_feed_time;
	}

	/**
	 * @param social_feed_time
	 *            the social_feed_time to set
	 */
	public void setSocial_feed_time(String social_feed_time) {
		this.social_feed_time = social_feed_time;
	}

	/**
	 * @return the social_message_type
	 */
	public String getSocial_message_type() {
		return social_message_type;
	}

	/**
	 * @param str_social_message_type
	 *            the social_message_type to set
	 */
	public void setSocial_message_type(String str_social_message_type) {
		// The str_ prefix on the parameter has no effect; the value is stored in
		// social_message_type unchanged.
		this.social_message_type = str_social_message_type;
	}

	/**
	 * @return the social_video_url
	 */
	public String getSocial_video_url() {
		return social_video_url;
	}

	/**
	 * @param str_social_video_url
	 *            the social_video_url to set
	 */
	public void setSocial_video_url(String str_social_video_url) {
		this.social_video_url = str_social_video_url;
	}

	
	
	/**
	 * @return the chatBuddyName
	 */
	public String getChatBuddyName() {
		return chatBuddyName;
	}

	/**
	 * @param chatBuddyName the chatBuddyName to set
	 */
	public void setChatBuddyName(String chatBuddyName) {
		this.chatBuddyName = chatBuddyName;
	}

	/**
	 * @return the chatGroupName
	 */
	public String getChatGroupName() {
		return chatGroupName;
	}

	/**
	 * @param chatGroupName the chatGroupName to set
	 */
	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	/**
	 * @return the chatUserWithinClubName
	 */
	public String getChatUserWithinClubName() {
		return chatUserWithinClubName;
	}

	/**
	 * @param chatUserWithinClubName the chatUserWithinClubName to set
	 */
	public void setChatUserWithinClubName(String chatUserWithinClubName) {
		this.chatUserWithinClubName = chatUserWithinClubName;
	}

	/**
	 * @return the chatMessageBody
	 */
	public String getChatMessageBody() {
		return chatMessageBody;
	}

	/**
	 * @param chatMessage the chatMessageBody to set
	 */
	public void setChatMessageBody(String chatMessage) {
		// The parameter is named chatMessage, but the value lands in chatMessageBody, the field
		// getChatMessageBody returns.
		this.chatMessageBody = chatMessage;
	}

	/**
	 * @return the chatTime
	 */
	public String getChatTime() {
		return chatTime;
	}

	/**
	 * @param chatTime the chatTime to set
	 */
	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	/**
	 * @return the chatType
	 */
	public String getChatType() {
		return chatType;
	}

	/**
	 * @param chatType the chatType to set
	 */
	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	/**
	 * @return the chatSenderid
	 */
	public String getChatSenderid() {
		return chatSenderid;
	}

	/**
	 * @param chatSenderid the chatSenderid to set
	 */
	public void setChatSenderid(String chatSenderid) {
		this.chatSenderid = chatSenderid;
	}

	/**
	 * @return the chatReceiverClubId
	 */
	public String getChatReceiverClubId() {
		return chatReceiverClubId;
	}

	/**
	 * @param chatReceiverClubId the chatReceiverClubId to set
	 */
	public void setChatReceiverClubId(String chatReceiverClubId) {
		// Like every setter here, it returns nothing, so calls cannot be chained.
		this.chatReceiverClubId = chatReceiverClubId;
	}

	
}
