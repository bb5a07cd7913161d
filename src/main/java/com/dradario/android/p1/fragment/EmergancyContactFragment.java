/*
 * Shows emergency phone numbers for the country saved in shared preferences. The user can dial a
 * number, add one from the device contacts, or delete a row through an inline option panel. Each
 * time the view is built, fixed numbers for India, Indonesia and Thailand are written through
 * EmergencyContactDbHelper. fillData then queries the rows for the saved country and binds them to
 * the list. Adding and deleting each open a fresh helper, write, close it and call fillData again,
 * and the long-press panel's row and layouts live in fields shared between onItemLongClick and the
 * button listeners it installs.
 */
package com.dradario.android.p1.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioApplication;
import com.dradario.android.p1.dbcontroller.EmergencyContactDbHelper;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import java.util.ArrayList;

public class EmergancyContactFragment extends ListFragment implements View.OnClickListener,View.OnLongClickListener,AdapterView.OnItemLongClickListener{

	ImageButton AddContactbtn;
	 View view;
	 
	 /**
	  * Set by onItemLongClick to the two layouts of the row whose option panel was shown last;
	  * hideOptionView uses them to put that row back.
	  */
	 RelativeLayout emergencyOptionLayout,maincontentlayout;
	 /**
	  * True while a row's option panel is showing, so the next long press can close that panel
	  * before opening another.
	  */
	 boolean isOptionMenuVisible=false;
      String TAG=EmergancyContactFragment.class.getName();
     /**
      * Row ids handed to deleltecontact; the delete listener adds one id, deletes and clears it
      * again, so the list is empty outside that listener.
      */
     ArrayList<String>selection;
     String SelelctedCountry="";
	 /**
	  * Puts val into the arguments bundle, which Android keeps when it recreates the fragment.
	  */
	 public static EmergancyContactFragment init(int val) {
		EmergancyContactFragment objAllNewsFeedFragment = new EmergancyContactFragment();
        
	  // Supply val input as an argument.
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
		View v = inflater.inflate(R.layout.emergancy_contact_list_activity, container, false);
		 ((DradarioApplication)getActivity().getApplication()).sendScreen(TAG);
		AddContactbtn=(ImageButton)v.findViewById(R.id.AddContactButton);
		
		AddContactbtn.setOnClickListener(this);
		// Created before fillData runs because fillData clears it; the country is read before
		// fillData too, since it picks the query.
		selection=new ArrayList<String>();
		SelelctedCountry=SharedPreferenceManager.getSelectedCountry(getActivity());
		
		// Seeding finishes before fillData queries, so the first list shown already contains the
		// fixed numbers.
		addEmergancyContacts();
		fillData();
		return v;
	}
	   
	   @Override
	 public void onResume() {
	 
		 super.onResume();
		 // Set here rather than in onCreateView because ListFragment's getListView needs the view
		 // returned from onCreateView to be in place, which it is by onResume.
		 getListView().setOnItemLongClickListener(this);
		 
	 }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The number is the row's tvcallViewRow text, which fillData binds to the Number column.
		TextView selectednumber=(TextView)v.findViewById(R.id.tvcallViewRow);
		String Call_Number=selectednumber.getText().toString();
		
