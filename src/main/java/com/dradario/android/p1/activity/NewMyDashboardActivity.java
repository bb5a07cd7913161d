/*
 * Shows the signed-in rider's dashboard: name, title, location, bike, club and buddy counts,
 * custom message, cover and profile pictures, badges and an unread-notification count. onCreate
 * binds the views and listeners, takes the stored profile from ProfileManager and draws it with
 * init; onResume asks the server for a fresh copy and redraws through init whatever the outcome.
 * init always rereads the profile from ProfileManager, so anything that changes the profile must
 * store it there first. A local broadcast receiver keeps the notification badge current between
 * onCreate and onDestroy. A toggle starts or stops PushCoordinatesService, and the button's label
 * is the only record of that state.
 */
package com.dradario.android.p1.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.service.PushCoordinatesService;
import com.facebook.AppEventsLogger;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Class to showcase user dash board
 */
public class NewMyDashboardActivity extends BaseActivity {
    /**
     * Class name used as the log tag and as the screen name sent for tracking.
     */
    private final String TAG = NewMyDashboardActivity.class.getName();
    private ImageView coverPictureImageView, profilePictureImageView, zoomedImageView, riderBadge, sharebadge;
    private ImageButton button_my_dashboard_badges, imgBtnVisibility;
    private Dialog zoomedImageDialog;
    private TextView profileNameTextView, profileTitleTextView, locationTextView, bikeDetailsTextView,
            appNotificationCountTextView, textViewNoBadges,textView_users_custom_message;
    private RelativeLayout relativeLayout_users_custom_message;
    /**
     * Copy of the profile last read from ProfileManager; init replaces it on every redraw, and the
     * click handlers read its id.
     */
    private Profile currentProfile;
    private Button buddiesCountButton, clubsCountButton, burntRubberForButton, badgeCount, btn_my_dashboard_user_status_visibility;
    private Context context;
    /**
     * Not read by any method here.
     */
    private File dashboardBackgroundDirectoy;
    private String coverPictureUrl;
    private ProfileManager profileManager;
    private ImageManager imageManager;
    private LinearLayout layoutDashboardStatistics, badges_layout;
    //broadcast manager to support inner communication
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in a field so that onDestroy can unregister the same instance that was registered.
     */
    private BroadcastReceiver appNotificationReceiver;

    //initialise the components of dashboard activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dashboard_activity_new);

