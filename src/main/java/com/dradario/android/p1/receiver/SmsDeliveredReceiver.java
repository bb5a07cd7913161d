package com.dradario.android.p1.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Reports whether an SOS SMS reached the contact, by the result code of the delivery report.
 */
public class SmsDeliveredReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only RESULT_OK counts as delivered. Any other code from the delivery report is shown as
		// a failure.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, "SOS SMS delivered", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, "SOS SMS not delivered", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
