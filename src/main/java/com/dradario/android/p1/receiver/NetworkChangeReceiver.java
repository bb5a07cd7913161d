/*
 * Replays changes saved while offline once the network returns. Each broadcast that finds the
 * network available reads the pending offline records, loads the matching profile or trip from the
 * local database and uploads it through ProfileManager or TripManager. A record is deleted only
 * from the success callback, so failed or unanswered uploads stay queued for the next broadcast.
 * Helpers and managers are created lazily from the application context stored in onReceive, which
 * updateOfflineChanges and both update methods rely on.
 */
package com.dradario.android.p1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradario.android.p1.dbcontroller.OfflineDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.dbcontroller.TripDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.OfflineMode;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.UserTripDetail;
import com.drarofen.android.sharedlib.http.NetworkManager;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver{
	
	private static final String TAG = NetworkChangeReceiver.class.getName();
	
	Context mContext;
	OfflineDBHelper offlineDbHelper;
	ProfileManager profileManager;
	ProfileDBHelper profileDbHelper;
	TripManager tripManager;
	TripDBHelper tripDBHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before updateOfflineChanges runs, since every lazily created helper and manager
		// is built from this context.
		mContext = context.getApplicationContext();
		boolean isNetworkAvailable= NetworkManager.isNetworkAvailable(context, false);
		if (isNetworkAvailable) {
			updateOfflineChanges();
		} 
	}
	
	private void updateOfflineChanges(){
		if(offlineDbHelper == null)
			offlineDbHelper = new OfflineDBHelper(mContext);
		if(profileDbHelper == null)
			profileDbHelper = new ProfileDBHelper(mContext);
		if(tripDBHelper == null)
			tripDBHelper = new TripDBHelper(mContext);
		
		// Type matching ignores case; records of any other type are skipped and remain in the
		// offline table.
		ArrayList<OfflineMode> offlineRecords = offlineDbHelper.getOfflineUpdatedData();
		for(int i =0 ; i<offlineRecords.size(); i++) {
			OfflineMode offlineRecord = offlineRecords.get(i);
			if(offlineRecord.getType().equalsIgnoreCase("Profile")) {
				// The offline record id is used directly as the profile id, and the same id is
				// later passed to delete.
				Profile profile = profileDbHelper.getProfile(offlineRecord.getId());
				updateProfileForTripProgress(profile);
			}
			else if(offlineRecord.getType().equalsIgnoreCase("TRIP")) {
				Trip offlinetrip  = tripDBHelper.getTripDetails(offlineRecord.getId());
				
				UserTripDetail userTripDetail = new UserTripDetail();
				// If the trip is no longer in the local table, nothing is sent and the offline
				// record is left in place.
				if(offlinetrip!=null) {
					userTripDetail.setDistanceTravelled(offlinetrip.getDistanceTravelled());
					// The profile id comes from the offline record, not from the stored trip.
					userTripDetail.setProfileId(offlineRecord.getTripProfileId());
					userTripDetail.setTimeTravelled(offlinetrip.getTimeTravelled());
					userTripDetail.setTripId(offlinetrip.getTripId());
					userTripDetail.setTripStatus(offlinetrip.getStatus());
						
					updateUsertrip(userTripDetail);
				}
			}
		}
	}
	
	public void updateProfileForTripProgress(final Profile currentprofile){
		if(profileManager == null)
			profileManager  = new ProfileManager(mContext);
		
		profileManager.updateUser(currentprofile, new CustomListener.RequestListener() {
			@Override
			public void onNoConnectionAvailable() {
			}
			@Override
			public void onComplete() {
				if(offlineDbHelper == null)
					offlineDbHelper = new OfflineDBHelper(mContext);
				// Success removes the queued record by profile id; onFailed and
				// onNoConnectionAvailable leave it for a later broadcast.
				offlineDbHelper.delete(currentprofile.getId());
			}
			
			@Override
			public void onFailed(CustomError customError) {
			}
		});
	}
	
	public void updateUsertrip(final UserTripDetail userTripDetail){
		
		if(tripManager == null)
			tripManager  = new TripManager(mContext);
		
		tripManager.updateUserTripDetail(userTripDetail, new CustomListener.RequestListener() {
			
			@Override
			public void onNoConnectionAvailable() {
			}
			@Override
			public void onFailed(CustomError customError) {
				if(customError != null && customError.getErrorMessage() != null)
					Log.i(TAG, customError.getErrorMessage());
			}
			
			@Override
			public void onComplete() {
				if(offlineDbHelper == null)
					offlineDbHelper = new OfflineDBHelper(mContext);
				// Without a trip id nothing is deleted, so the record is replayed on the next
				// broadcast.
				if(userTripDetail.getTripId() !=null)
					offlineDbHelper.delete(userTripDetail.getTripId());
			}
		});
	}
}
