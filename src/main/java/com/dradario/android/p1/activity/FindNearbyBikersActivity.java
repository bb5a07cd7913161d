/*
 * Shows the signed-in rider's position and nearby riders on a Google map, and lets the user act on
 * a rider by tapping its marker. onCreate builds the map and reads the current profile id, then
 * either asks the user to turn GPS on or looks up a location. A location is uploaded through
 * NearByBikersManager, and on success nearby riders are fetched; each rider becomes a marker whose
 * icon is rendered from one shared inflated layout. The markerpair map links marker ids to profile
 * ids, so onMarkerClick can read the rider's stored buddy status and open chat, open a dashboard,
 * show a toast or send a buddy request. A local broadcast keeps a notification badge in step with
 * the notification table, and onDestroy undoes the location and broadcast registrations.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.NearByBikersManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.NearByBikers;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Registers itself as the LocationManager listener for a one-shot GPS fix and as the map's marker
 * click listener.
 */
public class FindNearbyBikersActivity extends BaseFragmentActivity implements LocationListener, GoogleMap.OnMarkerClickListener {

	private String TAG = FindNearbyBikersActivity.class.getName();

	private TextView appNotificationCountTextView;
	/**
	 * Kept so onDestroy can unregister the same receiver that registerForAppNotification
	 * registered.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;

	LocationManager locationManager;
	ProgressDialog progressDialog;
	Context context;
	private LocationClient locationClient;
	String latitude;
	String longitude;

	private GoogleMap map;
	/**
	 * Camera target for the user's own position: zoom 14 from a last known location, or 18 from a
	 * live fix. While it is null, ZoomIn only makes the fallback move.
	 */
	private CameraUpdate yourLocation;
	/**
	 * One MarkerOptions instance shared by every marker added here. Each call overwrites the
	 * position and, for riders, the icon and title, so the own-position marker keeps whatever icon
	 * and title were last set.
	 */
	MarkerOptions markerOptions;
	LatLng coordinate;
	private Location location;
	/**
	 * Layout inflated once and reused as the template for every rider marker icon; its add-buddy
	 * button image is changed per rider before the view is rendered to a bitmap.
	 */
	View marker_nearby_bikers;
	/**
	 * Profile id of the rider most recently handled in setBikersLocation; setMyOwnLocation also
	 * records this value.
	 */
	String prof_Id;
	/**
	 * Static, so it outlives this instance; it holds the last marker added, which
	 * onLocationChanged removes before drawing the new own-position marker.
	 */
	static Marker marker;
	private ProfileManager objProfileManager;
	/**
	 * Trimmed id of the signed-in profile; it stays null when the stored id is blank, and is
	 * passed to every server call and buddy lookup.
	 */
	String strProfileId;
	BuddyDBHelper objBuddyDbHelper;
	private ImageButton img_btn_add_buddy;
	private ImageManager imageManager;
	private ImageView biker_profile_picture;

