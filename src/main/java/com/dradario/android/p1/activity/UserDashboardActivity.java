/*
 * Shows another rider's dashboard: name, status message, statistics, location, bike, badges,
 * profile and cover pictures, and buddy actions. onCreate binds views and helpers and then calls
 * init. init reads the profile id from the intent, picks the buddy or non-buddy button set from
 * the local buddy table, draws any cached profile from ProfileDBHelper, and then asks
 * ProfileManager for a fresh copy, which is saved and drawn again. Clicks go through onClick to
 * other screens or to BuddyManager calls that accept, reject or remove a buddy, update the local
 * tables and may return to BuddyListActivity. A local broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, keeps the header notification count current.
 */
package com.dradario.android.p1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.LatestStatusDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Profile;
import com.facebook.AppEventsLogger;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class UserDashboardActivity extends BaseActivity {

	/**
	 * Used both as the screen name sent for tracking and as the log tag.
	 */
	private final String TAG = UserDashboardActivity.class.getName();
	private Context context;
	/**
	 * Profile id of the user being viewed, taken from the "profile_id" extra in init; every buddy,
	 * trip, club and chat action targets this id.
	 */
	private String userId;
	/**
	 * Together with clubIdForBuddyList, this is carried back to BuddyListActivity after a reject
	 * or removal and on back press, so the list reopens for the same profile or club.
	 */
	private String profileIdForBuddyList;
	private String clubIdForBuddyList;
	private ProfileManager profileManager;
	/**
	 * Null until init finds a cached profile or the server call completes; zoomImage checks for
	 * null, while setUserProfile, setBadge and the buddy dialogs assume it is set.
	 */
	private Profile userProfile;
	/**
	 * Shared by the accept and reject flows; their callbacks dismiss it only if it is still
	 * showing, so a repeated dismiss is skipped.
	 */
	private ProgressDialog progressDialog;

	private ImageManager imageManager;

	private TextView profileNameTextView;
	private TextView locationTextView;
	private TextView profileTitleTextView;
	private TextView bikeDetailsTextView;
	private TextView latestActivityTextView;
	private ImageView profilePictureImageView;
	private ImageView coverPictureImageView;
	private Dialog zoomedImageDialog;
	private ImageView zoomedImageView;

	private Button totalTripCountButton;
	private Button clubsCountButton;
	private Button burntRubberForButton;
	private Button onTheRoadForButton;
	private Button buddiesCountButton;
	private Button userTripsButton;
	private LinearLayout layoutAddBuddy, layoutRejectBuddyRequest,
			layoutRemoveBuddy, layoutUserJoinChat;
	private LinearLayout layoutUserBuddies, layoutUserClubs, layoutUserBuddiesNonSelect, layoutUserClubsNonselect;
	private ImageButton addAsBuddyButton;
	private ImageButton rejectBuddyRequestButton;
	private TextView textView_buddy_join_chat_text;
	private TextView textViewNoBadges;
	private ImageButton removeFromBuddyButton;
	private ImageButton userClubsButton;
	private ImageButton userBuddiesButton;
	private ImageView riderBadge;
	private ImageView sharebadge;
	private TextView button_remove_buddy_text;
	private LinearLayout layoutSecondLineStatistics;
	private LinearLayout badges_layout;
	private TextView textView_users_custom_message;
	private RelativeLayout relativeLayout_users_custom_message;
	/**
	 * Built in onCreate from the base address plus a screen-density folder.
	 */
	private String coverPictureUrl;
	private File dashboardBackgroundDirectoy;
	private LatestStatusDBHelper latestActivityDBhelper;
	private ProfileDBHelper profileDBHelper;

	private BuddyDBHelper buddyDBHelper;

	private BuddyManager buddyManager;
	/**
	 * Shows the sum of the rider and sharer badge levels computed in setBadge.
	 */
	Button badgeCount;
	private TextView appNotificationCountTextView;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Created and registered in registerForAppNotification and released in onDestroy.
	 */
	private BroadcastReceiver appNotificationReceiver;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_dashboard_activity_new);

		context = this;

		((DradarioApplication) getApplication()).sendScreen(TAG);

		// Base address to which a density folder is appended to form coverPictureUrl.
		String dowloadUrl = "http://dashboard-host.example/api/android/dashboard/";

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Any density not matched below, for example a low or extra-extra-extra-high density,
		// keeps the default "xxhdpi" folder.
		int size = metrics.densityDpi;
		String category = "xxhdpi";

		switch (size) {

		// Example: a densityDpi of 320 equals DENSITY_XHIGH and gives the folder "xhdpi".
		case DisplayMetrics.DENSITY_MEDIUM:
			category = "mdpi";
			break;

		case DisplayMetrics.DENSITY_HIGH:
			category = "hdpi";
			break;

		case DisplayMetrics.DENSITY_XHIGH:
			category = "xhdpi";
			break;

		case DisplayMetrics.DENSITY_XXHIGH:
			category = "xxhdpi";
			break;

		}

		coverPictureUrl = dowloadUrl + category + "/";
		// The extra "nexus5/" folder is added only on an exact xxhdpi match, so a 640 dpi screen
		// that falls back to the default gets ".../xxhdpi/" without it.
		if (DisplayMetrics.DENSITY_XXHIGH == size) {
			coverPictureUrl = coverPictureUrl.concat("nexus5/");
		}

		// Helpers are created before init runs, because init reads the buddy status and the cached
		// profile through them at once.
		profileManager = new ProfileManager(context);
		buddyManager = new BuddyManager(context);
		buddyDBHelper = new BuddyDBHelper(context);
		profileDBHelper = new ProfileDBHelper(context);
		latestActivityDBhelper = new LatestStatusDBHelper(context);

		// Bound before init, because init calls setNotificationCount, which writes into this view.
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);

		registerForAppNotification();

		locationTextView = (TextView) findViewById(R.id.textView_user_dashboard_user_location);
		bikeDetailsTextView = (TextView) findViewById(R.id.textView_user_dashboard_bike_details);

		profilePictureImageView = (ImageView) findViewById(R.id.image_view_user_dashboard_profile_picture);

		coverPictureImageView = (ImageView) findViewById(R.id.imageView_user_dashboard_cover_picture);

		profileTitleTextView = (TextView) findViewById(R.id.textView_user_dashboard_user_profession);
		totalTripCountButton = (Button) findViewById(R.id.button_user_dashboard_total_trip);
		clubsCountButton = (Button) findViewById(R.id.button_user_dashboard_club_count);
		burntRubberForButton = (Button) findViewById(R.id.button_user_dashboard_burnt_rubber_for);
		buddiesCountButton = (Button) findViewById(R.id.button_user_dashboard_buddies_count);
		button_remove_buddy_text = (TextView) findViewById(R.id.button_remove_buddy_text);
		textView_buddy_join_chat_text = (TextView) findViewById(R.id.textView_buddy_join_chat_text);

		addAsBuddyButton = (ImageButton) findViewById(R.id.button_user_dashboard_add_as_buddy);
		rejectBuddyRequestButton = (ImageButton) findViewById(R.id.button_user_dashboard_reject_buddy_request);
		riderBadge = (ImageView) findViewById(R.id.imgBtnYourBadgeRider);

		sharebadge = (ImageView) findViewById(R.id.imgBtnYourBadgeSharer);

		/*
		 * The below codes are for badges integration setting the varibales for
		 * layouts and textview's in dashboard
		 */
		layoutSecondLineStatistics = (LinearLayout) findViewById(R.id.layoutSecondLineStatistics);
		badges_layout = (LinearLayout) findViewById(R.id.badges_layout);
		badgeCount = (Button) findViewById(R.id.btn_user_badges);
		relativeLayout_users_custom_message = (RelativeLayout) findViewById(R.id.relativeLayout_users_custom_message);

		textViewNoBadges = (TextView) findViewById(R.id.textViewNoBadges);

		layoutRejectBuddyRequest = (LinearLayout) findViewById(R.id.layoutRejectBuddyRequest);
		layoutRemoveBuddy = (LinearLayout) findViewById(R.id.layoutRemoveBuddy);

		layoutUserJoinChat = (LinearLayout) findViewById(R.id.layoutUserJoinChat);
		layoutAddBuddy = (LinearLayout) findViewById(R.id.layoutAddBuddy);
		layoutUserClubsNonselect = (LinearLayout) findViewById(R.id.layoutUserClubsNonselect);
		layoutUserBuddiesNonSelect = (LinearLayout) findViewById(R.id.layoutUserBuddiesNonSelect);

		layoutUserBuddies = (LinearLayout) findViewById(R.id.layoutUserBuddies);
		layoutUserClubs = (LinearLayout) findViewById(R.id.layoutUserClubs);

		userBuddiesButton = (ImageButton) findViewById(R.id.button_user_dashboard_buddies);
		userClubsButton = (ImageButton) findViewById(R.id.button_user_dashboard_clubs);

		removeFromBuddyButton = (ImageButton) findViewById(R.id.button_user_dashboard_remove_buddy);

		imageManager = ImageManager.getInstance(context);

		// Shows a circular blank placeholder until a real picture arrives. The radius is half the
		// bitmap width, so a 100 px square placeholder gets a radius of 50.
		try {
			Bitmap defaultImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.com_facebook_profile_picture_blank_square);

			profilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(
					defaultImage, defaultImage.getWidth() / 2));

		} catch (OutOfMemoryError memoryError) {
			// Running out of memory only skips the placeholder, so the screen still opens.
			memoryError.printStackTrace();
		}

		// These views and all the others must be bound before init, because init can call
		// setUserProfile synchronously when a cached profile exists.
		profileNameTextView = (TextView) findViewById(R.id.textView_user_dashboard_user_display_name);
		textView_users_custom_message = (TextView) findViewById(R.id.textView_users_custom_message);

		// Kept last in onCreate, since the profile it may draw writes into every bound view.
		init(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the dashboard from the delivered intent's extras, so a running instance switches
		// to the newly requested profile.
		init(intent);
	}

	/**
	 * Opens a zoom dialog for the viewed user's picture. Does nothing until userProfile has
	 * loaded.
	 */
	public void zoomImage(View V) {
		if (userProfile == null) {
			return;
		}
		// A new dialog is created on each tap and stored in a field, so the image callback below
		// refers to the most recent dialog.
		zoomedImageDialog = new Dialog(context);
		zoomedImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		zoomedImageDialog.setContentView(R.layout.user_image_zoom_dialog);
		zoomedImageView = (ImageView) zoomedImageDialog
				.findViewById(R.id.image);
		// A non-null bitmap returned here is shown at once. The listener's onComplete also updates
		// the zoom view, but only while the dialog is showing, and it redraws the circular profile
		// picture.
		Bitmap bit = imageManager.getImage(userProfile.getId(),
				userProfile.getProfilePictureUrl(), true,
				new CustomListeners.GetImageListener() {

					@Override
					public void onFailed(String key, String url,
							CustomError error) {
						if (null != error && null != error.getErrorMessage()) {
							Log.i(TAG, error.getErrorMessage());
						}
					}

					@Override
					public void onComplete(String key, String url,
							Bitmap bitmap) {
						try {
							if (null != bitmap) {
								if (null != bitmap
										&& zoomedImageDialog.isShowing()) {
									zoomedImageView.setImageBitmap(bitmap);

								}

								// The radius is half the shorter side, so a 200x300 bitmap gets a
								// radius of 100 and the circle fits inside the image.
								profilePictureImageView
										.setImageBitmap(ImageUtil
												.getCircularBitmap(
														bitmap,
														(bitmap.getWidth() <= bitmap
																.getHeight() ? bitmap
																.getWidth()
																: bitmap.getHeight()) / 2));

							}
						} catch (OutOfMemoryError memoryError) {
							memoryError.printStackTrace();
						}
					}
				});

		if (null != bit) {
			zoomedImageView.setImageBitmap(bit);
		}

		zoomedImageDialog.show();
	}

	private void init(Intent intent) {
		// The two buddy-list extras may be absent; they are then null and are passed along as
		// null.
		userId = intent.getStringExtra("profile_id");
		profileIdForBuddyList = intent.getStringExtra("profile_id_for_buddy_list");
		clubIdForBuddyList = intent.getStringExtra("club_id_for_buddy_list");
		
		// Refreshes the header count on every load, including loads triggered by onNewIntent.
		setNotificationCount();

		// Recreated on each init; getCurrentProfile supplies the signed-in user's id for the buddy
		// lookup.
		profileManager = new ProfileManager(context);
		// The status text is compared with "buddy" ignoring case, so the lookup must return a
		// non-null string. Any other status shows accept and reject and hides the buddies and
		// clubs links.
		if (buddyDBHelper.getBuddyStatus(
				profileManager.getCurrentProfile().getId(), userId)
				.equalsIgnoreCase("buddy")) {

			
			// The two labels are null-checked because findViewById returns null when the layout
			// has no such view.
			if (button_remove_buddy_text != null)
				button_remove_buddy_text.setText(getString(R.string.remove));
			if (textView_buddy_join_chat_text != null)
				textView_buddy_join_chat_text.setText(getString(R.string.join));
			
			// The buddy state shows remove and chat, plus the tappable buddies and clubs links,
			// and hides the non-selectable placeholders. The accept callback in onClick sets the
			// same set of visibilities.
			layoutRemoveBuddy.setVisibility(View.VISIBLE);
			layoutUserJoinChat.setVisibility(View.VISIBLE);

			layoutUserClubsNonselect.setVisibility(View.GONE);
			layoutUserBuddiesNonSelect.setVisibility(View.GONE);
			layoutRejectBuddyRequest.setVisibility(View.GONE);
			layoutAddBuddy.setVisibility(View.GONE);
			
			layoutUserBuddies.setVisibility(View.VISIBLE);
			layoutUserClubs.setVisibility(View.VISIBLE);

		} else {
			// Non-buddy state: the accept and reject buttons are shown, and the buddies and clubs
			// links are replaced by their non-selectable versions.
			if (button_remove_buddy_text != null)
				button_remove_buddy_text.setText(getString(R.string.reject));
			if (textView_buddy_join_chat_text != null)
				textView_buddy_join_chat_text.setText(getString(R.string.accept));
			
			layoutRemoveBuddy.setVisibility(View.GONE);
			layoutUserJoinChat.setVisibility(View.GONE);
			
			layoutUserClubsNonselect.setVisibility(View.VISIBLE);
			layoutUserBuddiesNonSelect.setVisibility(View.VISIBLE);
			layoutRejectBuddyRequest.setVisibility(View.VISIBLE);
			layoutAddBuddy.setVisibility(View.VISIBLE);
	
			layoutUserBuddies.setVisibility(View.GONE);
			layoutUserClubs.setVisibility(View.GONE);

		}
		
		// The cached copy is drawn first so the screen fills without waiting for the network; the
		// server result below then overwrites it.
		userProfile = profileDBHelper.getProfile(userId);
		if (null != userProfile) {
			setUserProfile();
		}
		
		// Failures only show a toast and leave any cached profile on screen.
		profileManager.getUserProfile(userId,
				new CustomListener.UserProfileListener() {

					@Override
					public void onNoConnectionAvailable() {
						showToast(getString(R.string.no_internet_connection_available));
					}

					@Override
					public void onFailed(CustomError error) {
						showToast(getString(R.string.unable_to_load_profile));
					}

					@Override
					public void onComplete(Profile profile) {

						userProfile = profile;
						// Saved before drawing so the next visit's cached read already has the
						// latest data.
						profileDBHelper.insertOrUpdate(userProfile);
						
						if (null != userProfile) {
							setUserProfile();
						}

					}
				});
	}

	private void setUserCoverPicture(String coverPictureUrl) {
		// A null or empty address falls back to the bundled bg_dashboard image.
		if (null != coverPictureUrl && !coverPictureUrl.isEmpty()) {

			Picasso.with(context).load(coverPictureUrl)
					.into(coverPictureImageView);
		} else {
			Picasso.with(context).load(R.drawable.bg_dashboard)
					.into(coverPictureImageView);
		}

	}
	private void setUserProfile() {
		// Requires userProfile and its name to be non-null. Selecting the text views lets
		// single-line text marquee when it is too long.
		profileNameTextView.setText(userProfile.getName().trim());
		profileNameTextView.setSelected(true);
		// The custom-message row is hidden when the message is null, but an empty message still
		// shows the row.
		if (null != userProfile.getCustomMessage()) {
			relativeLayout_users_custom_message.setVisibility(View.VISIBLE);
			textView_users_custom_message.setText(userProfile
					.getCustomMessage().trim());
			textView_users_custom_message.setSelected(true);
		} else {
			relativeLayout_users_custom_message.setVisibility(View.GONE);
		}
		// A null title leaves the previous text in place rather than clearing it.
		if (null != userProfile.getTitle()) {
			profileTitleTextView.setText(userProfile.getTitle().trim());
		}
		totalTripCountButton.setText(userProfile.getTripCount());
		totalTripCountButton.setSelected(true);
		// Clearing each count button's background makes it look like a plain label.
		totalTripCountButton.setBackgroundResource(android.R.color.transparent);
		buddiesCountButton.setText(userProfile.getBuddyCount());
		buddiesCountButton.setSelected(true);
		buddiesCountButton.setBackgroundResource(android.R.color.transparent);
		clubsCountButton.setText(userProfile.getClubCount());
		clubsCountButton.setSelected(true);
		clubsCountButton.setBackgroundResource(android.R.color.transparent);

		// Stays 0 when the value is null or blank, or when parsing fails, so the button never
		// shows an unparsed string.
		int totalBurntRubber = 0;
		try {
			if (null != userProfile.getBurntRubberFor()
					&& !userProfile.getBurntRubberFor().trim().isEmpty()) {
				// Integer parsing means "42" gives 42, while "42.5" throws and leaves 0.
				totalBurntRubber = Integer.valueOf(userProfile
						.getBurntRubberFor());
			}

			int totalKms = 0;
			if (null != userProfile.getOnTheRoadFor()
					&& !userProfile.getOnTheRoadFor().trim().isEmpty()) {
				// The on-the-road value is parsed as a double and truncated, so "15.7" gives 15. A
				// malformed value throws into the catch below.
				totalKms = (int) Double.parseDouble(userProfile.getOnTheRoadFor());
			}

		} catch (NumberFormatException e) {

			// The finally block runs whether or not parsing threw, so location, bike, pictures and
			// badges are still drawn after a malformed number.
			e.printStackTrace();
		} finally {
			burntRubberForButton.setText(String.valueOf(totalBurntRubber));
			burntRubberForButton.setSelected(true);

			if (null != userProfile.getLocation()
					&& !userProfile.getLocation().trim().isEmpty()) {
				String userLocation = userProfile.getLocation().trim();
				// Keeps only the part before the first comma, so "Springfield, Region, Country" is
				// shown as "Springfield".
				if (userLocation.contains(",")) {
					userLocation = userLocation.substring(0, userLocation.indexOf(","));
				}
				locationTextView.setText(userLocation);
				
			} else {
				locationTextView.setText(getResources().getString(
						R.string.not_available));
			}
			locationTextView.setSelected(true);

			// Builds the bike text from trimmed parts. "Acme" plus "X1" gives "Acme X1", only a
			// model gives "X1", and both blank gives the not-available text.
			String bikeManufacturer = null;
			String bikeModel = null;
			String bike = null;

			if (null != userProfile.getBikeManufacturer()) {
				bikeManufacturer = userProfile.getBikeManufacturer().trim();
			}
			if (null != userProfile.getBikeModel()) {
				bikeModel = userProfile.getBikeModel().trim();
			}

			if (null != bikeManufacturer && !bikeManufacturer.isEmpty()) {
				bike = bikeManufacturer;
			}

			if (null != bikeModel && !bikeModel.isEmpty()) {
				if (null == bike) {
					bike = bikeModel;
				} else {
					bike = bike.concat(" " + bikeModel);
				}
			}

			if (null == bike) {
				bike = getResources().getString(R.string.not_available);
			}

			bikeDetailsTextView.setText(bike);
			bikeDetailsTextView.setSelected(true);

			// Pictures and badges are set last and also depend on the loaded profile.
			setProfilePicture(userProfile.getId(),
					userProfile.getProfilePictureUrl());
			
			setUserCoverPicture(userProfile.getProfile_cover_picture_url());
			setBadge();
		}
	}

	private void setBadge() {
		// Position 0 of the earned list is read as the rider badge and position 1 as the sharer
		// badge; a shorter list leaves the missing one at level 0.
		List<Badge> userBadgeList = userProfile.getEarnedBadges();
		int rider_badge_level = 0, shareer_badge_level = 0;

		// When the list is null, the badge views keep whatever state they already had.
		if (userBadgeList != null) {
			Badge RiderBadgeObj = userBadgeList.size() > 0 ? userBadgeList.get(0) : null;

			// A badge counts only when its value text is non-null and non-empty; otherwise its
			// level stays 0.
			if (RiderBadgeObj != null && RiderBadgeObj.getBadgevalue() != null
					&& !RiderBadgeObj.getBadgevalue().isEmpty()
					&& !RiderBadgeObj.getBadgevalue().equals(""))
				rider_badge_level = RiderBadgeObj.getBadgeLevel();

			Badge shareBadgeObj = userBadgeList.size() > 1 ? userBadgeList.get(1) : null;

			if (shareBadgeObj != null && shareBadgeObj.getBadgevalue() != null
					&& !shareBadgeObj.getBadgevalue().isEmpty()
					&& !shareBadgeObj.getBadgevalue().equals(""))
				shareer_badge_level = shareBadgeObj.getBadgeLevel();

			// Example: rider level 2 and sharer level 3 give a count of "5".
			int totalBadge = rider_badge_level + shareer_badge_level;

			badgeCount.setText(totalBadge + "");
			// A positive level shows that badge and hides the no-badges text. When both levels are
			// below 1, both icons are hidden and the no-badges text is shown.
			if (rider_badge_level > 0) {
				riderBadge.setVisibility(View.VISIBLE);
				textViewNoBadges.setVisibility(View.INVISIBLE);
			}
			if (shareer_badge_level > 0) {
				sharebadge.setVisibility(View.VISIBLE);
				textViewNoBadges.setVisibility(View.INVISIBLE);
			}
			if (rider_badge_level < 1 && shareer_badge_level < 1) {
				textViewNoBadges.setVisibility(View.VISIBLE);
				sharebadge.setVisibility(View.INVISIBLE);
				riderBadge.setVisibility(View.INVISIBLE);
			}

			// Levels 1 to 5 pick an icon. Any other value, including 0 or 6, hides the icon, even
			// if the check above had made it visible.
			switch (rider_badge_level) {
			case 1:
				riderBadge.setImageResource(R.drawable.icon_badge_1_cool_rider);
				break;
			case 2:
				riderBadge.setImageResource(R.drawable.icon_badge_2_ace_rider);
				break;
			case 3:
				riderBadge.setImageResource(R.drawable.icon_badge_3_fast_rider);
				break;
			case 4:
				riderBadge.setImageResource(R.drawable.icon_badge_4_pro_rider);
				break;
			case 5:
				riderBadge.setImageResource(R.drawable.icon_badge_5_blaze_rider);
				break;

			default:
				riderBadge.setVisibility(View.INVISIBLE);
				break;

			}

			switch (shareer_badge_level) {
			case 1:
				sharebadge.setImageResource(R.drawable.icon_badge_1_cool_sharer);
				break;
			case 2:
				sharebadge.setImageResource(R.drawable.icon_badge_2_ace_sharer);
				break;
			case 3:
				sharebadge.setImageResource(R.drawable.icon_badge_3_fast_sharer);
				break;
			case 4:
				sharebadge.setImageResource(R.drawable.icon_badge_4_pro_sharer);
				break;
			case 5:
				sharebadge.setImageResource(R.drawable.icon_badge_5_blaze_sharer);
				break;

			default:
				sharebadge.setVisibility(View.INVISIBLE);
				break;

			}
		}

	}

	private void setProfilePicture(String profileId, String profileImageUrl) {
		Log.i(TAG, "setProfilePicture: key:" + profileId + "url:"
				+ profileImageUrl);
		try {
			// A bitmap returned immediately is drawn at once, and the listener draws the picture
			// again when its load completes. Both paths use half the shorter side as the radius.
			Bitmap bit = imageManager.getImage(profileId, profileImageUrl,
					true, new CustomListeners.GetImageListener() {

						@Override
						public void onFailed(String key, String url,
								CustomError error) {
							if (null != error
									&& null != error.getErrorMessage()) {
								Log.i(TAG, error.getErrorMessage());
							}
						}

						@Override
						public void onComplete(String key, String url,
								Bitmap bitmap) {
							Log.i(TAG, "setProfilePicture-onComplete: key:"
									+ key + "url:" + url);
							try {
								if (null != bitmap) {
									profilePictureImageView
											.setImageBitmap(ImageUtil
													.getCircularBitmap(
															bitmap,
															(bitmap.getWidth() <= bitmap
																	.getHeight() ? bitmap
																	.getWidth()
																	: bitmap.getHeight()) / 2));
								}
							} catch (OutOfMemoryError memoryError) {
								memoryError.printStackTrace();
							}

						}
					});

			if (null != bit) {
				profilePictureImageView.setImageBitmap(ImageUtil
						.getCircularBitmap(bit, (bit.getWidth() <= bit
								.getHeight() ? bit.getWidth() : bit.getHeight()) / 2));
			}

		} catch (OutOfMemoryError memoryError) {
			// Out of memory while loading or cropping leaves the current picture in place.
			memoryError.printStackTrace();
		}
	}

	private Bitmap setDialogProfilePicture(String profileId,
			String profileImageUrl) {
		// Returns whatever getImage hands back right away, or null if decoding runs out of memory.
		Bitmap profile_pic = null;
		try {
			profile_pic = imageManager.getImage(profileId, profileImageUrl,
					true, getProfilePictureListener);

		} catch (OutOfMemoryError memoryError) {
			memoryError.printStackTrace();
		}
		return profile_pic;

	}

	public void onClick(View view) {
		// Clicks are dispatched by view id; an id not listed here does nothing.
		switch (view.getId()) {
		case R.id.button_user_dashboard_total_trip:
			Intent tripIntent = new Intent(context, TripListActivity.class);
			tripIntent.putExtra("profile_id", userId);
			startActivity(tripIntent);
			break;

		case R.id.button_user_dashboard_reject_buddy_request:
			// A reject sends the signed-in user as the profile and the viewed user as the
			// requester, with the response "Rejected".
			Buddy buddyReject = new Buddy(profileManager.getCurrentProfile()
					.getId(), userId);
			buddyReject.setBuddyRequesterId(userId);
			buddyReject.setResponseValue("Rejected");

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.rejecting_buddy_request));
			progressDialog.show();

			buddyManager.respondToBuddyInvitation(buddyReject,
					new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showToast(getString(R.string.no_internet_connection_available));
						}

						@Override
						public void onFailed(CustomError error) {
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showToast(getString(R.string.unable_to_reject_buddy_invitation));
						}

						@Override
						public void onComplete() {
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							// After a successful reject, the local buddy row and the cached
							// profile of the viewed user are deleted. The app then goes back to
							// the buddy list with the same extras and finishes, so this dashboard
							// leaves the back stack.
							Buddy objBuddy = new Buddy(profileManager
									.getCurrentProfile().getId(), userId);
							objBuddy.setProfileId(profileManager
									.getCurrentProfile().getId());
							objBuddy.setBuddyRequesterId(userId);
							if (buddyDBHelper == null)
								buddyDBHelper = new BuddyDBHelper(context);
							buddyDBHelper.deleteBuddy(objBuddy);

							ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(
									context);
							objProfileDBHelper.getWritableDatabase();
							objProfileDBHelper.deleteProfileByProfileId(userId);
							objProfileDBHelper.close();

							Intent intent = new Intent(context,
									BuddyListActivity.class);
							intent.putExtra("profile_id", profileIdForBuddyList);
							intent.putExtra("club_id", clubIdForBuddyList);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							finish();
						}
					});

			break;

		case R.id.button_user_dashboard_remove_buddy:

			
			// Removal goes through a confirmation dialog first; the server call happens only after
			// the user confirms.
			getBuddyRemoveConfirmation();
			break;

		case R.id.button_badges_close:
			// The badge panel and the second statistics line share a spot, so each click shows one
			// and hides the other.
			layoutSecondLineStatistics.setVisibility(View.VISIBLE);
			badges_layout.setVisibility(View.INVISIBLE);
			break;
		case R.id.layoutBadges:
			layoutSecondLineStatistics.setVisibility(View.INVISIBLE);
			badges_layout.setVisibility(View.VISIBLE);
			// Rebuilds the badge icons from the current profile each time the panel opens; this
			// requires userProfile to be loaded.
			setBadge();
			break;
		case R.id.button_user_dashboard_buddies:
			Intent buddiesIntent = new Intent(context, BuddyListActivity.class);
			buddiesIntent.putExtra("profile_id", userId);
			startActivity(buddiesIntent);
			break;

		case R.id.button_user_dashboard_clubs:
			Intent clubsIntent = new Intent(context, ClubListActivity.class);
			clubsIntent.putExtra("profile_id", userId);
			startActivity(clubsIntent);
			break;


		case R.id.imgBut_buddy_join_chat:
			// Requests the chat connection before opening the chat screen, and passes the viewed
			// user as "sender_id".
			XMPPChatManager.getXMPPchatConnection(context, false);
			Intent intentChatWithFriend = new Intent(context,
					Chat_Activity.class);
			intentChatWithFriend.putExtra("sender_id", userId);
			startActivity(intentChatWithFriend);

			break;

		case R.id.button_user_dashboard_add_as_buddy:

			// Accepting uses the same pairing as reject, with the response "Accepted".
			Buddy buddy = new Buddy(profileManager.getCurrentProfile().getId(),
					userId);
			buddy.setBuddyRequesterId(userId);
			buddy.setResponseValue("Accepted");

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.confirming_buddy_invitation));
			progressDialog.show();

			buddyManager.respondToBuddyInvitation(buddy,
					new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showToast(getString(R.string.no_internet_connection_available));
						}

						@Override
						public void onFailed(CustomError error) {
							if (null != error && null != error.getErrorMessage()) {
								Log.i(TAG, error.getErrorMessage());
							}
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showToast(getString(R.string.unable_to_add_buddy));
						}

						@Override
						public void onComplete() {
							if (null != progressDialog
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// The success message uses the profile name, so the profile must be
							// loaded before accept completes.
							showToast("Now you and " + userProfile.getName()
									+ " are buddy.");
							
							
							if (button_remove_buddy_text != null)
								button_remove_buddy_text.setText(getString(R.string.remove));
							if (textView_buddy_join_chat_text != null)
								textView_buddy_join_chat_text.setText(getString(R.string.join));
							
							// Switches to the buddy layout in place, with the same visibilities as
							// the buddy branch of init. Keep the two blocks in step.
							layoutRemoveBuddy.setVisibility(View.VISIBLE);
							layoutUserJoinChat.setVisibility(View.VISIBLE);

							layoutUserClubsNonselect.setVisibility(View.GONE);
							layoutUserBuddiesNonSelect.setVisibility(View.GONE);
							layoutRejectBuddyRequest.setVisibility(View.GONE);
							layoutAddBuddy.setVisibility(View.GONE);
							
							layoutUserBuddies.setVisibility(View.VISIBLE);
							layoutUserClubs.setVisibility(View.VISIBLE);

							// Stores status "buddy" locally so that a later init shows the buddy
							// layout without a server round trip.
							Buddy objBuddy = new Buddy(profileManager
									.getCurrentProfile().getId(), userId);
							objBuddy.setBuddyStatus("buddy");
							if (buddyDBHelper == null)
								buddyDBHelper = new BuddyDBHelper(context);
							buddyDBHelper.insertOrUpdate(objBuddy);

						}
					});
			break;

		}
	}

	private void getBuddyRemoveConfirmation() {
		final Dialog dialog = new Dialog(context);
		// The title feature is requested before setContentView, because Android rejects window
		// feature requests once content has been set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmation_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView dialog_heading = (TextView) dialog
				.findViewById(R.id.textView_delete_contact_dialog_title);
		dialog_heading.setText(context.getResources().getString(
				R.string.remove_buddy_dialogue_title));

		TextView dialog_text = (TextView) dialog
				.findViewById(R.id.textview_delete_confirmation_text);
		// The message puts the viewed user's name between two string resources, so userProfile
		// must be non-null here.
		dialog_text.setText(context.getResources().getString(
				R.string.remove_buddy_text_one)
				+ " "
				+ userProfile.getName()
				+ " "
				+ context.getResources().getString(
						R.string.remove_buddy_text_two));

		Button buttonok = (Button) dialog
				.findViewById(R.id.button_delete_dialog_yes);
		Button buttonno = (Button) dialog
				.findViewById(R.id.button_delete_dialog_no);
		buttonok.setBackgroundResource(R.drawable.btn_yes_green_normal);
		buttonno.setBackgroundResource(R.drawable.btn_no_red_normal);
		buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button dismisses the dialog and then starts the removal; the cancel
				// button only dismisses.
				dialog.dismiss();
				removeFromBuddyRequest();
			}
		});
		buttonno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	private void removeFromBuddyRequest() {

		// Uses its own BuddyManager and a final progress dialog, so these callbacks dismiss the
		// dialog they opened, independent of the shared progressDialog field.
		BuddyManager objBuddyManager = new BuddyManager(context);
		final Buddy buddy = new Buddy(profileManager.getCurrentProfile()
				.getId(), userId);

		// The profile id is the signed-in user and the requester is the viewed user, matching the
		// pairing used when rejecting.
		buddy.setProfileId(profileManager.getCurrentProfile().getId());
		buddy.setBuddyRequesterId(userId);

		final ProgressDialog objProgressDialog = new ProgressDialog(context);
		objProgressDialog.setMessage(getString(R.string.removing_from_buddy_list));
		objProgressDialog.show();

		objBuddyManager.removeFromBuddyRequest(buddy,
				new CustomListener.RequestListener() {
					@Override
					public void onNoConnectionAvailable() {
						if (objProgressDialog != null
								&& objProgressDialog.isShowing()) {
							objProgressDialog.dismiss();
						}
						Toast.makeText(
								context,
								getString(R.string.no_internet_connection_available),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailed(CustomError error) {
						if (objProgressDialog != null
								&& objProgressDialog.isShowing()) {
							objProgressDialog.dismiss();
						}

						if (null != error
								&& null != error.getErrorMessage()) {
							error.getErrorMessage().contains("Not a buddy");
						}

						// The failure toast uses the failed_to_send_buddy_request string.
						Toast.makeText(
								context,
								getString(R.string.failed_to_send_buddy_request),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete() {
						if (objProgressDialog != null
								&& objProgressDialog.isShowing()) {
							objProgressDialog.dismiss();
						}
						Toast.makeText(context,
								getString(R.string.buddy_removed_successfully),
								Toast.LENGTH_LONG).show();

						// On success, the local buddy row and the cached profile are deleted. Each
						// helper opens its writable database and closes it straight after use.
						BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(
								context);
						objBuddyDBHelper.getWritableDatabase();
						objBuddyDBHelper.deleteBuddy(buddy);
						objBuddyDBHelper.close();

						ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(
								context);
						objProfileDBHelper.getWritableDatabase();
						objProfileDBHelper.deleteProfileByProfileId(userId);
						objProfileDBHelper.close();

						// Reopens the buddy list with the stored profile or club id and finishes
						// this screen. Unlike the reject path, no no-animation flag is set.
						Intent buddyListIntent = new Intent(context,
								BuddyListActivity.class);

						buddyListIntent.putExtra("profile_id", profileIdForBuddyList);
						buddyListIntent.putExtra("club_id", clubIdForBuddyList);
						
						startActivity(buddyListIntent);

						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Reopens the buddy list only when this screen was started with one of the buddy-list ids;
		// otherwise it just closes.
		if(profileIdForBuddyList != null || clubIdForBuddyList != null)
		{
			Intent buddyListIntent = new Intent(context, BuddyListActivity.class);
			buddyListIntent.putExtra("profile_id", profileIdForBuddyList);
			buddyListIntent.putExtra("club_id", clubIdForBuddyList);
			startActivity(buddyListIntent);
		}
		finish();
	}

	private void setNotificationCount() {
		AppNotificationDBHelper objAppNotificationDBHelper = new AppNotificationDBHelper(
				context);

		// The count comes from the local notification table. A count of 3 shows "3", and zero or
		// less hides the badge.
		int notificationCount = objAppNotificationDBHelper
				.getAppNotificationCount();

		if (notificationCount > 0) {
			appNotificationCountTextView.setText(String
					.valueOf(notificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void registerForAppNotification() {
		IntentFilter intentFilter = new IntentFilter();
		// Listens only for the in-app action "app_notifications_updated", sent through
		// LocalBroadcastManager, which delivers within this process.
		intentFilter.addAction("app_notifications_updated");

		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Re-reads the count from the table instead of using data from the broadcast.
				setNotificationCount();
			}

		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports app activation to the Facebook SDK with the app id from resources on every
		// resume.
		AppEventsLogger
				.activateApp(this, getResources().getString(R.string.app_id));
	}

	@Override
	protected void onDestroy() {
		// Both are checked for null in case the activity is destroyed before registration ran;
		// unregistering stops the receiver from touching this activity's views after it is gone.
		if (null != localBroadcastManager && null != appNotificationReceiver) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}
}
