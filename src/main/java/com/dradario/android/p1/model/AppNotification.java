/*
 * Carries one notification: type and body plus a timestamp, id, title, thumbnail URL, owner, and
 * chat sender or club details, all behind getters and setters. Only type and body carry Gson
 * SerializedName annotations, which map the JSON keys notification_type and notification_body. The
 * other fields use the field name under Gson's default naming. toString reports only type, body
 * and timestamp.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class AppNotification {

	/**
	 * The annotation fixes the JSON key, so renaming the Java field keeps parsing working, while
	 * changing the annotation string changes which key is read.
	 */
	@SerializedName("notification_type")
	private String notificationType;
	@SerializedName("notification_body")
	private String notificationBody;
	/**
	 * These are primitive longs, so when never set or absent from parsed JSON they hold 0, never
	 * null.
	 */
	private long notificationTimeStamp;
	private long id;// notification id
	private String notificationTitle;
	private String notificationThumbnailUrl;
	private String notificationOwnerName;
	/**
	 * Separate from notificationChatSenderProfileId; each has its own accessor pair and neither
	 * setter fills the other.
	 */
	private String notificationForPorifleId;
	private String notificationClubNameForChat;
	private String notificationClubIdForChat;
	private String notificationChatSenderProfileId;
	private String notificationChatSenderProfileName;

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getNotificationBody() {
		return notificationBody;
	}

	public void setNotificationBody(String notificationBody) {
		this.notificationBody = notificationBody;
	}

	public long getNotificationTimeStamp() {
		return notificationTimeStamp;
	}

	public void setNotificationTimeStamp(long notificationTimeStamp) {
		this.notificationTimeStamp = notificationTimeStamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationThumbnailUrl() {
		return notificationThumbnailUrl;
	}

	public void setNotificationThumbnailUrl(String notificationThumbnailUrl) {
		this.notificationThumbnailUrl = notificationThumbnailUrl;
	}

	public String getNotificationOwnerName() {
		return notificationOwnerName;
	}

	public void setNotificationOwnerName(String notificationOwnerName) {
		this.notificationOwnerName = notificationOwnerName;
	}

	@Override
	public String toString() {
		// For example, type "chat", body "hi" and timestamp 5 give
		// "notificationType:chat,notificationBody:hi,notificationTimeStamp5"; fields added later
		// do not appear unless they are added here.
		return "notificationType:" + notificationType + ",notificationBody:"
				+ notificationBody + ",notificationTimeStamp"
				+ notificationTimeStamp;
	}

	/**
	 * @return the notificationForPorifleId
	 */
	public String getNotificationForPorifleId() {
		return notificationForPorifleId;
	}

	/**
	 * @param notificationForPorifleId
	 *            the notificationForPorifleId to set
	 */
	public void setNotificationForPorifleId(String notificationForPorifleId) {
		this.notificationForPorifleId = notificationForPorifleId;
	}

	/**
	 * @return the notificationClubNameForChat
	 */
	public String getnotificationClubNameForChat() {
		// This accessor pair starts with a lower-case n, unlike the others, and callers must use
		// that spelling.
		return notificationClubNameForChat;
	}

	/**
	 * @param notificationGroupNameForChat
	 *            the notificationClubNameForChat to set
	 */
	public void setnotificationClubNameForChat(
			String notificationGroupNameForChat) {
		// The parameter is named for a group, but the value is stored in
		// notificationClubNameForChat and is returned by getnotificationClubNameForChat.
		this.notificationClubNameForChat = notificationGroupNameForChat;
	}

	/**
	 * @return the notificationClubIdForChat
	 */
	public String getNotificationClubIdForChat() {
		return notificationClubIdForChat;
	}

	/**
	 * @param notificationClubIdForChat
	 *            the notificationClubIdForChat to set
	 */
	public void setNotificationClubIdForChat(String notificationClubIdForChat) {
		this.notificationClubIdForChat = notificationClubIdForChat;
	}

	/**
	 * @return the notificationChatSenderProfileId
	 */
	public String getNotificationChatSenderProfileId() {
		return notificationChatSenderProfileId;
	}

	/**
	 * @param notificationChatSenderProfileId
	 *            the notificationChatSenderProfileId to set
	 */
	public void setNotificationChatSenderProfileId(String notificationChatSenderProfileId) {
		// Sender id and sender name are set separately; filling one leaves the other null.
		this.notificationChatSenderProfileId = notificationChatSenderProfileId;
	}

	/**
	 * @return the notificationChatSenderProfileName
	 */
	public String getNotificationChatSenderProfileName() {
		return notificationChatSenderProfileName;
	}

	/**
	 * @param notificationChatSenderProfileName
	 *            the notificationChatSenderProfileName to set
	 */
	public void setNotificationChatSenderProfileName(String notificationChatSenderProfileName) {
		this.notificationChatSenderProfileName = notificationChatSenderProfileName;
	}
}
