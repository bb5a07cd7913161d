/*
 * Base activity that subclasses extend to get a sliding side menu, shared header and footer click
 * handlers, and logout. onCreate puts the menu layout behind the content and wires each menu
 * button to close the menu and start a target activity. It then configures the SlidingMenu and
 * registers a local receiver that finishes the activity on "action_logout". Opening the menu loads
 * the current profile's picture through ImageManager, either straight from its return value or
 * later through getProfilePictureListener. Logout first checks for an active trip; if there is
 * one, a confirmation dialog stops the distance service and marks the trip completed before
 * clearDB_and_Logout wipes local data, signs out of the social provider and broadcasts the logout
 * action so every registered instance finishes.
 */
package com.dradario.android.p1.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.listener.TripDistanceChangeListner;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripDistanceManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.social.FacebookManager;
import com.dradario.android.p1.ui.NotificationPopUpDialog;
import com.facebook.AppEventsLogger;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.twitter.TwitterManager;
import com.drarofen.android.sharedlib.util.ImageUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

public class BaseActivity extends SlidingActivity implements SlidingMenu.OnOpenListener,
		SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener, AdapterView.OnItemClickListener {

	/**
	 * Logging tag, used when a profile picture fails to load.
	 */
	private static final String TAG = BaseActivity.class.getName();

	/**
	 * Assigned near the end of onCreate, after the button listeners are created; those listeners
	 * only dereference it when clicked, so the order works. Protected so subclasses can open and
	 * close the menu.
	 */
	protected SlidingMenu slidingMenu;
	private Button btnTripMenu, btnResourceMenu, btnNearbyBikersMenu, btnBeatRoutesMenu, btnMyDashboardMenu,
			btnLubeMenu, btnTipsMenu, btnGalleryMenu, btnBuddies, btnClubs;

	private ImageButton btnLogOut, btnEditProfile;
	/**
	 * Always this activity; kept in a field so anonymous listeners can build intents and look up
	 * resources.
	 */
	private Context context;
	private ImageView menuProfilePictureImageView;
	private PlusClient mPlusClient;
	/**
	 * Holds the bitmap delivered by getProfilePictureListener so onClosed can recycle it and drop
	 * the reference.
	 */
	private Bitmap menuProfileBitmap;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Read in onCreate and not refreshed afterwards; the buddies, clubs and footer trips handlers
	 * use this cached id.
	 */
	private Profile currentProfile;
	private ProfileManager profileManager;
	/**
	 * Non-null from registerForLogoutAction until onDestroy unregisters it.
	 */
	private BroadcastReceiver logoutReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		profileManager = new ProfileManager(context);
		currentProfile = profileManager.getCurrentProfile();

		// The menu buttons live in menu_activity, so this layout is set before the findViewById
		// calls below.
		setBehindContentView(R.layout.menu_activity);

		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		currentProfile = profileManager.getCurrentProfile();
		btnTripMenu = (Button) findViewById(R.id.btn_menu_trips);
		btnTripMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, TripListActivity.class);
				// The profile id is read again at click time here, unlike the buddies and clubs
				// buttons, which use the id cached in onCreate.
				intent.putExtra("profile_id", profileManager.getCurrentProfile().getId());
				startActivity(intent);
			}
		});

		btnResourceMenu = (Button) findViewById(R.id.btn_menu_resources);
		btnResourceMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, ResourcesActivity.class);
				startActivity(intent);
			}
		});

		btnNearbyBikersMenu = (Button) findViewById(R.id.btn_menu_nearbyBikers);
		btnNearbyBikersMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, FindNearbyBikersActivity.class);
				startActivity(intent);
			}
		});

		btnBeatRoutesMenu = (Button) findViewById(R.id.btn_menu_bestRoutes);
		btnBeatRoutesMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, BestRouteListActivity.class);
				startActivity(intent);
			}
		});

		btnMyDashboardMenu = (Button) findViewById(R.id.btn_menu_dashboard);
		btnMyDashboardMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context,
						com.dradario.android.p1.activity.NewMyDashboardActivity.class);
				startActivity(intent);
			}
		});

		btnLubeMenu = (Button) findViewById(R.id.btn_menu_lube);
		// The same view as btnResourceMenu, looked up again as a TextView; its label becomes the
		// resources string plus a trailing space.
		TextView resourceText = (TextView) findViewById(R.id.btn_menu_resources);
		resourceText.setText(getResources().getString(R.string.resources) + " ");
		btnLubeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, com.dradario.android.p1.activity.LubeRecommenderActivity.class);
				startActivity(intent);
			}
		});

		btnTipsMenu = (Button) findViewById(R.id.btn_menu_tips);
		btnTipsMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, com.dradario.android.p1.activity.BikeTipsListActivity.class);
				startActivity(intent);
			}
		});

		btnGalleryMenu = (Button) findViewById(R.id.btn_menu_gallery);
		btnGalleryMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, com.dradario.android.p1.activity.NewGalleryActivity.class);
				startActivity(intent);
			}
		});

		btnBuddies = (Button) findViewById(R.id.btn_menu_buddies);
		btnBuddies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				slidingMenu.toggle(true);
				Intent profileintent = new Intent(context, com.dradario.android.p1.activity.BuddyListActivity.class);
				// Uses currentProfile as read in onCreate, so a profile change made later in this
				// activity's life is not reflected.
				profileintent.putExtra("profile_id", currentProfile.getId());
				startActivity(profileintent);
			}
		});

		btnClubs = (Button) findViewById(R.id.btn_menu_clubs);
		btnClubs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle(true);
				Intent intent = new Intent(context, com.dradario.android.p1.activity.ClubListActivity.class);
				intent.putExtra("profile_id", currentProfile.getId());
				startActivity(intent);
			}
		});

		btnLogOut = (ImageButton) findViewById(R.id.btnLogOut);
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		btnEditProfile = (ImageButton) findViewById(R.id.btnEditProfile);
		btnEditProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (slidingMenu != null)
					slidingMenu.toggle(true);

				Intent intent = new Intent(context, EditProfileActivity.class);
				startActivity(intent);

			}
		});

		// Configured after the buttons are wired. Open and opened listeners are both registered,
		// so the picture loads when the menu starts sliding and again when it is fully open.
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setBehindOffset(100);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setOnOpenListener(this);
		slidingMenu.setOnOpenedListener(this);

		menuProfilePictureImageView = (ImageView) findViewById(R.id.image_view_menu_activity_profile_picture);

		// The blank placeholder is cropped to a circle using the smaller side. An OutOfMemoryError
		// is caught and printed, so the menu still works without a picture.
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.com_facebook_profile_picture_blank_square);
			// Example: a 200x150 bitmap passes 150 here, while setMenuProfilePicture halves the
			// smaller side and would pass 75.
			menuProfilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(bitmap,
					Math.min(bitmap.getWidth(), bitmap.getHeight())));

		} catch (OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		}

		// Registered last; it needs localBroadcastManager, which is set earlier in onCreate.
		registerForLogoutAction();

	}

	/**
	 * Finishes this activity whenever "action_logout" is broadcast locally. clearDB_and_Logout
	 * sends that action, so a logout from any instance closes every registered instance, including
	 * the one that sent it.
	 */
	private void registerForLogoutAction() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_logout");
		logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		localBroadcastManager.registerReceiver(logoutReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only while registered, then clears the field so the receiver is never
		// unregistered twice.
		if (logoutReceiver != null) {
			localBroadcastManager.unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * logs app activation with Facebook app events
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume with the app id from resources, so each return to any subclass is
		// logged as an activation.
		AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));

	}

	/**
	 * Does nothing when no current profile was loaded in onCreate. The profile id serves as the
	 * image cache key, and the picture URL comes from the profile.
	 */
	private void getUserProfileNew() {
		if (currentProfile != null) {
			String profilePictureUrl = currentProfile.getProfilePictureUrl();
			setMenuProfilePicture(currentProfile.getId(), profilePictureUrl);
		}
	}

	/**
	 * Shows the circular profile picture in the menu.
	 */
	private void setMenuProfilePicture(String key, String url) {
		try {
			ImageManager imageManager = ImageManager.getInstance(context);
			// If getImage returns a bitmap it is shown at once; otherwise the picture changes only
			// if getProfilePictureListener is called later.
			Bitmap profilePictureBitmap = imageManager.getImage(key, url, true, getProfilePictureListener);
			// The radius argument is half the smaller side: a 120x100 image gives 50.
			if (profilePictureBitmap != null)
				menuProfilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(profilePictureBitmap,
						Math.min(profilePictureBitmap.getWidth(), profilePictureBitmap.getHeight()) / 2));

		} catch (OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		}
	}

	/**
	 * Listener to get profile picture bitmap.
	 */
	CustomListeners.GetImageListener getProfilePictureListener = new CustomListeners.GetImageListener() {

		@Override
		public void onFailed(String key, String url, CustomError error) {
			// A failure is only logged, and the view keeps whatever picture it had, the
			// placeholder at first.
			if (error != null && error.getErrorMessage() != null) {
				Log.i(TAG, error.getErrorMessage());
			}
		}

		@Override
		public void onComplete(String key, String url, Bitmap bitmap) {
			if (bitmap != null) {
				try {
					// Stored in the field before use so onClosed can recycle this bitmap.
					BaseActivity.this.menuProfileBitmap = bitmap;
					menuProfilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(menuProfileBitmap,
							Math.min(menuProfileBitmap.getWidth(), menuProfileBitmap.getHeight()) / 2));

				} catch (OutOfMemoryError outOfMemoryError) {
					outOfMemoryError.printStackTrace();
				}
			}
		}
	};

	public void onHeaderClick(View view) {
		// Dispatches on the clicked view's id; any other id falls through to the default and is
		// ignored.
		switch (view.getId()) {
		case R.id.button_header_menu: {
			// Opens or closes the sliding menu, depending on its current state.
			toggle();
		}
			break;

		case R.id.frame_layout_header_notifications: {

			// Resets the buddy-list context kept in preferences (profile id, club id and the
			// within-list flag) before the notifications popup opens.
			SharedPreferenceManager.setProfileIdForBuddyList(context, null);
			SharedPreferenceManager.setClubIdForBuddyList(context, null);
			SharedPreferenceManager.setWithinBuddyList(context, false);

			NotificationPopUpDialog notificationPopUpDialog = new NotificationPopUpDialog(context, view);
			notificationPopUpDialog.show();
		}
			break;

		case R.id.image_view_header_sos: {

			Intent intentSOS = new Intent(context, ResourcesActivity.class);
			// The extra tells ResourcesActivity it was opened from the SOS icon rather than from
			// the menu.
			intentSOS.putExtra("SOS_Call", "SOS_Value");
			startActivity(intentSOS);

		}
			break;

		case R.id.image_view_header_country: {

			Intent intentCountry = new Intent(context, SelectCountry.class);
			startActivity(intentCountry);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles Footer Click events
	 * 
	 * @param view
	 */
	public void onFooterClick(View view) {
		// Footer targets mirror several menu buttons but do not toggle the menu. The trips case
		// uses the profile id cached in onCreate.
		switch (view.getId()) {
		case R.id.button_my_footer_best_routes: {

			Intent intent = new Intent(context, com.dradario.android.p1.activity.BestRouteListActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.button_my_footer_nearbybikers: {

			Intent intent = new Intent(context, com.dradario.android.p1.activity.FindNearbyBikersActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.button_my_footer_trips: {

			Intent profileintent = new Intent(context, com.dradario.android.p1.activity.TripListActivity.class);
			profileintent.putExtra("profile_id", currentProfile.getId());
			startActivity(profileintent);
		}
			break;

		case R.id.button_my_footer_resource: {

			Intent intent = new Intent(context, com.dradario.android.p1.activity.ResourcesActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.button_my_footer_home: {

			Intent intent = new Intent(context, com.dradario.android.p1.activity.LandingPageActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a long toast using this activity as the context.
	 */
	void showToast(String m) {
		Toast.makeText(context, m, Toast.LENGTH_LONG).show();
	}

	/**
	 * An active trip diverts to the confirmation dialog; otherwise local data is cleared and
	 * LoginActivity starts immediately.
	 */
	private void logout() {
		if (isDistancesServiceRunning()) {
			showActiveTripDialog();
		} else {
			clearDB_and_Logout();

			startActivity(new Intent(context, LoginActivity.class));
		}
	}

	/**
	 * Reports a trip when either the static service state is non-zero or the trip table has an
	 * active trip; only state 0 with no stored trip gives false.
	 */
	private boolean isDistancesServiceRunning() {
		TripDBHelper tribDBHelper = new TripDBHelper(context);
		Trip trip = tribDBHelper.getActiveTrip();
		boolean isActivetrip = false;
		if ((TripDistanceManager.serviceState != 0) || (trip != null))
			isActivetrip = true;
		return isActivetrip;
	}

	void showActiveTripDialog() {
		// Reuses the generic confirmation_dialog layout, whose view ids carry delete-dialog names,
		// and fills in the active-trip texts. Cancelable, so back or an outside tap dismisses it
		// without logging out.
		final Dialog dialog = new Dialog(BaseActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmation_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		TextView dialog_heading = (TextView) dialog.findViewById(R.id.textView_delete_contact_dialog_title);
		dialog_heading.setText(context.getResources().getString(R.string.active_trip));

		TextView dialog_text = (TextView) dialog.findViewById(R.id.textview_delete_confirmation_text);
		dialog_text.setText(getResources().getString(R.string.active_trip_logout));

		Button buttonok = (Button) dialog.findViewById(R.id.button_delete_dialog_yes);
		Button buttonno = (Button) dialog.findViewById(R.id.button_delete_dialog_no);

		buttonok.setBackgroundResource(R.drawable.btn_yes_red_normal);
		buttonno.setBackgroundResource(R.drawable.btn_no_green_normal);

		// The order matters: the service stops and the trip is marked completed before
		// clearDB_and_Logout deletes the trip table. Reversing it would leave no trip to mark.
		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getTripDistanceManager needs a distance listener; an empty one is passed because
				// only stopService is used here.
				TripDistanceManager tripDistanceManager = TripDistanceManager.getTripDistanceManager(
						BaseActivity.this, new TripDistanceChangeListner() {

							@Override
							public void onTripDistanceChange(int newDistanceInMeters, String time, Location location) {
							}
						});

				tripDistanceManager.stopService();
				markTripAsCompleted();
				dialog.dismiss();
				clearDB_and_Logout();

				startActivity(new Intent(context, LoginActivity.class));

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

	/**
	 * Reads the active trip again from the database. isDistancesServiceRunning may have reported
	 * only the service state, so with no stored trip nothing is marked.
	 */
	private void markTripAsCompleted() {
		TripDBHelper tripdbHelper = new TripDBHelper(context);
		Trip activetrip = tripdbHelper.getActiveTrip();
		if (activetrip == null)
			return;

		// The completed status is saved locally first, then sent to the server with the same trip
		// id.
		activetrip.setStatus("completed");
		tripdbHelper.insertOrUpdate(activetrip);

		// active trip to completed trip on server
		UserTripDetail usertrip = new UserTripDetail();
		usertrip.setTripId(activetrip.getTripId());
		// The profile id is read here, before clearDB_and_Logout replaces the current profile with
		// an empty one, so the server update carries the real id.
		usertrip.setProfileId(new ProfileManager(context).getCurrentProfile().getId());
		usertrip.setTripStatus("completed");
		updateTripStatusOnServer(usertrip);
	}

	private void updateTripStatusOnServer(UserTripDetail userTripDetail) {
		TripManager tripManager = new TripManager(context);

		// The callbacks are empty, so the result of the server update is ignored and logout
		// continues whatever the outcome.
		tripManager.updateUserTripDetail(userTripDetail, new CustomListener.RequestListener() {
			@Override
			public void onNoConnectionAvailable() {
			}

			@Override
			public void onFailed(CustomError customError) {
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Resets the current profile to a blank Profile and empties the profile, club, trip and buddy
	 * tables. It then sets the first-login flag and signs out of the provider named by the stored
	 * login method. Finally it clears that method and broadcasts the logout action.
	 */
	void clearDB_and_Logout() {
		ProfileManager profileManager = new ProfileManager(context);
		profileManager.setCurrentProfile(new Profile());

		ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
		profileDBHelper.deleteAll();

		ClubDBHelper clubDBHelper = new ClubDBHelper(context);
		clubDBHelper.deleteAll();

		TripDBHelper tripDbHelper = new TripDBHelper(context);
		tripDbHelper.deleteAll();

		BuddyDBHelper buddyDBHelper = new BuddyDBHelper(context);
		buddyDBHelper.deleteAll();

		SharedPreferenceManager.setFisrtLogin(context, true);

		String loginDetails = SharedPreferenceManager.getLoginDetails(context);

		// Compared case-insensitively; a value matching none of the three methods skips provider
		// sign-out, but the local data is still cleared.
		if (loginDetails.equalsIgnoreCase("Login_Method_FB")) {
			FacebookManager facebookManager = new FacebookManager(this);
			facebookManager.logout();

		} else if (loginDetails.equalsIgnoreCase("Login_Method_TWITTER")) {
			TwitterManager twitterManager = new TwitterManager(this, "YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");
			twitterManager.resetAccessToken();

		} else if (loginDetails.equalsIgnoreCase("Login_Method_GOOGLE")) {
			// The Google sign-out happens in onConnected: the default account is cleared and the
			// client disconnected once the connection is up.
			mPlusClient = new PlusClient.Builder(context, new GooglePlayServicesClient.ConnectionCallbacks() {
				@Override
				public void onDisconnected() {
				}

				@Override
				public void onConnected(Bundle connectionHint) {
					mPlusClient.clearDefaultAccount();
					mPlusClient.disconnect();
				}
			}, new GooglePlayServicesClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult result) {
				}
			}).setScopes("https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/plus.login")
					.setActions("http://schemas.google.com/AddActivity").build();

			if (mPlusClient != null) {
				if (mPlusClient.isConnected()) {
					mPlusClient.clearDefaultAccount();
					mPlusClient.disconnect();
				} else {
					// A freshly built client is not yet connected, so this branch starts the
					// connection and sign-out finishes later in onConnected.
					mPlusClient.connect();
				}
			}

		}
		// Cleared only after the provider choice above has read it.
		SharedPreferenceManager.saveLoginDetails(context, null);

		Intent intent = new Intent();
		intent.setAction("action_logout");
		// Every BaseActivity that registered a logout receiver finishes on this broadcast.
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onOpen() {
		// Loads the profile picture as soon as the menu starts to open.
		getUserProfileNew();
	}

	@Override
	public void onOpened() {
		// Loads the picture again once the menu is fully open; the result is the same unless the
		// image arrived in between.
		getUserProfileNew();
	}

	@Override
	public void onClosed() {
		// Frees the picture stored by getProfilePictureListener and drops the reference.
		menuProfileBitmap.recycle();
		menuProfileBitmap = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
