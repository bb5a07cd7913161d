// Stand-in for Google Play services' PlusClient (not the real SDK). Google sign-in is not rebuilt: connect()
// signs in only the account (email) named by the system property "stub.google.account", which a test or
// the start sets; without one it reports a failed connection (SIGN_IN_REQUIRED) whose resolution opens the
// system's add-account screen. Callbacks arrive asynchronously on the main looper.
package com.google.android.gms.plus;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {

	public static final String ACCOUNT_PROPERTY = "stub.google.account";

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private String accountName;

	private PlusClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	@Override
	public void connect() {
		final String account = System.getProperty(ACCOUNT_PROPERTY);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account != null && !account.isEmpty()) {
					accountName = account;
					connectionCallbacks.onConnected(null);
				} else {
					PendingIntent addAccount = PendingIntent.getActivity(context, 0,
							new Intent(Settings.ACTION_ADD_ACCOUNT), PendingIntent.FLAG_IMMUTABLE);
					connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
				}
			}
		});
	}

	@Override
	public void disconnect() {
		accountName = null;
	}

	@Override
	public boolean isConnected() {
		return accountName != null;
	}

	public String getAccountName() {
		return accountName;
	}

	public void clearDefaultAccount() {
		// No account is remembered here; the next connect() reads the property again.
	}

	public static class Builder {

		private final Context context;
		private final ConnectionCallbacks connectionCallbacks;
		private final OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context, ConnectionCallbacks connectionCallbacks,
				OnConnectionFailedListener connectionFailedListener) {
			this.context = context;
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		/**
		 * Scopes are ignored here, so no consent is asked.
		 */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(context, connectionCallbacks, connectionFailedListener);
		}
	}
}
