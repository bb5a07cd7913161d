/*
 * Sends an SOS text message to every saved contact when this receiver gets a rapid burst of
 * broadcasts. onReceive counts broadcasts inside a 10-second CountDownTimer window; on the sixth,
 * it loads the SOS text from shared preferences and calls getLocationURL. That method finds a
 * location, reads the numbers from SOSContactDbHelper and sends to each one through sendSMS. If no
 * cached location exists, messages go out without one and a GPS listener sends a second round once
 * a fix arrives.
 */
package com.dradario.android.p1.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.SOSContactDbHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SOSReceiver  extends BroadcastReceiver {

	/**
	 * True while the 10-second window is open; the counting relies on this same receiver instance
	 * getting the following broadcasts.
	 */
	private boolean isTimerRunning;
	private static boolean screenOff;

	public static final String CONTACT_SHARED_PREFS = "Contacts_Shared_Preferences";

	SharedPreferences sharedpreferences2;
	
	int count=0;

	String sosMSG = "";

	String Tag = "BReceiver";


	Set<String> contact_nos = new HashSet<String>();

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The first broadcast opens the window and counts as 1.
		if(!isTimerRunning){
			Log.d(Tag, "Timer is not running");
			isTimerRunning = true;
			count++;

			new CountDownTimer(10000, 1000) {

				@Override
				public void onFinish() {
					// When the window closes before the trigger is reached, counting starts over.
					isTimerRunning = false;
					count =0;
					Log.d(Tag, "Timer Stopped");


				}

				@Override
				public void onTick(long millisUntilFinished) {
					Log.d(Tag, "Timer Running");
				}
			}.start();



		}
		else{
			// Broadcasts 2 to 5 in the window raise count from 1 to 5; the sixth finds count at 5
			// and triggers the SOS.
			if(count<5){
				count++;
				Log.d(Tag, "Timer count is :"+count);
			}
			else{
				
				// Count is reset but the timer keeps running, so six more broadcasts in the same
				// window trigger it again.
				count =0;
				
				SharedPreferences sharedpreferences = context.getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);
				sharedpreferences.edit();
				// A message stored under "sos msg" is used; otherwise the string resource is the
				// default.
				sosMSG = sharedpreferences.getString("sos msg", context.getString(R.string.sos_msg_please_contact));
				getLocationURL(context);
				
			}
		}
	}



	/**
	 * divideMessage splits a long text into parts, and the same sent and delivered PendingIntents
	 * are added once per part. Exceptions are printed and swallowed, so one failing number does
	 * not stop the loop over the remaining contacts.
	 */
	private void sendSMS(String phoneNumber, String message,Context context)

	{

		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();

		ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();


		PendingIntent sentPI = PendingIntent.getBroadcast(context, 

				0, new Intent(context,SmsSentReceiver.class), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 

				0, new Intent(context,SmsDeliveredReceiver.class), 0);

		try {

			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> mSMSMessage = sms.divideMessage(message);
			for (int i = 0; i < mSMSMessage.size(); i++) {
				sentPendingIntents.add(i, sentPI);
				deliveredPendingIntents.add(i, deliveredPI);
			}
			sms.sendMultipartTextMessage(phoneNumber, null, mSMSMessage, sentPendingIntents, deliveredPendingIntents);



		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	void getLocationURL(final Context context){

		final LocationManager mlocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Falls back from GPS to network to passive last-known fixes; each of them may be null.
		Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null)
			location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		SOSContactDbHelper contactTipDbHelper= new SOSContactDbHelper(context);

		contactTipDbHelper.openToRead();

		final Cursor contact_nos = contactTipDbHelper.queueAll();

		if (location != null) {
			String senLoc = location.getLatitude()+ "," +
					location.getLongitude();

			Log.i("Tag", "contacts:"+contact_nos.getCount());

			// The count is checked first because the do-while reads a row before testing, which an
			// empty cursor does not have.
			if(contact_nos.getCount()!=0){

				contact_nos.moveToFirst();

				do{

					Log.i ("SendSMS", "Sent SMS");
					sendSMS(contact_nos.getString(contact_nos.getColumnIndex("Number")), sosMSG+" My Location is: http://maps.google.com?q="+senLoc,context);

				}while(contact_nos.moveToNext());
			}


		}
		else if(contact_nos.getCount()!=0){

			contact_nos.moveToFirst();

			do{

				Log.i ("SendSMS", "Sent SMS");
				sendSMS(contact_nos.getString(contact_nos.getColumnIndex("Number")), sosMSG,context);

			}while(contact_nos.moveToNext());

		}
		// With no cached fix, contacts have already received the message without a location; this
		// GPS listener sends a second message that includes the map link.
		if (location == null){
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {


				}

				@Override
				public void onProviderEnabled(String provider) {


				}

				@Override
				public void onProviderDisabled(String provider) {


				}

				@Override
				public void onLocationChanged(Location location) {
					// only the first fix is sent, further updates would repeat the SOS messages
					mlocManager.removeUpdates(this);
					String senLoc = location.getLatitude()+ "," +
							location.getLongitude();

					// moveToFirst rewinds the cursor, which the earlier loop left past its last
					// row.
					if(contact_nos.getCount()!=0){

						contact_nos.moveToFirst();

						do{

							Log.i ("SendSMS", "Sent SMS");
							sendSMS(contact_nos.getString(contact_nos.getColumnIndex("Number")), sosMSG+"My Location is: http://maps.google.com?q="+senLoc,context);

						}while(contact_nos.moveToNext());
					}
				}
			});

		}
	}

}
