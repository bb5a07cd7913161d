package com.dradario.android.p1.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dradario.android.p1.receiver.SOSReceiver;

/**
 * Runs while SOS is switched on. Screen on/off broadcasts can only be received by a receiver
 * registered at run time, so this service registers one SOSReceiver for them; pressing the power
 * button repeatedly then sends the SOS messages.
 */
public class SOSService extends Service {

	private SOSReceiver sosReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// One receiver instance keeps the press count between broadcasts.
		sosReceiver = new SOSReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered in onCreate and unregistered in onDestroy. The two calls must stay paired or
		// the receiver leaks.
		registerReceiver(sosReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts the service after killing it and passes a null intent, which is
		// harmless because the intent is never read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sosReceiver);
	}
}
