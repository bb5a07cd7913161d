package com.dradario.android.p1;

import static com.dradario.android.p1.Wait.answer;
import static com.dradario.android.p1.Wait.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.TripManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.drarofen.android.sharedlib.model.CustomError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

/** The app's managers, called as its screens call them, against the backend replacement through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	private Context context;

	@Before
	public void setUp() {
		Wait.backend();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void userIsCreatedAndReadBack() {
		ProfileManager profileManager = new ProfileManager(context);
		String email = "rider" + UUID.randomUUID() + "@mail.example";
		Profile created = createUser(email, "Ann Rider");
		assertEquals(email, created.getId());

		Object found = getUser(profileManager, email);
		assertTrue(String.valueOf(found), found instanceof Profile);
		assertEquals("Ann Rider", ((Profile) found).getName());
		assertEquals("Honda", ((Profile) found).getBikeManufacturer());

		Object unknown = getUser(profileManager, "nobody" + UUID.randomUUID() + "@mail.example");
		assertTrue(String.valueOf(unknown), unknown instanceof CustomError);
		assertTrue(((CustomError) unknown).getErrorMessage().contains("Profile does not exist."));
	}

	@Test
	public void createdTripIsInUserTripsAndNotNewerThanItself() {
		String owner = createUser("owner" + UUID.randomUUID() + "@mail.example", "Owner").getId();
		TripManager tripManager = new TripManager(context);
		// Built as AddNewTripActivity builds a new trip.
		Trip trip = new Trip();
		trip.setTripSource("Bangkok");
		trip.setTripDestination("Pattaya");
		trip.setTripDate("12-05-2015 08:30 AM");
		trip.setDescription("Coast ride");
		trip.setTripOwnerId(owner);
		trip.setTripDistance("147");
		trip.setTripCountry("TH");
		Trip created = call(CustomListener.TripListener.class, l -> tripManager.createTrip(trip, l));
		String tripId = created.getTripId();
		assertNotNull(tripId);

		List<Trip> trips = getUserTrips(tripManager, owner, 0);
		Trip found = null;
		for (Trip each : trips) {
			if (tripId.equals(each.getTripId())) {
				found = each;
			}
		}
		assertNotNull(found);
		assertEquals("Pattaya", found.getTripDestination());
		assertEquals(owner, found.getTripOwnerId());
		// TripListActivity asks only for trips newer than the newest it stored.
		assertNotNull(found.getUpdatedAt());
		assertTrue(getUserTrips(tripManager, owner, found.getUpdatedAt().getTime()).isEmpty());
	}

	/** As EditProfileActivity registers a new profile. */
	private Profile createUser(String email, String name) {
		Profile profile = new Profile();
		profile.setId(email);
		profile.setName(name);
		profile.setBikeManufacturer("Honda");
		return call(CustomListener.UserProfileListener.class, l -> new ProfileManager(context).createUser(profile, l));
	}

	/** As LoginActivity looks a profile up: a Profile, or the CustomError given to onFailed. */
	private Object getUser(ProfileManager profileManager, String id) {
		return answer(CustomListener.UserProfileListener.class, l -> profileManager.getUserProfile(id, l));
	}

	private List<Trip> getUserTrips(TripManager tripManager, String profileId, long updatedTime) {
		return call(CustomListener.GetTripsListener.class, l -> tripManager.getUserTrips(profileId, updatedTime, l));
	}
}
