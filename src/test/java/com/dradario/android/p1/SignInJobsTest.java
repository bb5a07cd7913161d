package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import backend.Backend;

/** Issue 10 jobs 1-4 (start and sign-in), and issue 7's walk along the launcher's path. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void clearAccounts() {
		System.clearProperty("stub.facebook.account");
		System.clearProperty("stub.google.account");
	}

	/** Job 1 (first run), job 2 (known rider) and issue 7: splash, login, landing page, as a new install runs. */
	@Test
	@Config(qualifiers = "th")
	public void firstRunWalksFromSplashThroughFacebookLoginToLandingPage() throws Exception {
		Wait.backend();
		String email = rider("Facebook Rider");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.rotateimageview));
		Intent login = next(splash);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(context.getAssets().open("Dradario_DB_6").readAllBytes().length,
				context.getDatabasePath("Dradario_DB_6").length());
		assertEquals("Thailand", SharedPreferenceManager.getDeviceLocale(context));
		String pushId = new NotificationManager(context).getRegistrationId(context);
		assertFalse(pushId.isEmpty());

		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertNotNull(loginActivity.findViewById(R.id.button_login_twitter));
		assertNotNull(loginActivity.findViewById(R.id.button_login_google));
		System.setProperty("stub.facebook.account", "fb" + email.hashCode() + ",Facebook Rider," + email);
		loginActivity.findViewById(R.id.button_login_facebook).performClick();
		Intent landing = next(loginActivity);
		assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
		Profile stored = new ProfileManager(context).getCurrentProfile();
		assertEquals(email, stored.getId());
		assertEquals("Facebook Rider", stored.getName());
		assertEquals("Login_Method_FB", SharedPreferenceManager.getLoginDetails(context));
		assertEquals(pushId, backendGcmIds().get(email));

		Activity landingPage = Robolectric.buildActivity(LandingPageActivity.class, landing).setup().get();
		assertFalse(landingPage.isFinishing());
		assertNotNull(landingPage.findViewById(R.id.pager));
		assertNotNull(landingPage.findViewById(R.id.linear_feed_social_button));
		assertNotNull(landingPage.findViewById(R.id.linear_feed_request_button));
	}

	/** Job 1 (returning rider): a saved login goes straight on; Twitter without a profile id verifies an email. */
	@Test
	public void splashWithSavedLoginSkipsLogin() {
		Wait.backend();
		SharedPreferenceManager.saveLoginDetails(context, "Login_Method_GOOGLE");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(LandingPageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SharedPreferenceManager.saveLoginDetails(context, "Login_Method_TWITTER");
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(EmailVerificationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 2: a Facebook rider the backend does not know is sent on to create a profile. */
	@Test
	public void facebookLoginOfUnknownRiderOpensProfileCreation() {
		Wait.backend();
		String email = "new" + UUID.randomUUID() + "@example.com";
		System.setProperty("stub.facebook.account", "fb1,New Rider," + email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_facebook).performClick();
		Intent landing = next(login);
		assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
		assertNull(new ProfileManager(context).getCurrentProfile().getId());

		Activity landingPage = Robolectric.buildActivity(LandingPageActivity.class, landing).setup().get();
		assertEquals(EditProfileActivity.class.getName(), next(landingPage).getComponent().getClassName());
	}

	/** Job 3: Google+ signs in a known rider the same way. */
	@Test
	public void googleLoginOpensLandingPage() {
		Wait.backend();
		String email = rider("Google Rider");
		System.setProperty("stub.google.account", email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_google).performClick();
		assertEquals(LandingPageActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("Google Rider", new ProfileManager(context).getCurrentProfile().getName());
		assertEquals("Login_Method_GOOGLE", SharedPreferenceManager.getLoginDetails(context));
	}

	/** Job 3 error path: with Twitter's servers out of reach the login fails and the screen stays. */
	@Test
	public void twitterLoginWithoutTwitterShowsErrorAndStays() {
		Wait.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_twitter).performClick();
		Wait.until(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** Job 4: a Twitter rider links a known email (updateuser, dashboard); an unknown email goes to profile creation. */
	@Test
	public void emailVerificationLinksKnownEmailOrCreatesProfile() {
		Wait.backend();
		String email = rider("Twitter Rider");
		SharedPreferenceManager.saveString(context, "twitter_id", "twitter42");
		EmailVerificationActivity verification = verify(email);
		assertEquals(NewMyDashboardActivity.class.getName(), next(verification).getComponent().getClassName());
		assertEquals("twitter42", profileOnBackend(email).getTwitterId());
		assertEquals(email, new ProfileManager(context).getCurrentProfile().getId());

		String unknown = "new" + UUID.randomUUID() + "@example.com";
		verification = verify(unknown);
		Intent edit = next(verification);
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(unknown, edit.getStringExtra("email"));
	}

	private EmailVerificationActivity verify(String email) {
		EmailVerificationActivity verification = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
		((EditText) verification.findViewById(R.id.editText_email_verification_activity)).setText(email);
		verification.findViewById(R.id.button_email_verification_activity_proceed).performClick();
		return verification;
	}

	/** Creates a rider on the backend through the app's own ProfileManager and returns its email. */
	private String rider(String name) {
		Profile profile = new Profile();
		profile.setId("rider" + UUID.randomUUID() + "@example.com");
		profile.setName(name);
		Wait.call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).createUser(profile, l));
		return profile.getId();
	}

	private Profile profileOnBackend(String email) {
		return Wait.call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).getUserProfile(email, l));
	}

	private static Intent next(Activity activity) {
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The push ids the backend replacement has been sent (updategcm), by profile id. */
	private static Map<?, ?> backendGcmIds() {
		try {
			Backend backend = Backend.start(Integer.getInteger("backend.port", 18080));
			Field api = Backend.class.getDeclaredField("api");
			api.setAccessible(true);
			Object handlers = api.get(backend);
			Field ids = handlers.getClass().getDeclaredField("gcmIds");
			ids.setAccessible(true);
			return (Map<?, ?>) ids.get(handlers);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
