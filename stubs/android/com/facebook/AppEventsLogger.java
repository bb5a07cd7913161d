// Stand-in for the Facebook Android SDK 3 AppEventsLogger (not the real SDK): app event logging is not
// rebuilt.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * Sends nothing, unlike the SDK, which logs an app activation event.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
