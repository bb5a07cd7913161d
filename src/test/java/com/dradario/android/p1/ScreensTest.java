/*
 * Opens every activity that the app's manifest declares, after a rider has signed in and a country
 * is chosen. Each activity gets the extras its callers pass, chosen by simple class name. A screen
 * fails if building it throws, or if it is not resumed, or if its finishing state is wrong: only
 * the splash screen is expected to be finishing. Failures are collected with their stack traces
 * and reported together in one assertion at the end, so a single run lists every broken screen.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Every Activity the manifest declares opens for a signed-in rider, with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		// Wait.backend is called first; the bundled database and the signed-in rider are set up
		// afterwards.
		Wait.backend();
		Context context = RuntimeEnvironment.getApplication();
		Wait.bundledDatabase();
		Profile rider = Wait.rider("Sam Screens", null);
		Wait.signIn(rider);
		// The rider's id goes into the profile_id and sender_id extras below.
		String profileId = rider.getId();
		// As SelectCountry stores the choice that the news feed and dashboard ask a new rider for.
		SharedPreferenceManager.setSelectedCountry(context, "Thailand");

		// GET_ACTIVITIES fills activities with every activity in the manifest that Robolectric
		// reads for the app.
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failures = new ArrayList<>();
		for (ActivityInfo info : activities) {
			Intent intent = new Intent(context, Class.forName(info.name));
			// Takes the simple class name, for example "TripListActivity" from
			// "com.x.TripListActivity", which the switch and the failure messages use.
			String screen = info.name.substring(info.name.lastIndexOf('.') + 1);
			switch (screen) {
			case "TripListActivity":
			case "BuddyListActivity":
			case "ClubListActivity":
			case "UserDashboardActivity":
			case "TripDetailActivity":
				intent.putExtra("profile_id", profileId);
				break;
			case "ClubDashboardActivity":
				// "club1" is a fixed club id; the screen only has to open with it, not find the
				// club.
				intent.putExtra("club_id", "club1");
				break;
			case "Chat_Activity":
				intent.putExtra("sender_id", profileId);
				break;
			case "BuddyChooseActivity":
				intent.putExtra("buddy_choose", "trip");
				break;
			case "BikeTipDetailActivity":
				// Row 0 is opened as if the first item of the tip and route lists were tapped.
				intent.putExtra("myclickedrow", 0);
				intent.putExtra("IsHealthTipEnabled", false);
				break;
			case "BestRouteDetailActivity":
				intent.putExtra("myclickedrow", 0);
				break;
			default:
				break;
			}
			try {
				Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
						.setup().get();
				// Idling lets posted work, such as the splash screen's hand-over, run before the
				// state is read.
				shadowOf(Looper.getMainLooper()).idle();
				// A signed-in rider's splash screen hands over to the landing page at once.
				if (!activity.isResumed() || activity.isFinishing() != screen.equals("SplashScreenActivity")) {
					// For example, a resumed LoginActivity that is not finishing passes, and a
					// splash screen that is resumed but not finishing fails.
					failures.add(screen + ": resumed " + activity.isResumed() + ", finishing " + activity.isFinishing());
				}
			} catch (Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				failures.add(screen + ": " + trace);
			}
		}
		// The failures are joined one per line as the message, so every broken screen shows in a
		// single report.
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}
}
