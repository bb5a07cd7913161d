// Stand-in for Google Play services' GoogleCloudMessaging (not the real SDK). register() gives this device a
// registration id made of the package name and a random UUID kept for the application instance (a phone: the
// process of a start, or one test's application); getMessageType() reads a
// received intent as GCM delivers it: action com.google.android.c2dm.intent.RECEIVE, extra "message_type"
// (absent for an ordinary message).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED_MESSAGES = "deleted_messages";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static GoogleCloudMessaging instance;

	private final Context context;
	private final String deviceId = UUID.randomUUID().toString();

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		// Sender ids are ignored and no server is contacted; the real call registers with GCM.
		return context.getPackageName() + ":" + deviceId;
	}

	public String getMessageType(Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
