/*
 * Walks sign-in the way a launcher does: splash screen, then login with Facebook, Google or
 * Twitter, then the landing page, email verification or profile creation. Social logins are
 * answered through the system properties stub.facebook.account, stub.google.account and
 * stub.twitter.account, which a test sets before clicking a login button; clearAccounts removes
 * all three after every test so an account cannot leak into the next one. Outcomes are read from
 * the next started intent, the profile ProfileManager stores, the login method saved in shared
 * preferences, and toasts. Known riders are registered through Wait.rider, whose profile id serves
 * as the rider's email.
 */
package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dradario.android.p1.activity.EditProfileActivity;
import com.dradario.android.p1.activity.EmailVerificationActivity;
import com.dradario.android.p1.activity.LandingPageActivity;
import com.dradario.android.p1.activity.LoginActivity;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.activity.SelectCountry;
import com.dradario.android.p1.activity.SplashScreenActivity;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;


/** Start and sign-in, and the walk along the launcher's path. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void clearAccounts() {
		// Cleared after each test because system properties outlive the test that set them.
		System.clearProperty("stub.facebook.account");
		System.clearProperty("stub.google.account");
		System.clearProperty("stub.twitter.account");
	}

	/** First run and known rider: splash, login, landing page, as a new install runs. */
	@Test
	@Config(qualifiers = "th")
	public void firstRunWalksFromSplashThroughFacebookLoginToLandingPage() throws Exception {
		Wait.backend();
		String email = Wait.rider("Facebook Rider", null).getId();
		// The "th" qualifier gives a Thai locale, which is why the device-locale country read back
		// below is Thailand.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent login = Wait.nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The first start copies the bundled database from assets, so the stored file has the same
		// byte length as the asset.
		assertEquals(context.getAssets().open("Dradario_DB_6").readAllBytes().length,
				context.getDatabasePath("Dradario_DB_6").length());
		assertEquals("Thailand", SharedPreferenceManager.getDeviceLocale(context));
		String pushId = new NotificationManager(context).getRegistrationId(context);
		// The first start also registers for push, so a non-empty registration id is stored.
		assertFalse(pushId.isEmpty());

		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The Facebook property is "id,name,email"; the id is built from the email's hashCode so
		// that each rider gets a different one.
		System.setProperty("stub.facebook.account", "fb" + email.hashCode() + ",Facebook Rider," + email);
		loginActivity.findViewById(R.id.button_login_facebook).performClick();
		Intent landing = Wait.nextStarted(loginActivity);
		assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
		Profile stored = new ProfileManager(context).getCurrentProfile();
		assertEquals(email, stored.getId());
		assertEquals("Facebook Rider", stored.getName());
		// The login method is stored under the Facebook key, which a later splash screen reads.
		assertEquals("Login_Method_FB", SharedPreferenceManager.getLoginDetails(context));

		Activity landingPage = Robolectric.buildActivity(LandingPageActivity.class, landing).setup().get();
		assertFalse(landingPage.isFinishing());
		// a new install has no country yet: the landing page asks for one
		assertEquals(SelectCountry.class.getName(), Wait.nextStarted(landingPage).getComponent().getClassName());
	}

	/** Returning rider: a saved login goes straight on; Twitter without a profile id verifies an email. */
	@Test
	public void splashWithSavedLoginSkipsLogin() {
		Wait.backend();
		SharedPreferenceManager.saveLoginDetails(context, "Login_Method_GOOGLE");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The next started activity is read without waiting, so the splash screen with a saved
		// login hands over during setup itself.
		assertEquals(LandingPageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The same splash screen, with Twitter saved instead of Google, goes to email
		// verification.
		SharedPreferenceManager.saveLoginDetails(context, "Login_Method_TWITTER");
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(EmailVerificationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** A Facebook rider the backend does not know is sent on to create a profile. */
	@Test
	public void facebookLoginOfUnknownRiderOpensProfileCreation() {
		Wait.backend();
		// A random address makes sure the backend has no rider with this email.
		String email = "new" + UUID.randomUUID() + "@example.com";
		System.setProperty("stub.facebook.account", "fb1,New Rider," + email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_facebook).performClick();
		Intent landing = Wait.nextStarted(login);
		assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
		// The landing page still opens, but the stored current profile has a null id.
		assertNull(new ProfileManager(context).getCurrentProfile().getId());
	}

	/** Google+ signs in a known rider the same way. */
	@Test
	public void googleLoginOpensLandingPage() {
		Wait.backend();
		String email = Wait.rider("Google Rider", null).getId();
		// The Google property holds only the email.
		System.setProperty("stub.google.account", email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_google).performClick();
		assertEquals(LandingPageActivity.class.getName(), Wait.nextStarted(login).getComponent().getClassName());
		assertEquals("Google Rider", new ProfileManager(context).getCurrentProfile().getName());
		assertEquals("Login_Method_GOOGLE", SharedPreferenceManager.getLoginDetails(context));
	}

	/** Twitter denied, the login fails and stays; Twitter's stand-in account without a profile verifies an email. */
	@Test
	public void twitterLoginOpensEmailVerification() {
		Wait.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No Twitter property is set, so the login is denied; the toast is waited for, not read at
		// once.
		login.findViewById(R.id.button_login_twitter).performClick();
		Wait.until(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// The account "7,twitter_rider" is saved as twitter_id "twitter7", the id with "twitter"
		// in front.
		assertEquals(EmailVerificationActivity.class.getName(), twitterSignIn("7,twitter_rider").getComponent().getClassName());
		assertEquals("twitter7", SharedPreferenceManager.getString(context, "twitter_id"));
	}

	/** After Twitter sign-in: a malformed email is refused, an unknown one fills a new profile, a known one is linked. */
	@Test
	public void emailVerificationLinksKnownEmailOrCreatesProfile() {
		Wait.backend();
		// The unsigned shift drops the sign bit, so the id is never negative; for example,
		// 0x8000000000000005 becomes 0x4000000000000002.
		long id = UUID.randomUUID().getMostSignificantBits() >>> 1;
		Intent verification = twitterSignIn(id + ",twitter_rider");
		// "rider@" is malformed, so the invalid-email toast is shown and nothing is started.
		assertNull(shadowOf(verify(verification, "rider@")).getNextStartedActivity());
		assertEquals(context.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

		String unknown = "new" + UUID.randomUUID() + "@example.com";
		// An unknown email opens the profile form with that email already filled in.
		Intent edit = Wait.nextStarted(verify(verification, unknown));
		EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
		assertEquals(unknown, ((EditText) form.findViewById(R.id.editText_edit_profile_email)).getText().toString());

		// A known email goes on to the dashboard, and the backend profile then carries the Twitter
		// id from the login.
		String email = Wait.rider("Twitter Rider", null).getId();
		assertEquals(NewMyDashboardActivity.class.getName(), Wait.nextStarted(verify(verification, email)).getComponent().getClassName());
		assertEquals("twitter" + id, profileOnBackend(email).getTwitterId());
		assertEquals(email, new ProfileManager(context).getCurrentProfile().getId());
	}

	/** Logs in with Twitter as the stand-in's account ("id,screen name") and gives the screen the login opens. */
	private Intent twitterSignIn(String account) {
		// The property is set before the activity is built and the button clicked, so the login
		// sees it on the click.
		System.setProperty("stub.twitter.account", account);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_twitter).performClick();
		return Wait.nextStarted(login);
	}

	/**
	 * Each call builds a fresh verification screen from the same intent; it is returned so the
	 * caller can read what it started.
	 */
	private EmailVerificationActivity verify(Intent intent, String email) {
		EmailVerificationActivity verification = Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup().get();
		((EditText) verification.findViewById(R.id.editText_email_verification_activity)).setText(email);
		verification.findViewById(R.id.button_email_verification_activity_proceed).performClick();
		return verification;
	}

	private Profile profileOnBackend(String email) {
		// Asks the backend for the profile by email through ProfileManager's listener API, with
		// Wait.call giving back the profile the listener receives.
		return Wait.call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(email, l));
	}
}
