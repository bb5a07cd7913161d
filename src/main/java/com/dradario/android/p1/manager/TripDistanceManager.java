/*
 * Process-wide singleton that starts and binds TripDistanceCalculatorService, passes start, pause,
 * resume and stop commands to it, and receives its progress through the TripDetailsChangeListner
 * callbacks. Each update caches the latest distance, time and location in static fields and
 * notifies the one registered listener. It then adds these values to profile totals captured at
 * start, saves the profile locally and sends it through ProfileManager, and stores the active trip
 * and sends a UserTripDetail through TripManager. When a send reports no connection, an
 * OfflineMode row is queued, and that row is deleted by id once a send completes.
 */
package com.dradario.android.p1.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.OfflineDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.listener.TripDetailsChangeListner;
import com.dradario.android.p1.listener.TripDistanceChangeListner;
import com.dradario.android.p1.model.OfflineMode;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.dradario.android.p1.service.TripDistanceCalculatorService;
import com.drarofen.android.sharedlib.model.CustomError;

public class TripDistanceManager implements TripDetailsChangeListner{

	private static final String TAG = TripDistanceManager.class.getName();

	/**
	 * Created on the first getTripDistanceManager call and then shared by every caller.
	 */
	private static TripDistanceManager tripDistancemanager;
	Context mContext;
	private boolean isPaused = false;
	private TripDistanceCalculatorService locationService = null;

	/**
	 * Static so other code can read it; startService and stopService flip it rather than set it,
	 * so it stays right only while starts and stops alternate.
	 */
	public static boolean isCalculatingDistance = false;

	public static final int REACHED_DSTINITION = 102;

	public static final int GPS_SWITCHED_OFF = 102;
	/**
	 * Values assigned in this class: 0 stopped, 1 running, 2 paused, 3 resumed.
	 */
	public static int serviceState;

	TripDistanceChangeListner tripDistanceChangeListner;
	
	static double TargetLat, TargetLong;
	
	/**
	 * Static copies of the latest progress, so a listener added later through addListener gets the
	 * last known values at once.
	 */
	static int LatestDistanceInMeters;
	static String Latesttime;
	static Location Latestlocation;

	int time = 60;
	
	private TripDistanceManager(
			Activity aInstance,
			TripDistanceChangeListner aTripDistanceChangeListner) {
		super();
		this.tripDistanceChangeListner = aTripDistanceChangeListner;
		// Keeps the application context rather than the activity, since the singleton outlives any
		// one screen.
		mContext = aInstance.getApplicationContext();
		
		init();
	}
	
	/**
	 * locationService stays null until the bind completes, so the null-checked calls below
	 * silently skip the service before then; disconnection leaves the old reference in place.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			locationService = ((TripDistanceCalculatorService.TripServiceBinder)service).getService();
		}
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};
	
	/**
	 * The activity and listener are used only on the first call; later calls ignore them, so use
	 * addListener to replace the listener.
	 */
	public static TripDistanceManager getTripDistanceManager(
			Activity aInstacne,
			TripDistanceChangeListner aTripDistanceChangeListner) {
		if (tripDistancemanager == null) {
			tripDistancemanager = new TripDistanceManager(aInstacne, aTripDistanceChangeListner);
		}
		return tripDistancemanager;
	}

	static Intent serviceStart;
	TripDBHelper tripDBHelper;
	TripManager tripManager;
	int previousRoadFor;
	double previousBurntRubber;
	
	String prvOnRoadFor,prvBurntrubberFor;
	
	ProfileManager profileManager;
	
	OfflineDBHelper offlineDbHelper;
	
	/**
	 * Starting the service keeps it alive apart from the binding, while bindService with
	 * BIND_AUTO_CREATE delivers the instance through serviceConn. Registering first means status
	 * changes reach this object from the start.
	 */
	void init()
	{
		TripDistanceCalculatorService.addstatusListener(this);
		serviceStart = new Intent (mContext, TripDistanceCalculatorService.class);
		mContext.startService(serviceStart);
		mContext.bindService(serviceStart, serviceConn, Context.BIND_AUTO_CREATE);
		
		tripDBHelper = new TripDBHelper(mContext);
		
		offlineDbHelper = new OfflineDBHelper(mContext);
		
		profileManager = new ProfileManager(mContext);
		
		tripManager = new TripManager(mContext);
	}
	
