/*
 * Shows one list that mixes chat messages, pending buddy, club and trip requests, and social
 * posts. It picks a row layout for each item from its fragment type and wires the Reply, Ignore,
 * Accept and Reject buttons. Accept and Reject store the row index in the position field, then
 * acceptRequestInvite or rejectRequestInvite dispatch on the request type flag to a reply method.
 * Each reply method reads the current profile id, shows a progress dialog and calls a manager with
 * a listener; on completion it updates the local database and drops the item through remove.
 * Sender and owner names come from local profiles through getBuddyNameUtil.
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

/**
 * The superclass is built over the same list that is kept in appRequestData, so a removal through
 * remove changes that list too, and indexes read from appRequestData stay in step with the
 * adapter's items.
 */
public class ChatFeedAllAdapter extends ArrayAdapter<AppDataFeedModel> {
    private final String TAG = ChatFeedAllAdapter.class.getName();
    private Context context;
    private List<AppDataFeedModel> appRequestData;
    /**
     * Reassigned to a fresh holder on every getView call and attached to the returned row as its
     * tag; it is not read back from convertView.
     */
    ViewHolder holder;
    /**
     * Index of the request row whose Accept or Reject button was pressed last. The click handlers
     * set it before dispatching, and the reply callbacks read it again when they finish to pick
     * the item to remove, so a click on another row in between changes which item that is.
     */
    private int position;
    private ProfileManager objProfileManager;
    /**
     * Filled by each reply method from the current profile; the buddy reply callback reuses it to
     * build the local Buddy record after the server answers.
     */
    String loggedInProfileId;
    private BuddyManager objBuddyManager;
    /**
     * One dialog field shared by all reply methods; each callback dismisses whichever dialog the
     * field holds when it runs, after a null and isShowing check.
     */
    private ProgressDialog objProgressDialog;
    private ClubManager objClubManager;
    private TripManager objTripManager;
    /**
     * Club row loaded from the local database in replyToClubRequest before the request is sent,
     * then updated in that request's onComplete when the invitation is joined.
     */
    private Club currentClub;

    /**
     * Stores only the context and the list; managers, database helpers and the dialog are created
     * inside the methods that use them.
     */
    public ChatFeedAllAdapter(Context context, int layoutResourceId, List<AppDataFeedModel> appRequestData) {
        super(context, layoutResourceId, appRequestData);
        this.context = context;
        this.appRequestData = appRequestData;


    }

    @Override
    public long getItemId(int position) {

        // Uses the position itself as the id, so the ids of later items shift down by one whenever
        // an earlier item is removed.
        return position;
    }

