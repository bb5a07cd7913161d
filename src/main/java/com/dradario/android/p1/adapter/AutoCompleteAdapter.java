package com.dradario.android.p1.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * Suggests places for a location field: the typed text is looked up with the Geocoder and the
 * matching addresses are listed. The items are Address objects, and a picked one is written into
 * the field as its full address.
 */
public class AutoCompleteAdapter extends ArrayAdapter<Address> implements Filterable {

	private static final String TAG = AutoCompleteAdapter.class.getName();
	/**
	 * At most five suggestions per lookup.
	 */
	private static final int MAX_RESULTS = 5;
	private LayoutInflater inflater;
	private Geocoder geocoder;

	public AutoCompleteAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line);
		inflater = LayoutInflater.from(context);
		geocoder = new Geocoder(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		textView.setText(getAddressText(getItem(position)));
		return textView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the filter's worker thread, so the Geocoder may block here.
				FilterResults results = new FilterResults();
				// Empty text gives zero results, which clears the suggestions.
				if (constraint != null && constraint.length() > 0) {
					try {
						List<Address> addresses = geocoder.getFromLocationName(constraint.toString(), MAX_RESULTS);
						if (addresses != null) {
							results.values = addresses;
							results.count = addresses.size();
						}
					} catch (IOException e) {
						// A Geocoder failure, such as no network, also gives zero results; it is
						// only logged.
						Log.i(TAG, "Geocoder failed: " + e.getMessage());
					}
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Change notices stay off while the items are swapped, so the list redraws once;
				// notifyDataSetChanged turns them back on.
				setNotifyOnChange(false);
				clear();
				if (results != null && results.count > 0) {
					for (Address address : (List<Address>) results.values) {
						add(address);
					}
				}
				notifyDataSetChanged();
			}

			// The field gets the same text the row showed.
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return getAddressText((Address) resultValue);
			}
		};
	}

	/**
	 * The address lines joined with ", ", or the feature name when the address has no lines.
	 */
	private String getAddressText(Address address) {
		StringBuilder text = new StringBuilder();
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped. Lines "1
		// Main St" and "Springfield" give "1 Main St, Springfield".
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append(address.getAddressLine(i));
		}
		if (text.length() == 0 && address.getFeatureName() != null) {
			text.append(address.getFeatureName());
		}
		return text.toString();
	}
}
