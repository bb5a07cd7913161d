package com.dradario.android.p1.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.dradario.android.p1.listener.TripDetailsChangeListner;

/**
 * Measures the running trip from GPS fixes: the metres between consecutive fixes and the running
 * time in seconds, both cumulative and without the paused time. Every fix is reported to the
 * listener (TripDistanceManager) through updateTripDetail; GPS being switched off is reported as
 * status 1.
 */
public class TripDistanceCalculatorService extends Service implements LocationListener {

	private static final int STATUS_GPS_DISABLED = 1;

	private static TripDetailsChangeListner tripDetailsChangeListner;

	private final IBinder binder = new TripServiceBinder();
	private LocationManager locationManager;
	private Location lastLocation;
	/**
	 * Cumulative over all running periods and only reset by start. It is truncated to whole metres
	 * when reported.
	 */
	private double distanceInMeters;
	/** Running time of the periods before the last pause. */
	private long runningTimeMillis;
	private long runningSince;
	private boolean isRunning = false;

	public class TripServiceBinder extends Binder {
		public TripDistanceCalculatorService getService() {
			return TripDistanceCalculatorService.this;
		}
	}

	/**
	 * Static so that the listener can be set before the service is bound.
	 */
	public static void addstatusListener(TripDetailsChangeListner listener) {
		tripDetailsChangeListner = listener;
	}

	/**
	 * The destination of the running trip is not kept: arriving there is reported by the proximity
	 * alert that TripDetailActivity sets.
	 */
	public static void setTargetLatLong(double latitude, double longitude) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Starts measuring a new trip from zero.
	 * 
	 * @throws IllegalStateException when GPS is switched off
	 */
	public void start() {
		// Both totals restart at zero. resume skips this, so pauses keep the totals.
		distanceInMeters = 0;
		runningTimeMillis = 0;
		requestUpdates();
	}

	public void pause() {
		stopUpdates();
	}

	/**
	 * @throws IllegalStateException when GPS is switched off
	 */
	public void resume() {
		requestUpdates();
	}

	public void stop() {
		stopUpdates();
	}

	private void requestUpdates() {
		// Thrown before any state changes, so a failed start or resume leaves the service paused.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			throw new IllegalStateException("GPS is disabled");
		}
		// A second start or resume while running neither re-registers nor resets runningSince.
		if (!isRunning) {
			// The first fix after a start or resume only sets the point to measure from, so the
			// way covered while paused is not counted.
			lastLocation = null;
			runningSince = SystemClock.elapsedRealtime();
			isRunning = true;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
		}
	}

	private void stopUpdates() {
		if (isRunning) {
			locationManager.removeUpdates(this);
			// Adds the period that just ended. For example, 60000 ms stored plus a 30000 ms period
			// gives 90000 ms.
			runningTimeMillis += SystemClock.elapsedRealtime() - runningSince;
			isRunning = false;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes queued before removeUpdates took effect are dropped, so paused time adds no
		// distance.
		if (!isRunning) {
			return;
		}
		if (lastLocation != null) {
			distanceInMeters += lastLocation.distanceTo(location);
		}
		lastLocation = location;
		// Stored periods plus the current one, in whole seconds. For example, 60000 ms plus 30500
		// ms gives 90 s.
		long totalSeconds = (runningTimeMillis + SystemClock.elapsedRealtime() - runningSince) / 1000;
		if (tripDetailsChangeListner != null) {
			tripDetailsChangeListner.updateTripDetail((int) distanceInMeters, String.valueOf(totalSeconds), location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only GPS matters, because updates are requested from that provider alone.
		if (LocationManager.GPS_PROVIDER.equals(provider) && tripDetailsChangeListner != null) {
			tripDetailsChangeListner.onServiceStatusChange(STATUS_GPS_DISABLED);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the location updates so the destroyed service gets no more fixes.
		stopUpdates();
	}
}