    /**
     * Inflates a new row on every call without using convertView, and picks the layout from the
     * item's fragment type compared case-insensitively against "Chat", "Request" or "Social".
     * position is final so the Ignore, Accept and Reject handlers capture the index this row was
     * built for.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = null;
        holder = new ViewHolder();
        final AppDataFeedModel values = appRequestData.get(position);
        String fragmentType = values.getFragmentType();
        Log.d(TAG, "fragmentType value :"+fragmentType);
        //setting common properties to views across fragments

        if (fragmentType.equalsIgnoreCase("Chat")) {
            row = inflater.inflate(R.layout.fragment_chat_row_item, parent, false);

            holder.textChatProfileName = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_profile_name);
            holder.textChatTimeValue = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_time_value);
            holder.textChatMessageText = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_message_text);
            holder.textChatMessageSenderText = (TextViewFontUtil) row.findViewById(R.id.textView_chat_fragment_club_chat_sender);
            holder.btnChatFragmentReply = (ButtonTextFontUtil) row.findViewById(R.id.btnChatFragmentReply);
            holder.btnChatFragmentIgnore = (ButtonTextFontUtil) row.findViewById(R.id.btnChatFragmentIgnore);


            final String chatType = values.getChatType();
            Log.d(TAG, "CHAT chatType : = " + chatType);
            // chatType decides both the title and the Reply label: an individual chat shows the
            // buddy name and hides the sender line, while a group chat shows the group name plus
            // the sender's locally stored name.
            if (chatType.equalsIgnoreCase("Chat_Individual")) {
                holder.textChatProfileName.setText(values.getChatBuddyName());
                holder.btnChatFragmentReply.setText(context.getResources().getString(R.string.str_chat_reply_text));
                holder.textChatMessageSenderText.setVisibility(View.GONE);
            } else if (chatType.equalsIgnoreCase("Chat_Group")) {
                holder.textChatProfileName.setText(values.getChatGroupName());
                holder.textChatMessageSenderText.setVisibility(View.VISIBLE);
                // Returns null when the sender id is null or no local profile matches it, and the
                // branch below then hides the sender view instead of showing an empty line.
                String profileName = getBuddyNameUtil(values.getChatSenderid());


                if (profileName != null) {
                    holder.textChatMessageSenderText.setText(profileName);
                } else {
                    holder.textChatMessageSenderText.setVisibility(View.GONE);
                }
                holder.btnChatFragmentReply.setText(context.getResources().getString(R.string.str_chat_reply_all_text));
            }

            holder.textChatTimeValue.setText(values.getChatTime());
            holder.textChatMessageText.setText(values.getChatMessageBody());

            // The handler checks chatType at click time and opens Chat_Activity with a sender_id
            // extra for individual chats or a club_id extra for group chats; when the needed id is
            // null, no activity is started.
            holder.btnChatFragmentReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatType.equalsIgnoreCase("Chat_Individual")) {
                        Intent intent = new Intent(ChatFeedAllAdapter.this.context, Chat_Activity.class);
                        if (values.getChatSenderid() != null) {
                            intent.putExtra("sender_id", values.getChatSenderid());
                            ChatFeedAllAdapter.this.context.startActivity(intent);
                        }
                    } else if (chatType.equalsIgnoreCase("Chat_Group")) {
                        Intent intent = new Intent(ChatFeedAllAdapter.this.context, Chat_Activity.class);
                        if (values.getChatReceiverClubId() != null) {
                            intent.putExtra("club_id", values.getChatReceiverClubId());
                            ChatFeedAllAdapter.this.context.startActivity(intent);
                        }
                    }
                }
            });


            holder.btnChatFragmentIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the index captured when this row was bound, not the position field, and
                    // makes no network call, so Ignore only drops the item from the list.
                    ChatFeedAllAdapter.this.remove(appRequestData.get(position));

                }
            });
        } else if (fragmentType.equalsIgnoreCase("Request")) {
            row = inflater.inflate(R.layout.fragment_request_row_item, parent, false);
            holder.textRequestProfileName = (TextViewFontUtil) row.findViewById(R.id.textView_request_fragment_profile_name);
            holder.textRequestTimeValue = (TextViewFontUtil) row.findViewById(R.id.textView_request_fragment_time_value);
            holder.textRequestMessageText = (TextViewFontUtil) row.findViewById(R.id.textView_request_fragment_message_text);
            holder.textRequestClubSenderProfileName = (TextViewFontUtil) row.findViewById(R.id.textView_request_fragment_club_request_sender_name);
            holder.btnRequestFragmentAccept = (ButtonTextFontUtil) row.findViewById(R.id.btnRequestFragmentAcceptInvite);
            holder.btnRequestFragmentReject = (ButtonTextFontUtil) row.findViewById(R.id.btnRequestFragmentRejectInvite);


            // The request type flag selects the title and message: buddy requests show the buddy
            // name, club requests show the club name and owner name, and trip requests show a
            // source-to-destination title built by TripUtil with the trip owner's local name.
            final String request_type = values.getRequestTypeFlag();
            if (request_type.equalsIgnoreCase("request_type_buddy")) {
                holder.textRequestProfileName.setText(values.getRequestBuddyName());
                holder.textRequestMessageText.setText(context.getResources().getString(R.string.str_add_as_buddy_request_message));
                holder.textRequestClubSenderProfileName.setVisibility(View.GONE);

            } else if (request_type.equalsIgnoreCase("request_type_club")) {
                holder.textRequestProfileName.setText(values.getRequestClubName());
                holder.textRequestClubSenderProfileName.setVisibility(View.VISIBLE);
                // Passes the value from getRequestClubOwnerName to the profile-id lookup; when
                // nothing is found locally the sender line is hidden.
                String profileName = getBuddyNameUtil(values.getRequestClubOwnerName());

                if (profileName != null) {
                    holder.textRequestClubSenderProfileName.setText(profileName);
                } else {
                    holder.textRequestClubSenderProfileName.setVisibility(View.GONE);

                }

                // With a message resource text T and a club named Riders, the shown text is T
                // followed by " Riders", because concat adds the leading space.
                holder.textRequestMessageText.setText(context.getResources().getString(R.string.str_join_club_request_message).
                        concat(" " + values.getRequestClubName()));


            } else if (request_type.equalsIgnoreCase("request_type_trip")) {

                String source_destination = TripUtil.getNewsFeedDisplayabledTripSourceDestination(values.getRequestTripSource()
                        , values.getRequestTripDestination());
                holder.textRequestProfileName.setText(source_destination);

                holder.textRequestMessageText.setText(context.getResources().getString(R.string.str_join_trip_request_message));

                String profileName=getBuddyNameUtil(values.getRequestTripOwnerId());

                Log.d(TAG, "TRIP profileName : " + profileName);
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

                    // Set before dispatch because acceptRequestInvite and the reply methods it
                    // calls read this field, including inside callbacks that run after the network
                    // call returns.
                    ChatFeedAllAdapter.this.position = position;
                    acceptRequestInvite(values);

                }
            });
            holder.btnRequestFragmentReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same reason as Accept: every reject path, including the local-only club
                    // branch, removes appRequestData.get(position).
                    ChatFeedAllAdapter.this.position = position;
                    rejectRequestInvite(values);


                }
            });

//social media fragment views
        } else if (fragmentType.equalsIgnoreCase("Social")) {
            row = inflater.inflate(R.layout.fragment_social_row_item, parent, false);
            holder.textSocialPageName = (TextViewFontUtil) row.findViewById(R.id.textView_social_fragment_page_name);
            holder.textSocialTimeValue = (TextViewFontUtil) row.findViewById(R.id.textView_social_fragment_time_value);
            holder.textSocialMessageText = (TextViewFontUtil) row.findViewById(R.id.textView_social_fragment_message_text);
            holder.imgPagePicture = (ImageView) row.findViewById(R.id.image_view_social_fragment);

            // The page name is always the app's own string resource, while the time and message
            // come from the item.
            holder.textSocialPageName.setText(context.getString(R.string.dradario));
            holder.textSocialTimeValue.setText(values.getsocial_feed_time());
            holder.textSocialMessageText.setText(values.getSocial_message());

            // Only a non-null, non-empty picture URL is loaded; otherwise the image view keeps
            // what the layout gives it.
            if (values.getSocial_picture_url() != null && !values.getSocial_picture_url().isEmpty()) {
                // Drops the "/v/" and "/s130x130/" path segments; for example
                // "a/v/b/s130x130/c.jpg" becomes "a/b/c.jpg" after both replacements.
                String pic_url = values.getSocial_picture_url().replace("/v/","/").replace("/s130x130/","/");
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
     * Holds view references for all three layouts; in any one row only the fields of the inflated
     * layout are set and the rest stay null.
     */
    static final class ViewHolder {
        TextViewFontUtil textChatProfileName;
        TextViewFontUtil textChatTimeValue;
        TextViewFontUtil textChatMessageText;
        ButtonTextFontUtil btnChatFragmentReply;
        ButtonTextFontUtil btnChatFragmentIgnore;


