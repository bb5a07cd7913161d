package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;

import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.model.CustomError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * A manager through ConnectionManager into its CustomListener callback, on a 200 answer
 * and on a 400 answer parsed into CustomError, from the backend replacement that the test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	@Test
	public void createUserReportsProfileAndThenParsedError() {
		Wait.backend();
		Profile profile = new Profile();
		// A random id makes the first call a creation even when the backend already holds earlier
		// riders.
		profile.setId("manager" + UUID.randomUUID() + "@example.com");
		profile.setName("Manager Rider");

		Object first = createUser(profile);
		assertEquals(profile.getId(), ((Profile) first).getId());

		// The same profile again gets a 400 answer, given to onFailed as a parsed CustomError.
		Object second = createUser(profile);
		assertEquals("Profile already exists.", ((CustomError) second).getErrorMessage());
	}

	/** The profile given to onComplete, or the error given to onFailed. */
	private static Object createUser(Profile profile) {
		// Returns whichever callback fires, so the caller casts to the type it expects.
		return Wait.answer(CustomListener.UserProfileListener.class,
				l -> new ProfileManager(RuntimeEnvironment.getApplication()).createUser(profile, l));
	}
}
