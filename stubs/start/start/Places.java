/*
 * The phone's geocoder for the start and the tests (not part of the app): names are looked up in the places list
 * stubs/start/places.txt. Robolectric's ShadowGeocoder answers only the listener lookup, not SDK 35's blocking one
 * that the app calls.
 */
package start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class Places {

	/**
	 * The bounding box is ignored, unlike Android's Geocoder, which keeps the results within it.
	 */
	@Implementation
	protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) throws IOException {
		List<Address> found = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/start/places.txt"))) {
			String[] place = line.split(",");
			if (found.size() < max && !line.startsWith("#") && place[0].toLowerCase(Locale.ENGLISH).startsWith(name.toLowerCase(Locale.ENGLISH))) {
				Address address = new Address(Locale.ENGLISH);
				address.setFeatureName(place[0]);
				address.setLatitude(Double.parseDouble(place[1]));
				address.setLongitude(Double.parseDouble(place[2]));
				found.add(address);
			}
		}
		listener.onGeocode(found);
	}
}
