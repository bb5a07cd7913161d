/*
 * Callback for trip service-status changes and for detail updates that carry status text and a GPS
 * location.
 */
package com.dradario.android.p1.listener;

import android.location.Location;

public  interface TripDetailsChangeListner {
	public void onServiceStatusChange(int safeStatus);
	public void updateTripDetail(int safeStatus ,String status, Location gpsLocation);
}
