package com.drarofen.android.sharedlib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkManager {

	/**
	 * Log
	 */
	private static final String TAG = NetworkManager.class.getName();

	/**
	 * Check if there is any kind of network available. If true, it will check
	 * if device is actually connected.
	 * 
	 * If context is NULL, false is returned.
	 * 
	 * @param context
	 * @return boolean
	 *         context->getSystemService(Context.CONNECTIVITY_SERVICE
	 *         )->getActiveNetworkInfo()-isConnected()
	 */
	public static boolean isNetworkAvailable(Context context, boolean shouldToast) {

		// Check if context is available
		if (context == null) {
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check if there are any possible network connections
			if (connectivityManager == null) {
			} else {
				NetworkInfo activeNetworkInfo = connectivityManager
						.getActiveNetworkInfo();

				// Check if any network is currently active
				if (activeNetworkInfo != null) {
					boolean isConnected = activeNetworkInfo.isConnected();
					if (!isConnected) {

						if (shouldToast) {
							Toast.makeText(context,"No internect connection available..",Toast.LENGTH_LONG).show();

						}
					}

					// Returning here keeps the fallback toast below from showing a second time for
					// the disconnected case.
					return isConnected;
				}

				// if no network is active
			}

		}

		if (shouldToast && context != null)
			Toast.makeText(context, "No internect connection available..",
					Toast.LENGTH_LONG).show();
		return false;

	}
}
