/*
 * Signs the user in through Facebook, Twitter or Google+, then turns the provider identity into an
 * app profile and leaves for the next screen. A button click checks the network and starts one
 * provider flow. Each flow saves its login method in shared preferences and hands goToNextScreen a
 * profile id: the Facebook email or Graph id, "twitter" plus the Twitter user id, or the Google
 * account name. goToNextScreen loads the profile, registers for push messages and calls
 * redirectToNextScreen, which chooses email verification or the landing page. One progress dialog
 * field is shared by all flows. A Google connection failure kept in mConnectionResult is resolved
 * under request code 9000; any other activity result goes to the Facebook session.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.social.FacebookManager;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.drarofen.android.sharedlib.http.NetworkManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.twitter.TwitterManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;

import twitter4j.User;

public class LoginActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Serves as the log tag and as the screen name sent to analytics in onCreate.
	 */
	private final static String TAG = LoginActivity.class.getName();
	/**
	 * Rebuilt on every Google button click by loginToGoogle.
	 */
	private PlusClient mPlusClient;
	/**
	 * Last Google connection failure. The next Google click resolves it instead of connecting;
	 * onActivityResult clears it after a successful resolution.
	 */
	private ConnectionResult mConnectionResult;
	private ProfileManager profileManager;
	/**
	 * Shared by all three flows. Each flow replaces it with a new dialog, and every end path
	 * dismisses it only when it is non-null and showing.
	 */
	private DradarioProgressDialog mConnectionProgressDialog;
	/**
	 * Set once the Twitter user is loaded. redirectToNextScreen saves it under "twitter_id" when
	 * the user must verify an email.
	 */
	private String twitterId;
	private TwitterManager twitterManager;
	/**
	 * The activity itself, assigned in onCreate. The anonymous callbacks use it for toasts and
	 * preferences.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An OutOfMemoryError while inflating or setting up is only printed, so the activity keeps
		// running after it.
		try {
			setContentView(R.layout.login_activity);
			context = this;
			((DradarioApplication) getApplication()).sendScreen(TAG);
			profileManager = new ProfileManager(context);
		} catch (OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		}
	}

	/**
	 * Runs a provider flow only when NetworkManager reports a network. Clicks on any other view id
	 * are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_login_facebook:
			if (NetworkManager.isNetworkAvailable(context, true)) {
				loginToFacebook();
			}
			break;
		case R.id.button_login_twitter:
			if (NetworkManager.isNetworkAvailable(context, true)) {
				loginToTwitter();
			}
			break;
		case R.id.button_login_google:
			if (NetworkManager.isNetworkAvailable(context, true)) {
				loginToGoogle();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Two steps: a Facebook login, then a fetch of the logged-in user's profile. Only a successful
	 * fetch reaches goToNextScreen.
	 */
	private void loginToFacebook() {

		// Closes any dialog from an earlier attempt before its reference is replaced, so no shown
		// dialog is left without a reference.
		if (mConnectionProgressDialog != null
				&& mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}

		mConnectionProgressDialog = DradarioProgressDialog
				.getDradarioProgressDialog(context, false);

		if (mConnectionProgressDialog != null) {
			mConnectionProgressDialog.show();
		}
		final FacebookManager facebookManager = new FacebookManager(this);
		facebookManager.loginToFacebook(false, new CustomListener.FacebookListener() {

			@Override
			public void onNoConnectionAvailable() {
				Log.i(TAG, "loginToFacebook:onNoConnectionAvailable");
				if (mConnectionProgressDialog != null
						&& mConnectionProgressDialog.isShowing()) {
					mConnectionProgressDialog.dismiss();
				}
			}

			@Override
			public void onFailed(CustomError error) {
				Log.i(TAG, "loginToFacebook:onFailed");

				if (error != null && error.getErrorMessage() != null) {
					Log.i(TAG, error.getErrorMessage());
				}
				if (mConnectionProgressDialog != null
						&& mConnectionProgressDialog.isShowing()) {
					mConnectionProgressDialog.dismiss();
				}
				// Cancellations and user denials close the dialog silently. Any other message
				// shows a toast. An error with no message also shows a toast.
				if (error != null
						&& error.getErrorMessage() != null
						&& !error.getErrorMessage().contains("Cancel")
						&& !error.getErrorMessage().equalsIgnoreCase(
								"The user denied the app")) {
					Toast.makeText(context, "Login failed", Toast.LENGTH_LONG)
							.show();
				} else if (error == null || error.getErrorMessage() == null) {
					Toast.makeText(context, "Login failed", Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onComplete() {
				Log.i(TAG, "loginToFacebook:onComplete");
				// Saved before the profile fetch, so the method is recorded even if that fetch
				// then fails.
				SharedPreferenceManager.saveLoginDetails(context,
						"Login_Method_FB");

				facebookManager
						.getProfileForLoggedInUser(new CustomListener.GetFacebookProfileListener() {

							@Override
							public void onNoConnectionAvailable() {
								Log.i(TAG,
										"getProfileForLoggedInUser:onNoConnectionAvailable");
								if (mConnectionProgressDialog != null
										&& mConnectionProgressDialog
												.isShowing()) {
									mConnectionProgressDialog.dismiss();
								}
								Toast.makeText(context, "Login failed",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailed(CustomError error) {
								Log.i(TAG, "getProfileForLoggedInUser:onFailed");
								if (error != null
										&& error.getErrorMessage() != null) {
									Log.i(TAG, error.getErrorMessage());
								}
								Toast.makeText(context, "Login failed",
										Toast.LENGTH_LONG).show();
								if (mConnectionProgressDialog != null
										&& mConnectionProgressDialog
												.isShowing()) {
									mConnectionProgressDialog.dismiss();
								}
							}

							@Override
							public void onComplete(GraphUser graphUser) {
								Log.i(TAG,
										"getProfileForLoggedInUser:onComplete");
								// The email is preferred as profile id. If it is null or "", the
								// Graph user id is used instead.
								String profile_id = (String) graphUser
										.getProperty("email");
								if (profile_id == null || profile_id.isEmpty()) {
									profile_id = graphUser.getId();
								}
								goToNextScreen(profile_id);
							}
						});
			}
		});
	}

	/**
	 * If Play services are unavailable, the error dialog is shown with request code 0 and no
	 * client is built.
	 */
	private void loginToGoogle() {
		int availableCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (availableCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(availableCode, this, 0)
					.show();
		} else {
			mPlusClient = new PlusClient.Builder(
					context,
					this,
					this)
					.setScopes("https://www.googleapis.com/auth/plus.login",
							"https://www.googleapis.com/auth/plus.me", "profile")
					.setActions("http://schemas.google.com/AddActivity")
					.build();

			mConnectionProgressDialog = DradarioProgressDialog
					.getDradarioProgressDialog(context, false);

			// With no saved failure, the dialog is shown and connect() is called; the outcome
			// arrives in onConnected or onConnectionFailed. With a saved failure, its resolution
			// starts under code 9000. If that intent cannot be sent, the failure is dropped and a
			// plain connect follows.
			if (!mPlusClient.isConnected()) {
				if (mConnectionResult == null) {
					if (mConnectionProgressDialog != null) {
						mConnectionProgressDialog.show();
					}
					mPlusClient.connect();
				} else {
					try {
						mConnectionResult.startResolutionForResult(this,
								9000);
					} catch (IntentSender.SendIntentException e) {
						mConnectionResult = null;
						mPlusClient.connect();
					}
				}
			}
		}
	}

	/**
	 * A stored access token skips authorization and loads the user at once. Otherwise authorize()
	 * runs, and mTwLoginDialogListener continues when it ends.
	 */
	private void loginToTwitter() {
		twitterManager = new TwitterManager(
				this,
				"YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		twitterManager.setListener(mTwLoginDialogListener);

		if (twitterManager.hasAccessToken()) {
			getTwitterUserDetails();
		} else {
			twitterManager.authorize();
		}
	}

	private void getTwitterUserDetails() {

		mConnectionProgressDialog = DradarioProgressDialog
				.getDradarioProgressDialog(context, false);

		if (mConnectionProgressDialog != null) {
			mConnectionProgressDialog.show();
		}
		// Recorded before the user fetch. redirectToNextScreen later compares it to decide on
		// email verification.
		SharedPreferenceManager.saveLoginDetails(context,
				"Login_Method_TWITTER");
		twitterManager.getLoggedInUser(new CustomListeners.GetTwitterUserListener() {

			@Override
			public void onFailed(CustomError error) {
				if (error != null && error.getErrorMessage() != null) {
					Log.i(TAG, error.getErrorMessage());
				}

				if (mConnectionProgressDialog != null
						&& mConnectionProgressDialog.isShowing()) {
					mConnectionProgressDialog.dismiss();
				}
				Toast.makeText(context, "Login failed", Toast.LENGTH_LONG)
						.show();
				// Dropping the token makes the next Twitter click authorize again rather than
				// reuse a token that just failed.
				twitterManager.resetAccessToken();
			}

			@Override
			public void onComplete(final User user) {
				if (user != null) {
					// The prefix keeps Twitter ids apart from email and Google ids. For example,
					// user id 12345 becomes "twitter12345".
					twitterId = "twitter" + user.getId();
					goToNextScreen(twitterId);
				} else {
					twitterManager.resetAccessToken();
					Toast.makeText(context, "Login failed", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * Created with the activity, before any TwitterManager exists. It reads the twitterManager
	 * field only when called back, and by then loginToTwitter has set that field.
	 */
	private TwitterManager.TwDialogListener mTwLoginDialogListener = new TwitterManager.TwDialogListener() {
		@Override
		public void onError(String value) {
			twitterManager.resetAccessToken();
			Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(String value) {
			getTwitterUserDetails();
		}
	};

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A showing dialog means a click started this connection attempt. With a resolution, the
		// resolution starts and the dialog stays up until onConnected. When the dialog is not
		// showing, the result is stored whether or not it has a resolution.
		if (mConnectionProgressDialog.isShowing() && result.hasResolution()) {
			// The user clicked the sign-in button already. Start to resolve
			// connection errors. Wait until onConnected() to dismiss the
			// connection dialog.
			try {
				result.startResolutionForResult(this,
						9000);
			} catch (IntentSender.SendIntentException e) {
				mPlusClient.connect();
			}
		} else if (mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
			Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
			// A result with no resolution is not kept, so the next click connects again.
			return;
		}
		// Save the result and resolve the connection failure upon a user
		// click.
		mConnectionResult = result;
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Logs the request code and the returned intent; the response code is not printed.
		Log.e(TAG, "requestCode =" + requestCode + " responseCode = Intent = "
				+ intent);
		// Code 9000 carries Google resolution results. RESULT_OK clears the saved failure and
		// reconnects. RESULT_CANCELED only dismisses the dialog. Other response codes do nothing.
		// Every other request code is passed to the active Facebook session so its login can
		// finish.
		if (requestCode == 9000) {
			switch (responseCode) {
			case RESULT_OK:
				mConnectionResult = null;
				mPlusClient.connect();
				break;

			case RESULT_CANCELED:
				if (mConnectionProgressDialog != null) {
					mConnectionProgressDialog.dismiss();
				}

			default:
				break;
			}
		} else {
			Session.getActiveSession().onActivityResult(this, requestCode,
					responseCode, intent);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The Google account name becomes the profile id.
		Log.d(TAG, "onConnected is called ");
		SharedPreferenceManager.saveLoginDetails(context,
				"Login_Method_GOOGLE");
		goToNextScreen(mPlusClient.getAccountName());
	}

	@Override
	public void onDisconnected() {
		// A dropped Google connection ends the attempt with a failure toast.
		if (mConnectionProgressDialog != null
				&& mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}
		Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
	}

	private void goToNextScreen(String profileId) {

		// A null or empty id skips the profile lookup and redirects at once.
		if (profileId != null && !profileId.isEmpty()) {
			profileManager.getUserProfile(profileId,
					new CustomListener.UserProfileListener() {

						@Override
						public void onNoConnectionAvailable() {
							if (mConnectionProgressDialog != null
									&& mConnectionProgressDialog.isShowing()) {
								mConnectionProgressDialog.dismiss();
							}
							Toast.makeText(
									context,
									getString(R.string.no_internet_connection_available),
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFailed(CustomError error) {

							// A "Profile does not exist." message is treated as a new user: an
							// empty Profile becomes current and the flow continues. A message
							// containing the server-error string shows that string and stays on
							// this screen. Any other error, or a null error, shows "Login failed".
							if (error != null) {
								if (error.getErrorMessage() != null
										&& error.getErrorMessage().contains(
												"Profile does not exist.")) {
									// redirectToNextScreen reads this empty profile's id. If that
									// id is null after a Twitter login, the user is sent to email
									// verification.
									profileManager.setCurrentProfile(new Profile());
									redirectToNextScreen();
								} else if (error.getErrorMessage() != null
										&& error.getErrorMessage()
												.contains(
														getString(R.string.error_occured_at_server))) {
									Toast.makeText(
											context,
											getString(R.string.error_occured_at_server),
											Toast.LENGTH_LONG).show();
									if (mConnectionProgressDialog != null
											&& mConnectionProgressDialog
													.isShowing()) {
										mConnectionProgressDialog.dismiss();
									}
								} else {
									if (mConnectionProgressDialog != null
											&& mConnectionProgressDialog
													.isShowing()) {
										mConnectionProgressDialog.dismiss();
									}
									Toast.makeText(context, "Login failed",
											Toast.LENGTH_LONG).show();
								}
							} else {
								if (mConnectionProgressDialog != null
										&& mConnectionProgressDialog
												.isShowing()) {
									mConnectionProgressDialog.dismiss();
								}
								Toast.makeText(context, "Login failed",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onComplete(Profile profile) {

							if (profile != null) {
								Log.i(TAG, profile.toString());
								// The loaded profile becomes current before it is recorded as the
								// last logged-in user.
								profileManager.setCurrentProfile(profile);
								profileManager.setLastLoggedInUserProfileId();
								NotificationManager notificationManager = new NotificationManager(
										context);
								// The outcome of the GCM registration does not block login: all
								// three callbacks redirect.
								notificationManager
										.registerGCMId(new CustomListener.RequestListener() {

											@Override
											public void onNoConnectionAvailable() {
												redirectToNextScreen();
											}

											@Override
											public void onFailed(
													CustomError error) {
												redirectToNextScreen();
											}

											@Override
											public void onComplete() {
												redirectToNextScreen();
											}
										});
							} else {
								redirectToNextScreen();
							}
						}
					});
		} else {
			redirectToNextScreen();
		}

	}

	private void redirectToNextScreen() {

		// Every success path funnels through here, so the dialog is closed before the activity
		// finishes.
		if (mConnectionProgressDialog != null
				&& mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}

		Toast.makeText(context, "Login successful", Toast.LENGTH_LONG).show();
		// check if it is twitter login method and user need to enter email
		if (profileManager.getCurrentProfile().getId() == null
				&& SharedPreferenceManager.getLoginDetails(context)
						.equalsIgnoreCase("Login_Method_TWITTER")) {
			// Email verification reads the Twitter id from shared preferences, because it is not
			// put into the intent.
			SharedPreferenceManager.saveString(context, "twitter_id",
					twitterId);
			Intent emailVerificationIntent = new Intent(context,
					EmailVerificationActivity.class);
			startActivity(emailVerificationIntent);
			finish();
		} else {
			// Any other provider, or a Twitter profile with an id, goes straight to the landing
			// page.
			Intent newsFeedIntent = new Intent(context,
					LandingPageActivity.class);
			startActivity(newsFeedIntent);
			finish();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity is destroyed, so the window is not left
		// attached to a dead activity.
		if (mConnectionProgressDialog != null
				&& mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports an app activation to Facebook app events on every resume, using the app id from
		// resources.
		AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));
	}

}
