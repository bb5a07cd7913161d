/*
 * Shows bike shops as an expandable list in which each shop is one group with exactly one detail
 * child. The group row shows the shop name, the town, a quick call button and a map button.
 * Expanding a group hides the town and shows the child row, which holds the owner's name, the
 * address and up to two call buttons. Button visibility depends on phone number length and on the
 * country selected in SharedPreferenceManager. Every call goes through makeACall, which opens the
 * dialer. Rows read storeRowItem directly by group position: getGroup and getChild return null,
 * and every id is 0.
 */
package com.dradario.android.p1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.model.BikePoints;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import java.util.List;

public class StoreListAdapter extends BaseExpandableListAdapter {


		private Context context;
		private List<BikePoints> storeRowItem;
		private List<BikePoints> tempChild;
		public LayoutInflater minflater;
        public Activity activity;
        private final String TAG = StoreListAdapter.class.getName();

		/**
		 * The list is kept by reference, so later changes to it show up once the list view is
		 * notified.
		 */
		public StoreListAdapter(Context context, List<BikePoints> storeItem) {
			this.context = context;
			this.storeRowItem = storeItem;
		}
		/**
		 * Stores an inflater and an activity for callers; the view methods here inflate through
		 * the context's LAYOUT_INFLATER_SERVICE instead.
		 */
		public void setInflater(LayoutInflater mInflater, Activity act) {
			this.minflater = mInflater;
			activity = act;
		}


		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			final BikePoints mBikePoints=storeRowItem.get(groupPosition);	    

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.bike_point_detail, null);
			}
			TextView storeowner = (TextView) convertView.findViewById(R.id.textView_store_owner);
			TextView storeadress = (TextView) convertView.findViewById(R.id.textView_store_adderess);
			ImageButton call1 = (ImageButton) convertView.findViewById(R.id.imagebutton__Phone_call);
			ImageButton call2 = (ImageButton) convertView.findViewById(R.id.imagebutton__Phone_call1);


			storeowner.setText(storeRowItem.get(groupPosition).getFirstName() + " " + storeRowItem.get(groupPosition).getMiddaleName() +" "+ storeRowItem.get(groupPosition).getLastName());
			storeadress.setText(storeRowItem.get(groupPosition).getAddressLine1() + " "+ storeRowItem.get(groupPosition).getAddressLine2() + " "+ storeRowItem.get(groupPosition).getTownName());

			final String Phonenumber1=storeRowItem.get(groupPosition).getPhone1();
			final String Phonenumber2=storeRowItem.get(groupPosition).getPhone2();
			
			
			// Each child call button shows only for a number of at least 5 characters. A null or
			// shorter number makes it INVISIBLE, so it keeps its space in the layout. The group
			// button needs more than 5, so a number of exactly 5 characters shows only here.
			if(Phonenumber1!=null){
				if(Phonenumber1.length()<5){
					call1.setVisibility(View.INVISIBLE);
				}
				else{
					call1.setVisibility(View.VISIBLE);
				}
			}
			else{
				call1.setVisibility(View.INVISIBLE);
			}
			if(Phonenumber2!=null){
				if(Phonenumber2.length()<5){
					call2.setVisibility(View.INVISIBLE);
				}
				else{
					call2.setVisibility(View.VISIBLE);
				}
			}
			else{
				call2.setVisibility(View.INVISIBLE);
			}

			
			call1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For Indonesia the not-available toast appears, but the dialer still opens
					// and the number is toasted afterwards.
					if(SharedPreferenceManager.getSelectedCountry(context).equalsIgnoreCase("Indonesia")){
						Toast.makeText(context,context.getString(R.string.phone_number_not_Available), Toast.LENGTH_SHORT).show();						
					}
					makeACall(Phonenumber1);
					Toast.makeText(context, storeRowItem.get(groupPosition).getPhone1(), Toast.LENGTH_SHORT).show();
				}
			});

			call2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SharedPreferenceManager.getSelectedCountry(context).equalsIgnoreCase("Indonesia")){
						Toast.makeText(context,context.getString(R.string.phone_number_not_Available), Toast.LENGTH_SHORT).show();						
					}
					makeACall(Phonenumber2);
					Toast.makeText(context, storeRowItem.get(groupPosition).getPhone2(), Toast.LENGTH_SHORT).show();
				}
			});
			
						
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each shop has exactly one child, its detail row.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {

			// One group per shop in the list.
			return storeRowItem.size();

		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}


		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.store_row_items, null);
			}
			final RelativeLayout mContet= (RelativeLayout) convertView.findViewById(R.id.bikepointcontet);
			final RelativeLayout mOption= (RelativeLayout) convertView.findViewById(R.id.bikepointoption);

			final TextView title = (TextView) convertView.findViewById(R.id.tvStoreHeading);
			TextView city = (TextView) convertView.findViewById(R.id.tvStoreTown);
			title.setText(storeRowItem.get(groupPosition).getShopName());
			city.setText(storeRowItem.get(groupPosition).getTownName());

			ImageButton calloption =  (ImageButton) convertView.findViewById(R.id.bikePointquickCallButton);
			ImageButton map =  (ImageButton) convertView.findViewById(R.id.bikePointquickMapButton);

			final String Phonenumber1=storeRowItem.get(groupPosition).getPhone1();
			final String Phonenumber2=storeRowItem.get(groupPosition).getPhone2();
			
				// Group call button shows when either number exceeds 5 characters, and is hidden
				// otherwise.
				if(Phonenumber1!=null){
					// For phone1 "12345" (5 characters) and phone2 "0812345678", phone1 fails the
					// greater-than-5 test and phone2 makes the button visible.
					if(Phonenumber1.length()>5){
						calloption.setVisibility(View.VISIBLE);
					}
					else{
						if(	Phonenumber2!=null){
							if(Phonenumber2.length()>5){
								calloption.setVisibility(View.VISIBLE);
							}
							else{
								calloption.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							calloption.setVisibility(View.INVISIBLE);	
						}
						
					}
				}
				else{
					calloption.setVisibility(Phonenumber2!=null && Phonenumber2.length()>5 ? View.VISIBLE : View.INVISIBLE);
				}
			
			
			// For Indonesia the group call button is hidden whatever the numbers are, overriding
			// the checks above.
			if(SharedPreferenceManager.getSelectedCountry(context).equalsIgnoreCase("Indonesia")){
				calloption.setVisibility(View.INVISIBLE);
			}
					
			calloption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					// Prefers the first number when it is longer than 5 characters, and otherwise
					// dials the second if that one is.
					if(Phonenumber1 != null && Phonenumber1.length() > 5 ){
						makeACall(Phonenumber1);
					}					
					else
					{
						if(Phonenumber2.length()> 5){
							
							makeACall(Phonenumber2);
						}
					}
				}
			});
			
			map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BikePoints objBikePoints = storeRowItem.get(groupPosition);	    

					String storeName = objBikePoints.getShopName();
					String location = null;
					if(objBikePoints.getLocation() !=null){
						location = objBikePoints.getLocation();
					}

					// strip suffixes in parentheses or after a dash before searching the map
					if(storeName.indexOf("(") != -1) {
						storeName = storeName.substring(0,storeName.indexOf("("));
					}
					// The dash cut runs after the parenthesis cut, so only a dash that comes
					// before any "(" is still there to be found.
					if(storeName.indexOf("-") != -1) {
						storeName = storeName.substring(0,storeName.indexOf("-"));
					}
					if(location != null && location.indexOf("(") != -1) {
						location = location.substring(0,location.indexOf("("));
					}
					// Shop "Moto Shop (Central) - East" with location "Jakarta (North)" is cut at
					// the parenthesis to "Moto Shop ", trimmed, and joined as "Moto Shop,Jakarta".
					String len = storeName.trim();
					if(location != null && !location.isEmpty()) {
						len = len + ","+location.trim();
					}

					// The search goes to the Google Maps web URL through ACTION_VIEW, so any app
					// that handles that URL can open it.
					String uri = "http://maps.google.com/maps?q=" + len;

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				
					context.startActivity(intent);
				}
			});
			// The town line is hidden while the group is expanded because the child row's address
			// already includes the town.
			if(isExpanded){
				city.setVisibility(View.INVISIBLE);
			}
			else{
				city.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Shows the content layout and hides the option layout.
		 */
		void hideOptionView(View convertview, RelativeLayout optionlayout, RelativeLayout contentlayout){
			contentlayout.setVisibility(View.VISIBLE);
			optionlayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public boolean hasStableIds() {
			// Every id is 0, so ids are reported as not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; their call buttons handle their own clicks.
			return false;
		}

		/**
		 * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		 * the user.
		 */
		void makeACall(String PhoneNumner)
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"+PhoneNumner));
			context.startActivity(callIntent);			
		}
	}