	/**
	 * Captures the profile's totals before the trip as baselines that updateTripDetail adds to. A
	 * null or empty on-road value leaves previousRoadFor as it was, while an empty burnt-rubber
	 * value resets it to 0.0; for example "120" gives previousRoadFor 120.
	 */
	private void updateInitialProfileDetails(){
		if(profileManager == null){
			profileManager = new ProfileManager(mContext);
		}
		Profile currentprofile = profileManager.getCurrentProfile();
		prvOnRoadFor = currentprofile.getOnTheRoadFor();
		if(prvOnRoadFor != null && !prvOnRoadFor.equalsIgnoreCase("")){
			previousRoadFor = Integer.valueOf(prvOnRoadFor); 
		}else{
			prvOnRoadFor = "0";
		}
		
	
		prvBurntrubberFor = currentprofile.getBurntRubberFor();
		if(prvBurntrubberFor != null && !prvBurntrubberFor.equalsIgnoreCase("")){
			previousBurntRubber = Double.valueOf(prvBurntrubberFor);
		}else{
			previousBurntRubber = 0.0;
		}
	}

	/**
	 * The cached progress is cleared so a listener added later does not see the previous trip's
	 * figures. This calls the bound instance directly, so it relies on onServiceConnected having
	 * run.
	 */
	public void startService(double destlatitude, double destLongitude) {
		TripDistanceCalculatorService.setTargetLatLong(destlatitude, destLongitude);

		try {
			isCalculatingDistance = !isCalculatingDistance;
			updateInitialProfileDetails();
				locationService.start();
				LatestDistanceInMeters=0;
				Latesttime="";
				Latestlocation=null;
				serviceState = 1; //Running
		} catch (IllegalStateException e) {
			// Equivalent to negating the flag, which undoes the flip made at the top of the try
			// block.
			isCalculatingDistance = !isCalculatingDistance ? true : false;
			isGpsDisabled();
		}	
	}
	
	/**
	 * Drops the listener so the screen stops getting callbacks while paused; the caller must use
	 * addListener again after resuming.
	 */
	public void pauseService(){
		isPaused  = !isPaused;
		if (locationService != null) {
			locationService.pause();
		}
		serviceState = 2;  //paused
		this.removeListener();
	}
	
