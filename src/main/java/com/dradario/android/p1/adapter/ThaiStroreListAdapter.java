/*
 * Feeds an ExpandableListView with bike points. Each ThilandBikePoint in the list becomes one
 * group row showing the store name and district, with exactly one child row showing the owner and
 * address. Group rows carry a quick-call button and a map button. The call button shows when
 * either phone number is longer than five characters and is hidden whenever the saved country is
 * Indonesia. The map button opens a maps search on a trimmed store name, and child rows carry one
 * call button per phone number. Rows are reused through convertView, so each bind sets every
 * visibility explicitly, and all dialing goes through makeACall.
 */
package com.dradario.android.p1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.model.ThilandBikePoint;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import java.util.List;

public class ThaiStroreListAdapter extends BaseExpandableListAdapter {
	private final String TAG = StoreListAdapter.class.getName();

	private Context context;
	/**
	 * Backing list held by reference; its index is the group position, so its size is the group
	 * count and every view method reads the entry at groupPosition.
	 */
	private List<ThilandBikePoint> storeRowItem;
	public LayoutInflater minflater;
	public Activity activity;
	private List<ThilandBikePoint> tempChild;

	public ThaiStroreListAdapter(Context context,
			List<ThilandBikePoint> storeItem) {
		this.context = context;
		this.storeRowItem = storeItem;

	}