		// ACTION_DIAL opens the dialer with the number filled in, e.g. tel:100, and leaves placing
		// the call to the user.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:"+Call_Number));
		startActivity(callIntent);
	}

	  
	/**
	 * Runs on every onCreateView; clearing first keeps repeated openings from piling up copies of
	 * the seeded rows. The country strings here must match the ones fillData tests, ignoring case.
	 */
	void addEmergancyContacts()
	{
		
		EmergencyContactDbHelper contactTipDbHelper=new EmergencyContactDbHelper(getActivity());
        contactTipDbHelper.openToWrite();
        // deleteAll removes only the seeded rows (those with a country); picked contacts have none
        // and stay.
        contactTipDbHelper.deleteAll();
		contactTipDbHelper.insert(getResources().getString(R.string.en_police), "100","India");
		contactTipDbHelper.insert(getResources().getString(R.string.en_ambulance), "101","India");
		contactTipDbHelper.insert(getResources().getString(R.string.en_fire), "102","India");
		contactTipDbHelper.insert(getResources().getString(R.string.en_help), "911","India");
		contactTipDbHelper.insert(getResources().getString(R.string.en_rescue), "108","India");
		
		contactTipDbHelper.insert("Police", "110","Indonesia");
		contactTipDbHelper.insert("Police", "112","Indonesia");
		contactTipDbHelper.insert("Ambulance and Rescue ", "118","Indonesia");
		contactTipDbHelper.insert("Fire", "113","Indonesia");
		contactTipDbHelper.insert("Medical Emergencies", "119","Indonesia");
		
		contactTipDbHelper.insert(getResources().getString(R.string.en_police), "191","Thailand");
		contactTipDbHelper.insert(getResources().getString(R.string.en_highway_police), "1193","Thailand");
		contactTipDbHelper.insert(getResources().getString(R.string.en_tourist_police), "1155","Thailand");
		contactTipDbHelper.insert(getResources().getString(R.string.en_ambulance_and_rescue), "1554","Thailand");
		contactTipDbHelper.insert(getResources().getString(R.string.en_fire), "199","Thailand");
		contactTipDbHelper.insert(getResources().getString(R.string.en_medical), "1669","Thailand");
		contactTipDbHelper.insert(getResources().getString(R.string.en_national_disaster_warning_centre), "1860","Thailand");
		contactTipDbHelper.close();
		
	}
	private void fillData() { 
		Cursor tipCursor=null;
		EmergencyContactDbHelper contactTipDbHelper=new EmergencyContactDbHelper(getActivity());
		contactTipDbHelper.openToRead();
		// India, Indonesia and Thailand all lead to the same query with the saved name; any other
		// value leaves tipCursor null, so no new adapter is set and the list keeps what it showed
		// before.
		if(SelelctedCountry.equalsIgnoreCase("India"))
		{
			tipCursor=contactTipDbHelper.queueAll(SelelctedCountry);
		}else if(SelelctedCountry.equalsIgnoreCase("Indonesia"))
		{
			tipCursor=contactTipDbHelper.queueAll(SelelctedCountry);
		}else if(SelelctedCountry.equalsIgnoreCase("Thailand"))
		{	
		tipCursor=contactTipDbHelper.queueAll(SelelctedCountry);
		}
		
	        selection.clear();
		
		if(tipCursor!=null){
		tipCursor.moveToFirst();
		// Columns map to row views by position: Name to tvViewRow, Number to tvcallViewRow, docid
		// to tvRowid, which the delete button reads back.
		String[] from = new String[] {"Name","Number","docid" };
		int[] to = new int[] { R.id.tvViewRow,R.id.tvcallViewRow,R.id.tvRowid };
		SimpleCursorAdapter colours = new SimpleCursorAdapter(getActivity(),
				R.layout.emergency_number_view_row, tipCursor, from, to);
		setListAdapter(colours);
		
		
		}
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// 100 is the request code onClick passes to startActivityForResult for the contact picker.
		switch (reqCode) {
		case (100):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				if (contactData != null && getActivity() != null) {
					Cursor c = getActivity().managedQuery(contactData, null, null,
							null, null);
					if (c.getCount() > 0) {

						if (c.moveToFirst()) {

							c.getString(c
									.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
							String hasPhone = c
									.getString(c
											.getColumnIndex(String
													.format(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

							// Only a contact whose HAS_PHONE_NUMBER value is "1" is added; any
							// other contact is dropped without a message.
							if (hasPhone.equalsIgnoreCase("1"))
							 {
								String phone = c
										.getString(c
												.getColumnIndex(String
														.format(ContactsContract.CommonDataKinds.Phone.NUMBER)));	

								String nameContact = c
										.getString(c
												.getColumnIndexOrThrow(String
			
														.format(ContactsContract.Contacts.DISPLAY_NAME)));
								
								AddContact(nameContact,phone);
												

							}

						}
					}
				}
			}
			break;

		}
	}
	 
	
	/**
	 * A contact matching an existing name and number only gets a toast; otherwise it is stored
	 * with a null country and the list is reloaded.
	 */
	private void AddContact(String nameContact,String phone)
	{
		if(checkifExist(nameContact,phone))
		{
			Toast.makeText(getActivity(), "Contact Already Exist", Toast.LENGTH_SHORT).show();
		}else{
			EmergencyContactDbHelper contactTipDbHelper=new EmergencyContactDbHelper(getActivity());
	        contactTipDbHelper.openToWrite();
	        contactTipDbHelper.insert(nameContact, phone, null);
	        contactTipDbHelper.close();
	        fillData();
			
		}
	}
	
	/**
	 * Opens the helper for reading, asks IsRecordExist, and closes the helper before returning the
	 * answer.
	 */
	private boolean checkifExist(String nameContact,String phone)
	{	EmergencyContactDbHelper contactTipDbHelper=new EmergencyContactDbHelper(getActivity());
	     contactTipDbHelper.openToRead();
		   boolean status= contactTipDbHelper.IsRecordExist(nameContact,phone);
		    contactTipDbHelper.close();
		    
		return status;
	}
	  
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddContactButton:

			// setType replaces the data URI passed to the constructor, so the picker is chosen by
			// the phone content type; the result comes back to onActivityResult under code 100.
			Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 100);
			
			break;

		
		
		
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int arg2,
			long arg3) {
		 
			// One row shows its panel at a time: the previously stored row is restored before the
			// fields are pointed at the newly pressed row.
			if(isOptionMenuVisible){
        	  
        	  hideOptionView(view,emergencyOptionLayout,maincontentlayout);
		}
			 view=v;
			
			maincontentlayout=(RelativeLayout)v.findViewById(R.id.mainemergancynumber);
			emergencyOptionLayout=(RelativeLayout)v.findViewById(R.id.emergancylistoption);
        	 
			showoptionview(view,emergencyOptionLayout,maincontentlayout);
        	
        	ImageButton backButton=(ImageButton)v.findViewById(R.id.emergencylistBackButton);
        	ImageButton deleteButton=(ImageButton)v.findViewById(R.id.emergencylistdeleteButton);
        	
        	// Hides the panel of the row currently held in the fields.
        	backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideOptionView(v,emergencyOptionLayout,maincontentlayout);
					
				}
			});
        	
        	deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The stored row's tvRowid text, its docid, is the key deleltecontact deletes
					// by.
					TextView selectedrowid=(TextView)view.findViewById(R.id.tvRowid);
	    			String rowid=selectedrowid.getText().toString();
	    			selection.add(rowid);
					EmergencyContactDbHelper contactTipDbHelper=new EmergencyContactDbHelper(getActivity());
			        contactTipDbHelper.openToWrite();
			        contactTipDbHelper.deleltecontact(selection);
			        contactTipDbHelper.close();
			        selection.clear();
	    			// Reloads the list from the table so the deleted row no longer appears.
	    			fillData();
					
					
				}
			});
			
			// Returning true consumes the long press, so it does not also trigger the item click.
			return true;
	}
	  

/**
 * INVISIBLE rather than GONE keeps the hidden layout's space in the row while the two layouts
 * swap.
 */
void showoptionview(View convertview,RelativeLayout optionlayout ,RelativeLayout contentlayout)
   {
	  contentlayout.setVisibility(View.INVISIBLE);
	   optionlayout.setVisibility(View.VISIBLE);
	   isOptionMenuVisible=true;
   }

   void hideOptionView(View convertview,RelativeLayout optionlayout,RelativeLayout contentlayout)
   {
	   contentlayout.setVisibility(View.VISIBLE);
	   optionlayout.setVisibility(View.INVISIBLE);
	   isOptionMenuVisible=false;
   }


	
}
