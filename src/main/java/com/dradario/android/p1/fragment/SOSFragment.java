/*
 * Shows the SOS screen: a list of up to five emergency contacts kept through SOSContactDbHelper, a
 * switch that starts or stops SOSService, an editable SOS message, and a send button. Contacts are
 * added from the system contact picker through onActivityResult and removed from a per-row option
 * panel opened by long-press; after each change fillData re-queries the table and rebinds the
 * list. The on/off flag and message text persist in the "CPB_Shared_Preferences" file under "is
 * sos active" and "sos msg". Sending walks every stored contact and texts the message, adding a
 * map link with coordinates when a last known location exists, or else sends plain text and waits
 * for one GPS fix to send again with coordinates.
 */
package com.dradario.android.p1.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioApplication;
import com.dradario.android.p1.dbcontroller.SOSContactDbHelper;
import com.dradario.android.p1.receiver.SOSReceiver;
import com.dradario.android.p1.receiver.SmsDeliveredReceiver;
import com.dradario.android.p1.receiver.SmsSentReceiver;
import com.dradario.android.p1.service.SOSService;

import java.util.ArrayList;

/**
 * Serves as click listener for the add-contact button and as long-press listener for list rows;
 * onLongClick only consumes the press.
 */
public class SOSFragment extends ListFragment implements OnClickListener,
		OnLongClickListener,OnItemLongClickListener{

	ImageButton AddContactbtn;
	SOSReceiver mReceiver = new SOSReceiver();
	SharedPreferences sharedPreferences;
	ImageButton sosonoffbtn;
	/**
	 * Mirrors the "is sos active" preference; read in onCreateView, flipped by the power button,
	 * and checked before any send.
	 */
	boolean isSOSActive;
	ImageButton sosEditButton;
	ImageButton sosEditSaveButton;
	EditText sosEtMsg;
	Button sendNowButton;
	boolean isSosEditMode=false;
	/**
	 * True while one row shows its back/delete panel, so the next long-press first restores that
	 * row.
	 */
	boolean isOptionMenuVisible=false;
	/**
	 * Row ids queued for deletion; each delete adds one id and clears the list afterwards.
	 */
	ArrayList<String> selection;
	RelativeLayout maincontentlayout;
	RelativeLayout emergencyOptionLayout;
	/**
	 * The row last long-pressed; the delete handler reads the row id from it.
	 */
	View view;
	String TAG = SOSFragment.class.getName();
	/**
	 * Contact count from the last fillData; onClick refuses a new pick once it reaches 5.
	 */
	int Count=0;
	/**
	 * Factory that stores val in the arguments bundle under "val".
	 */
	public static SOSFragment init(int val) {
		SOSFragment objAllNewsFeedFragment = new SOSFragment();
		Bundle args = new Bundle();
		args.putInt("val", val);
		objAllNewsFeedFragment.setArguments(args);
		return objAllNewsFeedFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// All views are looked up before any listener is attached, because the listeners below use
		// these fields.
		View v = inflater.inflate(R.layout.sos_contact_list_activity, container, false);
		((DradarioApplication) getActivity().getApplication())
		.sendScreen(TAG);
		AddContactbtn = (ImageButton) v.findViewById(R.id.AddContactButton);
		sosonoffbtn=(ImageButton)v.findViewById(R.id.btnsosonoff);
		sosEditButton=(ImageButton)v.findViewById(R.id.enableeditbtn);
		sosEditSaveButton=(ImageButton)v.findViewById(R.id.editsavebtn);
		sosEtMsg=(EditText)v.findViewById(R.id.sosmsgtextet);
		sendNowButton=(Button)v.findViewById(R.id.sendnowSOS);
		

		sosEtMsg.setEnabled(false);
		AddContactbtn.setOnClickListener(this);
		
		sharedPreferences = getActivity().getSharedPreferences(
				"CPB_Shared_Preferences",
				Context.MODE_PRIVATE);
		// Final so every anonymous listener below can reuse this single editor.
		final Editor sEdit = sharedPreferences.edit();
		isSOSActive = sharedPreferences.getBoolean("is sos active",
				false);
		Log.i("Tag", ""+isSOSActive);
		 // Only the icon reflects the stored flag here; the service is not started or stopped on
		 // view creation.
		 if(isSOSActive)
		 {
			 sosonoffbtn.setImageResource(R.drawable.ico_switch_on);
		 }
		 else
		 {
			 sosonoffbtn.setImageResource(R.drawable.ico_switch_off);
		 }
		    // "#@*123" is the default returned when no message is stored; in that case the
		    // localized default text is written back, so later reads find a real message.
		    String SOSmsgString=sharedPreferences.getString("sos msg", "#@*123");
			if(SOSmsgString.equals("#@*123"))
			{
				sEdit.putString("sos msg", getResources().getString(R.string.sos_msg_please_contact));
				sEdit.commit();
				sosEtMsg.setText(getResources().getString(R.string.sos_msg_please_contact));

			}
			else
			{
			sosEtMsg.setText(SOSmsgString);
			}

	
		// Each toggle starts or stops SOSService, swaps the icon and commits the new flag
		// synchronously, so the next onCreateView shows the same state.
		sosonoffbtn.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				if(isSOSActive)
				{
					isSOSActive=false;
					sosonoffbtn.setImageResource(R.drawable.ico_switch_off);
					getActivity().stopService(new Intent(getActivity().getApplicationContext(), SOSService.class));
					changeReceiver(isSOSActive);
				}
				else
				{
					isSOSActive=true;
					Intent i = new Intent(getActivity().getApplicationContext(), SOSService.class);
					getActivity().startService(i);
					sosonoffbtn.setImageResource(R.drawable.ico_switch_on);
					changeReceiver(isSOSActive);
				}
				sEdit.putBoolean("is sos active", isSOSActive);
				sEdit.commit();
					
			}
		});
		
		// Edit and save buttons swap visibility; the message field is editable only between the
		// two presses.
		sosEditButton.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				sosEditButton.setVisibility(View.INVISIBLE);
				sosEditSaveButton.setVisibility(View.VISIBLE);
				sosEtMsg.setEnabled(true);	
			}
		});
		
		
		// Saves whatever text is in the field, even an empty string; sends read the field
		// directly, not the preference.
		sosEditSaveButton.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				sosEditSaveButton.setVisibility(View.INVISIBLE);
				sosEditButton.setVisibility(View.VISIBLE);
				sosEtMsg.setEnabled(false);
				sEdit.putString("sos msg", sosEtMsg.getText().toString());
				sEdit.commit();
			}
		});

		// While SOS is off only a hint is shown; otherwise getLocationURL texts every stored
		// contact.
		sendNowButton.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {

				if(isSOSActive)
					getLocationURL(getActivity());
				else

					ShowToast(getString(R.string.sos_press_power_button_hint));	
			}
		});
		
		// Must exist before fillData, which clears it.
		selection = new ArrayList<String>();
		String[] from = { "Name",
				"Number" ,"docid"};
		int[] to = { R.id.tvViewRow, R.id.tvcallViewRow,R.id.tvRowid };

		// Starts with a null cursor; fillData replaces this adapter with one bound to the stored
		// rows, mapping Name, Number and docid into the row's text views.
		SimpleCursorAdapter colours = new SimpleCursorAdapter(getActivity(),
				R.layout.sos_number_view_row, null, from, to);

		setListAdapter(colours);

		fillData();
		return v;
	}

	private void changeReceiver(boolean isSOSActive) {
		new IntentFilter(Intent.ACTION_SCREEN_ON).
				addAction(Intent.ACTION_SCREEN_OFF);	
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set here because the list view exists only after onCreateView; reattached on every
		// resume.
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		
		// Reads the number as displayed in the row and opens the dialer prefilled with "tel:" plus
		// that number; ACTION_DIAL lets the user place the call.
		TextView selectednumber=(TextView)v.findViewById(R.id.tvcallViewRow);
		String Call_Number=selectednumber.getText().toString();
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    callIntent.setData(Uri.parse("tel:"+Call_Number));
	    startActivity(callIntent);

	}

	/**
	 * Re-queries all contacts and binds a fresh adapter; called after every add and delete so the
	 * list and Count stay current, e.g. after a third insert Count becomes 3.
	 */
	private void fillData() {
		Cursor tipCursor = null;
		String[] from = { "Name",
				"Number",
				"docid" };
		int[] to = { R.id.tvViewRow, R.id.tvcallViewRow,R.id.tvRowid };

		new SimpleCursorAdapter(getActivity(),
				R.layout.sos_number_view_row, tipCursor, from, to);
		SOSContactDbHelper contactTipDbHelper = new SOSContactDbHelper(
				getActivity());
		contactTipDbHelper.openToRead();
		tipCursor = contactTipDbHelper.queueAll();
		Count=tipCursor.getCount();
		selection.clear();
		if (tipCursor != null) {
			tipCursor.moveToFirst();
			SimpleCursorAdapter colours = new SimpleCursorAdapter(getActivity(),
					R.layout.sos_number_view_row, tipCursor, from, to);
			setListAdapter(colours);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		String phoneNumber = null;
		String nameContact = null;
		switch (reqCode) {
		case (100):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				if(contactData!=null && getActivity()!=null){
				// managedQuery ties the cursor's lifetime to the activity; the deprecated call is
				// why the warning is suppressed.
				Cursor c = getActivity()
						.managedQuery(contactData, null, null, null, null);
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						c.getString(c
								.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

						String hasPhone = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

						// Only contacts whose HAS_PHONE_NUMBER is "1" are added; name and number
						// come from the first row of the returned URI.
						if (hasPhone.equalsIgnoreCase("1")) {
							
							phoneNumber = c.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							nameContact = c
									.getString(c
											.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

							AddContact(nameContact,phoneNumber);

						}

					}

				}
				}

			}
			break;

		}

	}

	/**
	 * Refuses an exact name-and-number pair already stored; otherwise inserts, closes the helper
	 * and refreshes the list and Count.
	 */
	private void AddContact(String nameContact, String phoneNumber) {
		if(checkifExist(nameContact,phoneNumber)){
			
			Toast.makeText(getActivity(), "Contact Already Exist", Toast.LENGTH_SHORT).show();
		}
		else{
			SOSContactDbHelper contactTipDbHelper = new SOSContactDbHelper(getActivity());
			contactTipDbHelper.openToWrite();
			contactTipDbHelper.insert(nameContact, phoneNumber);
			contactTipDbHelper.close();
			fillData();
		}
	}

	private boolean checkifExist(String nameContact, String phoneNumber) {
		
		SOSContactDbHelper contactTipDbHelper=new SOSContactDbHelper(getActivity());
		contactTipDbHelper.openToRead();
		boolean status=contactTipDbHelper.IsRecordExist(nameContact, phoneNumber);
		contactTipDbHelper.close();
		return status;
	}

	/**
	 * divideMessage splits the text into SMS-sized parts; both PendingIntent lists get one entry
	 * per part, as sendMultipartTextMessage expects, each pointing at SmsSentReceiver or
	 * SmsDeliveredReceiver. Exceptions are printed and swallowed, so one failing number does not
	 * stop the loop over the others.
	 */
	private void sendSMS(String phoneNumber, String message,Context context)
	{        
		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,new Intent(context, SmsSentReceiver.class), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,new Intent(context, SmsDeliveredReceiver.class), 0);
		try 
		{
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> mSMSMessage = sms.divideMessage(message); 
			for (int i = 0; i < mSMSMessage.size(); i++) 
			{
				sentPendingIntents.add(i, sentPI);
				deliveredPendingIntents.add(i, deliveredPI);
			}
			sms.sendMultipartTextMessage(phoneNumber, null, mSMSMessage, sentPendingIntents, deliveredPendingIntents);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	void getLocationURL(final Context context)
	{
		// Tries last known locations in order GPS, network, passive; each later provider is asked
		// only while the result is still null.
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null)
		{
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location == null)
		{
			location = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}

		SOSContactDbHelper contactTipDbHelper = new SOSContactDbHelper(
				context);
		contactTipDbHelper.openToRead();
		// Kept open and final because the location listener below walks the same cursor later.
		final Cursor contact_nos = contactTipDbHelper.queueAll();

		if(location!=null)
		{

			Log.i("Tag", "contacts:"+contact_nos.getCount());
			// The count check guards the do-while, which would otherwise read a row from an empty
			// cursor.
			if(contact_nos.getCount()!=0)
			{
				contact_nos.moveToFirst();
				do {
					Log.i("SendSMS", "Sent SMS");
					// Appends a map query link, e.g. latitude 12.5 and longitude 77.25 give
					// "?q=12.5,77.25" after " My Location is: ".
					sendSMS(contact_nos
							.getString(contact_nos
									.getColumnIndex("Number")),sosEtMsg.getText().toString()+ " My Location is: http://maps.google.com?q="
									+ location.getLatitude()
									+ "," + location.getLongitude(),context);
				} while (contact_nos.moveToNext());
			}
		}
		else
		{

			// With no location at all the plain message goes out at once, so contacts are alerted
			// without waiting for a fix.
			if(contact_nos.getCount()!=0)
			{
				contact_nos.moveToFirst();
				do {
					Log.i("SendSMS", "Sent SMS");
					sendSMS(contact_nos
							.getString(contact_nos
									.getColumnIndex("Number")),sosEtMsg.getText().toString(),context);
				} while (contact_nos.moveToNext());
			}
		}

		// Zero minimum time and distance ask for the first GPS fix as soon as it arrives; the
		// listener then sends a second round with coordinates.
		if(location==null)
		{

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0, 0, new LocationListener() {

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
				public void onLocationChanged(Location location)
				{
					// send the location only once
					locationManager.removeUpdates(this);
					// moveToFirst rewinds the shared cursor, which the earlier plain send left on
					// its last row.
					if(contact_nos.getCount()!=0)
					{
						contact_nos.moveToFirst();
						do {
							Log.i("SendSMS", "Sent SMS");
							sendSMS(contact_nos
									.getString(contact_nos
											.getColumnIndex("Number")),sosEtMsg.getText().toString()+" My Location is: http://maps.google.com?q="
											+ location.getLatitude()+ "," + location.getLongitude(),context);
						} while (contact_nos.moveToNext());
					}

				}
			});
		}


	}

	@Override
	public void onClick(View v) {

		// Only the add-contact button is handled; with fewer than five contacts it opens the
		// picker limited to phone entries under request code 100.
		switch (v.getId()) {
		case R.id.AddContactButton: {
			
			if(Count<5){
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(intent, 100);
			}else{
			ShowToast("Maximum 5 numbers allowed to list");
			}
			break;
		}

		default:
			break;
		}

	}

	private void ShowToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {

		// Restores the previously opened row before the fields below are overwritten; reversing
		// the order would hide the new row's panel instead.
		if(isOptionMenuVisible){
			hideOptionView(view,emergencyOptionLayout,maincontentlayout);
		}
		view=v;

		maincontentlayout=(RelativeLayout)v.findViewById(R.id.mainemergancynumber);
		emergencyOptionLayout=(RelativeLayout)v.findViewById(R.id.emergancylistoption);
		showoptionview(view,emergencyOptionLayout,maincontentlayout);
		ImageButton backButton=(ImageButton)v.findViewById(R.id.emergencylistBackButton);
		ImageButton deleteButton=(ImageButton)v.findViewById(R.id.emergencylistdeleteButton);

		// Uses the layout fields, which hold the most recently long-pressed row.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hideOptionView(v,emergencyOptionLayout,maincontentlayout);

			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the row id bound from docid, deletes it through the queued selection,
				// clears the queue and re-queries so the list and Count drop the row.
				TextView selectedrowid=(TextView)view.findViewById(R.id.tvRowid);
				String rowid=selectedrowid.getText().toString();
				selection.add(rowid);

				SOSContactDbHelper contactTipDbHelper=new SOSContactDbHelper(getActivity());
				contactTipDbHelper.openToWrite();
				contactTipDbHelper.deleltecontact(selection);
				contactTipDbHelper.close();
				selection.clear();
				fillData();
			}

		});


		// Returning true consumes the long press.
		return true;
	}
	/**
	 * Shows a row's option panel over its content and records that a panel is open.
	 */
	void showoptionview(View convertview,RelativeLayout optionlayout,RelativeLayout contentlayout){

		contentlayout.setVisibility(View.INVISIBLE);
		optionlayout.setVisibility(View.VISIBLE);
		isOptionMenuVisible=true;

	}

	/**
	 * Reverses showoptionview and clears the open-panel flag.
	 */
	void hideOptionView(View convertview,RelativeLayout optionlayout,RelativeLayout contentlayout){

		contentlayout.setVisibility(View.VISIBLE);
		optionlayout.setVisibility(View.INVISIBLE);
		isOptionMenuVisible=false;
	}
}
