/*
 * Shows one stored route at a time for the country saved in preferences: its heading, description,
 * photo and the owner's profile picture. The user can step to the next or previous route, open a
 * map, or pass the route to a new trip. onCreate builds a Picasso instance with its own LRU memory
 * cache, wires the header notification badge to a local broadcast, then calls init, which reads
 * the row index from the intent and hands it to getData; onNewIntent calls init again. Stepping
 * changes the static rownumber and starts a GetImageTask, which calls Download only when that
 * row's image file is absent and then shows the file.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelper;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelperIndo;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelperThai;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.BestRoute;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BestRouteDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The route currently on screen; onClick reads Source, Destinition and Km for the map and
	 * add-to-trip actions, so they must be set by getData or a step handler first.
	 */
	String Source, Destinition, Details, Heading, Km;
	TextView Headtv, Detailtv;
	ImageButton Mapbtn;
	private ImageView tripimage;
	/**
	 * Static, so every instance of this activity shares one index; GetImageTask copies it in init.
	 */
	static int rownumber = 0;
	Cursor maincursor;
	ArrayList<BestRoute> bestRouteList;
	String TAG = BestRouteDetailActivity.class.getName();
	private Context context;
	private TextView appNotificationCountTextView;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	File file1;
	private ImageView imageView_trip_detail_thumbnail;
	private Picasso picasso;
	private Cache memoryCache;
	/**
	 * Static and refreshed from preferences in each onCreate; getData branches on it.
	 */
	static String SelectedCountry = "";

	RelativeLayout AddToMyTripbtn;
	GetImageTask getImageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_route_detail_activity);

		
		this.context = BestRouteDetailActivity.this;
		
		SelectedCountry = SharedPreferenceManager.getSelectedCountry(context);

		((DradarioApplication) getApplication()).sendScreen(TAG);

		// A Picasso instance with its own memoryCache, so onPause can clear this screen's images.
		// getData and setOwnerImage use Picasso.with instead and do not go through this cache.
		Picasso.Builder picassoBuilder = new Picasso.Builder(context);
		memoryCache = new LruCache(context);

		picassoBuilder.memoryCache(memoryCache);
		picasso = picassoBuilder.build();

		
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);

		// The badge view must be found first, because setNotificationCount writes into it.
		setNotificationCount();

		registerForAppNotification();

		
		Headtv = (TextView) findViewById(R.id.tvViewHead);
		Headtv.setSelected(true);
		Detailtv = (TextView) findViewById(R.id.tvViewDetial);
		Mapbtn = (ImageButton) findViewById(R.id.tvViewmapbutton);
		Mapbtn.setOnClickListener(this);
		AddToMyTripbtn = (RelativeLayout) findViewById(R.id.btn_add_to_my_trip);
		tripimage = (ImageView) findViewById(R.id.imageviewtrip);

		AddToMyTripbtn.setOnClickListener(this);

		imageView_trip_detail_thumbnail = (ImageView) findViewById(R.id.imageView_trip_detail_thumbnail);

		// Opens the add-route screen and finishes this one, so Back from there does not return
		// here.
		findViewById(R.id.layout_add_best_route).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BestRouteDetailActivity.this, AddBestRouteActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Runs last because getData writes into Headtv, Detailtv and tripimage, which must already
		// be looked up.
		init(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When an existing instance receives a new intent, the row is reloaded from that intent's
		// extra instead of keeping the old one.
		super.onNewIntent(intent);
		init(intent);
	}

	private void init(Intent intent) {
		// With no "myclickedrow" extra the index falls back to 0, the first route.
		rownumber = intent.getIntExtra("myclickedrow", 0);
		getData(rownumber);
	}

	/**
	 * Loads the route list for the selected country and shows the row at clickedrow. The country
	 * is matched ignoring case; any other value leaves bestRouteList as it was. The index is not
	 * bounds-checked against the list size.
	 */
	public void getData(int clickedrow) {
		if (SelectedCountry.equalsIgnoreCase("India")) {
			BestRouteDBHelper bestRoutedb = new BestRouteDBHelper(this);
			bestRouteList = bestRoutedb.getBestRoutes();
		} else if(SelectedCountry.equalsIgnoreCase("Indonesia")) {
			BestRouteDBHelperIndo bestRoutedb = new BestRouteDBHelperIndo(this);
			bestRouteList = bestRoutedb.getBestRoutes();
		} else if(SelectedCountry.equalsIgnoreCase("Thailand")) {
			BestRouteDBHelperThai bestRoutedb = new BestRouteDBHelperThai(this);
			bestRouteList = bestRoutedb.getBestRoutes();
		}

		if (bestRouteList != null && bestRouteList.size() > 0) {

			BestRoute bestRoute = bestRouteList.get(clickedrow);

			Source = bestRoute.getBest_route_source();
			Destinition = bestRoute.getBest_route_destination();
			Details = bestRoute.getBest_route_discription();
			Km = bestRoute.getBest_route_distance();
			String Owner = bestRoute.getBest_route_owner();

			
			Log.i("Tag", Source + " & owner" + Owner);
			// The owner's profile is looked up in the local profile table first and fetched
			// through ProfileManager only when absent; on failure or no connection the thumbnail
			// is left as it is.
			if (Owner != null && Owner.length() > 0) {
				ProfileManager profileManager = new ProfileManager(context);
				ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);

				Profile Ownerprofile = profileDBHelper.getProfile(Owner);
				if (Ownerprofile != null) {
					setOwnerImage(Ownerprofile);
				} else {
					profileManager.getUserProfile(Owner, new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {

						}

						@Override
						public void onFailed(CustomError error) {

						}

						@Override
						public void onComplete(Profile ownerprofile) {
							setOwnerImage(ownerprofile);
						}
					});

				}

			}

			// A null, empty or whitespace-only image value is skipped, so tripimage keeps whatever
			// it showed before.
			if (bestRoute.getBestRouteImage() != null && bestRoute.getBestRouteImage().trim().length() > 0) {
			
				Picasso.with(context).load(bestRoute.getBestRouteImage()).into(tripimage);
			}
			setText(Source, Destinition, Km + "kms", Details);

		}
	}

	private void setOwnerImage(Profile ownerprofile) {
		Log.i("Tag", ownerprofile.getProfilePictureUrl());
		Picasso.with(context).load(ownerprofile.getProfilePictureUrl()).into(imageView_trip_detail_thumbnail);
	}

	private void setText(String Source, String Desti, String km, String details2) {
		// The heading uses the text before the first comma of each place: "Pune, Maharashtra" and
		// "Goa, India" give "Pune-Goa"; a name with no comma is used whole.
		String heading = Source.contains(",") ? Source.substring(0, Source.indexOf(",")) : Source;
		heading = heading + "-" + (Desti.contains(",") ? Desti.substring(0, Desti.indexOf(",")) : Desti);
		Headtv.setText(heading);
		Detailtv.setText(details2);
	}

	public void myClickHandler(View v) {
		// Advances only while a later row exists: with 5 routes and rownumber 3 it moves to 4, at
		// 4 nothing happens. The image comes from a URL built from the new index, not from the
		// route's image field.
		if (rownumber < (bestRouteList.size() - 1)) {
			rownumber = rownumber + 1;
			BestRoute bestRoute = bestRouteList.get(rownumber);
			Source = bestRoute.getBest_route_source();
			Destinition = bestRoute.getBest_route_destination();
			Details = bestRoute.getBest_route_discription();
			Km = bestRoute.getBest_route_distance();
			setText(Source, Destinition, Km + "kms", Details);
			getImageTask = new GetImageTask();
			getImageTask.init("http://routes.example/api/android_dradario/bestroute/route" + rownumber + ".jpg");
			getImageTask.execute();
		}
	}

	public void myClickHandlerprevious(View v) {
		// Steps back while rownumber is above 0; at 0 nothing changes.
		if (bestRouteList != null && rownumber > 0 && rownumber <= bestRouteList.size()) {
			rownumber = rownumber - 1;
			BestRoute bestRoute = bestRouteList.get(rownumber);
			Source = bestRoute.getBest_route_source();
			Destinition = bestRoute.getBest_route_destination();
			Details = bestRoute.getBest_route_discription();
			Km = bestRoute.getBest_route_distance();
			setText(Source, Destinition, Km + "kms", Details);
			getImageTask = new GetImageTask();
			getImageTask.init("http://routes.example/api/android_dradario/bestroute/route" + rownumber + ".jpg");
			getImageTask.execute();
		}
	}

	private void setNotificationCount() {

		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
		int appNotificationCount = appNotificationDBHelper.getAppNotificationCount();
		// A positive count is shown as text; otherwise the badge is made INVISIBLE, which keeps
		// its space in the layout.
		if (appNotificationCount > 0) {
			appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void registerForAppNotification() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app_notifications_updated");
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// Any local broadcast with action "app_notifications_updated" re-reads the count; the
		// receiver is removed in onDestroy.
		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvViewmapbutton:
			String destination = Destinition;
			// Everything from the first '*' is dropped from the destination, so "Goa*2" becomes
			// "Goa"; Source is used unchanged.
			int position = destination.indexOf("*");
			if (position != -1) {
				destination = destination.substring(0, destination.indexOf("*"));
			}
			Log.d(TAG, "Source : " + Source);
			Log.d(TAG, "Destination : " + destination);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + Source + "&daddr=" + destination));
			startActivity(intent);

			break;

		case R.id.btn_add_to_my_trip:

			Intent addToMyTrip = new Intent(this, AddNewTripActivity.class);
			// Positional list read under "best_route_detail": index 0 source, 1 destination cut at
			// '*', 2 distance.
			ArrayList<String> bestRouteDetais = new ArrayList<String>();
			bestRouteDetais.add(0, Source);

			bestRouteDetais.add(1, Destinition.contains("*") ? Destinition.substring(0, Destinition.indexOf("*")) : Destinition);

			bestRouteDetais.add(2, Km);

			addToMyTrip.putStringArrayListExtra("best_route_detail", bestRouteDetais);

			startActivity(addToMyTrip);
			break;

		}

	}
	
	/**
	 * Method Used to get image from server and store in local sdcard
	 * 
	 * @param Url
	 *            Url to pull image
	 * @return String representation that contain the path of the save image
	 */
	public String Download(String Url, int row) {
		String filepath = null;
		File file = null;
		try {
			URL url = new URL(Url);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			// Same path as in GetImageTask, built from the row that the task was started for.
			file = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.Dradario_Gallery_Folder_Name) + getResources().getString(R.string.Dradario_Gallery_BestRoute_Folder_Name) + getResources().getString(R.string.Dradario_Gallery_BestRoute_Image_Name) + row + ".jpg");
			if (file.createNewFile()) {
				file.createNewFile();
			}
			// FileOutputStream creates the file or truncates an existing one before writing.
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = urlConnection.getInputStream();
			// getContentLength returns -1 when the server sends no length; then the counts never
			// match, so no path is returned, but the file is kept because the delete needs
			// totalSize >= 0.
			int totalSize = urlConnection.getContentLength();
			int downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of stream; each chunk's
			// count is added to downloadedSize.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
			}
			fileOutput.close();
			// A path is returned only if the byte count matches the declared length; a short
			// download is deleted, so it is not taken for a stored image.
			if (downloadedSize == totalSize)
				filepath = file.getPath();
			else if (totalSize >= 0)
				file.delete();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An I/O error removes the partial file and returns null; a malformed URL fails before
			// any file is created and also returns null.
			filepath = null;
			if (file != null)
				file.delete();
			e.printStackTrace();
		}

		return filepath;
	}

	/**
	 * AsyncTask to get the image of the best route either from sdcard/server
	 * and display it on imagevew
	 * 
	 */
	private class GetImageTask extends AsyncTask<Void, Void, File> {

		/**
		 * The URL and row are fixed when init runs, so a later step changing rownumber does not
		 * affect a task already started.
		 */
		String ImageUrl;
		int row;

		void init(String URL) {
			ImageUrl = URL;
			row = rownumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The default route drawable is shown while the stored or downloaded image is fetched.
			picasso.load(R.drawable.route_default).into(tripimage);
		}

		@Override
		protected File doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so the toast is posted with runOnUiThread;
			// the path below is still built and a download still attempted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
					}
				});
			} else {

				file1 = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.Dradario_Gallery_Folder_Name) + getResources().getString(R.string.Dradario_Gallery_BestRoute_Folder_Name));

				file1.mkdirs();
			}

			// The row index names the file, so a file already on external storage is reused and
			// not downloaded again.
			File currentimage = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.Dradario_Gallery_Folder_Name) + getResources().getString(R.string.Dradario_Gallery_BestRoute_Folder_Name) + getResources().getString(R.string.Dradario_Gallery_BestRoute_Image_Name) + row + ".jpg");
			boolean isFileexist = currentimage.exists();
			if (!isFileexist) {
				Download(ImageUrl, row);
			}
			// This File is never null, so onPostExecute always passes it to picasso, even when
			// Download stored nothing.
			return currentimage;

		}

		@Override
		protected void onPostExecute(File Imagebitmap) {
			super.onPostExecute(Imagebitmap);
			if (Imagebitmap != null) {
				picasso.load(Imagebitmap).into(tripimage);
			}
		}
	}

	
	//to clear the cache when activity pauses
	@Override
	protected void onPause() {
		super.onPause();
		// Clears only this activity's Picasso memory cache, so its images are loaded again after
		// the screen returns.
		memoryCache.clear();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when registerForAppNotification has set both fields.
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}
}
