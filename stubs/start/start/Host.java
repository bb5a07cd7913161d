/*
 * What a phone gives the app and Robolectric does not, set up for the start and the tests (not part of the app):
 * the backend replacement running, the package's signing certificate, and the binder of the trip distance
 * service that the trip screens bind to; and the web view's loading of pages (webViews), which Robolectric leaves out.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.service.TripDistanceCalculatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import backend.Backend;

public final class Host {

	/** the page each web view was last given and has loaded already */
	private static final Map<WebView, String> LOADED = new WeakHashMap<>();

	/** the pushes handed to the app already that the backend still holds (a chat message until SendAck) */
	private static final Set<String> DELIVERED = new HashSet<>();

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

	/** Hands the app, as GCM delivers them, the pushes that the backend queued for this device (Backend.gcmMessages). */
	public static void deliverPushes() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> messages = Backend.start(Integer.getInteger("backend.port", 18080))
				.gcmMessages(new NotificationManager(app).getRegistrationId(app));
		DELIVERED.retainAll(messages);
		for (String message : messages) {
			if (DELIVERED.add(message)) {
				app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID")
						.putExtra("Message", message));
			}
		}
	}

	/**
	 * Plays the phone's web view in the shown dialogs: a page newly given to a WebView (loadUrl) is fetched through the
	 * proxy as the app's other requests are, and each redirect goes to the WebView's client (shouldOverrideUrlLoading)
	 * as a browser hands it over; one the client does not take is followed if it is http(s), else the loading ends.
	 */
	public static void webViews() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				webViews(dialog.getWindow().getDecorView());
			}
		}
	}

	private static void webViews(View view) {
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			// A web view loads a given URL only once here; a phone's web view loads it again on
			// each loadUrl, even the same URL.
			if (url != null && !url.equals(LOADED.put((WebView) view, url))) {
				load((WebView) view, url);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				webViews(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Only redirects are followed; no page is drawn or run, unlike a phone's web view.
	 */
	private static void load(WebView view, String url) {
		try {
			while (url.startsWith("http")) {
				HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (location == null) {
					return;
				}
				url = URI.create(url).resolve(location).toString();
				WebViewClient client = shadowOf(view).getWebViewClient();
				if (client != null && client.shouldOverrideUrlLoading(view, url)) {
					return;
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			System.out.println("web view: cannot load " + url + ": " + e);
		}
	}
}
