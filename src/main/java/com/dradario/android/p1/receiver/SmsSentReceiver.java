package com.dradario.android.p1.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * Reports whether an SOS SMS (each part of it) left the phone, by the result code the SMS manager
 * gives the sent PendingIntent.
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message;
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			message = "SOS SMS sent";
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			message = "SOS SMS not sent: generic failure";
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			message = "SOS SMS not sent: no service";
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			message = "SOS SMS not sent: null PDU";
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			message = "SOS SMS not sent: radio off";
			break;
		default:
			message = "SOS SMS not sent";
			break;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
