// Stand-in for the Facebook Android SDK 3 Session (not the real SDK). Facebook sign-in is not rebuilt: a
// session opens only for the account named by the system property "stub.facebook.account" (id,name,email),
// which a test or the start sets; without one it closes with CLOSED_LOGIN_FAILED and an exception. Requested
// permissions are granted and kept for the process until closeAndClearTokenInformation. Callbacks arrive
// asynchronously on the main looper, as from the real SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static final String ACCOUNT_PROPERTY = "stub.facebook.account";

	private static Session activeSession;
	private static final List<String> grantedPermissions = new ArrayList<String>();

	private SessionState state = SessionState.CREATED;
	private String[] account;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		activeSession = session;
		String value = System.getProperty(ACCOUNT_PROPERTY);
		if (value != null && !value.isEmpty()) {
			session.account = value.split(",", 3);
			session.post(callback, SessionState.OPENED, null);
		} else {
			session.post(callback, SessionState.CLOSED_LOGIN_FAILED,
					new Exception("Log in attempt failed: no Facebook account is signed in on this device."));
		}
		return session;
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		// No login screen is shown by this stand-in, so no result belongs to it.
		return false;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(grantedPermissions);
	}

	/**
	 * Grants every permission without a dialog; the SDK asks the user, who may decline.
	 */
	public final void requestNewReadPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	/**
	 * Changes state at once with no callback, unlike the SDK, which reports CLOSED to its
	 * callbacks.
	 */
	public final void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		account = null;
		grantedPermissions.clear();
	}

	String[] getAccount() {
		return account;
	}

	private void grant(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!grantedPermissions.contains(permission)) {
				grantedPermissions.add(permission);
			}
		}
		post(request.callback, SessionState.OPENED_TOKEN_UPDATED, null);
	}

	private void post(final StatusCallback callback, final SessionState newState, final Exception exception) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = newState;
				if (callback != null) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {

		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
