/*
 * Shows one club's details and lets the user join, leave, chat in, or edit it. init first renders
 * any copy of the club cached in the local club database, then asks the club manager for fresh
 * details. Both paths store the club in the shared currentClub field and call setClubDetails,
 * which fills every view from it. onClick routes taps: joining updates the cached club in place,
 * while leaving deletes it and returns to the club list. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, keeps the header notification count current.
 */
package com.dradario.android.p1.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.Profile;
import com.facebook.AppEventsLogger;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClubDashboardActivity extends BaseActivity {

    private final String TAG = ClubDashboardActivity.class.getName();
    /**
     * Set only from the "club_id" extra in onCreate or onNewIntent. An intent without that extra
     * leaves the previous value, or null on first creation.
     */
    private String clubId;
    private Context context;
    private ClubManager clubManager;
    private ImageManager imageManager;
    
    private TextView  titleTextView,clubTitleTextView, locationTextView, clubOwnerNameTextView, clubCreationDateTextView,clubDescriptionTextView;
    
    private TextView clubDescriptionTitleTextView;

    private ClubDBHelper clubDBHelper;

    private ProfileManager profileManager;
    private Button buttonClubDashboardTotalTripCount,buttonClubDashboardMemberCount;
    private ImageButton totalTripCountButton, clubMembersCountButton,btnClubEdit;
    private LinearLayout layoutJoinLeaveClub, layoutClubJoinChat;
    /**
     * Null until the local cache or the server supplies a club. The server result replaces the
     * cached object, and later join updates change this instance in place.
     */
    private Club currentClub;
    private Button btnClubJoinLeave;
    private ImageView clubPictureImageView;
    // notification count text view
    private TextView appNotificationCountTextView;

    // local broad cast receiver for notification update
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in a field so onDestroy can unregister the same instance that
     * registerForAppNotification created.
     */
    private BroadcastReceiver appNotificationReceiver;
    private ImageView joinLeaveClubButton;

    /**
     * Runs when the image manager finishes loading a picture after getImage returned nothing. It
     * crops to a circle whose radius is half the shorter side, so a 200x300 bitmap gets radius
     * 100. A load failure or an OutOfMemoryError leaves the picture already shown in place.
     */
    CustomListeners.GetImageListener getClubPictureListener = new CustomListeners.GetImageListener() {
        @Override
        public void onComplete(String fileName, String imageUrl, Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    Bitmap circularBitmap = ImageUtil.getCircularBitmap(bitmap,
                            (bitmap.getWidth() <= bitmap.getHeight()
                                    ? bitmap.getWidth()
                                    : bitmap.getHeight())/2);
                    clubPictureImageView.setImageBitmap(circularBitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailed(String fileName, String imageUrl, CustomError error) {
        }
    };

    /**
     * Views and helpers must all be bound before init runs at the end, because init may render the
     * cached club at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_club_dashboard_activity);
        context = this;
        
        /*** Screen name tracking ***/
      DradarioApplication application = (DradarioApplication) getApplication();
      application.sendScreen(TAG);
        registerForAppNotification();
        appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
        
        clubTitleTextView = (TextView) findViewById(R.id.textView_club_dashboard_club_name);

        locationTextView = (TextView) findViewById(R.id.textView_club_dashboard_club_location);


        clubCreationDateTextView = (TextView) findViewById(R.id.textView_club_dashboard_club_date);

        clubDescriptionTextView = (TextView) findViewById(R.id.textView_club_dashboard_club_description);
        btnClubJoinLeave =(Button)findViewById(R.id.textView_club_join_leave);

        clubPictureImageView = (ImageView) findViewById(R.id.image_view_club_dashboard_club_picture);

        layoutJoinLeaveClub = (LinearLayout) findViewById(R.id.layoutJoinLeaveClub);
        clubOwnerNameTextView = (TextView) findViewById(R.id.textView_club_dashboard_club_owner_name);

        buttonClubDashboardTotalTripCount = (Button) findViewById(R.id.button_club_dashboard_total_trip_count);
        totalTripCountButton = (ImageButton) findViewById(R.id.button_club_dashboard_total_trip);
        layoutClubJoinChat = (LinearLayout) findViewById(R.id.layoutJoinChat);
        clubMembersCountButton = (ImageButton) findViewById(R.id.button_club_dashboard_member);
        buttonClubDashboardMemberCount = (Button) findViewById(R.id.button_club_dashboard_member_count);
        joinLeaveClubButton =(ImageView)findViewById(R.id.imageView_club_join_leave);
        btnClubEdit =(ImageButton)findViewById(R.id.button_club_dashboard_edit);
        imageManager = ImageManager.getInstance(context);
        profileManager = new ProfileManager(context);
        clubDBHelper = new ClubDBHelper(context);
        clubManager = new ClubManager(context);
        // Without the extra, clubId stays null. init then skips the cache lookup but still calls
        // the club manager with that null id.
        if (getIntent().getStringExtra("club_id") != null) {
            clubId = getIntent().getStringExtra("club_id");
        }       
        // The bundled thumbnail shows until setClubPicture or the image listener replaces it. A
        // decode that runs out of memory is only logged, leaving the view empty.
        try {
            Bitmap clubDefaultPicture = BitmapFactory.decodeResource(getResources(), R.drawable.default_club_thumbnail);
            clubPictureImageView.setImageBitmap(clubDefaultPicture);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }      
        init();        
    }

    /**
     * Runs when this existing instance receives a new intent. getIntent() still returns the first
     * intent because setIntent is not called, so the new club id is copied here before init
     * refreshes the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("club_id") != null) {
            clubId = intent.getStringExtra("club_id");
        }
        init();
    }
    
    /**
     * Opens an untitled dialog with the club picture uncropped. The image is shown only if the
     * image manager returns it at once. The shared club picture listener is passed along, so a
     * later asynchronous result updates the circular dashboard image, not this dialog.
     */
    public void zoomImage(View view){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.user_image_zoom_dialog);        
        try {
            // This reads currentClub when club details have loaded; otherwise no URL is passed and
            // nothing is requested.
            Bitmap clubPictureBitmap =  setDialogProfilePicture(clubId, currentClub != null ? currentClub.getClubImageUrl() : null);
            ImageView image = (ImageView) dialog.findViewById(R.id.image);
            if(clubPictureBitmap!=null){
                image.setImageBitmap(clubPictureBitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        dialog.show();
    }

    /**
     * to init and populate club details
     */
    private void init() {
        // The notification badge is refreshed on every init, so onNewIntent also updates it.
        setNotificationCount();
        // currentClub is not cleared here. If the cache has no row for the new id, the previous
        // club stays in the field and on screen until the server answers.
        if (clubId != null) {
            currentClub = clubDBHelper.getClub(clubId);

        }
        if (currentClub != null) {
            setClubDetails();
        }
        // The no-connection and failure callbacks do nothing, so the cached details, if any,
        // remain the final display.
        clubManager.getClubDetails(clubId, new CustomListener.ClubListener() {

            @Override
            public void onNoConnectionAvailable() {

            }

            @Override
            public void onFailed(CustomError customError) {

            }

            @Override
            public void onComplete(Club club) {
                // Reads the club name for the log line, so a club without a name still reaches
                // currentClub and setClubDetails.
                Log.e("Club Detail", club.getClubName());
                currentClub = club;
                setClubDetails();
            }
        });

    }

    /**
     * to set club details
     */
    private void setClubDetails() {
        // Requires currentClub to be non-null, and requires a non-null owner id and current
        // profile for the ownership check. It can run twice per init: once for the cached club and
        // once for the server result.
        String status= null;
        if(currentClub.getMembershipStatus()!=null){
             status=currentClub.getMembershipStatus();
        // "invitation_pending" shows Join and hides chat. Any other non-null status shows Leave
        // with chat. A null status leaves these controls as the layout or an earlier render set
        // them.
        if(status.equalsIgnoreCase("invitation_pending")){
        	btnClubJoinLeave.setText(getString(R.string.join));
        	joinLeaveClubButton.setImageResource(R.drawable.ico_profile_join);
        	layoutClubJoinChat.setVisibility(View.GONE);
        }
        else{
        	btnClubJoinLeave.setText(getString(R.string.leave));
        	joinLeaveClubButton.setImageResource(R.drawable.ico_profile_remove);
        	layoutClubJoinChat.setVisibility(View.VISIBLE);	
        }
        }
        // Owners get the edit button and lose the join/leave row entirely. For non-owners the
        // row's visibility is not touched here, so it keeps its layout or previous state.
        if (currentClub.getClubOwnerId().equalsIgnoreCase(profileManager.getCurrentProfile().getId())) {
            btnClubEdit.setVisibility(View.VISIBLE);
            layoutJoinLeaveClub.setVisibility(View.GONE);
        } else {
            btnClubEdit.setVisibility(View.GONE);
        }

        clubTitleTextView.setText(currentClub.getClubName());
    	// Selecting the title, location and owner views is what lets single-line marquee scrolling
    	// run, if the layout enables it.
    	clubTitleTextView.setSelected(true);

        if (currentClub.getClubLocation() != null && !currentClub.getClubLocation().isEmpty()) {
            locationTextView.setText(currentClub.getClubLocation());
        } else {
            locationTextView.setText(getString(R.string.not_available));
        }        
        locationTextView.setSelected(true);
        // The stored date is parsed with the "dd-MM-yyyy" pattern in the device locale. It is then
        // shown as day, full English month name and year, followed by a trailing space, whatever
        // the device language. SimpleDateFormat is lenient by default, so an out-of-range day
        // rolls into the next month instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy ", Locale.ENGLISH);
        Date d = null;
        try {
            if (currentClub.getClubCreationDate() != null) {
                d = sdf.parse(currentClub.getClubCreationDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null, empty or unparseable date leaves d null, and "not available" is shown instead.
        if (currentClub.getClubCreationDate() != null && !currentClub.getClubCreationDate().isEmpty() && d != null) {            
            String formattedTime = output.format(d);
            clubCreationDateTextView.setText(formattedTime);
        } else {
            clubCreationDateTextView.setText(getResources().getString(R.string.not_available));
        }

        // Both counts are kept as strings and shown as they are, without formatting.
        buttonClubDashboardTotalTripCount.setText(currentClub.getTripCount());
        buttonClubDashboardMemberCount.setText(currentClub.getMemberCount());
        String clubDescription = currentClub.getClubDescription();
        if(clubDescription != null) {
            clubDescriptionTextView.setText(clubDescription);
        } else {
            clubDescriptionTextView.setText(getString(R.string.not_available));
        }
        // The owner's name comes from the local profile table first. Only when that row is missing
        // does a server request fill the name in asynchronously.
        ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
        Profile clubOwnerProfile = profileDBHelper.getProfile(currentClub.getClubOwnerId());
        if (clubOwnerProfile == null) {
            fetchClubOwnerFromServer();
        } else {
            clubOwnerNameTextView.setText(clubOwnerProfile.getName());
        }
        clubOwnerNameTextView.setSelected(true);
        
        // The club id is passed as the image manager's file name for this picture, next to the
        // remote URL.
        setClubPicture(clubId, currentClub.getClubImageUrl());
    }

    /**
     * to fetch club owner details from server
     */
    private void fetchClubOwnerFromServer() {
        // The no-connection and failure callbacks are empty, so the owner name keeps whatever text
        // the view already had.
        profileManager.getUserProfile(currentClub.getClubOwnerId(), new CustomListener.UserProfileListener() {
            @Override
            public void onNoConnectionAvailable() {

            }

            @Override
            public void onFailed(CustomError customError) {

            }

            @Override
            public void onComplete(Profile profile) {
                clubOwnerNameTextView.setText(profile.getName());
            }
        });

    }

    /**
     * Handles the synchronous result of getImage: a non-null bitmap is cropped and shown now. A
     * null result relies on getClubPictureListener, which applies the same half-of-shorter-side
     * circular crop later.
     */
    private void setClubPicture(String fileName, String imageUrl) {
        try {
            Bitmap clubPictureBitmap = imageManager.getImage(fileName, imageUrl, true, getClubPictureListener);
            if(clubPictureBitmap!=null){
            Bitmap circularBitmap = ImageUtil.getCircularBitmap(clubPictureBitmap,
                    (clubPictureBitmap.getWidth() <= clubPictureBitmap.getHeight()
                            ? clubPictureBitmap.getWidth()
                            : clubPictureBitmap.getHeight())/2);
            clubPictureImageView.setImageBitmap(circularBitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the raw, uncropped bitmap, or null when there is no URL, when the image is not
     * available immediately, or when memory runs out.
     */
    private Bitmap setDialogProfilePicture(String fileName, String imageUrl) {
        Bitmap clubPictureBitmap = null;
        try {
            if(imageUrl != null){
                clubPictureBitmap = imageManager.getImage(fileName, imageUrl, true, getClubPictureListener);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return clubPictureBitmap;
    }

    /**
     * Dispatches taps by view id. The trip count and trip icon both open the trip list, and the
     * member count and member icon both open the buddy list, each with the current club id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_club_dashboard_join_leave_club:
                // The button's current label acts as the membership state. Only text equal to the
                // join string, ignoring case, starts a join. Any other label goes to the leave
                // confirmation.
                String strClubJoinLeave = btnClubJoinLeave.getText().toString();
                if (strClubJoinLeave.equalsIgnoreCase(getString(R.string.join))) {
                    callJoinLeaveClubService("Join");
                } else {
                    getLeaveConfirmation(getString(R.string.leave));
                }
                break;
            case R.id.button_club_dashboard_total_trip_count:
                Intent intentTripCount = new Intent(context, TripListActivity.class);
                intentTripCount.putExtra("club_id", clubId);
                startActivity(intentTripCount);
                break;
            case R.id.button_club_dashboard_member_count:
                Intent intent = new Intent(context, BuddyListActivity.class);
                intent.putExtra("club_id", clubId);
                startActivity(intent);
                break;
                
            case R.id.button_club_dashboard_member:
                Intent intentBuddy = new Intent(context, BuddyListActivity.class);
                intentBuddy.putExtra("club_id", clubId);
                startActivity(intentBuddy);
                break;

            case R.id.button_club_dashboard_total_trip:
                Intent intentTrip = new Intent(context, TripListActivity.class);
                intentTrip.putExtra("club_id", clubId);
                startActivity(intentTrip);
                break;

            case R.id.imgBut_club_join_chat:
                // The chat connection is requested before the chat screen opens. The activity is
                // started through the stored context, which is this activity.
                XMPPChatManager.getXMPPchatConnection(context,false);
                Intent intentChat = new Intent(context, Chat_Activity.class);
                intentChat.putExtra("club_id", clubId);
                context.startActivity(intentChat);
                break;
                
            case R.id.button_club_dashboard_edit:
            // Mode 0 is MODE_PRIVATE. The edit screen's leftover member-list keys are cleared and
            // a finishing flag is set. commit writes them before AddNewClubActivity starts, so
            // that screen reads the reset values.
            SharedPreferences preferences = getSharedPreferences("CPB_Shared_Preferences",
                    0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_finishing_add_new_club_activity", true);
            editor.remove("add_new_member_array_size");
            editor.remove("existing_member_array_size");
            editor.remove("club_existing_member_profile_name_list");
            editor.commit();
                
                Intent editIntent = new Intent(context, AddNewClubActivity.class);
                editIntent.putExtra("club_id", clubId);
                startActivity(editIntent);
                break;

            default:
                break;
        }
    }

    /**
     * to confirm club leave perform leave club call dialog
     */
    private void getLeaveConfirmation(final String requestParameter) {
        // The owner check matches requestType against the literal "Leave", while the dialog branch
        // matches the leave string resource. onClick passes the resource string, so the owner
        // toast appears only when that resource equals "Leave" ignoring case. A parameter matching
        // neither shows nothing.
        String requestType = requestParameter;
        String currentClubOwnerId = currentClub.getClubOwnerId();
        String currentUserId = profileManager.getCurrentProfile().getId();

        if (currentClubOwnerId.equalsIgnoreCase(currentUserId) && requestType.equalsIgnoreCase("Leave")) {
            showToast(getString(R.string.owner_cant_leave_club));
        } else if (requestType.equalsIgnoreCase(getString(R.string.leave))) {
            final Dialog dialog = new Dialog(context);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.confirmation_dialog);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView dialog_heading = (TextView) dialog.findViewById(R.id.textView_delete_contact_dialog_title);
            dialog_heading.setText(context.getResources().getString(R.string.leave_club_dialogue_title));

            TextView dialog_text = (TextView) dialog.findViewById(R.id.textview_delete_confirmation_text);
            // The message is the confirmation text, a space, the club name, then " ?".
            dialog_text.setText(context.getResources().getString(R.string.leave_club_confirmation).concat
                    (" " + currentClub.getClubName()) + " ?");
            Button buttonok = (Button) dialog.findViewById(R.id.button_delete_dialog_yes);
            Button buttonno = (Button) dialog.findViewById(R.id.button_delete_dialog_no);
            buttonok.setBackgroundResource(R.drawable.btn_yes_green_normal);
            buttonno.setBackgroundResource(R.drawable.btn_no_red_normal);

            // Yes dismisses before starting the request, so the progress dialog is not stacked
            // over this one. No, and back or outside taps (the dialog is cancelable), just close
            // it without any request.
            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    callJoinLeaveClubService("Leave");
                }
            });
            buttonno.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * to perform join or leave club service call
     * @param requestParam
     */
    protected void callJoinLeaveClubService(final String requestParam) {
        // Builds the request from the club id, the current profile id and the given type. The
        // progress dialog is shown before the call, and each callback dismisses it first when it
        // is still showing.
        JoinOrLeaveClubRequest joinOrLeaveClubRequest = new JoinOrLeaveClubRequest();
        joinOrLeaveClubRequest.setClubId(clubId);
        joinOrLeaveClubRequest.setProfileId(profileManager.getCurrentProfile().getId());
        final DradarioProgressDialog objProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
        if (objProgressDialog != null) {
            objProgressDialog.show();
        }
        joinOrLeaveClubRequest.setRequestType(requestParam);

        clubManager.joinOrLeaveClub(joinOrLeaveClubRequest, new CustomListener.RequestListener() {

            @Override
            public void onNoConnectionAvailable() {
                if (objProgressDialog != null && objProgressDialog.isShowing()) {
                    objProgressDialog.dismiss();
                }
                showToast(getString(R.string.no_internet_connection_available));
            }

            @Override
            public void onComplete() {
                if (objProgressDialog != null && objProgressDialog.isShowing()) {
                    objProgressDialog.dismiss();
                }
                if (requestParam.equalsIgnoreCase("Join")) {
                    // The message has two spaces before the club name, because the concat adds one
                    // space to a literal that already ends with one.
                    showToast("You have joined club ".concat(" " + currentClub.getClubName()));
                    btnClubJoinLeave.setText(getString(R.string.leave));
                    joinLeaveClubButton.setImageResource(R.drawable.ico_profile_remove);
                    if(layoutClubJoinChat!=null){
                    	layoutClubJoinChat.setVisibility(View.VISIBLE);
                        }
                    
                    // The count is kept as a string and parsed here; a missing count is left as
                    // it is. A non-numeric value throws NumberFormatException before anything is
                    // stored. After the parse, the local count is raised by one to match the join
                    // without refetching.
                    if (currentClub.getMemberCount() != null) {
                        int memberCount = Integer.valueOf(currentClub.getMemberCount());
                        memberCount = memberCount + 1;
                        currentClub.setMemberCount(String.valueOf(memberCount));
                        buttonClubDashboardMemberCount.setText(String.valueOf(memberCount));
                    }
                    // The in-memory club is marked "member" and written back to the local table,
                    // so the cached copy shown by the next init already reflects the join.
                    currentClub.setMembershipStatus("member");
                    clubDBHelper.insertOrUpdate(currentClub);
                } else {
                    showToast(getString(R.string.left_club_successfully).concat(" " + currentClub.getClubName()));
                    btnClubJoinLeave.setText(getString(R.string.join));
                    joinLeaveClubButton.setImageResource(R.drawable.ico_profile_join);
                    // After leaving, the cached club row is deleted and the club list for the
                    // current profile opens without animation. finish() removes this dashboard, so
                    // back does not return to a club the user has left.
                    clubDBHelper.deleteClub(clubId);
                    Intent clubListIntent = new Intent(context, ClubListActivity.class);
                    clubListIntent.putExtra("profile_id", profileManager.getCurrentProfile().getId());
                    clubListIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(clubListIntent);
                    finish();
                	}
            }
            @Override
            public void onFailed(CustomError customError) {
                if (objProgressDialog != null && objProgressDialog.isShowing()) {
                    objProgressDialog.dismiss();
                }
                // Chooses the error text by comparing requestParam with the join string resource.
                // "Join" sent from onClick gets the join message only if that resource equals
                // "Join" ignoring case; otherwise the leave message is shown.
                showToast(requestParam.equalsIgnoreCase(getString(R.string.join)) ?
                        getString(R.string.unable_to_join_club) : getString(R.string.unable_to_leave_club));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity. A fresh club list for the current profile is then
        // started, so back always lands there instead of on whatever screen opened the dashboard.
        super.onBackPressed();
        Intent clubListIntent = new Intent(context, ClubListActivity.class);
        clubListIntent.putExtra("profile_id", profileManager.getCurrentProfile().getId());
        startActivity(clubListIntent);
        finish();
    }


    /**
     * to set app notification count
     */

    private void setNotificationCount() {
        // The count is read from the local notification table on each call. Zero or less hides the
        // badge with INVISIBLE, which keeps its layout space, so the header does not shift.
        AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
        int count = appNotificationDBHelper.getAppNotificationCount();
        if (count > 0) {
            appNotificationCountTextView.setText(String.valueOf(count));
            appNotificationCountTextView.setVisibility(View.VISIBLE);
        } else {
            appNotificationCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * to register for app notification local broadcast receiver
     */
    private void registerForAppNotification() {
        // Listens only for "app_notifications_updated" local broadcasts, which stay inside this
        // app's process. Each one recounts the badge from the database instead of reading data
        // from the intent.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app_notifications_updated");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(appNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setNotificationCount();

            }
        }, intentFilter);

    }
    @Override
    protected void onDestroy() {
        // Unregistering the receiver registered in onCreate stops broadcasts from reaching this
        // activity's views after it is destroyed.
        localBroadcastManager.unregisterReceiver(appNotificationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
     super.onResume();
     // Reports an app activation to the Facebook app events logger, using the app id string
     // resource, on every resume of this screen.
     AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));
    }
}
