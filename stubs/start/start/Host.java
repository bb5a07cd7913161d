/*
 * What a phone gives the app and Robolectric does not, set up for the start and the tests (not part of the app):
 * the backend replacement running, the package's signing certificate, and the binder of the trip distance
 * service that the trip screens bind to.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.Signature;

import com.dradario.android.p1.service.TripDistanceCalculatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

public final class Host {

	private Host() {
	}

	public static Backend setUp() {
		Backend backend = Backend.start(Integer.getInteger("backend.port", 18080));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TripDistanceCalculatorService.class),
				Robolectric.setupService(TripDistanceCalculatorService.class).onBind(null));
		return backend;
	}
}
