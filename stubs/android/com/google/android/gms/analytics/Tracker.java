// Stand-in for Google Analytics' Tracker (Play services), not the real SDK: analytics are not rebuilt, so
// hits are not sent anywhere; the stand-in only keeps the screen name of the last screen hit, which a test
// can read.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private static String lastScreenName;
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		lastScreenName = screenName;
	}

	public static String getLastScreenName() {
		return lastScreenName;
	}
}
