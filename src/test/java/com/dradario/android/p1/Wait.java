package com.dradario.android.p1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.dradario.android.p1.activity.SplashScreenActivity;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import start.Host;

/** Test helpers: the host set-up, the main looper run until a condition holds, manager calls, new riders, sign-in, started activities, the bundled database and background work. */
public final class Wait {

	private Wait() {
	}

	/** Starts the backend replacement and gives the app what a phone gives it (start.Host). */
	public static void backend() {
		Host.setUp();
	}

	/**
	 * Idles the main looper until the condition holds, and fails after about 20 seconds of real
	 * sleeping (1000 rounds of 20 ms).
	 */
	public static void until(BooleanSupplier condition) {
		// counted in real sleeps: the sandbox's own clocks stand still while the looper is paused
		for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
			if (waited > 20000) {
				throw new AssertionError("timed out");
			}
			// Runs everything posted to the main looper so far, which is where listener callbacks
			// and onPostExecute arrive.
			shadowOf(Looper.getMainLooper()).idle();
			Host.webViews();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Drains whatever was posted while the condition became true, so the caller starts from a
		// settled looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs a manager call with a listener of the given type and gives what the listener got: the onComplete value
	 * (TRUE where it has none), the CustomError of onFailed, or "no connection".
	 */
	@SuppressWarnings("unchecked")
	public static <L> Object answer(Class<L> type, Consumer<L> call) {
		Object[] result = new Object[1];
		call.accept((L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("onComplete")) {
				// A no-argument onComplete must still leave a non-null result, because the wait
				// below ends only on non-null.
				result[0] = args == null ? Boolean.TRUE : args[0];
			} else if (method.getName().equals("onFailed")) {
				result[0] = args[0];
			} else if (method.getName().equals("onNoConnectionAvailable")) {
				result[0] = "no connection";
			}
			return null;
		}));
		// Whichever listener method is called first ends the wait.
		Wait.until(() -> result[0] != null);
		return result[0];
	}

	/** As answer, for a call that must complete: any other answer fails. */
	@SuppressWarnings("unchecked")
	public static <T, L> T call(Class<L> type, Consumer<L> call) {
		Object result = answer(type, call);
		if (result instanceof CustomError) {
			throw new AssertionError("onFailed " + ((CustomError) result).getErrorMessage());
		}
		if ("no connection".equals(result)) {
			throw new AssertionError("onNoConnectionAvailable");
		}
		return (T) result;
	}

	/** A rider that the app's ProfileManager creates on the backend, with a unique id. */
	public static Profile rider(String name, String location) {
		Profile profile = new Profile();
		profile.setName(name);
		profile.setLocation(location);
		return rider(profile);
	}

	/** As rider(name, location), for a profile with more filled in: it gets a unique id from its name. */
	public static Profile rider(Profile profile) {
		// The name is lowercased and stripped of all but letters and digits, so "Ann Lee" gives
		// "annlee-<random uuid>@example.com". The name must not be null.
		profile.setId(profile.getName().toLowerCase().replaceAll("[^a-z0-9]", "") + "-" + UUID.randomUUID() + "@example.com");
		return call(CustomListener.UserProfileListener.class,
				l -> new ProfileManager(RuntimeEnvironment.getApplication()).createUser(profile, l));
	}

	/** As after a Facebook login: the rider is the current and last logged-in profile, India the chosen country. */
	public static void signIn(Profile profile) {
		ProfileManager profileManager = new ProfileManager(RuntimeEnvironment.getApplication());
		profileManager.setCurrentProfile(profile);
		profileManager.setLastLoggedInUserProfileId();
		SharedPreferenceManager.saveLoginDetails(RuntimeEnvironment.getApplication(), "Login_Method_FB");
		SharedPreferenceManager.setSelectedCountry(RuntimeEnvironment.getApplication(), "India");
	}

	/** The next activity that the given one starts, once it has started one. */
	public static Intent nextStarted(Activity activity) {
		// Peeking leaves the intent queued, and getNextStartedActivity then takes it off.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the splash screen as on a first run and waits until it has copied the bundled store database. */
	public static void bundledDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		long size;
		try (InputStream asset = context.getAssets().open("Dradario_DB_6")) {
			size = asset.readAllBytes().length;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		File copied = context.getDatabasePath("Dradario_DB_6");
		// Waiting on a length equal to the asset's, not on the file existing, means the copy has
		// finished.
		until(() -> copied.length() == size);
	}

	/** Waits until the background tasks queued so far (serial AsyncTasks) have ended and their results are in. */
	public static void backgroundWork() {
		AtomicBoolean done = new AtomicBoolean();
		// execute runs tasks one at a time in order, so this empty task ends only after those
		// queued before it. Their onPostExecute calls were posted to the main looper earlier and
		// run first.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		Wait.until(done::get);
	}
}
