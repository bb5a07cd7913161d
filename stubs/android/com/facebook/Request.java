// Stand-in for the Facebook Android SDK 3 Request (not the real SDK). The Graph API is not rebuilt: for an
// open session the me request answers with the signed-in account's id, name and email (see Session); every
// other request answers with an error. Callbacks arrive asynchronously on the main looper.
package com.facebook;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.graphUser, response);
			}
		});
	}

	/**
	 * The bitmap is ignored, unlike the SDK, which uploads it; executeAsync answers this request
	 * with an error.
	 */
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, "me/photos", callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Request request = new Request(session, "me/feed", callback);
		request.parameters.putString("message", message);
		return request;
	}

	public static Request newPlacesSearchRequest(Session session, Location location, int radiusInMeters,
			int resultsLimit, String searchText, final GraphPlaceListCallback callback) {
		return new Request(session, "search", new Callback() {
			@Override
			public void onCompleted(Response response) {
				// The callback always gets null places here, and location, radius, limit and
				// search text are ignored; the SDK passes the places parsed from the response.
				callback.onCompleted(null, response);
			}
		});
	}

	public final Bundle getParameters() {
		return parameters;
	}

	public final void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns nothing, unlike the SDK, whose executeAsync returns the RequestAsyncTask it starts.
	 */
	public final void executeAsync() {
		final Response response;
		if (session == null || !session.isOpened()) {
			response = new Response(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
		} else if ("me".equals(graphPath)) {
			response = new Response(new User(session.getAccount()), null);
		} else {
			response = new Response(null, new FacebookRequestError("The Graph API path " + graphPath + " is not available here."));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphPlaceListCallback {
		void onCompleted(List<GraphPlace> places, Response response);
	}

	private static class User implements GraphUser {

		private final Map<String, Object> properties = new HashMap<String, Object>();

		User(String[] account) {
			String[] keys = { "id", "name", "email" };
			for (int i = 0; i < keys.length && i < account.length; i++) {
				properties.put(keys[i], account[i].trim());
			}
		}

		@Override
		public String getId() {
			return (String) properties.get("id");
		}

		@Override
		public Object getProperty(String propertyName) {
			return properties.get(propertyName);
		}
	}
}
