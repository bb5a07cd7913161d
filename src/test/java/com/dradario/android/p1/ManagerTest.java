package com.dradario.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
 * Issue 3: a manager through ConnectionManager into its CustomListener callback, on a 200 answer
 * and on a 400 answer parsed into CustomError, from the backend replacement that the test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	@Test
	public void createUserReportsProfileAndThenParsedError() {
		Wait.backend();
		Profile profile = new Profile();
		profile.setId("manager" + UUID.randomUUID() + "@example.com");
		profile.setName("Manager Rider");

		Object[] first = createUser(profile);
		assertEquals(profile.getId(), ((Profile) first[0]).getId());
		assertNull(first[1]);

		Object[] second = createUser(profile);
		assertNull(second[0]);
		assertEquals("Profile already exists.", ((CustomError) second[1]).getErrorMessage());
	}

	/** Returns { profile from onComplete, error from onFailed }. */
	private static Object[] createUser(Profile profile) {
		final Object[] result = new Object[3];
		new ProfileManager(RuntimeEnvironment.getApplication()).createUser(profile, new CustomListener.UserProfileListener() {
			@Override
			public void onNoConnectionAvailable() {
				result[2] = "no connection";
			}

			@Override
			public void onFailed(CustomError error) {
				result[1] = error;
				result[2] = "failed";
			}

			@Override
			public void onComplete(Profile created) {
				result[0] = created;
				result[2] = "complete";
			}
		});
		Wait.until(() -> result[2] != null);
		return result;
	}
}
