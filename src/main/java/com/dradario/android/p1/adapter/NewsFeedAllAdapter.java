/*
 * Feeds a list with news-feed rows of three kinds, chat, request and social, and getView inflates
 * a separate layout for each kind. A request row's accept and reject buttons go through
 * acceptRequestInvite or rejectRequestInvite. Those store the item's index in the shared position
 * field and pick a reply method by the item's request type flag. Each reply method first reads the
 * item at position, then calls a buddy, club or trip manager with a RequestListener while a
 * ProgressDialog shows. On completion it updates the matching local database helper and removes
 * the item from the adapter.
 */
package com.dradario.android.p1.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.Chat_Activity;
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsFeedAllAdapter extends ArrayAdapter<AppDataFeedModel> {
	private final String TAG = NewsFeedAllAdapter.class.getName();
	private Context context;
	/**
	 * The same list is handed to the ArrayAdapter superclass, which keeps it as its backing store,
	 * so super.remove also takes items out of this list and get and indexOf see what the adapter
	 * shows.
	 */
	private List<AppDataFeedModel> appRequestData;
	/**
	 * Loaded from the club database in replyToClubRequest before the server call, and read later
	 * by that call's onComplete to update membership.
	 */
	private Club currentClub;
	private BuddyManager objBuddyManager;
	/**
	 * One dialog field shared by every reply method; each call replaces it, and every callback
	 * dismisses whichever dialog the field holds when it runs.
	 */
	private ProgressDialog objProgressDialog;
	private ProfileManager objProfileManager;
	private ClubManager objClubManager;
	private TripManager objTripManager;
	/**
	 * Index of the request item being answered, written by acceptRequestInvite and
	 * rejectRequestInvite through indexOf and read at the start of each reply method; remove also
	 * logs it.
	 */
	private int position;
	/**
	 * Refreshed from ProfileManager by each reply method; the buddy onComplete callback reads this
	 * field rather than a local copy.
	 */
	String loggedInProfileId;
	/**
	 * Replaced by a fresh ViewHolder on every getView call and attached to the returned row as its
	 * tag.
	 */
	ViewHolder holder;

	/**
	 * Groups the view references of the three row layouts; for any one row only the group that
	 * matches its fragment type is filled in.
	 */
	static final class ViewHolder {

		/** NOTIFICATION SOCIAL **/
		TextViewFontUtil textSocialPageName, textSocialTimeValue,
				textSocialMessageText;
		ImageView imgPagePicture;

		/** NOTIFICATION CHAT **/
		TextViewFontUtil textChatProfileName, textChatTimeValue,
				textChatMessageText, textChatMessageSenderText;
		ButtonTextFontUtil btnChatFragmentReply, btnChatFragmentIgnore;

		/** NOTIFICATION REQUEST **/
		TextViewFontUtil textRequestProfileName, textRequestTimeValue,
				textRequestMessageText, textRequestClubSenderProfileName;
		ButtonTextFontUtil btnRequestFragmentAccept, btnRequestFragmentReject;

	}

	/**
	 * The resource id is only passed to the superclass; getView inflates its own layout per
	 * fragment type instead.
	 */
	public NewsFeedAllAdapter(Context context, int resource,
			List<AppDataFeedModel> requestData) {
		super(context, resource, requestData);
		this.context = context;
		appRequestData = requestData;

	}

	/**
	 * Returns the list index as the id, so the id of an item shifts when an earlier item is
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View row = null;
		holder = new ViewHolder();
		// Declared final so the click listeners created below can capture it.
		final AppDataFeedModel values = appRequestData.get(position);
		String fragmentType = values.getFragmentType();
		Log.d(TAG, "fragmentType value :" + fragmentType);
		// Matching is case-insensitive, so "chat" or "CHAT" also select the chat layout; "Request"
		// and "Social" below work the same way.
		if (fragmentType.equalsIgnoreCase("Chat")) {
			/** CHAT TYPE NOTIFICACTION **/
			row = inflater.inflate(R.layout.fragment_chat_row_item, parent,
					false);

			holder.textChatProfileName = (TextViewFontUtil) row
					.findViewById(R.id.textView_chat_fragment_profile_name);
			holder.textChatTimeValue = (TextViewFontUtil) row
					.findViewById(R.id.textView_chat_fragment_time_value);
			holder.textChatMessageText = (TextViewFontUtil) row
					.findViewById(R.id.textView_chat_fragment_message_text);
			holder.textChatMessageSenderText = (TextViewFontUtil) row
					.findViewById(R.id.textView_chat_fragment_club_chat_sender);
			holder.btnChatFragmentReply = (ButtonTextFontUtil) row
					.findViewById(R.id.btnChatFragmentReply);
			holder.btnChatFragmentIgnore = (ButtonTextFontUtil) row
					.findViewById(R.id.btnChatFragmentIgnore);

			// Chat_Individual titles the row with the buddy's name and hides the sender line;
			// Chat_Group titles it with the group name, shows the sender's name and uses the
			// reply-all label.
			final String chatType = values.getChatType();
			Log.d(TAG, "CHAT chatType : = " + chatType);
			if (chatType.equalsIgnoreCase("Chat_Individual")) {
				holder.textChatProfileName.setText(values.getChatBuddyName());
				holder.btnChatFragmentReply.setText(context.getResources()
						.getString(R.string.str_chat_reply_text));
				holder.textChatMessageSenderText.setVisibility(View.GONE);

			} else if (chatType.equalsIgnoreCase("Chat_Group")) {
				holder.textChatProfileName.setText(values.getChatGroupName());

				holder.textChatMessageSenderText.setVisibility(View.VISIBLE);
				// getBuddyNameUtil returns null when the sender id is null or the profile table
				// has no name, and in that case the sender line is hidden.
				String profileName = getBuddyNameUtil(values
						.getChatSenderid());
				if (profileName != null) {
					holder.textChatMessageSenderText.setText(profileName);
				} else {
					holder.textChatMessageSenderText.setVisibility(View.GONE);
				}

				holder.btnChatFragmentReply.setText(context.getResources()
						.getString(R.string.str_chat_reply_all_text));
			}
			holder.textChatTimeValue.setText(values.getChatTime());
			holder.textChatMessageText.setText(values.getChatMessageBody());

			// Opens Chat_Activity with a "sender_id" extra for an individual chat or a "club_id"
			// extra for a group chat; when that id is null the tap does nothing.
			holder.btnChatFragmentReply
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							/** open an individual chat or a club chat depending on chat type **/
							if (chatType
									.equalsIgnoreCase("Chat_Individual")) {
								Intent intent = new Intent(context,
										Chat_Activity.class);
								if (values.getChatSenderid() != null) {

									intent.putExtra("sender_id",
											values.getChatSenderid());
									context.startActivity(intent);
								}
							} else if (chatType
									.equalsIgnoreCase("Chat_Group")) {
								Intent intent = new Intent(context,
										Chat_Activity.class);
								if (values.getChatReceiverClubId() != null) {

									intent.putExtra("club_id",
											values.getChatReceiverClubId());
									context.startActivity(intent);
								}
							}
						}
					});

			holder.btnChatFragmentIgnore
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Uses the position captured when this row was built and removes the
							// item from the adapter only; no server call is made.
							remove(appRequestData.get(position));
						}
					});
		} else if (fragmentType.equalsIgnoreCase("Request")) {
			/** REQUEST TYPE **/
			row = inflater.inflate(R.layout.fragment_request_row_item, parent,
					false);

			holder.textRequestProfileName = (TextViewFontUtil) row
					.findViewById(R.id.textView_request_fragment_profile_name);
			holder.textRequestTimeValue = (TextViewFontUtil) row
					.findViewById(R.id.textView_request_fragment_time_value);
			holder.textRequestMessageText = (TextViewFontUtil) row
					.findViewById(R.id.textView_request_fragment_message_text);
			holder.textRequestClubSenderProfileName = (TextViewFontUtil) row
					.findViewById(R.id.textView_request_fragment_club_request_sender_name);
			holder.btnRequestFragmentAccept = (ButtonTextFontUtil) row
					.findViewById(R.id.btnRequestFragmentAcceptInvite);
			holder.btnRequestFragmentReject = (ButtonTextFontUtil) row
					.findViewById(R.id.btnRequestFragmentRejectInvite);

			// The request type flag decides which model fields fill the title, the message text
			// and the optional sender-name line.
			final String request_type = values.getRequestTypeFlag();
			if (request_type
					.equalsIgnoreCase("request_type_buddy")) {
				holder.textRequestProfileName.setText(values
						.getRequestBuddyName());
				holder.textRequestMessageText.setText(context.getResources()
						.getString(R.string.str_add_as_buddy_request_message));
				holder.textRequestClubSenderProfileName.setVisibility(View.GONE);
			} else if (request_type
					.equalsIgnoreCase("request_type_club")) {
				holder.textRequestProfileName.setText(values
						.getRequestClubName());
				holder.textRequestClubSenderProfileName
						.setVisibility(View.VISIBLE);
				// The club owner value is passed as the profile id for the name lookup; a null
				// result hides the sender line.
				String profileName = getBuddyNameUtil(values
						.getRequestClubOwnerName());
				if (profileName != null) {
					holder.textRequestClubSenderProfileName.setText(profileName);
				} else {
					holder.textRequestClubSenderProfileName.setVisibility(View.GONE);
				}

				// The message is the join-club text, a space and the club name, e.g. the text
				// followed by " Hikers" for a club named Hikers.
				holder.textRequestMessageText.setText(context.getResources()
						.getString(R.string.str_join_club_request_message)
						.concat(" " + values.getRequestClubName()));
			} else if (request_type
					.equalsIgnoreCase("request_type_trip")) {
				// The title is whatever TripUtil builds from the trip's source and destination.
				String source_destination = TripUtil.getNewsFeedDisplayabledTripSourceDestination(
						values.getRequestTripSource(),
						values.getRequestTripDestination());
				holder.textRequestProfileName.setText(source_destination);
				holder.textRequestMessageText.setText(context.getResources()
						.getString(R.string.str_join_trip_request_message));
				String profileName = getBuddyNameUtil(values
						.getRequestTripOwnerId());
				Log.d(TAG, "TRIP profileName : " + profileName);
				if (profileName != null) {
					holder.textRequestClubSenderProfileName.setVisibility(View.VISIBLE);
					holder.textRequestClubSenderProfileName.setText(profileName);
				} else {
					holder.textRequestClubSenderProfileName.setVisibility(View.GONE);
				}
			}
			holder.textRequestTimeValue.setText(values.getRequestTime());
			// Both buttons pass the whole model object; the handlers find its current index
			// through indexOf.
			holder.btnRequestFragmentAccept
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							acceptRequestInvite(values);
						}
					});
			holder.btnRequestFragmentReject
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rejectRequestInvite(values);

						}
					});

		} else if (fragmentType.equalsIgnoreCase("Social")) {
			/** SOCIAL TYPE **/
			row = inflater.inflate(R.layout.fragment_social_row_item, parent,
					false);

			holder.textSocialPageName = (TextViewFontUtil) row
					.findViewById(R.id.textView_social_fragment_page_name);
			holder.textSocialTimeValue = (TextViewFontUtil) row
					.findViewById(R.id.textView_social_fragment_time_value);
			holder.textSocialMessageText = (TextViewFontUtil) row
					.findViewById(R.id.textView_social_fragment_message_text);
			holder.imgPagePicture = (ImageView) row
					.findViewById(R.id.image_view_social_fragment);

			// Social rows always show this fixed page name rather than a value from the model.
			holder.textSocialPageName
					.setText("Lubrix");
			holder.textSocialTimeValue.setText(values.getsocial_feed_time());
			holder.textSocialMessageText.setText(values.getSocial_message());
			// The picture is requested only for a non-null, non-empty URL; otherwise the image
			// view keeps its layout default.
			if (values.getSocial_picture_url() != null && !values.getSocial_picture_url().isEmpty()) {
				// Both replace calls change every occurrence, e.g. ".../v/t1/s130x130/a.jpg"
				// becomes ".../t1/a.jpg".
				String pic_url = values.getSocial_picture_url().replace("/v/", "/").replace("/s130x130/", "/");
				// Picasso loads the image asynchronously into the view; if an OutOfMemoryError is
				// raised here, the row is returned without a picture.
				try {
					Picasso.with(context).load(pic_url).into(holder.imgPagePicture);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} 
		}
		row.setTag(holder);
		return row;
	}

	/**
	 * Records the item's index for the reply methods, then sends buddy requests as "Accepted" and
	 * club and trip requests with the R.string.join value. replyToClubRequest and
	 * acceptTripRequest compare against that value to take their accept paths. A null or empty
	 * flag or id does nothing.
	 */
	protected void acceptRequestInvite(AppDataFeedModel values) {
		Log.d(TAG, "REQUEST acceptRequestInvite");
		position = appRequestData.indexOf(values);
		if (values.getRequestTypeFlag() != null
				&& !values.getRequestTypeFlag().isEmpty()) {
			if (values.getRequestTypeFlag().equalsIgnoreCase(
					"request_type_buddy")) {
				if (values.getRequestBuddyId() != null
						&& !values.getRequestBuddyId().isEmpty()) {
					replyToBuddyRequest("Accepted",
							values.getRequestBuddyId(),values.getRequestBuddyName());
				}
			} else if (values.getRequestTypeFlag().equalsIgnoreCase(
					"request_type_club")) {
				if (values.getRequestClubId() != null
						&& !values.getRequestClubId().isEmpty()) {
					replyToClubRequest(
							context.getString(R.string.join),
							values.getRequestClubId(),values.getRequestClubName());
				}
			} else if (values.getRequestTypeFlag().equalsIgnoreCase(
					"request_type_trip")) {
				if (values.getRequestTripId() != null
						&& !values.getRequestTripId().isEmpty()) {
					acceptTripRequest(context.getString(R.string.join),
							values.getRequestTripId());
				}
			}
		}
	}

	/**
	 * Buddy and trip rejections go to the server through the reply methods. A club rejection only
	 * deletes the local club row and removes the feed item at once, with no server call and no
	 * progress dialog.
	 */
	protected void rejectRequestInvite(AppDataFeedModel values) {
		position = appRequestData.indexOf(values);
		if (values.getRequestTypeFlag() != null
				&& !values.getRequestTypeFlag().isEmpty()) {
			if (values.getRequestTypeFlag().equalsIgnoreCase(
					"request_type_buddy")) {
				if (values.getRequestBuddyId() != null
						&& !values.getRequestBuddyId().isEmpty()) {
					replyToBuddyRequest("Rejected",
							values.getRequestBuddyId(),values.getRequestBuddyName());
				}
			} else if (values.getRequestTypeFlag().equalsIgnoreCase(
					"request_type_club")) {
				if (values.getRequestClubId() != null
						&& !values.getRequestClubId().isEmpty()) {
					ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
					objClubDBHelper.deleteClub(values.getRequestClubId());
				}
				// The club row is removed from the feed whether or not a club id was present.
				remove(values);
			} else if (values.getRequestTypeFlag().equalsIgnoreCase(
					"request_type_trip")) {
				if (values.getRequestTripId() != null
						&& !values.getRequestTripId().isEmpty()) {
					rejectTripRequest("Rejected", values.getRequestTripId());
				}
			}
		}
	}

	/** Util Methods **/
	
	void showToast(String text){
  	  // Short toast on the adapter's context; every callback below reports its outcome through it.
  	  Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/** Send User Response on Buddy Invitation Request **/
	public void replyToBuddyRequest(final String responseType, final String userId, final String userName) {
		final AppDataFeedModel requestItem = appRequestData.get(position);
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
			objBuddyManager = new BuddyManager(context);
			// The Buddy pairs the logged-in profile with the requester, and the response value
			// carries "Accepted" or "Rejected" to the server.
			Buddy objBuddy = new Buddy(loggedInProfileId, userId);
			objBuddy.setBuddyRequesterId(userId);
			objBuddy.setResponseValue(responseType);

			objProgressDialog = new ProgressDialog(context);
			// The dialog text depends only on whether responseType equals "Accepted", ignoring
			// case.
			objProgressDialog
					.setMessage((responseType.equalsIgnoreCase("Accepted") ? context
							.getString(R.string.confirming_buddy_invitation)
							: context.getString(R.string.rejecting_buddy_request)));
			objProgressDialog.show();
			objBuddyManager.respondToBuddyInvitation(objBuddy,
					new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							showToast(context.getString(R.string.no_internet_connection_available));
						}

						@Override
						public void onFailed(CustomError error) {
							// On failure the dialog closes, a toast names the failed action, and
							// the request stays in the feed so it can be answered again.
							if (error != null && error.getErrorMessage() != null)
								Log.i(TAG, error.getErrorMessage());

							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							if (responseType
									.equalsIgnoreCase("Accepted"))
								showToast(context
										.getString(R.string.unable_to_add_buddy));
							else
								showToast(context
										.getString(R.string.unable_to_reject_buddy_invitation));
						}

						@Override
						public void onComplete() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							// On success, acceptance stores the pair locally with status "buddy".
							// Rejection deletes the local buddy record and also the requester's
							// profile row.
							BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(
									context);
							Buddy buddy = new Buddy(loggedInProfileId, userId);
							if (responseType
									.equalsIgnoreCase("Accepted")) {
								showToast(context.getResources().getString(
										R.string.str_buddy_added_message_part_1)
										+ " "
										+ userName
										+ " "
										+ context.getResources()
												.getString(
														R.string.str_buddy_added_message_part_2));

								buddy.setBuddyStatus("buddy");
								objBuddyDBHelper.insertOrUpdate(buddy);
							} else {
								buddy.setProfileId(loggedInProfileId);
								buddy.setBuddyRequesterId(userId);
								objBuddyDBHelper.deleteBuddy(buddy);

								ProfileDBHelper profileDbHelper = new ProfileDBHelper(
										context);
								// The profile database is opened for writing before the delete and
								// closed right after it.
								profileDbHelper.getWritableDatabase();
								profileDbHelper.deleteProfileByProfileId(userId);
								profileDbHelper.close();
							}
							// The request leaves the feed only after the server reports success.
							remove(requestItem);
						}
					});
		}
	}

	/** Accept / Reject Club Invitation Request **/
	public void replyToClubRequest(final String responseType, final String clubId, final String clubName) {
		final AppDataFeedModel requestItem = appRequestData.get(position);
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
			JoinOrLeaveClubRequest joinOrLeaveClubRequest = new JoinOrLeaveClubRequest();
			joinOrLeaveClubRequest.setClubId(clubId);
			joinOrLeaveClubRequest.setProfileId(loggedInProfileId);
			joinOrLeaveClubRequest.setRequestType(responseType);
			final ClubDBHelper objClubDBHelper = new ClubDBHelper(context);

			if (clubId != null)
				currentClub = objClubDBHelper.getClub(clubId);

			objProgressDialog = new ProgressDialog(context);
			objProgressDialog
					.setMessage((responseType.equalsIgnoreCase(context
							.getString(R.string.join)) ? context
							.getString(R.string.accepting_club_invitation)
							: context.getString(R.string.rejecting_club_invitation)));
			// The dialog can be cancelled by the user; the listener still runs and dismisses it
			// only if it is showing.
			objProgressDialog.setCancelable(true);

			objProgressDialog.show();

			objClubManager = new ClubManager(context);
			objClubManager.joinOrLeaveClub(joinOrLeaveClubRequest,
					new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							showToast(context.getString(R.string.no_internet_connection_available));
						}

						@Override
						public void onFailed(CustomError error) {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							// A join failure shows the unable-to-join text; any other response
							// type shows the unable-to-accept text.
							showToast(responseType
									.equalsIgnoreCase(context
											.getString(R.string.join)) ? context
									.getString(R.string.unable_to_join_club)
									: context
											.getString(R.string.unable_to_accept_invite));
							Log.d(TAG,
									"REQUEST error msg : "
											+ error.getErrorMessage());
						}

						@Override
						public void onComplete() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();

							if (responseType
									.equalsIgnoreCase(context
											.getString(R.string.join))) {

								showToast(context
										.getString(R.string.club_joined_message).concat(
												" " + clubName));

								// The member count is stored as a String, so it is parsed,
								// incremented and written back, e.g. "12" becomes "13"; a null
								// count is left as is.
								currentClub.setMembershipStatus("member");
								if (currentClub.getMemberCount() != null) {
									int memberCount = Integer.valueOf(currentClub
											.getMemberCount());
									memberCount++;
									currentClub.setMemberCount(String
											.valueOf(memberCount));
								}
								objClubDBHelper.insertOrUpdate(currentClub);
							} else {
								// In the non-join branch the club row is deleted locally after the
								// toast.
								showToast(context.getString(
										R.string.rejecting_club_invitation)
										.concat(clubName));
								objClubDBHelper.deleteClub(clubId);
							}
							// The feed item is removed only in onComplete, never after a failure
							// or a missing connection.
							remove(requestItem);
						}
					});
		}
	}

	/** Accept Trip Invitation Request **/
	public void acceptTripRequest(final String responseType, final String tripId) {
		final AppDataFeedModel requestItem = appRequestData.get(position);
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
			JoinOrLeaveTripRequest joinOrLeaveTripRequest = new JoinOrLeaveTripRequest();
			joinOrLeaveTripRequest.setTripId(tripId);
			joinOrLeaveTripRequest.setProfileId(loggedInProfileId);
			joinOrLeaveTripRequest.setRequestType(responseType);

			objProgressDialog = new ProgressDialog(context);
			objProgressDialog.setCancelable(true);
			objProgressDialog
					.setMessage(context
							.getString(R.string.accepting_trip_invitation));
			objProgressDialog.show();

			objTripManager = new TripManager(context);
			objTripManager.joinOrLeaveTrip(joinOrLeaveTripRequest,
					new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							showToast(context.getString(R.string.no_internet_connection_available));
						}

						@Override
						public void onFailed(CustomError error) {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();
							// Failure only closes the dialog and logs the error; no toast is shown
							// and the item stays in the feed.
							if (error != null && error.getErrorMessage() != null)
								Log.i(TAG, error.toString());
						}

						@Override
						public void onComplete() {
							if (objProgressDialog != null
									&& objProgressDialog.isShowing())
								objProgressDialog.dismiss();

							if (responseType
									.equalsIgnoreCase(context
											.getString(R.string.join))) {
								TripDBHelper objTripDBHelper = new TripDBHelper(
										context);
								Trip selectedTrip = objTripDBHelper
										.getTripDetails(tripId);
								selectedTrip
										.setMembershipStatus("member");
								selectedTrip
										.setStatus("scheduled");
								objTripDBHelper.insertOrUpdate(selectedTrip);
							}
							remove(requestItem);
						}
					});
		}
	}

	/** Reject Trip Invitation Request **/
	public void rejectTripRequest(final String responseType, final String tripId) {
		final AppDataFeedModel requestItem = appRequestData.get(position);
		objProfileManager = new ProfileManager(context);
		loggedInProfileId = objProfileManager.getCurrentProfile().getId();
		if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
			TripInvitationResponse objTripInvitationResponse = new TripInvitationResponse();
			objTripInvitationResponse.setProfileId(loggedInProfileId);
			objTripInvitationResponse.setResponse("Rejected");
			objTripInvitationResponse.setTripId(tripId);

			objProgressDialog = new ProgressDialog(context);
			objProgressDialog.setCancelable(true);
			objProgressDialog
					.setMessage(context
							.getString(R.string.rejecting_trip_invitation));
			objProgressDialog.show();

			// Reuses a TripManager already created by acceptTripRequest instead of building a new
			// one.
			if (objTripManager == null)
				objTripManager = new TripManager(context);
			objTripManager
					.respondToTripInvitation(
							objTripInvitationResponse,
							new CustomListener.RequestListener() {

								@Override
								public void onNoConnectionAvailable() {
									if (objProgressDialog != null
											&& objProgressDialog.isShowing())
										objProgressDialog.dismiss();
									showToast(context
											.getString(R.string.no_internet_connection_available));
								}

								@Override
								public void onFailed(CustomError error) {
									// Failure closes the dialog without a message, leaving the
									// request in the feed.
									if (objProgressDialog != null
											&& objProgressDialog.isShowing())
										objProgressDialog.dismiss();

								}

								@Override
								public void onComplete() {
									if (objProgressDialog != null
											&& objProgressDialog.isShowing())
										objProgressDialog.dismiss();
									TripDBHelper objTripDBHelper = new TripDBHelper(
											context);
									objTripDBHelper.delete(tripId);
									remove(requestItem);
								}
							});
		}
	}

	/**
	 * Logs the shared position field and delegates to ArrayAdapter.remove, which notifies the list
	 * so the row disappears.
	 */
	@Override
	public void remove(AppDataFeedModel object) {
		Log.d(TAG, "remove is CALLED  :" + position);
		super.remove(object);
	}

	/**
	 * Returns null without querying when the id is null, and also when the profile table returns
	 * no name. The helper is closed in both cases.
	 */
	public String getBuddyNameUtil(String profileIdForFetchingName) {
		ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);
		String profileName = null;
		if (profileIdForFetchingName != null){
			profileName = objProfileDBHelper.getProfileNameByProfileId(profileIdForFetchingName);
		}
		objProfileDBHelper.close();
		return profileName;
	}

}
