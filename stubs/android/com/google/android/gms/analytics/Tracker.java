// Stand-in for Google Analytics' Tracker (Play services), not the real SDK: analytics are not rebuilt, so
// hits are not sent anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
