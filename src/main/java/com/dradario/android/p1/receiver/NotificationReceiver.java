package com.dradario.android.p1.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.model.AppNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns GCM push payloads into AppNotification objects and hands them to NotificationManager.
 */
public class NotificationReceiver extends WakefulBroadcastReceiver {

	private final String TAG =  NotificationReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// Bundles without extras, send errors and deleted-message notices are dropped.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// do nothing
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED_MESSAGES.equals(messageType)) {
				// do nothing
			}
			else {
				// check if its a GCM messsage
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					
					String from = (String) extras.get("from");
					Log.e(TAG, "from: " + from);
					// Messages from any other sender are ignored.
					if (from.equalsIgnoreCase("YOUR_GCM_SENDER_ID")) {
						String message = extras.getString("Message");
						Log.e(TAG, "extras: " + extras);
						Log.e(TAG, "message: " + message);
						// The payload's "buddy_requester_id" key is renamed to
						// "buddy_requestor_id" before parsing, so downstream code reads only the
						// second spelling.
						message = message.replace("buddy_requester_id", "buddy_requestor_id");
						AppNotification notificationReq = new AppNotification();

						try {
							JSONObject jsonObject = new JSONObject(message);
							// A missing type gives null here; such a payload is not handled.
							String notificationType = jsonObject.optString("notification_type", null);
							notificationReq.setNotificationType(notificationType);
							// Tips of the day carry a plain string body; every other type carries
							// a JSON object, which is stored as its string form.
							if ("tip_of_the_day".equalsIgnoreCase(notificationType)) {
								notificationReq.setNotificationBody(jsonObject.optString("notification_body", null));
							} else {
								JSONObject notificationBody = jsonObject.optJSONObject("notification_body");
								notificationReq.setNotificationBody(notificationBody != null ? notificationBody.toString() : null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The time stamp is when the message arrived, not when it was sent. A
						// payload without a type or a body is dropped.
						Calendar cal = Calendar.getInstance();
						notificationReq.setNotificationTimeStamp(cal.getTimeInMillis());
						
						if (notificationReq.getNotificationType() != null && notificationReq.getNotificationBody() != null) {
							NotificationManager notificationManager = new NotificationManager(context);
							notificationManager.handleNotification(notificationReq);
						}
					}
				}
			}
		}
	}
}
