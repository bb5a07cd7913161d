/*
 * Builds the request lists for a news feed from local database helpers, and copies pending buddy
 * requests from the server into that database. getRequestsFromDB gathers pending buddy, club and
 * trip requests into one list of AppDataFeedModel entries, buddies first.
 * getChatMsgsFromAppNotificationDB returns individual chat notifications. getAllRequestsFromServer
 * only writes profiles and pending Buddy rows, which a later getRequestsFromDB call reads back.
 */
package com.dradario.android.p1.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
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
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.drarofen.android.sharedlib.model.CustomError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsFeedRequestsUtil {
    private final String TAG = NewsFeedRequestsUtil.class.getName();

    Context context;
    /**
     * Filled by getRequestsFromDB and returned as is; entries from earlier calls on this object
     * remain in it.
     */
    List<AppDataFeedModel> listAppRequestsModel;
    /**
     * Replaced, not appended to, on each getChatMsgsFromAppNotificationDB call.
     */
    List<AppDataFeedModel> listAppChatRequestsModel;

    private ClubManager objClubManager;
    private ProfileManager objProfileManager;
    private BuddyManager objBuddyManager;
    private TripManager objTripManager;
    private ProgressDialog objProgressDialog;
    private Club currentClub;
    private AppDataFeedModel objAppRequestsModel;

    int methodSuccess = 0;
    int methodFailure = 0;
    String loggedInProfileId;

    public NewsFeedRequestsUtil(Context context)
    {
        this.context = context;
        listAppRequestsModel = new ArrayList<>();
        listAppChatRequestsModel = new ArrayList<>();
        objAppRequestsModel=new AppDataFeedModel();
    }

    /**
     * getRequestsFromDB to get User Requests From Local DB( Buddy,Club,Trip)
     * @param profileId  logged in User
     * @return list of all Requests
     */
    public List<AppDataFeedModel> getRequestsFromDB(String profileId) {

        BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(context);
        ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);
        Profile objProfile = null;
        List<Buddy> lstBuddy;
        // Date format for posts request
        SimpleDateFormat sdfFormat = new SimpleDateFormat("dd MMMM yyyy ", Locale.ENGLISH);
        // Every entry gets today's date in the format above (day, full English month name, year
        // and a trailing space), not the time the request was made.
        Date curDate = new Date();
        // Pending buddies of profileId; each one is listed only when its profile is in the local
        // profile table.
        lstBuddy = objBuddyDBHelper.getUsersPendingBuddyList(profileId);

        // buddy requests are placed in front of the list
        int buddyPosition = 0;
        for (int i = 0; i < lstBuddy.size(); i++) {
            String toBuddyId = lstBuddy.get(i).getBuddyId();
            objProfile = objProfileDBHelper.getProfile(toBuddyId);
            if (objProfile != null) {
                AppDataFeedModel objAppRequestsModel = new AppDataFeedModel();
                objAppRequestsModel.setLoggednInProfileId(profileId);
                objAppRequestsModel.setRequestBuddyId(toBuddyId);
                objAppRequestsModel.setRequestBuddyName(objProfile.getName());
                objAppRequestsModel.setRequestTypeFlag("request_type_buddy");
                objAppRequestsModel.setRequestTime(sdfFormat.format(curDate));
                objAppRequestsModel.setRequest_picture_url(objProfile.getProfilePictureUrl());
                objAppRequestsModel.setFragmentType("Request");
                // Inserting at buddyPosition rather than appending keeps buddies in database order
                // ahead of anything already in the list: with [X] present and buddies B0 and B1,
                // the list becomes [B0, B1, X]. A buddy with no stored profile is skipped without
                // moving the position.
                listAppRequestsModel.add(buddyPosition++, objAppRequestsModel);
            }
        }

        int listSize = listAppRequestsModel.size();
        Log.d(TAG, "NewsFeedUtil Buddy listAppRequestsModel listSize :" + listSize);

        List<Club> clubList = new ArrayList<>();
        ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
        // Clubs are read without profileId, so this part of the list does not depend on the
        // argument.
        clubList = objClubDBHelper.getUserClubsForPendingRequests();

        for (int i = 0; i < clubList.size(); i++) {
            AppDataFeedModel objFeedModel = new AppDataFeedModel();

            objFeedModel.setRequestClubId(clubList.get(i).getClubId());
            objFeedModel.setRequestClubName(clubList.get(i).getClubName());
            objFeedModel.setRequestTime(sdfFormat.format(curDate));
            // The owner id, not a name, is stored in the owner-name field.
            objFeedModel.setRequestClubOwnerName(clubList.get(i).getClubOwnerId());
            objFeedModel.setFragmentType("Request");
            objFeedModel.setRequestTypeFlag("request_type_club");
            // Clubs and trips are appended, so they follow all buddy entries, with clubs before
            // trips.
            listAppRequestsModel.add(objFeedModel);
        }

        List<Trip> tripList = new ArrayList<>();
        TripDBHelper objTripDBHelper = new TripDBHelper(context);
        // Trips are selected by the status string, not by profileId.
        tripList = objTripDBHelper.getUserInvitationPendingTrips("invitation_pending");

        for (int i = 0; i < tripList.size(); i++) {
            AppDataFeedModel objFeedModel = new AppDataFeedModel();
            objFeedModel.setRequestTripDestination(tripList.get(i).getTripDestination());
            objFeedModel.setRequestTripSource(tripList.get(i).getTripSource());
            objFeedModel.setRequestTripId(tripList.get(i).getTripId());
            objFeedModel.setFragmentType("Request");
            objFeedModel.setRequestTime(sdfFormat.format(curDate));
            objFeedModel.setRequestTripOwnerId(tripList.get(i).getTripOwnerId());
            objFeedModel.setRequestTypeFlag("request_type_trip");
            listAppRequestsModel.add(objFeedModel);
        }

        Log.d(TAG, "listAppRequestsModel.size() :" + listAppRequestsModel.size());
        return listAppRequestsModel;

    } // end of getRequestsFromDB()

    /**
     * getChatMsgsFromAppNotificationDB to get Chat Messages
     * @return list of all chat messages
     */
    public List<AppDataFeedModel> getChatMsgsFromAppNotificationDB() {

        AppNotificationDBHelper objAppDBHelper = new AppNotificationDBHelper(context);
        // Reads notifications of type Chat_Individual, stores that list in the field and also
        // returns it.
        listAppChatRequestsModel = objAppDBHelper.getAppNotificationByType("Chat_Individual");
        return listAppChatRequestsModel;

    }



    /**
     * getAllRequestsFromServer method gets pending buddy requests from server
     * and stores them in local DB
     */
    public void getAllRequestsFromServer(final String profileId) {
        BuddyManager objBuddyManager = new BuddyManager(context);
        final ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
        final BuddyDBHelper buddyDBHelper = new BuddyDBHelper(context);
        // Results arrive through the listener below and nothing is returned here; the stored rows
        // are read later by getRequestsFromDB.
        objBuddyManager.getUsersBuddyList(profileId,
                "invitation_pending",
                new CustomListener.GetUserProfilesListener() {

                    @Override
                    public void onNoConnectionAvailable() {
                        showToast(context.getString(R.string.no_internet_connection_available));
                    }

                    // Failures are ignored, and the local tables keep what they had.
                    @Override
                    public void onFailed(CustomError error) {

                    }

                    @Override
                    public void onComplete(List<Profile> profiles) {

                        // Each profile is written first, so getRequestsFromDB can find its name
                        // and picture when it lists the pending Buddy written next with status
                        // invitation_pending.
                        for (int i = 0; i < profiles.size(); i++) {
                            Profile profile = profiles.get(i);

                            // insert or update profile in db
                            profileDBHelper.insertOrUpdate(profile);
                            Buddy buddy = new Buddy(profileId, profile.getId());
                            buddy.setBuddyStatus("invitation_pending");
                            buddyDBHelper.insertOrUpdate(buddy);
                        }
                    }
                });

    }

    /**
     * Long toast on the stored context; used when no connection is available.
     */
    void showToast(String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

    }
}
