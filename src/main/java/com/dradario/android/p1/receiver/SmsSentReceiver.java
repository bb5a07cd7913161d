package com.dradario.android.p1.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Reports whether an SOS SMS (each part of it) left the phone, by the result code the SMS manager
 * gives the sent PendingIntent.
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only RESULT_OK counts as sent. Every other code is shown as a failure, once for each
		// part of a multipart message.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, "SOS SMS sent", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, "SOS SMS not sent", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
