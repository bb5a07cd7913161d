/*
 * Callback reporting a trip distance change with a safe-status code, status text and GPS location.
 */
package com.dradario.android.p1.listener;

import android.location.Location;

public interface TripDistanceChangeListner {
	public void onTripDistanceChange(int safeStatus, String status ,
                                     Location gpsLocation);
}
