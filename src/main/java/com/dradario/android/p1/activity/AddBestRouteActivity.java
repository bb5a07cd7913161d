/*
 * Runs the screen where a user enters a new best route and sends it to the server. Source and
 * destination come from autocomplete fields; a picked suggestion or a geocoder match fills
 * sourceAddress and destinationAddress, and once both are known a directions request writes the
 * driving distance into the distance field. Any edit to a location field clears its stored
 * address, so coordinates always belong to the text shown. Pressing done validates the fields,
 * requires a picked route picture, builds a BestRoute with coordinates, country and Base64 image,
 * and hands it to BestRoutesManager under a progress dialog. A header badge shows the stored
 * notification count and refreshes on each local broadcast.
 */
package com.dradario.android.p1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.AutoCompleteAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BestRoutesManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.BestRoute;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.ui.PickPitcher;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.ImageUtil;
import com.drarofen.android.sharedlib.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddBestRouteActivity extends BaseActivity
{
	private final String TAG = AddBestRouteActivity.class.getName();
	private Context context;
	private EditText etDescription,etDistance;
	private AutoCompleteTextView etSource,etDestination;
	private ProfileManager objProfileManager;
	/**
	 * Becomes true only after a picture pick returns RESULT_OK; addNewBestRoute refuses to submit
	 * while it is false.
	 */
	private boolean isRoutePictureChanged;
	private Bitmap route_image_bitmap;
	private PickPitcher pickPitcher;
	private ImageManager imageManager;
	private ImageView image_profile_picture,image_route_picture;
	private ProfileManager profileManager;
	private Profile currentProfile;
	private TextView appNotificationCountTextView;
	private DradarioProgressDialog mConnectionProgressDialog;
	/**
	 * Null until the user picks a suggestion or the geocoder finds a match; reset to null by any
	 * edit of the matching field.
	 */
	private Address sourceAddress,destinationAddress;
	private String strDistance;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_best_route);

		context = AddBestRouteActivity.this;
		strDistance = "";
		etDescription = (EditText)findViewById(R.id.editText_route_description);
		etSource = (AutoCompleteTextView)findViewById(R.id.editTextSource);
		etDestination = (AutoCompleteTextView)findViewById(R.id.editTextDestination);
		etDistance = (EditText)findViewById(R.id.editTextDistance);
		etSource.setAdapter(new AutoCompleteAdapter(this));
	    etDestination.setAdapter(new AutoCompleteAdapter(this));
		objProfileManager = new ProfileManager(context);
		image_route_picture = (ImageView)findViewById(R.id.imageView_route_picture);
		image_profile_picture = (ImageView)findViewById(R.id.img_profile);
		etDistance.setOnEditorActionListener(onEditorActionListener);
		// Runs the listener just set; with the field still empty at creation, no unit suffix is
		// added.
		etDistance.onEditorAction(EditorInfo.IME_ACTION_DONE);

		appNotificationCountTextView = (TextView)findViewById(R.id.text_view_header_notification_count);
		setNotificationCount();
		registerForAppNotification();
		init();

		//init PickPitcher
		pickPitcher = new PickPitcher(context);

		//get Image Manager
		imageManager = ImageManager.getInstance(context);
		//get Profile Manager
		profileManager = new ProfileManager(context);
		// Assumes the profile manager returns a current profile; its picture URL fills the header
		// image.
		currentProfile=profileManager.getCurrentProfile();
		//set user profile pic.
		setUserPicture(currentProfile.getProfilePictureUrl());
	}

	/**
	 * Loads the image with Picasso only for a non-empty URL; otherwise the layout's default image
	 * stays.
	 */
	private void setUserPicture(String profile_cover_picture_url) {

		if(profile_cover_picture_url != null && !profile_cover_picture_url.isEmpty()) {
			
			Picasso.with(context)
			.load(profile_cover_picture_url)
			.into(image_profile_picture);
		
		}
	}

	private void setProfilePicture(String key,String url,final ImageView base_img_view, final boolean is_profile) {
		try {

			Bitmap pictureBitmap = imageManager.getImage(key, url, true, new CustomListeners.GetImageListener() {

				@Override
				public void onFailed(String key, String url, CustomError cError) {
					if(cError!=null && cError.getErrorMessage()!=null)
					{	
						Log.i("",cError.getErrorMessage());
					}
				}

				@Override
				public void onComplete(String key, String url,
						Bitmap pictureBitmap) {

					if(pictureBitmap != null)
					{
						try {

							if(is_profile) {
								// crop the bitmap in circle shape
								base_img_view.setImageBitmap(ImageUtil.getCircularBitmap(pictureBitmap,(pictureBitmap.getWidth()<=pictureBitmap.getHeight()?pictureBitmap.getWidth():pictureBitmap.getHeight())/2));
							}
							else {
								base_img_view.setImageBitmap(pictureBitmap);
							}
						}
						catch(OutOfMemoryError ee)
						{
							ee.printStackTrace();
						}	
					}

				}
			});

			if(pictureBitmap != null)
			{
				if(is_profile) {
					// crop the bitmap in circle shape
					base_img_view.setImageBitmap(ImageUtil.getCircularBitmap(pictureBitmap,(pictureBitmap.getWidth()<=pictureBitmap.getHeight()?pictureBitmap.getWidth():pictureBitmap.getHeight())/2));
				}
				else {
					base_img_view.setImageBitmap(pictureBitmap);
				}
			}
		}
		catch(OutOfMemoryError ee)
		{
			ee.printStackTrace();
		}
	}

	/**
	 * Normalises the typed distance on an editor action and consumes the action by returning true.
	 * Text from the first "k" onward is cut, then from the first "K", and the kms string resource
	 * is appended. Example: "12 km" becomes "12", then "12" plus that suffix; an empty field is
	 * left untouched.
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {

			String distance = v.getText().toString().trim();

			if (distance.indexOf("k") != -1) {
				distance = distance.substring(0, distance.indexOf("k")).trim();
			}
			if (distance.indexOf("K") != -1) {
				distance = distance.substring(0, distance.indexOf("K")).trim();
			}

			if (!distance.isEmpty()) {
				etDistance.setText(distance
						.concat(getString(R.string.kms)));
			}

			return true;
		}
	};

	/**
	 * Picking a suggestion stores its Address and tries the distance lookup, which requests a
	 * distance only once both ends are known.
	 */
	private void init()
	{
		etSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				sourceAddress = (Address) parent.getItemAtPosition(position);
				calculateDistanceBetweenStartAndEndLocation();
			}
		});

		etDestination.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				destinationAddress = (Address) parent.getItemAtPosition(position);
				calculateDistanceBetweenStartAndEndLocation();
			}
		});

		// The dropdown writes the chosen text before calling the click listener, so the watcher
		// clears first and the picked address set afterwards survives.
		etSource.addTextChangedListener(clearAddressOnEdit(true));
		etDestination.addTextChangedListener(clearAddressOnEdit(false));
	}

	/**
	 * Returns a watcher that drops the stored Address for one field after any text change, so
	 * typed text is later geocoded afresh instead of reusing a stale pick.
	 */
	private TextWatcher clearAddressOnEdit(final boolean isSource) {
		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isSource)
					sourceAddress = null;
				else
					destinationAddress = null;
			}
		};
	}

	/**
	 * Fills in whichever address the user typed but did not pick from the list, using the first
	 * geocoder match. A geocoder failure or no match leaves the address null, and then no distance
	 * is requested. The geocoder runs on a background thread.
	 */
	protected void calculateDistanceBetweenStartAndEndLocation() {
		final Geocoder coder = new Geocoder(this);
		final String sourceText = etSource.getText().toString();
		final String destinationText = etDestination.getText().toString();
		// Only fields with text but no stored Address are geocoded; the texts are read here on the
		// UI thread so the background step never touches views.
		final boolean lookUpSource = sourceAddress == null && !sourceText.isEmpty();
		final boolean lookUpDestination = destinationAddress == null && !destinationText.isEmpty();

		new AsyncTask<Void, Void, Address[]>() {

			@Override
			protected Address[] doInBackground(Void... params) {
				// Slot 0 holds the source match and slot 1 the destination; a slot stays null when
				// no lookup ran, it failed, or nothing matched.
				Address[] results = new Address[2];

				if(lookUpSource)
				{
					try {
						List<Address> sourceResults = coder.getFromLocationName(sourceText,1);
						if(sourceResults != null && !sourceResults.isEmpty())
							results[0] = sourceResults.get(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(lookUpDestination)
				{
					try {
						List<Address> destinationResults = coder.getFromLocationName(destinationText, 1);
						if(destinationResults != null && !destinationResults.isEmpty())
							results[1] = destinationResults.get(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return results;
			}

			@Override
			protected void onPostExecute(Address[] results) {
				// A match is used only while its field still holds the text that was looked up.
				if(sourceAddress == null && results[0] != null && sourceText.equals(etSource.getText().toString()))
					sourceAddress = results[0];
				if(destinationAddress == null && results[1] != null && destinationText.equals(etDestination.getText().toString()))
					destinationAddress = results[1];

				if(sourceAddress != null && destinationAddress != null)
				{
					// Coordinates are compared for exact equality; identical points show a toast
					// instead of requesting a distance.
					if(sourceAddress.getLatitude() == destinationAddress.getLatitude() && sourceAddress.getLongitude() == destinationAddress.getLongitude())
					{
						showToast(getString(R.string.same_start_end_location));
					}
					else
					{
						GetDistanceTask getDistance = new GetDistanceTask();
						getDistance.init(sourceAddress, destinationAddress, etDistance);
						getDistance.execute();
					}
				}
			}
		}.execute();
	}

	/**
	 * Fetches the driving distance between two coordinates from the directions service in the
	 * background and writes it into the given field. init must be called before execute, since the
	 * coordinates start null.
	 */
	private class GetDistanceTask extends AsyncTask<Void, Void, String>
	{
		EditText etCalculatedDisatance;
		Double lat1,long1,lat2,long2;

		void init(Address Start,Address End,EditText distanceView)
		{
			lat1 = Start.getLatitude();
			long1 = Start.getLongitude();
			lat2 = End.getLatitude();
			long2 = End.getLongitude();
			etCalculatedDisatance = distanceView;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{

			// Origin and destination are latitude,longitude pairs; metric units and driving mode
			// shape the returned text.
			String url = "http://maps.googleapis.com/maps/api/directions/json?origin="
					+ lat1 + "," + long1 + "&destination=" + lat2 + ","
					+ long2 + "&sensor=false&units=metric&mode=driving";

			String distance = "";

			try
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = httpClient.execute(httpPost,
						localContext);
				InputStream in = response.getEntity().getContent();
				String input = StringUtils.convertStreamToString(in);
				JSONObject json = new JSONObject(input);
				// Takes the distance text of the first leg of the first route. A network error, a
				// response without routes or any other exception leaves distance as "", which
				// clears the field.
				JSONArray MainjArray = json.getJSONArray("routes");

				JSONObject innerJson = MainjArray.getJSONObject(0);

				JSONArray legs = innerJson.optJSONArray("legs");
				JSONObject distanceObj = legs.getJSONObject(0);
				JSONObject innerdistance = distanceObj.optJSONObject("distance");
				distance = innerdistance.optString("text");

			} catch (Exception e) {

				e.printStackTrace();
			}

			return distance;
		}

		@Override
		protected void onPostExecute(String distance)
		{
			super.onPostExecute(distance);
			try
			{

				if(etCalculatedDisatance != null)
				{	
					if(distance != null && !distance.isEmpty())
					{
						// The service's display text, such as "12.3 km", is shown as is;
						// addNewBestRoute later strips the unit when saving.
						etCalculatedDisatance.setText(distance);
					}
					else
					{
						etCalculatedDisatance.setText("");
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows messages as long toasts on this activity's context.
	 */
	@Override
	void showToast(String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Cancel returns to the route list and finishes this screen so Back does not reopen the
		// form.
		case R.id.button_cancel: {
			Intent intent = new Intent(AddBestRouteActivity.this, BestRouteListActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.button_add_new_route_done:
			addNewBestRoute();
			break;
		case R.id.button_edit_route_picture:
		{
			// Route pictures are requested uncropped, unlike circular profile images.
			pickPitcher.setIsItCircularImg(false);
			pickPitcher.showGetPictureDialog();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			pickPitcher.setPitcherToImageView(requestCode, resultCode, data, image_route_picture);
			// The flag is set only when a picture was actually picked.
			if(resultCode == RESULT_OK)
			{
				isRoutePictureChanged = true;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order (source, destination, distance, distinct endpoints, picture), and the
	 * first failure shows a toast and returns before any network call. Description is saved even
	 * when empty.
	 */
	private void addNewBestRoute() {

		BestRoute objBestRoute = new BestRoute();
		String source = null, destination = null, description = null,distance = null;

		if(!etSource.getText().toString().trim().isEmpty())
		{
			source = etSource.getText().toString().trim();
		}
		else
		{
			showToast(getResources().getString(R.string.best_route_source_invalid));
			return;
		}
		if(!etDestination.getText().toString().trim().isEmpty())
		{
			destination = etDestination.getText().toString().trim();
		}
		else
		{
			showToast(getResources().getString(R.string.best_route_destination_invalid));
			return;
		}
		if(etDescription.getText().toString().trim() != null)
		{
			description = etDescription.getText().toString().trim();
		}

		if(etDistance.getText().toString().trim().isEmpty())
		{
			showToast(getResources().getString(R.string.best_route_distance_invalid));
			return;
		}
		else
		{
			// Strips "km", every "m" and commas. Example: "12.5 km" gives "12.5"; "1,200 m" gives
			// "1200", and because the shown text has no "k" and ends in "m", it becomes 1200 /
			// 1000 = "1.2". An unparsable number keeps the stripped text.
			distance = etDistance.getText().toString().replace("km", "").replace("m", "").replace(",", "").trim();
			// A value shown in metres, such as "850 m", is converted to kilometres.
			String shownDistance = etDistance.getText().toString().trim();
			if(!shownDistance.toLowerCase().contains("k") && shownDistance.endsWith("m"))
			{
				try {
					distance = String.valueOf(Double.parseDouble(distance) / 1000);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// Endpoints are compared only when both addresses are known; typed text without
		// coordinates passes this check.
		if(sourceAddress != null && destinationAddress != null)
		{
			if(sourceAddress.getLatitude() == destinationAddress.getLatitude() && sourceAddress.getLongitude() == destinationAddress.getLongitude())
			{
				showToast(getString(R.string.same_start_end_location));
				return;
			}
		}

		objBestRoute.setBest_route_source(source);
		objBestRoute.setBest_route_destination(destination);
		objBestRoute.setBest_route_discription(description);
		objBestRoute.setBest_route_distance(distance);
		// Each coordinate is stored as its decimal string, or "" when the matching address is
		// unknown.
		if(destinationAddress != null && !String.valueOf(destinationAddress.getLatitude()).isEmpty() && String.valueOf(destinationAddress.getLatitude()) != null)
			objBestRoute.setDestination_lattitude(String.valueOf(destinationAddress.getLatitude()));
		else
			objBestRoute.setDestination_lattitude("");
		if(destinationAddress != null && !String.valueOf(destinationAddress.getLongitude()).isEmpty() && String.valueOf(destinationAddress.getLongitude()) != null)
			objBestRoute.setDestination_longitude(String.valueOf(destinationAddress.getLongitude()));
		else
			objBestRoute.setDestination_longitude("");
		if(sourceAddress != null && !String.valueOf(sourceAddress.getLatitude()).isEmpty() && String.valueOf(sourceAddress.getLatitude()) != null)
			objBestRoute.setSource_lattitude(String.valueOf(sourceAddress.getLatitude()));
		else
			objBestRoute.setSource_lattitude("");
		if(sourceAddress != null && !String.valueOf(sourceAddress.getLongitude()).isEmpty() && String.valueOf(sourceAddress.getLongitude()) != null)
			objBestRoute.setSource_longitude(String.valueOf(sourceAddress.getLongitude()));
		else
			objBestRoute.setSource_longitude("");

		// The country code is read from shared preferences.
		String countryCode = SharedPreferenceManager.getSelectedCountry(context);

		Toast.makeText(context, "ccccc: "+countryCode, Toast.LENGTH_LONG).show();
		
		objBestRoute.setBest_route_country(countryCode);

		if(isRoutePictureChanged) {	
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Requires the image view to hold a BitmapDrawable. PNG is lossless, so the
				// quality argument is ignored, and Base64.DEFAULT inserts line breaks. On
				// OutOfMemoryError the route is still sent without an image.
				route_image_bitmap = ((BitmapDrawable) image_route_picture.getDrawable()).getBitmap();
				route_image_bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b1 = baos.toByteArray();
				String encodedImage1 = Base64.encodeToString(b1, Base64.DEFAULT);
				objBestRoute.setBestRouteImage(encodedImage1);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// The owner is set only when the current profile has a non-blank id; otherwise the
			// field stays unset.
			if(objProfileManager.getCurrentProfile().getId() != null && !objProfileManager.getCurrentProfile().getId().trim().isEmpty())
			{
				String userId = objProfileManager.getCurrentProfile().getId().trim();
				objBestRoute.setBest_route_owner(userId);
			}
		}
		else {
			showToast(getResources().getString(R.string.best_route_img_invalid));
			return;
		}
		
		// The dialog shown here is dismissed by whichever of the three service callbacks fires.
		mConnectionProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(context,false);
		if(mConnectionProgressDialog!=null)
		{
			mConnectionProgressDialog.show();
		}

		addBestRouteServiceCall(objBestRoute);
	}

	/**
	 * Sends the route through BestRoutesManager; every callback closes the progress dialog, and
	 * only success leaves the screen, so on failure the form stays filled for another try.
	 */
	private void addBestRouteServiceCall(BestRoute objRoute) 
	{
		BestRoutesManager objBestRoutesManager = new BestRoutesManager(context);
		objBestRoutesManager.addBestRoute(objRoute, new CustomListener.AddBestRoutesListener() {

			@Override
			public void onNoConnectionAvailable() 
			{
				if(mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing())
				{
					mConnectionProgressDialog.dismiss();
				}
				showToast(getResources().getString(R.string.no_internet_available));

			}

			@Override
			public void onFailed(CustomError cError) 
			{
				if(mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing())
				{
					mConnectionProgressDialog.dismiss();
				}
				showToast(getResources().getString(R.string.failed_to_add_best_route));
			}

			@Override
			public void onComplete() 
			{
				if(mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing())
				{
					mConnectionProgressDialog.dismiss();
				}
				showToast(getResources().getString(R.string.best_route_added));
				goToNextScreen();

			}

		});
	}

	/**
	 * Finishing after starting the list keeps the completed form off the back stack.
	 */
	protected void goToNextScreen() {
		Intent intent = new Intent(context, BestRouteListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the temporary route image under the gallery folders named by two string
		// resources, if it exists.
		File file = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.Dradario_Gallery_Folder_Name) + getResources().getString(R.string.Dradario_Gallery_BestRoute_Folder_Name) + "/" + "temp_route_image.png");
		if(file.exists()) {
			file.delete();
		}
		// Guards against an unregister when registration never happened.
		if(localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
	}
	
	/**
	 * Listens for the local "app_notifications_updated" action and refreshes the badge on each
	 * broadcast.
	 */
	private void registerForAppNotification() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// The receiver is unregistered in onDestroy.
		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}

	/**
	 * Reads the count from the notification database on every call. A positive count is shown;
	 * zero or less hides the badge with INVISIBLE, keeping its layout space.
	 */
	private void setNotificationCount() {

		AppNotificationDBHelper appNotifDBHelper = new AppNotificationDBHelper(context);
		int notificationCount = appNotifDBHelper.getAppNotificationCount();

		if (notificationCount > 0) {

			appNotificationCountTextView.setText(String.valueOf(notificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {

			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}
}