	public void resumeService(){
		try {
			isPaused  = !isPaused;
			serviceState = 3; //Resumed
			if (locationService != null) {
				locationService.resume();
			}
		} catch (IllegalStateException e) {
			// Undoes the isPaused toggle, so a failed resume leaves the paused state unchanged.
			isPaused = isPaused ? false : true;
			if(isGpsDisabled()){
				Toast.makeText(mContext, mContext.getString(R.string.gps_disabled), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void stopService(){
		isCalculatingDistance = !isCalculatingDistance;
		serviceState = 0; //Stopped
		this.removeListener();
		if (locationService != null) {
			locationService.stop();
		}
	}
	
	/**
	 * Replaces the single listener and pushes the cached values right away, so aListener must not
	 * be null; before any start, Latesttime is still null.
	 */
	public void addListener(TripDistanceChangeListner aListener) {
		tripDistanceChangeListner = aListener;
		tripDistanceChangeListner.onTripDistanceChange(LatestDistanceInMeters, Latesttime,
				Latestlocation);		
	}

	public void removeListener() {
		tripDistanceChangeListner = null;
	}
	
	@Override
	public void onServiceStatusChange(int aStatus) {
		// Status 1 shows the gps_disabled message, but only while a trip is being calculated.
		if (aStatus == 1) {
			if (isCalculatingDistance) {
				Toast.makeText(mContext, mContext.getString(R.string.gps_disabled), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void updateTripDetail(final int newDistanceInMeters, final String totalTime,
			Location location) {
		
		LatestDistanceInMeters = newDistanceInMeters;
		Latesttime=totalTime;
		Latestlocation=location;
		if (tripDistanceChangeListner != null) {
			tripDistanceChangeListner.onTripDistanceChange(newDistanceInMeters, totalTime,
				location);
		}
		// Trip-wide totals from the service: distance in meters and a time string.
		final String distsanceTravelled = String.valueOf(newDistanceInMeters);
		
		if(profileManager == null){
			profileManager = new ProfileManager(mContext);
		}
		Profile currentprofile = profileManager.getCurrentProfile();
		
		
		// totalTime must parse as an integer or Integer.valueOf throws. Example: baseline 120 plus
		// "30" stores "150". Because the baseline is fixed at start, repeated updates never double
		// count.
		int currentRoadfor = previousRoadFor + Integer.valueOf(totalTime);
		String UpdatedonontheRoadFor = String.valueOf(currentRoadfor);
		currentprofile.setOnTheRoadFor(UpdatedonontheRoadFor);
		
		
		// Example: baseline 1500.0 plus 250 meters stores "1750.0".
		double currentBurnRubber = previousBurntRubber + newDistanceInMeters;
		String updatedBurntRubber = String.valueOf(currentBurnRubber);
		currentprofile.setBurntRubberFor(updatedBurntRubber);
		
		// The profile is saved locally before the remote send, so the local copy holds the totals
		// even if the send fails.
		ProfileDBHelper profileDBHelper = new ProfileDBHelper(mContext);
		profileDBHelper.insertOrUpdate(currentprofile);
		
		
		updateProfileForTripProgress(currentprofile);
		
		// The trip stores only this trip's totals, not the profile sums, and is skipped when no
		// active trip exists.
		Trip activeTrip = this.getActiveTrip();
		if(activeTrip != null){
			activeTrip.setDistanceTravelled(distsanceTravelled);
			activeTrip.setTimeTravelled(totalTime);
			
			if(tripDBHelper == null){
				tripDBHelper = new TripDBHelper(mContext);
			}
			tripDBHelper.insertOrUpdate(activeTrip);
			
			final UserTripDetail userTripDetail = new UserTripDetail();
			userTripDetail.setProfileId(currentprofile.getId());
			userTripDetail.setDistanceTravelled(distsanceTravelled);
			userTripDetail.setTripId(activeTrip.getTripId());
			userTripDetail.setTimeTravelled(totalTime);
			
			updateUsertrip(userTripDetail);
		}
		
		
	}
	
	/**
	 * With no connection, the profile id is queued with type "Profile"; on completion, that id is
	 * removed from the offline table, and failures are only logged.
	 */
	public void updateProfileForTripProgress(final Profile currentprofile){
		if(profileManager == null){
			profileManager = new ProfileManager(mContext);
		}
		this.profileManager.updateUser(currentprofile, new CustomListener.RequestListener() {
			
			@Override
			public void onNoConnectionAvailable() {
				if(offlineDbHelper == null){
					offlineDbHelper = new OfflineDBHelper(mContext);
				}
				OfflineMode offlineMode = new OfflineMode();
				offlineMode.setId(currentprofile.getId());
				offlineMode.setType("Profile");
				offlineDbHelper.insertOrUpdate(offlineMode);
				
				
			}
			
			@Override
			public void onFailed(CustomError aError) {
				if (aError != null && aError.getErrorMessage() != null) {
					Log.i(TAG, "getUserTrips onFailed :" + aError.getErrorMessage());
				}
			}
			
			@Override
			public void onComplete() {
				if(offlineDbHelper == null){
					offlineDbHelper = new OfflineDBHelper(mContext);
				}
				offlineDbHelper.delete(currentprofile.getId());
				
			}
		});
	
		
	}
	
	/**
	 * Same pattern as the profile send, but the queued row is keyed by trip id, carries the
	 * profile id and has type "TRIP"; completion deletes by trip id.
	 */
	public void updateUsertrip(final UserTripDetail userTripDetail){
		
		if(tripManager == null){
			tripManager = new TripManager(mContext);
		}
		tripManager.updateUserTripDetail(userTripDetail, new CustomListener.RequestListener() {
			
			@Override
			public void onNoConnectionAvailable() {
				if(offlineDbHelper == null){
					offlineDbHelper = new OfflineDBHelper(mContext);
				}
				OfflineMode offlineMode = new OfflineMode();
				
				offlineMode.setId(userTripDetail.getTripId());
				offlineMode.setTripProfileId(userTripDetail.getProfileId());
				offlineMode.setType("TRIP");
				offlineDbHelper.insertOrUpdate(offlineMode);
				
				
			}
			
			@Override
			public void onFailed(CustomError aError) {
				if (aError != null && aError.getErrorMessage() != null) {
					Log.i(TAG, "getUserTrips onFailed :" + aError.getErrorMessage());
				}
			}
			
			@Override
			public void onComplete() {
				if(offlineDbHelper == null){
					offlineDbHelper = new OfflineDBHelper(mContext);
				}
				
				offlineDbHelper.delete(userTripDetail.getTripId());
				
				
			}
		});
		
	}
	
	/**
	 * Reads the active trip from the local database; the result may be null, which
	 * updateTripDetail checks.
	 */
	private Trip getActiveTrip(){
		
		if(tripDBHelper == null){
			tripDBHelper = new TripDBHelper(mContext);
		}
		return tripDBHelper.getActiveTrip();
		
	}
	
	/**
	 * Checks only the GPS provider, so network location being on still counts as disabled.
	 */
	public boolean isGpsDisabled() {
               LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	}
	
	
}