	/**
	 * Maps marker id to profile id; filled as markers are added and read by onMarkerClick. Entries
	 * are never removed, including the one for the marker that onLocationChanged removes.
	 */
	Map<String, String> markerpair = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_bikers);
		context = this;
		// Inflated with a null parent because the view is only measured and drawn off-screen here,
		// never attached to the window.
		marker_nearby_bikers = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_marker_layout, null);
		img_btn_add_buddy = (ImageButton) marker_nearby_bikers
				.findViewById(R.id.img_btn_add_buddy);

		objBuddyDbHelper = new BuddyDBHelper(context);
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);

		// The badge, broadcast registration and map setup run before the profile check, so they
		// happen even when onCreate returns early below.
		setNotificationCount();
		registerForAppNotification();
		initialiseMap();

		if (context != null) {
			objProfileManager = new ProfileManager(context);

			// Entered when the id is null or has non-blank text. Example: a null id reaches the
			// return below, so no location work or GPS prompt happens. An id of "  " skips this
			// block, leaving strProfileId null while location setup still runs.
			if (objProfileManager != null
					&& (objProfileManager.getCurrentProfile().getId() == null
							|| !objProfileManager.getCurrentProfile().getId().trim().isEmpty())) {
				strProfileId = objProfileManager.getCurrentProfile().getId();
				if (strProfileId == null) {
					return;
				}
				strProfileId = strProfileId.trim();
			}

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean isgpson = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// Read only for the debug log below.
			String provider = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			Log.d(TAG, " isgpson : " + isgpson + " Other : " + provider);

			// Only the GPS provider decides the branch: with GPS off the user gets the settings
			// dialog, and the location lookup waits for onActivityResult.
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.d(TAG, "locationManager isProviderEnabled Loop ");
				enableGPSDialog().show();

			} else {

				setLocationAndZoomIn();
			}

		}
	}

	/**
	 * Gets the map from the layout's fragment, clears it, hides the my-location button while
	 * keeping the position dot, and routes marker taps to onMarkerClick. It runs again after the
	 * user enables GPS.
	 */
	private void initialiseMap() {
		Log.d(TAG, "initialise map is called");

		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.map);

		imageManager = ImageManager.getInstance(context);

		SupportMapFragment supportmapfragment = (SupportMapFragment) fragment;
		// getMap is only called while map is null, so a second call reuses the same map and just
		// clears it.
		if (map == null)
			map = supportmapfragment.getMap();
		// Markers are cleared only when Play services report SUCCESS; otherwise existing markers
		// stay.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			System.gc();
			map.clear();
		}
		// Don't show MyLocationButton by default
		map.getUiSettings().setMyLocationButtonEnabled(false);

		map.setMyLocationEnabled(true);
		map.setOnMarkerClickListener(this);

		// zoom camera
		map.animateCamera(CameraUpdateFactory.zoomTo(22));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();

	}

	private void setLocationAndZoomIn() {

		// Takes a last known fix, trying GPS first, then network, then passive.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// If all three are empty, GPS updates are requested with zero minimum time and distance,
		// so the first fix goes to onLocationChanged, which then unregisters.
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}

		// location not found!
		if (location == null) {
			// request for location updates
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}

		else { // location is found here, apply this for first time
				// run separately

			coordinate = new LatLng(location.getLatitude(), location.getLongitude());
			// Zoom 14 here, whereas a live fix in onLocationChanged uses 18.
			yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 14);

		}

		if (location != null) {
			// Here the location is uploaded and the bikers are fetched when a fix was already
			// available. A later fix from onLocationChanged is uploaded there.
			updateMyLocation(strProfileId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			Log.d(TAG, "strProfileId in oncreate: " + strProfileId);
			// ZoomIn animates to yourLocation and adds the own-position marker.
			ZoomIn();
		} else {
			try {
				if (map != null) {
					// Without a fix the camera jumps to a fixed coordinate, while the toast tells
					// the user a fix is being sought.
					map.moveCamera(CameraUpdateFactory
							.newLatLng(new LatLng(21, 78)));
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			Toast.makeText(context, "Trying to Fetch your Location", Toast.LENGTH_SHORT).show();

		}

	}

	/* Called from setLocationAndZoomIn() */
	private void ZoomIn() {
		// yourLocation is null only before any fix has been turned into a camera update.
		if (yourLocation != null) {
			if (map != null) {
				map.animateCamera(yourLocation, 1000, null);
			}
			if (location != null) {
				setMyOwnLocation(location.getLatitude(), location.getLongitude(), strProfileId);
			}
		} else {// If Location came NULL (Didn't find your current location
				// .... show Complete India )
			try {
				if (map != null) {
					map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21, 78)));
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the GPS prompt but does not show it; the caller calls show().
	 */
	public Dialog enableGPSDialog() {

		final Dialog dialog = new Dialog(this);

		// requestFeature has to run before setContentView, or the window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_gps_enable);
		dialog.setCancelable(true);


		Button buttonok = (Button) dialog.findViewById(R.id.button_gps_enable_yes);
		TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
		dialogText.setText(getResources().getString(R.string.str_enable_gps_nearby));
		
		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 6 is what onActivityResult matches to re-check GPS when the user
				// comes back.
				startActivityForResult(intent, 6);
				dialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog
				.findViewById(R.id.button_gps_enable_no);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Uploads the given coordinates. Only on success does it chain to getServerNearByBikers,
	 * passing the strProfileId field rather than profId, plus a fixed radius string. On no
	 * connection or failure it just dismisses any showing progress dialog, so no rider markers are
	 * drawn.
	 */
	public void updateMyLocation(String profId, String lat, String lng) {
		NearByBikersManager objNearByBikersManager = new NearByBikersManager(
				context);
		objNearByBikersManager.updateMyLocation(profId, lat, lng,
				new CustomListener.UpdateMyLocationListener() {

					@Override
					public void onNoConnectionAvailable() {

						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailed(CustomError error) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onComplete() {
						getServerNearByBikers(strProfileId, "2000");
					}
				});

	}

	/**
	 * Fetches riders within nearbyDist for profId and hands the list to setBikersLocation, which
	 * adds markers on top of any already on the map.
	 */
	private void getServerNearByBikers(String profId, String nearbyDist) {
		NearByBikersManager objNearByBikersManager = new NearByBikersManager(
				context);
		objNearByBikersManager.getNearByBikers(profId, nearbyDist,
				new CustomListener.NearbyBikersListener() {

					@Override
					public void onNoConnectionAvailable() {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailed(CustomError error) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onComplete(List<NearByBikers> nearByBikers) {

						setBikersLocation(nearByBikers);
					}
				});

	}

	/**
	 * Renders an unattached view to a bitmap of the view's measured size. The context must be an
	 * Activity, because it is cast to read the display metrics.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The raw pixel counts are passed as measure specs; with no mode bits set they read as
		// UNSPECIFIED, so the view measures to its wrap-content size, which becomes the bitmap
		// size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Adds one marker per rider, at most 50. Example: a list of 60 riders draws the first 50, and
	 * an empty list adds nothing.
	 */
	public void setBikersLocation(List<NearByBikers> nearbyBikerslist) {
		NearByBikers objNearbyBikers = new NearByBikers();

		ListIterator<NearByBikers> listNearbyBikers = nearbyBikerslist
				.listIterator();

		biker_profile_picture = (ImageView) marker_nearby_bikers
				.findViewById(R.id.biker_profile_picture);
		int i = 0;
		while (listNearbyBikers.hasNext() && i < 50) {
			i++;
			objNearbyBikers = listNearbyBikers.next();
			prof_Id = objNearbyBikers.getProfile_Id();
			// Coordinates arrive as strings; Double.valueOf throws NumberFormatException on text
			// that is not a number, which stops the loop.
			double latDouble = Double.valueOf(objNearbyBikers
					.getNearby_biker_lattitude());
			double longDouble = Double.valueOf(objNearbyBikers
					.getNearby_biker_longitude());

			if (markerOptions == null) {
				markerOptions = new MarkerOptions();
			}
			// The status comes from the local buddy table, so it reflects states recorded on this
			// device, such as the request_pending that sendbuddyrequestToNearByBiker stores.
			String buddyStatus = objBuddyDbHelper.getUserBuddyStatus(
					strProfileId, prof_Id);
			Log.d("@@@@@@@@@@@@@@", "Buddy Status: " + buddyStatus
					+ "profile id: " + prof_Id);

			// Each status string must match exactly what the buddy table stores, apart from case.
			// Any other value clears the button image, so a stranger's icon shows no status.
			if (buddyStatus.equalsIgnoreCase("invitation_pending")) {
				Log.d(TAG, "Invitation pending");
				img_btn_add_buddy
						.setImageResource(R.drawable.ioc_nearby_pending_buddy);
			} else if (buddyStatus.equalsIgnoreCase("request_pending")) {
				Log.d(TAG, "Request pending");
				img_btn_add_buddy
						.setImageResource(R.drawable.ioc_nearby_pending_request);
			} else if (buddyStatus.equalsIgnoreCase("buddy")) {
				img_btn_add_buddy.setImageResource(R.drawable.ioc_nearby_chat);
			} else {
				img_btn_add_buddy.setImageDrawable(null);
			}

			LatLng position = new LatLng(latDouble, longDouble);
			markerOptions.position(position);
			markerOptions.draggable(false);
			// The icon is rendered after the button image is set, so each marker's bitmap captures
			// that rider's status now; later changes to the template view do not alter markers
			// already added.
			try {
			markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(createDrawableFromView(
							FindNearbyBikersActivity.this,
							marker_nearby_bikers)));
			} catch (OutOfMemoryError e)
			{
				// Running out of memory while rendering any one icon closes the whole activity
				// rather than skipping that rider.
				Toast.makeText(context, "Please free some memory", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			markerOptions.title(objNearbyBikers.getNearby_biker_nane());


			marker = map.addMarker(markerOptions);

			// Links this marker to the rider so that a tap can find the profile id.
			markerpair.put(marker.getId(), prof_Id);

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Handles the first live fix requested in setLocationAndZoomIn. Updates stop straight
		// away, so later movement is not tracked.
		if (location != null) {
			Log.d("Location Changed", location.getLatitude() + " and "
					+ location.getLongitude());
			locationManager.removeUpdates(this);

			yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(
					location.getLatitude(), location.getLongitude()), 18);

			// Removes only the most recently added marker, which the static field holds.
			if (marker != null) {

				marker.remove();
			}

			setMyOwnLocation(location.getLatitude(), location.getLongitude(),
					strProfileId);
			if (map != null) {
				map.animateCamera(yourLocation, 1000, null);
			}
			// Uploading the fix leads, on success, to a fresh fetch of nearby riders.
			updateMyLocation(strProfileId, String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()));
			Log.d("LAT LONG", location.getLatitude() + ", "
					+ location.getLongitude());

		}
	}

	/**
	 * Adds the user's own marker using the shared options and maps it to the current prof_Id
	 * value.
	 */
	private void setMyOwnLocation(double latitude, double longitude,
			String loggedInUserId) {
		if (markerOptions == null) {
			markerOptions = new MarkerOptions();
		}

		LatLng position = new LatLng(latitude, longitude);

		markerOptions.position(position);

		markerOptions.draggable(false);

		marker = map.addMarker(markerOptions);

		markerpair.put(marker.getId(), prof_Id);

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Acts on the tapped marker according to its rider's stored buddy status. buddy prepares the
	 * chat connection and opens chat; request_pending shows a toast; invitation_pending opens that
	 * rider's dashboard with both profile ids; not_a_buddy sends a request; any other value does
	 * nothing. Returning false lets the map still run its default tap behaviour of centring on the
	 * marker and showing its title.
	 */
	@Override
	public boolean onMarkerClick(Marker mark) {

		String profileid = markerpair.get(mark.getId());

		String buddyStatus = objBuddyDbHelper.getUserBuddyStatus(strProfileId,
				profileid);
		Log.d("@@@@@@@@@@@@@@", "status: " + buddyStatus);

		if (buddyStatus.equalsIgnoreCase("buddy")) {
			XMPPChatManager.getXMPPchatConnection(context, false);
			// Changes the template view's background, which only affects icons rendered
			// afterwards.
			img_btn_add_buddy.setBackgroundResource(R.drawable.ioc_nearby_chat);
			Intent intent = new Intent(context, Chat_Activity.class);
			intent.putExtra("sender_id", profileid);
			startActivity(intent);
		} else if (buddyStatus.equalsIgnoreCase("request_pending")) {
			img_btn_add_buddy
					.setImageResource(R.drawable.ioc_nearby_pending_request);
			Toast.makeText(context,
					getString(R.string.buddy_request_already_sent),
					Toast.LENGTH_SHORT).show();
		} else if (buddyStatus.equalsIgnoreCase("invitation_pending")) {

			img_btn_add_buddy
					.setImageResource(R.drawable.ioc_nearby_pending_buddy);
			Intent user_dash_board_Intent = new Intent(context,
					UserDashboardActivity.class);
			user_dash_board_Intent.putExtra("profile_id", profileid);
			user_dash_board_Intent.putExtra("profile_id_for_buddy_list",
					strProfileId);
			startActivity(user_dash_board_Intent);
		} else if (buddyStatus.equalsIgnoreCase("not_a_buddy")) {

			sendbuddyrequestToNearByBiker(profileid);
		}

		return false;
	}

	/**
	 * Sends a buddy request from the signed-in profile to buddyid. On success the local table
	 * records request_pending, so a later tap on this rider takes the request_pending branch, and
	 * the new buddy's profile is fetched and cached.
	 */
	public void sendbuddyrequestToNearByBiker(final String buddyid) {
		BuddyManager objBuddyManager = new BuddyManager(
				context.getApplicationContext());
		final Buddy buddy = new Buddy(strProfileId, buddyid);
		buddy.setProfileId(strProfileId);
		objBuddyManager.sendBuddyRequest(buddy, new CustomListener.RequestListener() {

			@Override
			public void onNoConnectionAvailable() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(context,
						getString(R.string.no_internet_connection_available),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailed(CustomError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(context,
						getString(R.string.failed_to_send_buddy_request),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete() {
				Toast.makeText(context,
						getString(R.string.buddy_request_sent_successfully),
						Toast.LENGTH_LONG).show();
				
				// A fresh Buddy carries the pending status into the local table; the request
				// object built above is left as it was sent.
				Buddy buddy = new Buddy(strProfileId, buddyid);
				buddy.setBuddyStatus("request_pending");
				if (objBuddyDbHelper == null) {
					objBuddyDbHelper = new BuddyDBHelper(context);
				}
				objBuddyDbHelper.insertOrUpdate(buddy);
				img_btn_add_buddy
						.setBackgroundResource(R.drawable.ioc_nearby_pending_buddy);
				getNewBuddyProfile(buddyid);
			}
		});
	}

	/**
	 * Stores the fetched profile in the local profile table. Connection and server failures are
	 * ignored, which leaves no cached copy.
	 */
	public void getNewBuddyProfile(String profileId) {
		ProfileManager manager = new ProfileManager(context);
		manager.getUserProfile(profileId, new CustomListener.UserProfileListener() {

			@Override
			public void onNoConnectionAvailable() {

			}

			@Override
			public void onFailed(CustomError error) {

			}

			@Override
			public void onComplete(Profile profile) {
				ProfileDBHelper profDbHelper = new ProfileDBHelper(context);
				profDbHelper.getWritableDatabase();
				profDbHelper.insertOrUpdate(profile);
				profDbHelper.close();
			}
		});
	}

	/**
	 * Shows the stored notification count, or hides the badge at zero; INVISIBLE keeps its layout
	 * space so the header does not shift.
	 */
	private void setNotificationCount() {
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(
				context);
		int appNotificationCount = appNotificationDBHelper
				.getAppNotificationCount();
		if (appNotificationCount > 0) {
			appNotificationCountTextView.setText(String
					.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Re-reads the badge count whenever the app_notifications_updated local broadcast arrives;
	 * onDestroy unregisters the receiver.
	 */
	private void registerForAppNotification() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "requestCode : " + requestCode);
		Log.d(TAG, "responseCode : " + resultCode);

		// The location settings screen is left with Back, which reports RESULT_CANCELED. So GPS is
		// re-checked directly instead of relying on the result code.
		if (requestCode == 6 && resultCode == RESULT_CANCELED) {
			// If GPS is still off, nothing happens and no new prompt is shown.
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.d(TAG, "GPS is enabled now ");
				// The map is re-initialised first, which clears its markers, before the fresh
				// location lookup.
				initialiseMap();
				setLocationAndZoomIn();
			} 
		}
	}

	/**
	 * Undoes both registrations this activity makes; removeUpdates is called even when no updates
	 * were requested.
	 */
	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}
}
