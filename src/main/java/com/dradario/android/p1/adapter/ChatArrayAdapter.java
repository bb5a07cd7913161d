/*
 * Builds chat rows for a list of Chat messages. Messages from others get a left-aligned layout
 * with a sender name, and the current profile's own messages get a right-aligned layout. The
 * constructor captures the current profile id once, and isMessageNotSentbyMe compares each
 * message's sender against it. getView uses that answer to pick the layout and fill the text and
 * timestamp, then looks the sender up in ProfileDBHelper for a name and picture. The row count and
 * items come from the list passed in, which add also appends to.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.util.TripDistanceCalculatorUtilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<Chat> {

	/**
	 * This is the same list object the caller passed in, and getCount and getItem read it, so rows
	 * reflect its contents whenever the list is redrawn.
	 */
	private List<Chat> chatMessageList;
	private LinearLayout singleMessageContainer;
	String myProfileId;
	Context mcontext;
	/**
	 * getView sets this for the row it is building and reads it later in the same call;
	 * chatUserName only exists in the other-sender layout, so this flag guards each use of it.
	 */
	boolean isothersrow = false;

	@Override
	public void add(Chat object) {

		// Appends to the backing list that getCount reads; the super call also notifies the list's
		// observers so it is redrawn.
		chatMessageList.add(object);
		super.add(object);

	}

	public ChatArrayAdapter(Context context, int textViewResourceId, List<Chat> chatitems) {
		super(context, textViewResourceId);
		this.mcontext = context;
		ProfileManager profileManager = new ProfileManager(context);
		// Captured once, so a profile switch after construction is not seen by
		// isMessageNotSentbyMe.
		myProfileId = profileManager.getCurrentProfile().getId();
		chatMessageList = chatitems;
	}

	public int getCount() {
		return this.chatMessageList.size();
	}

	public Chat getItem(int index) {
		return this.chatMessageList.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row and holder are built on every call and convertView is not reused, so a
		// recycled row of the other layout is never filled with the wrong fields.
		final ViewHolder holder = new ViewHolder();
		Chat chatMessageObj = getItem(position);
		View row = null;
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isMessageNotSentbyMe(chatMessageObj)) {
			row = inflater.inflate(R.layout.activity_chat_singlemessage_other, parent, false);
			isothersrow = true;
			holder.chatUserName = (TextView) row.findViewById(R.id.tvchatPersonName);
		} else {
			row = inflater.inflate(R.layout.activity_chat_singlemessage_user, parent, false);
			isothersrow = false;
		}
		singleMessageContainer = (LinearLayout) row.findViewById(R.id.singleMessageContainer);

		holder.chatText = (TextView) row.findViewById(R.id.singleMessage);
		holder.timestamp = (TextView) row.findViewById(R.id.tvchattimestamp);
		holder.imageView = (ImageView) row.findViewById(R.id.imageView_club_row_club_thumbnail);

		row.setTag(holder);

		holder.chatText.setText(chatMessageObj.getMessage_Boday());

		// Shows the time and then the date from the same stamp, as "<time> | <date>".
		holder.timestamp.setText(TripDistanceCalculatorUtilities.getTimeFromString(chatMessageObj.getTime_Stamp())
				+ " | " + TripDistanceCalculatorUtilities.getDateFromString(chatMessageObj.getTime_Stamp()));

		singleMessageContainer.setGravity(isMessageNotSentbyMe(chatMessageObj) ? Gravity.LEFT : Gravity.RIGHT);

		try {
			// get user details from db
			ProfileDBHelper profileDBHelper = new ProfileDBHelper(mcontext);
			Profile senderProfile = profileDBHelper.getProfile(chatMessageObj.getSender_Id());

			if (senderProfile != null) {
				if (isothersrow) {
					String name = senderProfile.getName();
					holder.chatUserName.setText(name + ":");
				}

				String url = senderProfile.getProfilePictureUrl();

				Picasso.with(mcontext).load(url).placeholder(R.drawable.com_facebook_profile_picture_blank_square)
						.into(holder.imageView);
			} else {
				// When the sender is not in the profile table, own messages fall back to the
				// current profile's picture and messages from others show the raw sender id as the
				// name.
				if (!isMessageNotSentbyMe(chatMessageObj)) {
					ProfileManager profileManager = new ProfileManager(mcontext);
					String url = profileManager.getCurrentProfile().getProfilePictureUrl();

					Picasso.with(mcontext).load(url).placeholder(R.drawable.com_facebook_profile_picture_blank_square)
							.into(holder.imageView);
				} else if (isothersrow) {
					String Name = chatMessageObj.getSender_Id();
					holder.chatUserName.setText(Name + ":");
				}
			}
		}

		catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError still returns the row, with whatever was filled before the
			// failure.
			e.printStackTrace();
		}
		return row;
	}

	boolean isMessageNotSentbyMe(Chat chatMessageObj) {
		// The sender id must be non-null because equals is called on it; any id other than
		// myProfileId counts as another sender.
		if (!chatMessageObj.getSender_Id().equals(myProfileId)) {
			return true;
		} else {
			return false;
		}
	}

	static final class ViewHolder {
		public TextView chatText, timestamp;
		ImageView imageView;
		public TextView chatUserName;

	}

	@Override
	public boolean isEnabled(int position) {
		// No row in this list can be clicked or selected.
		return false;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		// Decodes the whole array; BitmapFactory returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
