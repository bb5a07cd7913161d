/*
 * Binds pending buddy, club and trip requests from a news feed list to row views, and sends the
 * user's accept or reject choice to the server. getView fills each row according to its
 * request-type flag and wires two buttons. Each button records the row position in positionValue
 * and passes the row's model to acceptRequestInvite or rejectRequestInvite. Those dispatch to one
 * handler per request type; each handler shows a progress dialog and calls the matching manager
 * with a listener. On success the listener updates the local database helpers and removes the row
 * at positionValue from the list shared with the ArrayAdapter.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioProgressDialog;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitationResponse;
import com.dradario.android.p1.ui.ButtonTextFontUtil;
import com.dradario.android.p1.ui.TextViewFontUtil;
import com.dradario.android.p1.util.TripUtil;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.List;

public class NewsFeedRequestAdapter extends ArrayAdapter<AppDataFeedModel>  {
	/**
	 * Id of the current profile. It is reloaded from ProfileManager in getView and again at the
	 * start of each reply handler, before any request is built.
	 */
	String loggedInProfileId ;
	
	private BuddyManager objBuddyManager;
	private ProfileManager objProfileManager;
	/**
	 * Same list reference passed to super, so the adapter and this field index the same rows.
	 */
	private List<AppDataFeedModel> appRequestData ;
	private DradarioProgressDialog objProgressDialog;
	private ClubManager objClubManager;
	private TripManager objTripManager;
	/**
	 * Club read from the local database in replyToClubRequest and updated in its success callback.
	 */
	private Club currentClub;
	private Context context;
	
	private final String TAG = NewsFeedRequestAdapter.class.getName();
	private ViewHolder holder;
	/**
	 * Position of the row whose button was tapped last. The success callbacks and the local club
	 * rejection read it to pick the row to remove, so a click must set it before those run.
	 */
	private int positionValue;
	
	/**
	 * Holds the six row widgets looked up from fragment_request_row_item; getView stores it as the
	 * row's tag.
	 */
	static final class ViewHolder {
		TextViewFontUtil textRequestProfileName;
		TextViewFontUtil textRequestTimeValue;
		TextViewFontUtil textRequestMessageText;
		TextViewFontUtil textRequestClubSenderProfileName;
		ButtonTextFontUtil btnRequestFragmentAccept;
		ButtonTextFontUtil btnRequestFragmentReject;
	}
	
	public NewsFeedRequestAdapter (Context context, int resource, List<AppDataFeedModel> requestData) {
			super(context, resource, requestData);
            this.context = context;
           appRequestData = requestData;
    }
	
	/**
	 * Uses the row position as the item id, so the ids of later rows shift down when a row is
	 * removed.
	 */
	@Override
    public long getItemId(int position) {           
            return position;
    }
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list supplies one; otherwise it inflates a fresh row with
		// no parent.
		View rowView = convertView;
		 if ( rowView == null ){
            rowView = View.inflate(context, R.layout.fragment_request_row_item, null);
         }
		// A new holder is built and every view is looked up again on each call, whether or not the
		// row was recycled.
		holder = new ViewHolder();
		
		final AppDataFeedModel values = appRequestData.get(position);


		holder.textRequestProfileName=(TextViewFontUtil) rowView.findViewById(R.id.textView_request_fragment_profile_name);
		holder.textRequestTimeValue=(TextViewFontUtil) rowView.findViewById(R.id.textView_request_fragment_time_value);
		holder.textRequestMessageText=(TextViewFontUtil) rowView.findViewById(R.id.textView_request_fragment_message_text);
		holder.textRequestClubSenderProfileName=(TextViewFontUtil) rowView.findViewById(R.id.textView_request_fragment_club_request_sender_name);
		holder.btnRequestFragmentAccept=(ButtonTextFontUtil) rowView.findViewById(R.id.btnRequestFragmentAcceptInvite);
		holder.btnRequestFragmentReject=(ButtonTextFontUtil) rowView.findViewById(R.id.btnRequestFragmentRejectInvite);
		
		
		// Managers are recreated each time a row is bound; the objTripManager created here is the
		// one rejectTripRequest later uses.
		objProfileManager = new ProfileManager(context);
		objBuddyManager = new BuddyManager(context);
		objClubManager = new ClubManager(context);
		objTripManager = new TripManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		
		// Chooses the row's content by flag, ignoring case. A flag matching none of the three
		// types leaves the title, message and sender line as they were before.
		String request_type = values.getRequestTypeFlag();
		if (request_type.equalsIgnoreCase("request_type_buddy")) {
			holder.textRequestProfileName.setText(values.getRequestBuddyName());
			holder.textRequestMessageText.setText(context.getResources().getString(R.string.str_add_as_buddy_request_message));
			holder.textRequestClubSenderProfileName.setVisibility(View.GONE);
		} else if (request_type.equalsIgnoreCase("request_type_club")) {
			holder.textRequestProfileName.setText(values.getRequestClubName());
			holder.textRequestClubSenderProfileName.setVisibility(View.VISIBLE);
			// The value from getRequestClubOwnerName is passed as a profile id to the local
			// lookup; when it yields null the sender line is hidden.
			String profileName = getBuddyNameUtil(values.getRequestClubOwnerName());
			if (profileName != null) {
				holder.textRequestClubSenderProfileName.setText(profileName);
			} else {
				holder.textRequestClubSenderProfileName.setVisibility(View.GONE);
			}
			// Message is the join-club text, then a space, then the club name.
			holder.textRequestMessageText.setText(context.getResources().getString(R.string.str_join_club_request_message).concat(" " + values.getRequestClubName()));
		} else if (request_type.equalsIgnoreCase("request_type_trip")) {// REQUEST_TYPE_TRIP
			// The title is a source-to-destination string built by TripUtil.
			String source_destination = TripUtil.getNewsFeedDisplayabledTripSourceDestination(values.getRequestTripSource(), values.getRequestTripDestination());
			holder.textRequestProfileName.setText(source_destination);
			holder.textRequestMessageText.setText(context.getResources().getString(R.string.str_join_trip_request_message));
			// The trip owner's id is resolved to a locally stored profile name.
			String profileName = getBuddyNameUtil(values.getRequestTripOwnerId());
			if (profileName != null) {
				holder.textRequestClubSenderProfileName.setVisibility(View.VISIBLE);
				holder.textRequestClubSenderProfileName.setText(profileName);
			} else {
				holder.textRequestClubSenderProfileName.setVisibility(View.GONE);
			}
			
			
		}
		
		holder.textRequestTimeValue.setText(values.getRequestTime());
		
		holder.btnRequestFragmentAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept in a field so the network callbacks can remove the row whose button was pressed.
				positionValue = position;
				acceptRequestInvite(values);
				
			}
		});
		
		// As with accept, the row position is recorded before dispatching, because the rejection
		// paths remove the row at positionValue.
		holder.btnRequestFragmentReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				positionValue = position;
				rejectRequestInvite(values);
			}
		});
		
		rowView.setTag(holder);



		return rowView;
	}
	
	
	/**
	 * Does nothing unless the flag is non-empty, matches a known type, and that type's id is
	 * non-empty. Club and trip joins pass the localized join string; the handlers later compare
	 * against the same resource to tell a join from anything else.
	 */
	protected void acceptRequestInvite(AppDataFeedModel values) {
		if (values.getRequestTypeFlag() != null && !values.getRequestTypeFlag().isEmpty()) {
			if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_buddy")) {
				
				if (values.getRequestBuddyId() != null && !values.getRequestBuddyId().isEmpty()) {
					 replyToBuddyRequest("Accepted", values.getRequestBuddyId(),values.getRequestBuddyName());
				}
			} else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_club")) {
				if (values.getRequestClubId() != null && !values.getRequestClubId().isEmpty()) {
					replyToClubRequest(context.getString(R.string.join), values.getRequestClubId(), values.getRequestClubName());
				}
				
			} else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_trip")) {
				if (values.getRequestTripId() != null && !values.getRequestTripId().isEmpty()) {
					acceptTripRequest(context.getString(R.string.join), values.getRequestTripId());
				}
			}
		}
	}

	/**
	 * reply to friend request 
	 */
	
	public void replyToBuddyRequest(final String responseType, final String userId, final String userName) {
		// Fetches the current profile id again; nothing is sent when it is null or empty.
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
         if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
			
		objBuddyManager = new BuddyManager(context);
		// The second Buddy argument and the requester id are both the other user's id; the
		// response carries "Accepted" or "Rejected".
		Buddy objBuddy = new Buddy(loggedInProfileId, userId);
		objBuddy.setBuddyRequesterId(userId);
		objBuddy.setResponseValue(responseType);
		objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		objProgressDialog.show();
		
		objBuddyManager.respondToBuddyInvitation(objBuddy, new CustomListener.RequestListener() {

			@Override
			public void onNoConnectionAvailable() {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				showToast(context.getString(R.string.no_internet_connection_available));
			}

			@Override
			public void onFailed(CustomError error) {
				if (error != null && error.getErrorMessage() != null) {
					Log.i(TAG, error.getErrorMessage());
				}
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				// The failure toast is chosen by response type: "Accepted" gives the add-buddy
				// failure, and anything else gives the reject failure.
				if (responseType.equalsIgnoreCase("Accepted")) {
					showToast(context.getString(R.string.unable_to_add_buddy));
				} else {
					showToast(context.getString(R.string.unable_to_reject_buddy_invitation));
				}
			}

			@Override
			public void onComplete() {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				// On success an accept stores the pair locally with status "buddy". A reject
				// deletes the buddy pair and also the requester's profile row, then closes
				// ProfileDBHelper.
				BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(context);
				Buddy buddy = new Buddy(loggedInProfileId, userId);
				if (responseType.equalsIgnoreCase("Accepted")) {
					showToast(context.getResources().getString(R.string.str_buddy_added_message_part_1).concat(" ").concat(String.valueOf(userName)).concat(" ").concat(context.getResources().getString(R.string.str_buddy_added_message_part_2)));
					buddy.setBuddyStatus("buddy");
					objBuddyDBHelper.insertOrUpdate(buddy);
				} else {
					buddy.setProfileId(loggedInProfileId);
					buddy.setBuddyRequesterId(userId);
					objBuddyDBHelper.deleteBuddy(buddy);
					ProfileDBHelper profileDbHelper = new ProfileDBHelper(context);
					profileDbHelper.getWritableDatabase();
					profileDbHelper.deleteProfileByProfileId(userId);
					profileDbHelper.close();
				}
				// Removes whichever row positionValue holds at the moment the reply arrives.
				remove(appRequestData.get(positionValue));
			}
		});
	 }
	}

	public void replyToClubRequest(final String responseType, final String clubId, final String clubName) {
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if(loggedInProfileId != null && !loggedInProfileId.isEmpty()){
		JoinOrLeaveClubRequest joinOrLeaveClubRequest = new JoinOrLeaveClubRequest();
		joinOrLeaveClubRequest.setClubId(clubId);
		joinOrLeaveClubRequest.setProfileId(loggedInProfileId);
		joinOrLeaveClubRequest.setRequestType(responseType);
		// The club is read from the local database before the request, so the success callback can
		// update its membership and member count.
		final ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
				
		if (clubId != null) {
			currentClub = objClubDBHelper.getClub(clubId);
		}

		objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		// Unlike the other handlers, this one shows the dialog only when a dialog was returned.
		if (objProgressDialog != null)

			objProgressDialog.show();

		objClubManager = new ClubManager(context);

		objClubManager.joinOrLeaveClub(joinOrLeaveClubRequest, new CustomListener.RequestListener() {
			
			@Override
			public void onNoConnectionAvailable() {
				if(objProgressDialog != null && objProgressDialog.isShowing()){
					objProgressDialog.dismiss();
				}
				showToast(context.getString(R.string.no_internet_connection_available));

			}
			
			@Override
			public void onFailed(CustomError error) {
				if(objProgressDialog != null && objProgressDialog.isShowing()){
					objProgressDialog.dismiss();
				}
				// Join text gives unable_to_join_club; any other response type gives
				// unable_to_accept_invite.
				showToast(responseType.equalsIgnoreCase(context.getString(R.string.join)) ? context.getString(R.string.unable_to_join_club) :
													context.getString(R.string.unable_to_accept_invite));
				Log.d(TAG, "REQUEST error msg : " + error.getErrorMessage());
			}
			
			@Override
			public void onComplete() {
				if(objProgressDialog != null && objProgressDialog.isShowing()){
					objProgressDialog.dismiss();
			  }
			     // On a join the local club becomes "member", and its string member count is
			     // parsed and incremented, e.g. "12" becomes "13"; a null count is left unchanged.
			     // Any other response shows the rejection toast and deletes the club locally.
			     if (responseType.equalsIgnoreCase(context.getString(R.string.join))) {
			    	 
			    	 showToast(context.getString(R.string.club_joined_message).concat(" " + clubName));
				     currentClub.setMembershipStatus("member");
			    	 if (currentClub.getMemberCount() != null) {
				     	int memberCount = Integer.valueOf(currentClub.getMemberCount());
				     	memberCount++;
				     	currentClub.setMemberCount(memberCount + "");
			    	 }
				     objClubDBHelper.insertOrUpdate(currentClub);
			     } else {
			    	 showToast(context.getString(R.string.rejecting_club_invitation).concat(clubName));
				     objClubDBHelper.deleteClub(clubId);
			     }
			     remove(appRequestData.get(positionValue));
			}
		});
		}
	}

	/**
	 * Sends a join-or-leave trip request with the current profile id. responseType is the type
	 * sent, and it also decides the local update on success.
	 */
	public void acceptTripRequest(final String responseType, final String tripId) {
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if(loggedInProfileId != null && !loggedInProfileId.isEmpty()){
		JoinOrLeaveTripRequest joinOrLeaveTripRequest = new JoinOrLeaveTripRequest();
		joinOrLeaveTripRequest.setTripId(tripId);
		joinOrLeaveTripRequest.setProfileId(loggedInProfileId);
		joinOrLeaveTripRequest.setRequestType(responseType);
		objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		objProgressDialog.show();
		objTripManager = new TripManager(context);
		objTripManager.joinOrLeaveTrip(joinOrLeaveTripRequest, new CustomListener.RequestListener() {
			
			@Override
			public void onNoConnectionAvailable() {
				
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				showToast(context.getString(R.string.no_internet_connection_available));
				
			}
			
			@Override
			public void onFailed(CustomError error) {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				// A failure only logs here; no toast is shown.
				if (error != null && error.getErrorMessage() != null) {
					Log.i(TAG, error.toString());
				}
			}
			
			@Override
			public void onComplete() {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				// For a join, the locally stored trip is marked "member" and "scheduled" and
				// written back. Other response types only remove the row.
				if (responseType.equalsIgnoreCase(context.getString(R.string.join))){
				TripDBHelper objTripDBHelper = new TripDBHelper(context);
				Trip selectedTrip = objTripDBHelper.getTripDetails(tripId);
				selectedTrip.setMembershipStatus("member");
				selectedTrip.setStatus("scheduled");
				objTripDBHelper.insertOrUpdate(selectedTrip);
				}
			remove(appRequestData.get(positionValue));
			}
		});
		}
	}

	/**
	 * Mirrors acceptRequestInvite. Buddy and trip rejections go to the server with "Rejected". A
	 * club rejection makes no server call: it deletes the club locally and removes the row at
	 * once, even when the club id is empty.
	 */
	protected void rejectRequestInvite(AppDataFeedModel values) {

		if (values.getRequestTypeFlag() != null && !values.getRequestTypeFlag().isEmpty()) {
			if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_buddy")) {
				
				if (values.getRequestBuddyId() != null && !values.getRequestBuddyId().isEmpty()) {
					replyToBuddyRequest("Rejected", values.getRequestBuddyId(),values.getRequestBuddyName());
				}
			} else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_club")) {
				if (values.getRequestClubId() != null && !values.getRequestClubId().isEmpty()) {
					ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
					objClubDBHelper.deleteClub(values.getRequestClubId());
				}
				remove(appRequestData.get(positionValue));
				
			} else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_trip")) {
				if (values.getRequestTripId() != null && !values.getRequestTripId().isEmpty()) {
				rejectTripRequest("Rejected", values.getRequestTripId());
				}
			}
		}
	}

	public void rejectTripRequest(final String responseType, final String tripId) {
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if(loggedInProfileId != null && !loggedInProfileId.isEmpty()){
		// Builds a TripInvitationResponse whose response is the literal "Rejected", whatever
		// responseType holds.
		TripInvitationResponse objTripInvitationResponse = new TripInvitationResponse();
		objTripInvitationResponse.setProfileId(loggedInProfileId);
		objTripInvitationResponse.setResponse("Rejected");
		objTripInvitationResponse.setTripId(tripId);
		objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		objProgressDialog.show();
		// Uses the objTripManager field set in getView instead of creating one, so at least one
		// row must have been bound before this runs.
		objTripManager.respondToTripInvitation(objTripInvitationResponse, new CustomListener.RequestListener() {
			
			@Override
			public void onNoConnectionAvailable() {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				showToast(context.getString(R.string.no_internet_connection_available));
				
			}
			
			// A failure only closes the dialog and leaves the row in place.
			@Override
			public void onFailed(CustomError error) {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
			}
			
			@Override
			public void onComplete() {
				if (objProgressDialog != null && objProgressDialog.isShowing()) {
					objProgressDialog.dismiss();
				}
				// On success the trip is deleted from the local trip table before the row is
				// removed.
				TripDBHelper objTripDBHelper = new TripDBHelper(context);
				objTripDBHelper.delete(tripId);
			     remove(appRequestData.get(positionValue));
			}
		});
		}
	}
	
	/**
	 * Shows a long-duration toast in the adapter's context.
	 */
	void showToast(final String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns the locally stored name for a profile id, or null when the id is null. The helper is
	 * closed on both paths.
	 */
	public String getBuddyNameUtil (String profileIdForFetchingName) {		
		ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);
		String profileName = null;
		if(profileIdForFetchingName!=null){
		profileName = objProfileDBHelper.getProfileNameByProfileId(profileIdForFetchingName);
		}
		objProfileDBHelper.close();
		return profileName;
	}

	/**
	 * super.remove takes the item out of the list given to the constructor, which is
	 * appRequestData. By default it also refreshes the list view. The log only records
	 * positionValue.
	 */
	@Override
	public void remove(AppDataFeedModel object) {
		Log.d(TAG, "remove is CALLED  :" + positionValue);
		
		super.remove(object);
	}

}
