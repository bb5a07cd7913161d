/*
 * Shows clubs as a single-choice radio list and remembers which club is picked. Each row's
 * position is stored as a string tag on both the row and its radio button. The click and
 * checked-change listeners parse that tag back and pass it to toggleSelection, which records the
 * club and redraws the list. getView then checks only the row matching selected, so the buttons
 * match the recorded choice, and callers read the result through getselectedClubId and
 * getselectedClubName.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.model.Club;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClubChooseListAdapter extends ArrayAdapter<Club> {

	private static String TAG = ClubChooseListAdapter.class.getName();

	private Context context;
	private List<Club> clubRowItem;
	/**
	 * Defaults to 0, so the first club is checked and recorded as soon as its row is drawn, before
	 * any tap.
	 */
	int selected = 0;
	/**
	 * Null until the selected row has been drawn or a row has been tapped.
	 */
	String selectedClubId;
	String selectedClubName;
	Bitmap defaultimage = null;

	public ClubChooseListAdapter(final Context context,
			final int textViewResourceId, final List<Club> rowItems) {
		super(context, textViewResourceId, rowItems);
		this.context = context;
		this.clubRowItem = rowItems;
	}

	/* view holder class */
	static class ViewHolder {
		ImageView clubImage;
		TextView textView;
		RadioButton radioBtn;

	}

	public long getItemId(int position) {
		return position;
	}

	public String getselectedClubId(){
		return selectedClubId;
	}
	
	public String getselectedClubName(){
		return selectedClubName;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = View.inflate(context, R.layout.club_choose_list_item,
					null);

		final TextView clubNameTextView = (TextView) convertView
				.findViewById(R.id.textView_club_display_name);
		final RadioButton selectedClubRadioButton = (RadioButton) convertView
				.findViewById(R.id.radioClubSelection);
		selectedClubRadioButton.setFocusable(false);
		final ImageView thumbnailImageView = (ImageView) convertView
				.findViewById(R.id.image_view_menu_activity_club_picture);

		Club values = clubRowItem.get(position);
		
		if(!TextUtils.isEmpty(values.getClubImageUrl())){
			Picasso.with(context).load(values.getClubImageUrl()).placeholder(R.drawable.default_club_thumbnail).into(thumbnailImageView);
		} else {
			// Cancelling any pending load stops an earlier image for a recycled view from
			// replacing the default thumbnail.
			Picasso.with(context).cancelRequest(thumbnailImageView);
			thumbnailImageView.setImageResource(R.drawable.default_club_thumbnail);
		}
		
		selectedClubRadioButton.setTag(String.valueOf(position));

		// The listener is attached before setChecked, so checking the selected row fires it and
		// re-selects the same position; uncheck events are ignored by it.
		selectedClubRadioButton
				.setOnCheckedChangeListener(onCheckedChangeListener);

		if (position == selected) {
			selectedClubRadioButton.setChecked(true);
			 selectedClubId = clubRowItem.get(position).getClubId();
			 selectedClubName = clubRowItem.get(position).getClubName();
		} else {
			selectedClubRadioButton.setChecked(false);

		}
		clubNameTextView.setText(clubRowItem.get(position).getClubName());
		clubNameTextView.setSelected(true);

		convertView.setClickable(true);

		convertView.setTag(String.valueOf(position));

		convertView.setOnClickListener(onClickListener);

		return convertView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was written by getView as the row's position in string form.
			int position = Integer.valueOf(v.getTag().toString());

			toggleSelection(position);
		}
	};

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				final int position = Integer.valueOf(buttonView.getTag()
						.toString());
				toggleSelection(position);
			}

		}
	};

	
	/**
	 * For example, tapping row 2 sets selected to 2 and records that club's id and name, and the
	 * redraw then unchecks row 0 and checks row 2.
	 */
	private void toggleSelection(final int position) {
		{
			selected = position;
			selectedClubId = clubRowItem.get(position).getClubId();
			selectedClubName = clubRowItem.get(position).getClubName();
			notifyDataSetChanged();
		}

	}
}
