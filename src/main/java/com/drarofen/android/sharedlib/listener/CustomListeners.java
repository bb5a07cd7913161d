package com.drarofen.android.sharedlib.listener;

import android.graphics.Bitmap;

import com.drarofen.android.sharedlib.model.CustomError;

import twitter4j.User;

/**
 * Callbacks of the shared library's request, image and Twitter helpers.
 */
public interface CustomListeners {

	// result of ConnectionManager.performRequest; onComplete gets any HTTP status with its body
	public interface PerformRequestListener {
		public void onNoConnectionAvailable(String url);

		public void onFailed(String url, CustomError error);

		/**
		 * Called for error statuses too, so check responseCode before treating the body as a
		 * result.
		 */
		public void onComplete(String url, int responseCode, String response);
	}

	// result of ImageManager
	public interface GetImageListener {
		public void onComplete(String key, String url, Bitmap bitmap);

		public void onFailed(String key, String url, CustomError error);
	}

	// result of TwitterManager.getLoggedInUser
	public interface GetTwitterUserListener {
		/**
		 * Called on the UI thread by TwitterManager.
		 */
		public void onComplete(User user);

		public void onFailed(CustomError error);
	}
}
