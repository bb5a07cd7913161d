package com.dradario.android.p1.activity;

import android.app.Application;

import com.dradario.android.p1.error.CastroReportSender;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: sets up crash reporting (ACRA, whose reports CastroReportSender stores on
 * Parse) and sends the screen hits of the screens to the analytics tracker.
 */
@ReportsCrashes(formKey = "")
public class DradarioApplication extends Application {

	/**
	 * ACRA and Parse keep process-wide state and refuse a second set-up, so they are set up only
	 * by the first application object of the process.
	 */
	private static boolean isCrashReportingSetUp = false;

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!isCrashReportingSetUp) {
			isCrashReportingSetUp = true;
			// The report sender is set right after init, so reports from then on go through
			// CastroReportSender.
			ACRA.init(this);
			ACRA.getErrorReporter().setReportSender(new CastroReportSender());
			Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		}
	}

	/**
	 * Sends a screen view hit; every screen passes its TAG as the screen name.
	 */
	public synchronized void sendScreen(String screenName) {
		// The tracker is made on the first screen hit and reused after that; synchronized keeps
		// two callers from making two.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
		}
		// The screen name stays set on the tracker, and the hit sent next carries it.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