        context = this;
        /*
        track screen view
         */
        DradarioApplication application = (DradarioApplication) getApplication();
        application.sendScreen(TAG);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The switch has only a default branch, so every screen density runs the same setup.
        switch (metrics.densityDpi) {
            default:
                //intialize the connection of profile manager and pass context to access database
                profileManager = new ProfileManager(context);

                textViewNoBadges = (TextView) findViewById(R.id.textViewNoBadges);
                //initialize components of dashboard activity
                locationTextView = (TextView) findViewById(R.id.textView_my_dashboard_user_location);
                bikeDetailsTextView = (TextView) findViewById(R.id.textView_my_dashboard_bike_details);
                profilePictureImageView = (ImageView) findViewById(R.id.image_view_my_dashboard_profile_picture);
                coverPictureImageView = (ImageView) findViewById(R.id.imageView_my_dashboard_cover_picture);
                profileTitleTextView = (TextView) findViewById(R.id.textView_my_dashboard_user_profession);
                textView_users_custom_message= (TextView) findViewById(R.id.textView_users_custom_message);
                profileNameTextView = (TextView) findViewById(R.id.textView_my_dashboard_user_display_name);
                appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
                badgeCount = (Button) findViewById(R.id.btn_my_dashboard_user_badges_count);
                btn_my_dashboard_user_status_visibility=(Button) findViewById(R.id.btn_my_dashboard_user_status_visibility);

                burntRubberForButton = (Button) findViewById(R.id.textView_my_dashboard_user_distance_traveled);

                layoutDashboardStatistics = (LinearLayout) findViewById(R.id.layoutDashboardStatistics);
                badges_layout = (LinearLayout) findViewById(R.id.badges_layout);
                relativeLayout_users_custom_message= (RelativeLayout) findViewById(R.id.relativeLayout_users_custom_message);

                riderBadge = (ImageView) findViewById(R.id.imgBtnYourBadgeRider);
                sharebadge = (ImageView) findViewById(R.id.imgBtnYourBadgeSharer);

                button_my_dashboard_badges = (ImageButton) findViewById(R.id.button_my_dashboard_badges);

                buddiesCountButton = (Button) findViewById(R.id.btn_my_dashboard_user_buddies_count);
                // Opens the profile editor and finishes this activity, so going back from the
                // editor does not return to this screen.
                findViewById(R.id.img_edit_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent editProfileIntent=new Intent(NewMyDashboardActivity.this,EditProfileActivity.class);

                        startActivity(editProfileIntent);

                        finish();


                    }
                });
                clubsCountButton = (Button) findViewById(R.id.btn_my_dashboard_user_clubs_count);
                clubsCountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ClubListActivity.class);
                        // Reads the profile from ProfileManager at click time rather than the
                        // currentProfile field, so it uses whatever was stored last.
                        intent.putExtra("profile_id", profileManager.getCurrentProfile().getId());
                        startActivity(intent);
                    }
                });
                imageManager = ImageManager.getInstance(context);
                imgBtnVisibility= (ImageButton) findViewById(R.id.button_my_dashboard_status);
                imgBtnVisibility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                         // It is used for Rider to make visible in that case
                        if(btn_my_dashboard_user_status_visibility.getText().toString().equalsIgnoreCase(getString(R.string.invisible))){
                            btn_my_dashboard_user_status_visibility.setText(getString(R.string.visible));
                            Intent i=new Intent(getBaseContext(),PushCoordinatesService.class);
                            startService(i);
                        }else
                        // It is used to for Rider to make invisible
                        {
                            btn_my_dashboard_user_status_visibility.setText(getString(R.string.invisible));
                            stopService(new Intent(getBaseContext(), PushCoordinatesService.class));
                        }
                    }
                });
                // Registered before the first init, so a broadcast arriving during setup already
                // updates the count.
                registerForAppNotification();
                try {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(),
                            R.drawable.com_facebook_profile_picture_blank_square);
                    // The placeholder shows until a real picture arrives; the radius is half its
                    // width, so a 100-pixel-wide image gets a 50-pixel radius.
                    profilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(bm, (bm.getWidth() / 2)));
                    // Sits inside the try, so if decoding the placeholder runs out of memory the
                    // field is never set here.
                    currentProfile = profileManager.getCurrentProfile();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                //initialize the data of the dashboard screen
                init();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The country screen opens on top, but startActivity returns at once, so the rest of
        // onResume still runs.
        if(SharedPreferenceManager.getSelectedCountry(context).equals("NoCountry"))
        {
            startActivity(new Intent(context,SelectCountry.class));
        }
        // Only a saved profile is refreshed: one with no id, or a "twitter" id, is not on the server
        // yet. currentProfile is null if the OutOfMemoryError in onCreate skipped its assignment.
        if (currentProfile.getId() != null && !currentProfile.getId().contains("twitter")) {
            refreshCurrentProfile();
        }
        // it is used to facebook event to capture
        AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * All three outcomes end in init so the screen is always redrawn. On no connection or failure,
     * the copy already held is put back into ProfileManager; on success the server's profile
     * replaces it.
     */
    private void refreshCurrentProfile() {
        profileManager.getUserProfile(currentProfile.getId(), new CustomListener.UserProfileListener() {
            @Override
            public void onNoConnectionAvailable() {
                profileManager.setCurrentProfile(currentProfile);
                init();
            }

            @Override
            public void onFailed(CustomError error) {
                profileManager.setCurrentProfile(currentProfile);
                init();
            }

            @Override
            public void onComplete(Profile profile) {
                profileManager.setCurrentProfile(profile);
                init();
            }
        });
    }

    //it is used to zoom or Enlarge the dashboard picture
    public void zoomImage(View V) {
        // A new dialog is built on every tap; the field always points to the one created last.
        zoomedImageDialog = new Dialog(context);
        zoomedImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoomedImageDialog.setContentView(R.layout.user_image_zoom_dialog);

        zoomedImageView = (ImageView) zoomedImageDialog.findViewById(R.id.image);

        // download the image as it is to download / update to latest
        Bitmap bitmap = imageManager.getImage(
                currentProfile.getId(), currentProfile.getProfilePictureUrl(), true, new CustomListeners.GetImageListener() {
                    @Override
                    public void onFailed(String key, String url, CustomError customError) {
                        if (customError != null && customError.getErrorMessage() != null) {
                            Log.i(TAG, customError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onComplete(String key, String url, Bitmap bitmap) {
                        try {
                            if (bitmap != null) {
                                if (bitmap != null) {
                                    // A bitmap that arrives after the dialog is closed only
                                    // updates the small profile picture.
                                    if (zoomedImageDialog.isShowing()) {
                                        zoomedImageView.setImageBitmap(bitmap);
                                    }
                                    // The radius is half the shorter side: a 300×200 bitmap gives
                                    // min(300, 200) / 2 = 100.
                                    profilePictureImageView.setImageBitmap(
                                            ImageUtil.getCircularBitmap(
                                                    bitmap, ((bitmap.getWidth() <= bitmap.getHeight()) ? bitmap.getWidth()
                                                            : bitmap.getHeight()) / 2));
                                }
                            }
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    }
                }
        );
        if (bitmap != null) {
            zoomedImageView.setImageBitmap(bitmap);
        }
        zoomedImageDialog.show();
    }

    //init method to intiaize dashboard data of friends, clubs, badges etc..as per user profile
    private void init() {
        // Recounted on every redraw as well as on each broadcast.
        setNotificationCount();
        // Reread from ProfileManager so that refreshCurrentProfile's result, whether new or
        // restored, is what gets drawn.
        currentProfile = profileManager.getCurrentProfile();
        // A count that Double.valueOf cannot parse throws NumberFormatException and skips the
        // remaining count updates, but the finally block still fills in every other field.
        try {
            if(currentProfile.getCustomMessage()!=null && !currentProfile.getCustomMessage().trim().isEmpty())
            {
                String custom_String=currentProfile.getCustomMessage().trim();
                relativeLayout_users_custom_message.setVisibility(View.VISIBLE);
                textView_users_custom_message.setText(custom_String);
                textView_users_custom_message.setSelected(true);


            }else
            {
                relativeLayout_users_custom_message.setVisibility(View.GONE);
            }
            //set response with clubCount on the button
            if (currentProfile.getClubCount() != null) {
                // Only counts above zero change the button: "3" sets the text "3", a transparent
                // background and no icons; "0" or "0.0" leaves the button as it is in the layout.
                if (Double.valueOf(currentProfile.getClubCount()) > 0.0) {
                    clubsCountButton.setText(currentProfile.getClubCount());
                    clubsCountButton.setSelected(true);
                    clubsCountButton.setBackgroundResource(android.R.color.transparent);
                    clubsCountButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            //set response with buddyCount on the button
            if (currentProfile.getBuddyCount() != null) {
                // Skipped if the club count above failed to parse, because the exception leaves
                // the try at that point.
                if (Double.valueOf(currentProfile.getBuddyCount()) > 0.0) {
                    buddiesCountButton.setText(currentProfile.getBuddyCount());
                    buddiesCountButton.setSelected(true);
                    buddiesCountButton.setBackgroundResource(android.R.color.transparent);
                    buddiesCountButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // The name is set inside finally, so it is shown even when a count fails to parse.
            profileNameTextView.setText(currentProfile.getName().trim());
            profileNameTextView.setSelected(true);
            if (currentProfile.getTitle() != null) {
                profileTitleTextView.setText(currentProfile.getTitle().trim());
            }
            profileTitleTextView.setSelected(true);

            if (currentProfile.getLocation() != null && !currentProfile.getLocation().trim().isEmpty()) {
                locationTextView.setText(currentProfile.getLocation().trim());
            } else {
                locationTextView.setText(getResources().getString(R.string.not_available));
            }
            locationTextView.setSelected(true);

            // Each part is trimmed, and empty parts are dropped before joining.
            String bikeManufacturer = null, bikeModel = null;
            if (currentProfile.getBikeManufacturer() != null) {
                bikeManufacturer = currentProfile.getBikeManufacturer().trim();
            }
            if (currentProfile.getBikeModel() != null) {
                bikeModel = currentProfile.getBikeModel().trim();
            }
            String bikeDetails = null;
            if (bikeManufacturer != null && !bikeManufacturer.isEmpty()) {
                bikeDetails = bikeManufacturer;
            }
            if (bikeModel != null && !bikeModel.isEmpty()) {
                // Joins with one space: manufacturer " Make " and model "M1" give "Make M1"; only
                // a model gives "M1"; both empty or null fall back to the not_available string.
                bikeDetails = (bikeDetails == null) ? bikeModel : bikeDetails.concat(" " + bikeModel);
            }
            if (bikeDetails == null) {
                bikeDetails = getResources().getString(R.string.not_available);
            }
            bikeDetailsTextView.setText(bikeDetails);
            bikeDetailsTextView.setSelected(true);
            textView_users_custom_message.setSelected(true);
            // A null or blank value leaves whatever text the button already shows.
            if (currentProfile.getBurntRubberFor() != null) {
                if (!currentProfile.getBurntRubberFor().trim().isEmpty()) {
                    burntRubberForButton.setText(currentProfile.getBurntRubberFor());
                }
            }
            burntRubberForButton.setSelected(true);

            Log.d(TAG,"Profile_cover_picture_url() Value : "+ currentProfile.getProfile_cover_picture_url());
            setMyCoverPicture(currentProfile.getProfile_cover_picture_url());
            setProfilePicture(currentProfile.getId(), currentProfile.getProfilePictureUrl(), profilePictureImageView, true);
            setBadge();
        }
    }
    /**
     * Picasso loads the URL into the cover view; a null or empty URL loads the bg_dashboard
     * drawable instead.
     */
    private void setMyCoverPicture(String profile_cover_picture_url) {
        if (profile_cover_picture_url != null && !profile_cover_picture_url.isEmpty())
        {
            // it is used to load cover picture of My dash board using picasso library
            Picasso.with(context)
                    .load(profile_cover_picture_url)
                    .into(coverPictureImageView);
        }else
        {
            //it is used to set Default image as a cover image in my dash board
            Picasso.with(context)
                    .load(R.drawable.bg_dashboard)
                    .into(coverPictureImageView);
        }


    }
    //it is used to update the rider and sharer badges and their level (cool, ace, fast, pro, blaze)
    private void setBadge() {
        // Index 0 is read as the rider badge and index 1 as the sharer badge; a missing entry or a
        // level that does not parse as an integer counts as 0.
        List<Badge> earnedBadges = currentProfile.getEarnedBadges();
        // A list with only one entry gives a rider badge and no sharer badge.
        Badge riderBadgeObj = earnedBadges != null && earnedBadges.size() > 0 ? earnedBadges.get(0) : null;
        Badge sharerBadgeObj = earnedBadges != null && earnedBadges.size() > 1 ? earnedBadges.get(1) : null;
        int riderBadgeLevel=riderBadgeObj != null ? riderBadgeObj.getBadgeLevel() : 0;
        int sharerBadgeLevel=sharerBadgeObj != null ? sharerBadgeObj.getBadgeLevel() : 0;
        // The displayed count is the sum of the two levels: rider 2 and sharer 3 show "5".
        int badgeCountValue = riderBadgeLevel + sharerBadgeLevel;
        badgeCount.setText(""+badgeCountValue);
        Log.d(TAG,"badge level: "+riderBadgeLevel);
        // A badge view is shown only when its level is above zero, and either one hides the "no
        // badges" text. When one level is zero and the other is not, the zero badge keeps its
        // earlier visibility.
        if(riderBadgeLevel>0)
        {
            riderBadge.setVisibility(View.VISIBLE);
            textViewNoBadges.setVisibility(View.INVISIBLE);
        }
        if(sharerBadgeLevel>0)
        {
            sharebadge.setVisibility(View.VISIBLE);
            textViewNoBadges.setVisibility(View.INVISIBLE);
        }
        // Only when both levels are below 1 are both badge views hidden and the "no badges" text
        // shown.
        if(riderBadgeLevel<1 && sharerBadgeLevel<1)
        {
            textViewNoBadges.setVisibility(View.VISIBLE);
            sharebadge.setVisibility(View.INVISIBLE);
            riderBadge.setVisibility(View.INVISIBLE);
        }
        // Levels 1 to 5 pick cool, ace, fast, pro and blaze images; 0 and any other value, such as
        // 6 or a negative number, fall to the "no badge" icon.
        switch (riderBadgeLevel) {
            case 1:
                riderBadge.setImageResource(R.drawable.but_badge_rider_cool);
                break;
            case 2:
                riderBadge.setImageResource(R.drawable.but_badge_rider_ace);
                break;
            case 3:
                riderBadge.setImageResource(R.drawable.but_badge_rider_fast);
                break;
            case 4:
                riderBadge.setImageResource(R.drawable.but_badge_rider_pro);
                break;
            case 5:
                riderBadge.setImageResource(R.drawable.but_badge_rider_blaze);
                break;
            default:
                riderBadge.setImageResource(R.drawable.icon_no_rider_badge);
                break;
        }
        switch (sharerBadgeLevel) {
            case 1:
                sharebadge.setImageResource(R.drawable.but_badge_sharer_cool);
                break;
            case 2:
                sharebadge.setImageResource(R.drawable.but_badge_sharer_ace);
                break;
            case 3:
                sharebadge.setImageResource(R.drawable.but_badge_sharer_fast);
                break;
            case 4:
                sharebadge.setImageResource(R.drawable.but_badge_sharer_pro);
                break;
            case 5:
                sharebadge.setImageResource(R.drawable.but_badge_sharer_blaze);
                break;
            default:
                sharebadge.setImageResource(R.drawable.icon_no_sharer_badge);
                break;
        }
    }

    /**
     * A bitmap returned at once is drawn now, and any bitmap the listener delivers later is drawn
     * again the same way. When is_profile is true the bitmap is cut to a circle whose radius is
     * half its shorter side; otherwise it is drawn as is.
     */
    private void setProfilePicture(String key, final String imageUrl, final ImageView base_img_view, final boolean is_profile) {
        try {
            // download the image as it is to download / update to latest
            Bitmap bitmap = imageManager.getImage(key, imageUrl, true, new CustomListeners.GetImageListener() {
                @Override
                public void onFailed(String key, String url, CustomError customError) {
                    if (customError != null && customError.getErrorMessage() != null) {
                        Log.i("", customError.getErrorMessage());
                    }
                    //it is used When unable to load Image from file communicate in log as key not found
                    Log.d(TAG,"key not found ");
                }

                @Override
                public void onComplete(String key, String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            if (is_profile) {
                                // to convert bitmap as circular image
                                base_img_view.setImageBitmap(
                                        ImageUtil.getCircularBitmap(
                                                bitmap, ((bitmap.getWidth() <= bitmap.getHeight()) ? bitmap.getWidth()
                                                        : bitmap.getHeight()) / 2));
                            } else {
                                base_img_view.setImageBitmap(bitmap);
                            }
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    }
                }
            });

            if (bitmap != null) {
                if (is_profile) {
                    base_img_view.setImageBitmap(
                            ImageUtil.getCircularBitmap(
                                    bitmap, ((bitmap.getWidth() <= bitmap.getHeight()) ? bitmap.getWidth()
                                            : bitmap.getHeight()) / 2));
                } else {
                    base_img_view.setImageBitmap(bitmap);
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Uses no listener, so only a bitmap that getImage returns at once is seen; null is returned
     * if there is none or memory runs out.
     */
    private Bitmap setDialogProfilePicture(String key, final String imageUrl) {
        Bitmap bitmap = null;
        try {
            // download the image as it is to download / update to latest
            bitmap = imageManager.getImage(key, imageUrl, true, null);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return bitmap;
    }

    //it is to perform action when click of listener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_my_dashboard_badges:
                badges_layout.setVisibility(LinearLayout.VISIBLE);
                // Redraws the badges from currentProfile each time the panel opens.
                setBadge();
                break;
            case R.id.button_my_dashboard_clubs:
                Intent objIntent = new Intent(context,
                        ClubListActivity.class);
                objIntent.putExtra("profile_id",
                        currentProfile.getId());
                startActivity(objIntent);
                break;
            case R.id.button_my_dashboard_buddies:
                Intent objIntent1 = new Intent(context,
                        BuddyListActivity.class);
                Log.d(TAG,"Constants.PROFILE_ID PASSED :"+currentProfile.getId());
                objIntent1.putExtra("profile_id",
                        currentProfile.getId());
                startActivity(objIntent1);
                break;
            // Shows the statistics again and hides the badge panel, then falls through into
            // default, which only breaks.
            case R.id.button_badges_close:
                layoutDashboardStatistics.setVisibility(LinearLayout.VISIBLE);
                badges_layout.setVisibility(LinearLayout.INVISIBLE);

            default:
                break;
        }
    }

    private void registerForAppNotification() {
        IntentFilter appNotificationFilter = new IntentFilter();
        // Only this action, sent through LocalBroadcastManager, triggers a recount; other
        // broadcasts are not received.
        appNotificationFilter.addAction("app_notifications_updated");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is kept so onDestroy can unregister it.
        appNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                setNotificationCount();
            }
        };
        localBroadcastManager.registerReceiver(appNotificationReceiver, appNotificationFilter);
    }

    @Override
    protected void onDestroy() {
        // Both are null if onCreate never reached the registration.
        if (localBroadcastManager != null && appNotificationReceiver != null) {
            localBroadcastManager.unregisterReceiver(appNotificationReceiver);
        }
        super.onDestroy();
    }

    private void setNotificationCount() {
        // A new helper is created on each call, and the count is read from its database.
        AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
        int appNotificationCount = appNotificationDBHelper.getAppNotificationCount();
        if (appNotificationCount > 0) {
            appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
            appNotificationCountTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the header keeps its space when there are no unread
            // notifications.
            appNotificationCountTextView.setVisibility(View.INVISIBLE);
        }
    }
}
