/*
 * Keeps the CPU awake and reports the current profile's position through
 * NearByBikersManager.updateMyLocation, both on a 15-minute schedule and whenever a new fix
 * arrives. onCreate takes a partial wake lock, seeds `location` from the last known fix and reads
 * the profile id. onStartCommand starts the repeating push task, and onLocationChanged stores each
 * fix and pushes it at once. onDestroy stops the scheduler and location updates and releases the
 * wake lock, so these three parts share `location`, `strProfileId` and `locationManager`.
 */
package com.dradario.android.p1.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.NearByBikersManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushCoordinatesService extends Service implements
		LocationListener {

	private CameraUpdate yourLocation;
	static final String MY_ACTION = "MY_ACTION";
	static Marker marker;
	LatLng coordinate;
	LocationManager locationManager;
	private Location location;
	private ProfileManager objProfileManager;
	ProgressDialog progressDialog;
	String strProfileId;
	PowerManager.WakeLock wakeLock;
	private ScheduledExecutorService scheduler;

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		Log.d("in my service pushcoordinates", "in my service pushcoordinates");
		// A partial wake lock keeps the CPU running with the screen off so the scheduled pushes
		// keep firing. It is released only in onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
		wakeLock.acquire();
		MapsInitializer.initialize(this);
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Providers are tried in the order GPS, network, passive. For example, if GPS has no
		// cached fix but network does, the network fix is used and the passive provider is never
		// queried.
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		if (location == null)

		{
			yourLocation = CameraUpdateFactory
					.newLatLngZoom(coordinate, 20.0f);
			// A zero interval and zero distance ask for GPS fixes as often as the provider
			// delivers them. onLocationChanged removes this request after the first non-null fix.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0L, 0.0f, this);
		} else {
			coordinate = new LatLng(location.getLatitude(),
					location.getLongitude());
			yourLocation = CameraUpdateFactory
					.newLatLngZoom(coordinate, 20.0f);

		}
		
		if (getApplicationContext() != null) {
			objProfileManager = new ProfileManager(getApplicationContext());
			// If the profile has no id, strProfileId stays null and every later push passes a null
			// profile id.
			if (objProfileManager != null
					&& objProfileManager.getCurrentProfile().getId() != null) {
				strProfileId = objProfileManager.getCurrentProfile().getId()
						.trim().toString();
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The first push runs immediately (initial delay 0) and then repeats every 15 minutes. It
		// sends the `location` field, which onLocationChanged refreshes from the single update
		// requested on each run. If that field is null, the run pushes nothing.
		if (scheduler != null) {
			// Shutting down any earlier scheduler keeps repeated start commands from stacking
			// tasks, and each start restarts the cycle.
			scheduler.shutdownNow();
		}
		scheduler = java.util.concurrent.Executors
				.newSingleThreadScheduledExecutor();
		// Push the last known position every 15 minutes
		scheduler.scheduleAtFixedRate(new Runnable() {
			public void run() {
				// The requested fix arrives later on the main looper. The push just below
				// therefore sends the previously stored fix, and the new one is pushed by
				// onLocationChanged when it comes in.
				locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
						PushCoordinatesService.this, Looper.getMainLooper());
				if (location != null) {
					updateMyLocation(strProfileId,
							String.valueOf(location.getLatitude()),
							String.valueOf(location.getLongitude()));
				}
			}
		}, 0, 15, TimeUnit.MINUTES);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		locationManager.removeUpdates(this);
		// Releasing a reference-counted wake lock that is not held throws, so the release is
		// guarded.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onLocationChanged(final Location currentLocation) {
		if (currentLocation != null) {
			// Removing updates stops the continuous GPS request from onCreate once a fix arrives.
			locationManager.removeUpdates(this);
			location = currentLocation;
			yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(
					currentLocation.getLatitude(),
					currentLocation.getLongitude()), 18f);
			// `marker` is static, so it is shared by every instance of this service.
			if (marker != null) {
				marker.remove();
			}
			updateMyLocation(strProfileId,
					String.valueOf(currentLocation.getLatitude()),
					String.valueOf(currentLocation.getLongitude()));
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * A new NearByBikersManager is built for each push, and the coordinates are passed as decimal
	 * strings. The listener only dismisses progressDialog on no connection or failure and does
	 * nothing on success.
	 */
	public void updateMyLocation(String profId, String lat, String lng) {
		NearByBikersManager objNearByBikersManager = new NearByBikersManager(
				getApplicationContext());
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
					public void onFailed(CustomError objCustomError) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onComplete() {

					}
				});
	}

}
