/*
 * Activity with a sliding side menu: onCreate wires each menu button to close the menu and start
 * its screen, sets up the menu, and shows a circular placeholder profile picture that is swapped
 * for the user's picture each time the menu opens. Header and footer clicks are dispatched by view
 * id to further screens. Logging out first checks for a running trip and offers to end it, marking
 * the trip completed locally and on the server before local tables, preferences and the social
 * sign-in are cleared. A local "action_logout" broadcast then finishes each live instance of this
 * class.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Locale;

public class BaseFragmentActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenedListener,
		SlidingMenu.OnOpenListener, SlidingMenu.OnClosedListener {
	private static final String TAG = BaseFragmentActivity.class.getName();
	/**
	 * Set to this activity in onCreate and used wherever a Context is needed, including inside the
	 * anonymous listeners.
	 */
	private Context context;
	private Button btnTripMenu, btnResourceMenu, btnBuddies, btnClubs, btnNearbyBikersMenu, btnBeatRoutesMenu,
			btnMyDashboardMenu, btnLubeMenu, btnChatMenu, btnTipsMenu, btnGalleryMenu;
	private ImageButton btnLogOut, btnEditProfile;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Assigned near the end of onCreate; the click listeners read it only when clicked, so the
	 * null checks in them pass once onCreate has finished.
	 */
	private SlidingMenu slidingMenu;
	private PlusClient mPlusClient;
	/**
	 * Read once in onCreate; the buddy, club and footer trip actions and the menu picture all use
	 * this cached profile.
	 */
	private Profile currentProfile;
	private ProfileManager profileManager;
	private ImageView menuProfilePictureImageView;
	/**
	 * Holds the last picture delivered by the image listener so onClosed can release it.
	 */
	private Bitmap menuProfileBitmap;
	private BroadcastReceiver logoutReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		profileManager = new ProfileManager(context);
		currentProfile = profileManager.getCurrentProfile();
		// The menu layout is set as the behind view, which is why the menu buttons below can be
		// found with findViewById.
		setBehindContentView(R.layout.menu_activity);
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		currentProfile = profileManager.getCurrentProfile();

		btnTripMenu = (Button) findViewById(R.id.btn_menu_trips);
		btnTripMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					// The buttons live inside the open menu, so toggling with animation slides it
					// shut while the next activity starts.
					slidingMenu.toggle(true);

				}

				Intent tripIntent = new Intent(context, TripListActivity.class);
				// Unlike the buddy and club buttons, this reads the current profile again at click
				// time rather than using the cached field.
				tripIntent.putExtra("profile_id", profileManager.getCurrentProfile().getId());
				startActivity(tripIntent);

			}
		});

		btnResourceMenu = (Button) findViewById(R.id.btn_menu_resources);
		btnResourceMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent resourceIntent = new Intent(context, ResourcesActivity.class);
				startActivity(resourceIntent);
			}
		});

		btnNearbyBikersMenu = (Button) findViewById(R.id.btn_menu_nearbyBikers);
		btnNearbyBikersMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent nearByBikersIntent = new Intent(context, FindNearbyBikersActivity.class);
				startActivity(nearByBikersIntent);
			}
		});

		btnBeatRoutesMenu = (Button) findViewById(R.id.btn_menu_bestRoutes);
		btnBeatRoutesMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent bestRoutesIntent = new Intent(context, BestRouteListActivity.class);
				startActivity(bestRoutesIntent);
			}
		});

		btnMyDashboardMenu = (Button) findViewById(R.id.btn_menu_dashboard);
		btnMyDashboardMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent feedIntent = new Intent(context, NewMyDashboardActivity.class);
				startActivity(feedIntent);

			}
		});

		btnLubeMenu = (Button) findViewById(R.id.btn_menu_lube);
		// The resources button is looked up again as a TextView to set its label to the resources
		// string followed by a space.
		TextView rosourcetext = (TextView) findViewById(R.id.btn_menu_resources);
		rosourcetext.setText(getResources().getString(R.string.resources) + " ");
		btnLubeMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}

				Intent lubeIntent = new Intent(context, LubeRecommenderActivity.class);
				startActivity(lubeIntent);

			}
		});

		btnTipsMenu = (Button) findViewById(R.id.btn_menu_tips);
		btnTipsMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent biketipIntent = new Intent(context, BikeTipsListActivity.class);
				startActivity(biketipIntent);
			}
		});
		btnGalleryMenu = (Button) findViewById(R.id.btn_menu_gallery);
		btnGalleryMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent galleryIntent = new Intent(context, NewGalleryActivity.class);
				startActivity(galleryIntent);
			}
		});
		btnBuddies = (Button) findViewById(R.id.btn_menu_buddies);
		btnBuddies.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}
				Intent intentBuddy = new Intent(context, BuddyListActivity.class);
				// The trip, buddy and club screens receive the profile id under the "profile_id"
				// extra.
				intentBuddy.putExtra("profile_id", currentProfile.getId());
				startActivity(intentBuddy);

			}
		});

		btnClubs = (Button) findViewById(R.id.btn_menu_clubs);
		btnClubs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}

				Intent clubIntent = new Intent(context, ClubListActivity.class);
				clubIntent.putExtra("profile_id", currentProfile.getId());
				startActivity(clubIntent);

			}
		});

		btnLogOut = (ImageButton) findViewById(R.id.btnLogOut);
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// May show a confirmation dialog instead of logging out at once; see logout.
				logout();
			}
		});

		btnEditProfile = (ImageButton) findViewById(R.id.btnEditProfile);
		btnEditProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle(true);
				}

				Intent editIntent = new Intent(context, EditProfileActivity.class);
				startActivity(editIntent);
			}
		});

		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Applied after setBehindOffsetRes, so this fixed 100-pixel offset is the one that stays
		// in effect.
		slidingMenu.setBehindOffset(100);

		// The fade degree ranges from 0 to 1; 0.35 gives a partial fade of the content while the
		// menu moves.
		slidingMenu.setFadeDegree(0.35f);
		// Both listeners reload the profile picture, so it is refreshed when opening starts and
		// again when the menu is fully open.
		slidingMenu.setOnOpenListener(this);
		slidingMenu.setOnOpenedListener(this);

		menuProfilePictureImageView = (ImageView) findViewById(R.id.image_view_menu_activity_profile_picture);
		try {
			// For a 200x150 placeholder the size argument is 150, the shorter side; the later
			// picture calls pass half of that.
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_profile_picture_blank_square);
			menuProfilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(b, Math.min(b.getWidth(), b.getHeight())));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Registered last, after all views and the menu are ready.
		registerForLogoutAction();
	}

	/**
	 * The receiver is registered on the local broadcast manager and unregistered in onDestroy;
	 * it finishes this activity whenever "action_logout" is sent, including by this
	 * activity itself.
	 */
	private void registerForLogoutAction() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_logout");

		logoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		localBroadcastManager.registerReceiver(logoutReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Guards the case where onCreate stopped before registration, so unregistering never gets
		// a null receiver.
		if (logoutReceiver != null) {
			localBroadcastManager.unregisterReceiver(logoutReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports an app activation to the Facebook SDK under the app id from resources on every
		// resume.
		AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));

	}

	/*
	 * Shows the profile picture in the menu, either directly or once it has been loaded
	 */
	private void setMenuProfilePicture(final String id, final String profilePictureUrl) {
		try {
			ImageManager imageManager = ImageManager.getInstance(context);
			// A non-null result is shown at once; when the image is not ready, the listener below
			// receives it later.
			Bitmap b = imageManager.getImage(id, profilePictureUrl, true, getProfilePictureListener);
			if (b != null) {
				// The circle size is half the shorter side, so a 200x150 picture gives 75.
				menuProfilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(b, Math.min(b.getWidth(), b.getHeight()) / 2));
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for the asynchronous picture load; failures are only logged, leaving whatever image
	 * the view already shows.
	 */
	CustomListeners.GetImageListener getProfilePictureListener = new CustomListeners.GetImageListener() {
		@Override
		public void onFailed(String imageUrl, String imagePath, CustomError error) {
			if (error != null && error.getErrorMessage() != null) {
				Log.i(TAG, error.getErrorMessage());
			}
		}

		@Override
		public void onComplete(String imageUrl, String imagePath, Bitmap bitmap) {
			if (bitmap != null) {
				try {

					// Kept in the field so onClosed can recycle this bitmap when the menu closes.
					menuProfileBitmap = bitmap;
					menuProfilePictureImageView.setImageBitmap(ImageUtil.getCircularBitmap(menuProfileBitmap,
							Math.min(menuProfileBitmap.getWidth(), menuProfileBitmap.getHeight()) / 2));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
	};

	/*
	 * Loads the current profile's picture into the menu
	 */

	private void getUserProfileNew() {

		// Uses the profile cached in onCreate; with no profile nothing is loaded and the
		// placeholder stays.
		if (currentProfile != null) {
			String imageUrl = currentProfile.getProfilePictureUrl();
			setMenuProfilePicture(currentProfile.getId(), imageUrl);
		}
	}

	public void onHeaderClick(View clickedView) {
		// Ids not listed in the cases are ignored.
		switch (clickedView.getId()) {
		case R.id.button_header_menu:
			toggle();
			break;
		case R.id.frame_layout_header_notifications:
			// The buddy-list preferences are reset to no profile, no club and not inside a buddy
			// list before the notifications popup opens.
			SharedPreferenceManager.setProfileIdForBuddyList(context, null);
			SharedPreferenceManager.setClubIdForBuddyList(context, null);
			SharedPreferenceManager.setWithinBuddyList(context, false);
			NotificationPopUpDialog notificationPopUpDialog = new NotificationPopUpDialog(context, clickedView);
			notificationPopUpDialog.show();
			break;
		case R.id.image_view_header_sos:
			Intent intentSOS = new Intent(context, ResourcesActivity.class);
			// Marks this launch of the resources screen with the SOS_Call extra so it can be told
			// apart from a plain menu launch.
			intentSOS.putExtra("SOS_Call", "SOS_Value");

			startActivity(intentSOS);
			break;
		case R.id.image_view_header_country:
			Intent intentCountry = new Intent(context, SelectCountry.class);

			startActivity(intentCountry);
			break;
		}

	}

	public void onFooterClick(View clickedView) {
		// Routes footer buttons by id to their screens; the trips entry also passes the cached
		// profile id, and unknown ids fall to the default and do nothing.
		switch (clickedView.getId()) {
		case R.id.button_my_footer_best_routes:
			Intent intent = new Intent(context, BestRouteListActivity.class);
			startActivity(intent);
			break;
		case R.id.button_my_footer_nearbybikers:
			Intent intent2 = new Intent(context, FindNearbyBikersActivity.class);
			startActivity(intent2);

			break;

		case R.id.button_my_footer_trips:
			Intent intent3 = new Intent(context, TripListActivity.class);
			intent3.putExtra("profile_id", currentProfile.getId());
			startActivity(intent3);

			break;
		case R.id.button_my_footer_resource:
			Intent intent4 = new Intent(context, ResourcesActivity.class);
			startActivity(intent4);

			break;
		case R.id.button_my_footer_home:
			Intent intenthome = new Intent(context, LandingPageActivity.class);
			startActivity(intenthome);

			break;

		default:
			break;
		}

	}

	void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private void logout() {
		// While a trip is active the user must confirm ending it first; without an active trip
		// logout happens at once.
		if (isDistancesServiceRunning()) {
			showActiveTripDialog();
		} else {

			clearDB_and_Logout();
			startActivity(new Intent(context, LoginActivity.class));

		}
	}

	private boolean isDistancesServiceRunning() {
		TripDBHelper tribDBHelper = new TripDBHelper(context);
		Trip trip = tribDBHelper.getActiveTrip();
		boolean isActivetrip = false;
		// Either a nonzero service state or an active trip stored in the database is enough to
		// count as running.
		if (TripDistanceManager.serviceState != 0 || trip != null) {
			isActivetrip = true;
		}
		return isActivetrip;
	}

	void showActiveTripDialog() {

		// Reuses the confirmation dialog layout, replacing its title and message with the
		// active-trip texts.
		final Dialog dialog = new Dialog(this);
		// Window features must be requested before setContentView, so this call has to come first.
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
		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manager is obtained with an empty distance listener only so the tracking
				// service can be stopped.
				TripDistanceManager tripDistanceManager = TripDistanceManager.getTripDistanceManager(BaseFragmentActivity.this,
						new TripDistanceChangeListner() {

							@Override
							public void onTripDistanceChange(int distanceInMeters, String time, Location location) {
							}
						});
				tripDistanceManager.stopService();
				// Must run before clearDB_and_Logout, which deletes all trips and resets the
				// current profile that this step reads.
				markTripAsCompleted();
				dialog.dismiss();
				clearDB_and_Logout();
				startActivity(new Intent(context, LoginActivity.class));

			}
		});
		buttonno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining only closes the dialog; the user stays logged in and the trip keeps
				// running.
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	private void markTripAsCompleted() {

		TripDBHelper tripdbHelper = new TripDBHelper(context);
		Trip activetrip = tripdbHelper.getActiveTrip();
		// With no active trip nothing is saved or sent.
		if (activetrip == null) {
			return;
		}
		// The trip is saved locally as completed before the server is told about it.
		activetrip.setStatus("completed");

		tripdbHelper.insertOrUpdate(activetrip);

		UserTripDetail usertrip = new UserTripDetail();
		usertrip.setTripId(activetrip.getTripId());
		// The profile id is still available here because the profile is reset only later, in
		// clearDB_and_Logout.
		usertrip.setProfileId(new ProfileManager(context).getCurrentProfile().getId());
		usertrip.setTripStatus("completed");

		updateTripStatusOnServer(usertrip);

	}

	private void updateTripStatusOnServer(UserTripDetail userTripDetail) {
		TripManager tripManager = new TripManager(context);
		// All callbacks are empty, so logout continues whether the update succeeds, fails or has
		// no connection.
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

	void clearDB_and_Logout() {
		ProfileManager profileManager = new ProfileManager(context);
		// A new empty Profile replaces the current one so later reads of the current profile find
		// no logged-in user.
		profileManager.setCurrentProfile(new Profile());

		ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
		profileDBHelper.deleteAll();

		ClubDBHelper clubDBHelper = new ClubDBHelper(context);
		clubDBHelper.deleteAll();

		TripDBHelper tripDbHelper = new TripDBHelper(context);
		tripDbHelper.deleteAll();

		BuddyDBHelper buddyDBHelper = new BuddyDBHelper(context);
		buddyDBHelper.deleteAll();

		// Flags the next login as a first login.
		SharedPreferenceManager.setFisrtLogin(context, true);
		// The stored login method decides which social provider is signed out; other values sign
		// out none.
		String loginMehod = SharedPreferenceManager.getLoginDetails(context);
		if (loginMehod.equalsIgnoreCase("Login_Method_FB")) {
			FacebookManager facebookManager = new FacebookManager(this);

			facebookManager.logout();
		} else if (loginMehod.equalsIgnoreCase("Login_Method_TWITTER")) {
			TwitterManager twitterManager = new TwitterManager(BaseFragmentActivity.this, "YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");

			twitterManager.resetAccessToken();
		} else if (loginMehod.equalsIgnoreCase("Login_Method_GOOGLE")) {
			// With Google sign-in the account is cleared through a PlusClient; if it is not yet
			// connected, connect() is called and the clearing happens later in onConnected.
			mPlusClient = new PlusClient.Builder(context, new GooglePlayServicesClient.ConnectionCallbacks() {

				@Override
				public void onDisconnected() {

				}

				@Override
				public void onConnected(Bundle connectionHint) {

					// Runs asynchronously after connect(), so the account may be cleared after
					// this method has returned.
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
					mPlusClient.connect();
				}
			}
		}

		// Clears the stored login method only after it has been used above to choose the provider.
		SharedPreferenceManager.saveLoginDetails(context, null);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("action_logout");
		// Each registered activity of this class, this one included, finishes on receiving this
		// broadcast.
		localBroadcastManager.sendBroadcast(broadcastIntent);

	}

	private Intent openMap() {
		String url = "geo:" + String.format(Locale.ENGLISH, "%f,%f", null, null);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Override
	public void onOpen() {
		// The picture is refreshed from the cached profile each time the menu starts opening.
		getUserProfileNew();

	}

	@Override
	public void onOpened() {
		getUserProfileNew();

	}

	@Override
	public void onClosed() {
		// Frees the pixel memory of the last loaded picture and drops the reference; the next open
		// loads the picture again through getUserProfileNew.
		menuProfileBitmap.recycle();
		menuProfileBitmap = null;
	}

}