	/**
	 * Only stores the inflater and activity in the public fields; both view methods inflate
	 * through the context's LAYOUT_INFLATER_SERVICE instead, so binding does not depend on this
	 * being called.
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
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ThilandBikePoint objBikePoint = storeRowItem.get(groupPosition);

		// Only a null convertView is inflated; a recycled row keeps its views and is rebound
		// below.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.bike_point_detail, null);

		}

		TextView storeowner = (TextView) convertView
				.findViewById(R.id.textView_store_owner);

		TextView storeadress = (TextView) convertView
				.findViewById(R.id.textView_store_adderess);

		storeowner.setText(storeRowItem.get(groupPosition).getOwnerFirstName());
		storeadress.setText(storeRowItem.get(groupPosition).getAddress1());

		ImageButton call1 = (ImageButton) convertView
				.findViewById(R.id.imagebutton__Phone_call);
		ImageButton call2 = (ImageButton) convertView
				.findViewById(R.id.imagebutton__Phone_call1);
		final String Phonenumber1 = storeRowItem.get(groupPosition).getPhone1();
		final String Phonenumber2 = storeRowItem.get(groupPosition).getPhone2();
		// hide call buttons for all the thr counties if number is not available
		if (Phonenumber1 != null) {
			// A number shorter than five characters counts as missing, e.g. "1234" hides the
			// button while "12345" shows it, whereas the group row's quick-call button needs more
			// than five.
			if (Phonenumber1.length() < 5) {
				call1.setVisibility(View.INVISIBLE);

			} else {
				call1.setVisibility(View.VISIBLE);

			}
		} else {
			call1.setVisibility(View.INVISIBLE);
		}
		if (Phonenumber2 != null) {
			if (Phonenumber2.length() < 5) {
				call2.setVisibility(View.INVISIBLE);

			} else {
				call2.setVisibility(View.VISIBLE);

			}
		} else {
			call2.setVisibility(View.INVISIBLE);
		}

		// Listeners are re-attached on every bind so a recycled row dials the numbers captured for
		// its current group, not those of the group it last showed.
		call1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For Indonesia a not-available toast appears first; the dial and a toast of the
				// raw phone1 value follow regardless of the country.
				if (SharedPreferenceManager.getSelectedCountry(context)
						.equalsIgnoreCase("Indonesia")) {
					Toast.makeText(
							context,
							context.getString(R.string.phone_number_not_Available),
							Toast.LENGTH_SHORT).show();
				}
				makeACall(Phonenumber1);
				Toast.makeText(
						context,
						storeRowItem.get(groupPosition).getPhone1(),
						Toast.LENGTH_SHORT).show();
			}
		});

		call2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharedPreferenceManager.getSelectedCountry(context)
						.equalsIgnoreCase("Indonesia")) {
					Toast.makeText(
							context,
							context.getString(R.string.phone_number_not_Available),
							Toast.LENGTH_SHORT).show();
				}
				makeACall(Phonenumber2);
				Toast.makeText(
						context,
						storeRowItem.get(groupPosition).getPhone2(),
						Toast.LENGTH_SHORT).show();
			}
		});

		return convertView;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
	 * call.
	 */
	void makeACall(String PhoneNumner) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + PhoneNumner));
		context.startActivity(callIntent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Every store has exactly one child, the detail row built by getChildView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return storeRowItem.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.store_row_items, null);
		}

		RelativeLayout bikepointcontet = (RelativeLayout) convertView
				.findViewById(R.id.bikepointcontet);

		final RelativeLayout bikepointoption = (RelativeLayout) convertView
				.findViewById(R.id.bikepointoption);

		TextView title = (TextView) convertView
				.findViewById(R.id.tvStoreHeading);
		final TextView city = (TextView) convertView
				.findViewById(R.id.tvStoreTown);
		String cn = storeRowItem.get(groupPosition).getDistrict();
		Log.e("TSG", "CITY? " + cn);
		title.setText(storeRowItem.get(groupPosition).getStoreName());

		city.setText(storeRowItem.get(groupPosition).getDistrict());

		// bike point buttons;
		ImageButton calloption = (ImageButton) convertView
				.findViewById(R.id.bikePointquickCallButton);

		ImageButton map = (ImageButton) convertView
				.findViewById(R.id.bikePointquickMapButton);

		final String Phonenumber1 = storeRowItem.get(groupPosition).getPhone1();
		final String Phonenumber2 = storeRowItem.get(groupPosition).getPhone2();
		// hide call buttons for all the thr counties if number is not available
		if (Phonenumber1 != null) {
			// The button shows when either number is longer than 5 characters, and is hidden
			// otherwise.
			if (Phonenumber1.length() > 5) {
				calloption.setVisibility(View.VISIBLE);
			} else if (Phonenumber2 != null) {
				if (Phonenumber2.length() > 5) {
					calloption.setVisibility(View.VISIBLE);
				} else {
					calloption.setVisibility(View.INVISIBLE);
				}
			} else {
				calloption.setVisibility(View.INVISIBLE);
			}

		} else {
			calloption.setVisibility(Phonenumber2 != null && Phonenumber2.length() > 5 ? View.VISIBLE : View.INVISIBLE);
		}

		// disable options when call unavailable
		if (SharedPreferenceManager.getSelectedCountry(context)
				.equalsIgnoreCase("Indonesia")) {
			// Runs after the number checks so the Indonesia rule overrides them; the country
			// comparison ignores case.
			calloption.setVisibility(View.INVISIBLE);
		}

		calloption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Prefers phone1 and falls back to phone2 under the same more-than-five rule as
				// the visibility check, so a visible button always has a number to dial.
				if (Phonenumber1 != null && Phonenumber1.length() > 5) {

					makeACall(Phonenumber1);
				} else if (Phonenumber2 != null && Phonenumber2.length() > 5) {

					makeACall(Phonenumber2);
				}

			}
		});

		// map on click button
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThilandBikePoint objBikePoints = storeRowItem.get(groupPosition);

				String storeName = objBikePoints.getStoreName();

				// Cuts at the first "(" and then at the first "-" in what is left; e.g. "Bike Hub
				// (Central) - North" becomes "Bike Hub " and, after trim, "Bike Hub", while
				// "Moto-One (A)" becomes "Moto".
				if (storeName.indexOf("(") != -1) {
					storeName = storeName.substring(0, storeName.indexOf("("));
				}
				if (storeName.indexOf("-") != -1) {
					storeName = storeName.substring(0, storeName.indexOf("-"));

				}

				String query = storeName.trim();

				// Opened with ACTION_VIEW, so whichever app handles the maps URL shows the search
				// results.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?q=" + query));
				context.startActivity(intent);
			}
		});

		// The district line is hidden while the group is expanded and shown again when it
		// collapses.
		if (isExpanded) {
			city.setVisibility(View.INVISIBLE);
		} else {
			city.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// getGroupId and getChildId return 0 for every position, so ids cannot identify rows.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	// hide option view
	void hideOptionView(View convertview, RelativeLayout optionlayout,
			RelativeLayout contentlayout) {
		// INVISIBLE keeps the option layout's space in the row while the content layout is shown.
		contentlayout.setVisibility(View.VISIBLE);
		optionlayout.setVisibility(View.INVISIBLE);
	}

}