        TextViewFontUtil textRequestProfileName;
        TextViewFontUtil textRequestTimeValue;
        TextViewFontUtil textRequestMessageText;
        ButtonTextFontUtil btnRequestFragmentAccept;
        ButtonTextFontUtil btnRequestFragmentReject;
        TextViewFontUtil textChatMessageSenderText;//to display who sent a message in the club group.

        TextViewFontUtil textRequestClubSenderProfileName;

        //social page media holder
        TextViewFontUtil textSocialPageName;
        TextViewFontUtil textSocialTimeValue;
        TextViewFontUtil textSocialMessageText;
        ImageView imgPagePicture;

    }

    /**
     * on acceptance of the respective requests.
     *
     * @param values
     */
    protected void acceptRequestInvite(AppDataFeedModel values) {
        Log.d(TAG, "REQUEST acceptRequestInvite");
        // Nothing happens for a null or empty flag, an unknown flag, or a missing id for the
        // chosen type: no dialog is shown and no row is removed in those cases.
        if (values.getRequestTypeFlag() != null && !values.getRequestTypeFlag().isEmpty()) {
            if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_buddy")) {
                //for adding as buddy
                if (values.getRequestBuddyId() != null && !values.getRequestBuddyId().isEmpty()) {
                    // The literal "Accepted" is what replyToBuddyRequest compares against,
                    // ignoring case, to choose its dialog text, toasts and local database action.
                    replyToBuddyRequest("Accepted", values.getRequestBuddyId(), values.getRequestBuddyName());

                }

            } else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_club")) {
                //for joining a club
                if (values.getRequestClubId() != null && !values.getRequestClubId().isEmpty()) {
                    // The club and trip paths pass the R.string.join resource as the request type,
                    // and their callbacks compare against the same resource to choose the join
                    // branch.
                    replyToClubRequest(context.getString(R.string.join), values.getRequestClubId(), values.getRequestClubName());

                }


            } else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_trip")) {
                //for join a trip
                if (values.getRequestTripId() != null && !values.getRequestTripId().isEmpty()) {
                    acceptTripRequest(context.getString(R.string.join), values.getRequestTripId());

                }
            }

        }

    }

    /**
     * on rejection of the respective requests
     *
     * @param values
     */
    protected void rejectRequestInvite(AppDataFeedModel values) {
        // Buddy and trip rejections go to the server, but a club rejection is handled only
        // locally, by deleting the club row and removing the list item.
        if (values.getRequestTypeFlag() != null && !values.getRequestTypeFlag().isEmpty()) {
            if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_buddy")) {
                //for adding as buddy
                if (values.getRequestBuddyId() != null && !values.getRequestBuddyId().isEmpty()) {
                    replyToBuddyRequest("Rejected", values.getRequestBuddyId(), values.getRequestBuddyName());

                }

            } else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_club")) {
                //for joining a club
                if (values.getRequestClubId() != null && !values.getRequestClubId().isEmpty()) {

                    // Deletes the local club record for the rejected invitation. The list item is
                    // removed even when the club id is missing, because the remove call sits
                    // outside the id check.
                    ClubDBHelper objClubDBHelper =new ClubDBHelper(context);
                    objClubDBHelper.deleteClub(values.getRequestClubId());
                }
                remove(appRequestData.get(position));


            } else if (values.getRequestTypeFlag().equalsIgnoreCase("request_type_trip")) {
                //for join a trip
                if (values.getRequestTripId() != null && !values.getRequestTripId().isEmpty()) {
                    rejectTripRequest("Rejected", values.getRequestTripId());

                }
            }

        }

    }


    void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * This function is to send reply for buddy request received as a part of INBOX.
     */

    public void replyToBuddyRequest(final String responseType, final String userId, final String userName) {
        // A new ProfileManager is built on every call; if the current profile has no id, the
        // method returns without showing a dialog or sending a request.
        objProfileManager = new ProfileManager(context);
        loggedInProfileId = objProfileManager.getCurrentProfile().getId();
        if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
            objBuddyManager = new BuddyManager(context);
            // The Buddy carries the logged-in id and the requester id, and setBuddyRequesterId
            // sets userId as the requester, next to the response value passed in.
            Buddy objBuddy = new Buddy(loggedInProfileId, userId);
            objBuddy.setBuddyRequesterId(userId);
            objBuddy.setResponseValue(responseType);
            // Captured before the asynchronous call so the item removed on completion is the one
            // at the position field now, even if another click changes the field before the server
            // answers.
            final AppDataFeedModel requestItem = appRequestData.get(position);
            objProgressDialog = new ProgressDialog(context);
            // Dialog text and later toasts depend only on whether responseType equals "Accepted"
            // ignoring case; any other value is treated as a rejection.
            objProgressDialog.setMessage(responseType.equalsIgnoreCase("Accepted") ? context.getString(R.string.confirming_buddy_invitation) : context.getString(R.string.rejecting_buddy_request));
            objProgressDialog.show();
            objBuddyManager.respondToBuddyInvitation(objBuddy, new CustomListener.RequestListener() {
                @Override
                public void onNoConnectionAvailable() {
                    // On no connection or failure the dialog is dismissed and a toast is shown,
                    // but the item stays in the list and nothing is written locally, so the user
                    // can press the button again.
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
                    //Write the buddy details to local DB.
                    BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(context);
                    // A new Buddy keyed by the same two ids as the request, built for the local
                    // write below.
                    Buddy buddy = new Buddy(loggedInProfileId, userId);
                    if (responseType.equalsIgnoreCase("Accepted")) {
                        // The toast is built from part 1, a space, the user's name, a space and
                        // part 2.
                        showToast(context.getResources().getString(R.string.str_buddy_added_message_part_1) + " " + userName + " " + context.getResources().getString(R.string.str_buddy_added_message_part_2));
                        // On acceptance the local record is stored with status "buddy" through
                        // insertOrUpdate.
                        buddy.setBuddyStatus("buddy");
                        objBuddyDBHelper.insertOrUpdate(buddy);
                    } else {//Invite Rejected
                        // On rejection both the buddy row and the requester's local profile row
                        // are deleted, and the profile helper is closed after the delete.
                        buddy.setProfileId(loggedInProfileId);
                        buddy.setBuddyRequesterId(userId);
                        objBuddyDBHelper.deleteBuddy(buddy);

                        ProfileDBHelper profileDbHelper = new ProfileDBHelper(context);
                        profileDbHelper.getWritableDatabase();

                        profileDbHelper.deleteProfileByProfileId(userId);

                        profileDbHelper.close();

                    }

                    // Removes the item captured before the request instead of looking it up again
                    // by position.
                    remove(requestItem);


                }
            });
        }
    }

    /**
     * This method is used for replying to Club Request.
     *
     * @param responseType response type.
     * @param clubId       unique id of the club.
     * @param clubName     name of the club.
     */
    public void replyToClubRequest(final String responseType, final String clubId, final String clubName) {
        // Uses the same profile-id guard as the buddy reply: without an id, nothing is sent and no
        // dialog appears.
        objProfileManager = new ProfileManager(context);
        loggedInProfileId = objProfileManager.getCurrentProfile().getId();
        if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
            JoinOrLeaveClubRequest joinOrLeaveClubRequest = new JoinOrLeaveClubRequest();
            joinOrLeaveClubRequest.setClubId(clubId);
            joinOrLeaveClubRequest.setProfileId(loggedInProfileId);
            joinOrLeaveClubRequest.setRequestType(responseType);

            //Getting the club for the club id
            ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
            // currentClub is read before the request so onComplete can update the member count and
            // status; with a null clubId the field keeps whatever club it held before.
            if (clubId != null) {
                currentClub = objClubDBHelper.getClub(clubId);
            }

            objProgressDialog = new ProgressDialog(context);
            objProgressDialog.setMessage(responseType.equalsIgnoreCase(context.getString(R.string.join)) ? context.getString(R.string.accepting_club_invitation) : context.getString(R.string.rejecting_club_invitation));
            // This dialog can be cancelled while the request is still running; the callbacks then
            // find it not showing and skip the dismiss.
            objProgressDialog.setCancelable(true);
            objProgressDialog.show();
            objClubManager = new ClubManager(context);
            objClubManager.joinOrLeaveClub(joinOrLeaveClubRequest, new CustomListener.RequestListener() {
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
                    // The toast depends on whether responseType matches the join resource, and the
                    // error message is logged after it.
                    showToast(responseType.equalsIgnoreCase(context.getString(R.string.join)) ? context.getString(R.string.unable_to_join_club) : context.getString(R.string.unable_to_accept_invite));

                    Log.d(TAG, "REQUEST error msg : " + error.getErrorMessage());
                }

                @Override
                public void onComplete() {
                    if (objProgressDialog != null && objProgressDialog.isShowing()) {
                        objProgressDialog.dismiss();
                    }
                    if (responseType.equalsIgnoreCase(context.getString(R.string.join))) {

                        showToast(context.getString(R.string.club_joined_message).concat(" " + clubName));
                        // The member count is stored as a string: "5" is parsed to 5, increased to
                        // 6 and written back as "6". A null count is left as it is, while the
                        // status is still set to member.
                        if (currentClub.getMemberCount() != null) {
                            int memberCount = Integer.valueOf(currentClub.getMemberCount());
                            memberCount = memberCount + 1;
                            currentClub.setMemberCount(String.valueOf(memberCount));
                        }
                        currentClub.setMembershipStatus("member");
                        // Writes the updated club back through the helper that was created before
                        // the request.
                        objClubDBHelper.insertOrUpdate(currentClub);
                    } else {
                        // On a response other than join, the local club row is deleted instead.
                        showToast(context.getString(R.string.rejecting_club_invitation).concat(clubName));
                        objClubDBHelper.deleteClub(clubId);
                    }

                    // Removes the item at the position field as it stands when the callback runs.
                    remove(appRequestData.get(position));

                }
            });
        }
    }

    /**
     * This method is used for accepting a Trip Request.
     *
     * @param responseType response type.
     */
    public void acceptTripRequest(final String responseType, final String tripId) {
        objProfileManager = new ProfileManager(context);
        loggedInProfileId = objProfileManager.getCurrentProfile().getId();
        if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {

            // Builds a JoinOrLeaveTripRequest for the current profile with the given request type
            // and sends it through a new TripManager.
            JoinOrLeaveTripRequest joinOrLeaveTripRequest = new JoinOrLeaveTripRequest();
            joinOrLeaveTripRequest.setTripId(tripId);
            joinOrLeaveTripRequest.setProfileId(loggedInProfileId);
            joinOrLeaveTripRequest.setRequestType(responseType);


            objProgressDialog = new ProgressDialog(context);
            objProgressDialog.setCancelable(true);
            objProgressDialog.setMessage(context.getString(R.string.accepting_trip_invitation));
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
                    // Failure only dismisses the dialog and logs the error; no toast is shown and
                    // the item stays in the list.
                    if (objProgressDialog != null && objProgressDialog.isShowing()) {
                        objProgressDialog.dismiss();
                    }
                    if (error != null && error.getErrorMessage() != null) {
                        Log.i(TAG, error.toString());
                    }
                }

                @Override
                public void onComplete() {
                    if (objProgressDialog != null && objProgressDialog.isShowing()) {
                        objProgressDialog.dismiss();
                    }
                    // When the call comes from acceptRequestInvite, the type is the join resource,
                    // so this branch loads the trip from the local database, marks it as member
                    // and scheduled, and saves it back.
                    if (responseType.equalsIgnoreCase(context.getString(R.string.join))) {

                        TripDBHelper objTripDBHelper = new TripDBHelper(context);
                        Trip selectedTrip = objTripDBHelper.getTripDetails(tripId);
                        selectedTrip.setMembershipStatus("member");
                        selectedTrip.setStatus("scheduled");
                        objTripDBHelper.insertOrUpdate(selectedTrip);
                    }
                    // The item is removed on any completion, whether or not the join branch ran.
                    remove(appRequestData.get(position));

                }
            });
        }
    }

    /**
     * This method is only used to Reject the Trip Request.
     *
     * @param tripId unique id of the Trip.
     */
    public void rejectTripRequest(final String responseType, final String tripId) {
        objProfileManager = new ProfileManager(context);
        loggedInProfileId = objProfileManager.getCurrentProfile().getId();
        if (loggedInProfileId != null && !loggedInProfileId.isEmpty()) {
            // Sends a TripInvitationResponse with the response "Rejected" for the current profile
            // through respondToTripInvitation, not through joinOrLeaveTrip.
            TripInvitationResponse objTripInvitationResponse = new TripInvitationResponse();
            objTripInvitationResponse.setProfileId(loggedInProfileId);
            objTripInvitationResponse.setResponse("Rejected");
            objTripInvitationResponse.setTripId(tripId);

            objProgressDialog = new ProgressDialog(context);
            objProgressDialog.setCancelable(true);
            objProgressDialog.setMessage(context.getString(R.string.rejecting_trip_invitation));
            objProgressDialog.show();

            // Reuses the TripManager left by an earlier acceptTripRequest call when there is one.
            if (objTripManager == null) {
                objTripManager = new TripManager(context);
            }
            objTripManager.respondToTripInvitation(objTripInvitationResponse, new CustomListener.RequestListener() {

                @Override
                public void onNoConnectionAvailable() {
                    if (objProgressDialog != null && objProgressDialog.isShowing()) {
                        objProgressDialog.dismiss();
                    }
                    showToast(context.getString(R.string.no_internet_connection_available));

                }

                @Override
                public void onFailed(CustomError error) {
                    // Failure only dismisses the dialog; the list item and the local trip row are
                    // both kept.
                    if (objProgressDialog != null && objProgressDialog.isShowing()) {
                        objProgressDialog.dismiss();
                    }

                }

                @Override
                public void onComplete() {
                    if (objProgressDialog != null && objProgressDialog.isShowing()) {
                        objProgressDialog.dismiss();
                    }
                    // On success the local trip row is deleted and the item at the position field
                    // is removed.
                    TripDBHelper objTripDBHelper = new TripDBHelper(context);
                    objTripDBHelper.delete(tripId);
                    remove(appRequestData.get(position));
                }
            });


        }
    }


    @Override
    public void remove(AppDataFeedModel object) {
        // Every removal in this adapter goes through here, including those from the Ignore button
        // and the reply callbacks. It logs the position field and lets ArrayAdapter remove the
        // first matching item and notify the list of the change.
        Log.d(TAG, "remove is CALLED  :" + position);
        super.remove(object);

    }


    /**
     * This functions fetches the profile name of a given profileId.
     *
     * @param profileIdForFetchingName - profile Id using which we have to fetch profile name.
     * @return - if profile name doesn't exist in local db returns null else returns profile name.
     */
    public String getBuddyNameUtil(String profileIdForFetchingName) {

        // A helper is opened on each call and closed before returning, whether or not a lookup
        // ran; a null id skips the query and yields null.
        ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);

        String profileName = null;
        if (profileIdForFetchingName != null) {
            profileName = objProfileDBHelper.getProfileNameByProfileId(profileIdForFetchingName);
        }
        objProfileDBHelper.close();
        return profileName;
    }



}
