// Stand-in for MobileAppTracker (MAT SDK 3), not the real SDK: ad tracking is not rebuilt, so the setters
// only accept their values.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

	private static MobileAppTracker instance;

	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		if (instance == null) {
			instance = new MobileAppTracker();
		}
		return instance;
	}

	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	public void setReferralSources(Activity activity) {
	}

	public void setExistingUser(boolean existingUser) {
	}

	public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
	}
}
