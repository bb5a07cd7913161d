/*
 * Runs the app's launch screen. It shows a rotating image and reports the screen, then deletes an
 * older bundled database file and copies Dradario_DB_6 in from the assets on a background thread.
 * It stores a device locale derived from the system language and starts GCM registration when no
 * id is stored. It then routes by the stored login source, and finally sets up install tracking.
 * The context field is assigned early in onCreate, and every later method, the worker threads and
 * the registration task read it. The notificationManager field is shared with the registration
 * task.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.ChecklistDbHelper;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SplashScreenActivity extends Activity
{
	
	/**
	 * Assigned in onCreate. setDeviceLanguage, CopyDB, onResume, onConfigurationChanged and the
	 * background threads all read it, so none of them may run before that assignment.
	 */
	private Context context;
	private final String TAG = SplashScreenActivity.class.getName();
	Handler dbOperationHandler;
	private NotificationManager notificationManager;
	/**
	 * Static, so it is shared by every instance. onCreate and onConfigurationChanged each
	 * overwrite it with the current language code.
	 */
	public  static String sDefSystemLanguage;
	
	/**
	 * Stays null until initiliseMAT runs. The advertising-id thread reads it after that point.
	 */
	public MobileAppTracker mobileAppTracker = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only OutOfMemoryError is caught. If it is thrown at any step, the remaining setup,
		// including routing and tracker init, is skipped and the error is only printed.
		try {
			setContentView(R.layout.splash_screen_activity);
			ImageView myImage = (ImageView) this.findViewById(R.id.rotateimageview);
			// Must be set before the database block and the manager constructors below, since all
			// of them read context.
			context = this;
			Animation myRotation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotator);
			myImage.startAnimation(myRotation);
			dbOperationHandler = new Handler();
			DradarioApplication Ca = (DradarioApplication) getApplication();
	        Ca.sendScreen(TAG);

			// Remove an older database copy and install the bundled one
			{
				String outFileName = context.getFilesDir().getAbsolutePath();
				// The files dir is /data/data/<pkg>/files, so cutting at the last "/" gives the
				// app folder, e.g. /data/data/<pkg>/databases/Dradario_DB_3.
				outFileName = outFileName.substring(0, outFileName.lastIndexOf("/"));
				outFileName = outFileName + "/databases/" + "Dradario_DB_3";
				Log.i("Tag", "Not First time Login");
				File f = new File(outFileName);

				// Only the first existing file of Dradario_DB_3, _4 and _5 is deleted. A later name
				// is checked only when every earlier one is absent.
				if (f.exists())
				{
					Log.i("Tag","Old File Esist");
					if (f.delete())
					{
						Log.i("Tag","Old File Deleted");
						// Fresh Dradario_DB_6 is copied in the background only after an older copy
						// was actually deleted.
						launchDBOperationDialogtoDeleteOldDB();
					}
				}
				else
				{
					outFileName = context.getFilesDir().getAbsolutePath();
					outFileName = outFileName.substring(0, outFileName.lastIndexOf("/"));
					outFileName = outFileName + "/databases/" + "Dradario_DB_4";
					Log.i("Tag", "Not First time Login");
					f = new File(outFileName);

					if (f.exists())
					{
						Log.i("Tag","Old File Esist");
						if (f.delete())
						{
							Log.i("Tag","Old File Deleted");
							launchDBOperationDialogtoDeleteOldDB();
						}
					}
					else
					{
						outFileName = context.getFilesDir().getAbsolutePath();
						outFileName = outFileName.substring(0, outFileName.lastIndexOf("/"));
						outFileName = outFileName + "/databases/" + "Dradario_DB_5";
						Log.i("Tag", "Not First time Login");
						f = new File(outFileName);

						if (f.exists())
						{
							Log.i("Tag","Old File Esist");
							if (f.delete())
							{
								Log.i("Tag","Old File Deleted");
								launchDBOperationDialogtoDeleteOldDB();
							}
						}
					}
				}
			}

			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						this.getPackageName(),
						PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
				}
			} catch (PackageManager.NameNotFoundException e) {

			} catch (NoSuchAlgorithmException e) {

			}

			// Java reports ISO 639 codes here, and older runtimes report Indonesian as "in", which
			// is the code setDeviceLanguage matches.
			sDefSystemLanguage = Locale.getDefault().getLanguage();
			Log.d("Language in on create: ", ""+sDefSystemLanguage);

			setDeviceLanguage(sDefSystemLanguage);

			notificationManager = new NotificationManager(context);

			// Get GCM id
			String gcmId = notificationManager.getRegistrationId(context);
			// Registration runs asynchronously, so the routing below does not wait for it. A
			// failed attempt stores nothing, and the next launch tries again.
			if (gcmId == null || gcmId.isEmpty()) {
				new RegisterGCMIdWithGoogleTask().execute();
			}

			String loginSource = SharedPreferenceManager.getLoginDetails(context);
			ProfileManager pm = new ProfileManager(context);
			// A stored login source marks a returning user. The splash starts the next screen and
			// finishes at once.
			if(loginSource!=null)
			{
				// Only a Twitter login whose current profile has no id goes to email verification.
				// Every other stored source goes to the landing page.
				if(loginSource.equalsIgnoreCase("Login_Method_TWITTER"))
				{
					if(pm.getCurrentProfile().getId() == null)
					{
						Intent intent = new Intent(context, EmailVerificationActivity.class);
						startActivity(intent);
						finish();
					}else
					{
						Intent intent = new Intent(context, LandingPageActivity.class);
						startActivity(intent);
					}
				}else
				{
					Intent intent = new Intent(context, LandingPageActivity.class);
					startActivity(intent);
				}
				finish();
			}else
			{
			    // With no stored login, the checklist setup and the copy-then-login thread start
			    // only on a first login.
			    if(SharedPreferenceManager.isFirstLogin(context))		
			    {
			    	addchecklistitems();
			    }	
			}
			// This is reached even after finish() has been called above, because finish() does not
			// end onCreate.
			initiliseMAT();
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}
	}

	/**
	 * Initializes the tracker, then marks the user as existing when either this is not the first
	 * login or a login source is stored. Either condition alone is enough.
	 */
	private void initiliseMAT()
	{
		MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
		mobileAppTracker = MobileAppTracker.getInstance();

		//To track update
		mobileAppTracker.setReferralSources(this);

		//To track update
		if(!SharedPreferenceManager.isFirstLogin(this)) {
			mobileAppTracker.setExistingUser(true);
		}
		String loginSource = SharedPreferenceManager.getLoginDetails(this);
		if(loginSource!=null)
		{
			mobileAppTracker.setExistingUser(true);
		}

		//get add id for google play
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					mobileAppTracker.setGoogleAdvertisingId( adInfo.getId(),adInfo.isLimitAdTrackingEnabled());
				} catch (IOException  | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

		super.onConfigurationChanged(newConfig);
		// Uses the locale from the new configuration, so the stored device locale follows a system
		// language change made while this screen is open.
		sDefSystemLanguage = newConfig.locale.getLanguage();
		Log.d("Language in configuration changed: ", "" + sDefSystemLanguage);
		Toast.makeText(context, "Lang conf: " + sDefSystemLanguage, Toast.LENGTH_LONG).show();
		setDeviceLanguage(sDefSystemLanguage);

	}
	/**
	 * Maps th to Thailand, in to Indonesia, my to Malasia and en to India. Any other code leaves
	 * the stored device locale unchanged.
	 */
	public void setDeviceLanguage(String sysLang)
	{
		if(sysLang.equalsIgnoreCase("th"))
		{
			SharedPreferenceManager.setDeviceLocale(context, "Thailand");

		}else if(sysLang.equalsIgnoreCase("in"))
		{
			SharedPreferenceManager.setDeviceLocale(context, "Indonesia");

		}else if(sysLang.equalsIgnoreCase("my"))
		{
			SharedPreferenceManager.setDeviceLocale(context, "Malasia");

		}else if(sysLang.equalsIgnoreCase("en"))
		{
			SharedPreferenceManager.setDeviceLocale(context, "India");
		}

	}
	/**
	 * Waits 5 s, copies the bundled database, waits 5 s more, then opens LoginActivity with a fade
	 * and finishes. If any step throws, including an interrupted sleep, the exception is swallowed
	 * and LoginActivity is not opened.
	 */
	private void launchDBOperationDialog() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					CopyDB("Dradario_DB_6");
					Thread.sleep(5000);

					Intent intentStartIngine = new Intent(context, LoginActivity.class);
					startActivity(intentStartIngine);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();

				} catch (Exception e) {
				}
			}
		});
		thread.start();

	}
	/**
	 * Follows the same 5 s / copy / 5 s sequence as launchDBOperationDialog but opens no next
	 * screen. It only applies the fade and finishes the splash.
	 */
	private void launchDBOperationDialogtoDeleteOldDB() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					CopyDB("Dradario_DB_6");
					Thread.sleep(5000);

					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();

				} catch (Exception e) {
				}
			}
		});
		thread.start();

	}
	
	private void addchecklistitems() {
		ChecklistDbHelper checklistdb = new ChecklistDbHelper(SplashScreenActivity.this);
		
		// The copy thread starts before the checklist database is opened and closed. Its first
		// 5-second sleep separates the two.
		launchDBOperationDialog();
		checklistdb.openToWrite();
		checklistdb.close();
	}
	
	/**
	 * Builds the same databases path as onCreate and overwrites that file with the named asset,
	 * 1024 bytes at a time. If the asset is missing, open throws an IOException, which is printed,
	 * and no output file is created.
	 */
	private void CopyDB(String DBname)
    {
        try {
            InputStream myInput = getAssets().open(DBname);
			String outFileName = context.getFilesDir().getAbsolutePath();
			outFileName = outFileName.substring(0, outFileName.lastIndexOf("/"));
			outFileName = outFileName + "/databases/" + DBname;
			Log.i("Tag", "Coping DB");
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream. The > 0 test also stops the loop on a
            // zero-length read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
			Log.i("Tag", "Coping DB Done");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Activates Facebook app-event logging on every resume, using the app id from resources
		// and the context set in onCreate.
		AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));
	}

	/**
	 * Registers with GCM off the main thread because register performs a blocking network call.
	 * The id is stored only when it is non-empty, so an empty or failed result leaves the onCreate
	 * check to retry on a later launch.
	 */
	private class RegisterGCMIdWithGoogleTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(context);
			try {
				// register is for GCM
				String regId = gcm.register("YOUR_GCM_SENDER_ID");

				if (regId != null && !regId.isEmpty()) {
					// shared preference save regId
					notificationManager.storeRegistrationId(context, regId);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
