/*
 * Signs a user in to Twitter through twitter4j and remembers the session. The constructor sets the
 * consumer credentials and, when both token and secret are stored, restores the saved access
 * token. authorize fetches a request token on a worker thread, then posts showAuthDialog to the
 * main looper. The WebView watches for the callback URL, takes its oauth_verifier and hands it to
 * getAccessToken, which exchanges it on another worker thread. That thread stores the token pair
 * in the twitter_session preferences and reports the screen name. requestToken is shared between
 * these steps, so getAccessToken only works after authorize has set it.
 */
package com.drarofen.android.sharedlib.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter OAuth login with twitter4j: the user authorizes in a WebView dialog and the access token
 * is kept in SharedPreferences. Network calls run off the UI thread; callbacks come back on it.
 */
public class TwitterManager {

	private static final String TAG = TwitterManager.class.getName();

	/**
	 * Navigations that start with this prefix are caught in shouldOverrideUrlLoading; it is also
	 * the callback given when the request token is fetched.
	 */
	private static final String CALLBACK_URL = "twitterapp://connect";
	private static final String SHARED_PREFERENCES_NAME = "twitter_session";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";

	private Activity activity;
	private Twitter twitter;
	/**
	 * Written on authorize's worker thread and read on getAccessToken's worker thread, so a
	 * verifier can only be exchanged after authorize has run.
	 */
	private RequestToken requestToken;
	private TwDialogListener listener;
	/**
	 * Bound to the main looper, so every listener callback and the dialog run on the UI thread,
	 * whichever worker thread posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Listener of the authorization flow
	 */
	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterManager(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);

		// A returning user stays signed in without opening the dialog again; a half-stored pair
		// gives null and leaves the instance without a token.
		AccessToken accessToken = getStoredAccessToken();
		if (accessToken != null) {
			twitter.setOAuthAccessToken(accessToken);
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return getStoredAccessToken() != null;
	}

	/**
	 * Clears the stored access token (also used for logout)
	 */
	public void resetAccessToken() {
		// commit writes synchronously, so hasAccessToken returns false as soon as this returns.
		getSharedPreferences().edit().remove(KEY_ACCESS_TOKEN).remove(KEY_ACCESS_TOKEN_SECRET).commit();
		// Clears the token held in memory too, or calls such as getLoggedInUser would still use
		// the old session.
		twitter.setOAuthAccessToken(null);
	}

	/**
	 * Gets a request token and shows Twitter's authorization page; the listener gets onComplete
	 * once the access token is stored, or onError.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					// A network call, so it runs off the UI thread; passing CALLBACK_URL makes
					// Twitter redirect the WebView there after the user answers.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String authUrl = requestToken.getAuthenticationURL();
					// The Dialog and WebView must be created on the UI thread, so only the URL
					// string crosses over.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showAuthDialog(authUrl);
						}
					});
				} catch (TwitterException e) {
					Log.e(TAG, "Failed to get request token", e);
					reportError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Fetches the logged in user off the UI thread and returns it on the UI thread.
	 */
	public void getLoggedInUser(final CustomListeners.GetTwitterUserListener getTwitterUserListener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Uses whatever access token the Twitter instance holds at this moment; the
					// result is delivered through the handler on the UI thread.
					final User user = twitter.verifyCredentials();
					handler.post(new Runnable() {
						@Override
						public void run() {
							getTwitterUserListener.onComplete(user);
						}
					});
				} catch (TwitterException e) {
					Log.e(TAG, "Failed to get user", e);
					final CustomError error = new CustomError(e.getMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							getTwitterUserListener.onFailed(error);
						}
					});
				}
			}
		}.start();
	}

	private void showAuthDialog(String authUrl) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		// Twitter's authorization page needs JavaScript to run its sign-in form.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback scheme is not loadable, so the dialog is closed here and true tells
				// the WebView not to load it.
				if (url.startsWith(CALLBACK_URL)) {
					dialog.dismiss();
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					// A callback URL without an oauth_verifier query parameter is reported as a
					// denial and no exchange is attempted.
					if (verifier == null) {
						reportError("Authorization denied");
					} else {
						getAccessToken(verifier);
					}
					return true;
				}
				// Returning false lets every other page, such as the sign-in steps, load inside
				// the WebView as usual.
				return false;
			}
		});
		dialog.setContentView(webView);
		webView.loadUrl(authUrl);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The token pair is committed before onComplete is posted, so hasAccessToken
					// is already true when the listener runs.
					final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					getSharedPreferences().edit()
							.putString(KEY_ACCESS_TOKEN, accessToken.getToken())
							.putString(KEY_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
							.commit();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onComplete(accessToken.getScreenName());
							}
						}
					});
				} catch (TwitterException e) {
					Log.e(TAG, "Failed to get access token", e);
					reportError(e.getMessage());
				}
			}
		}.start();
	}

	private void reportError(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the runnable runs, not when the error occurred, so an
				// error with no listener set is dropped.
				if (listener != null) {
					listener.onError(message);
				}
			}
		});
	}

	private AccessToken getStoredAccessToken() {
		SharedPreferences sharedPreferences = getSharedPreferences();
		String token = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
		String tokenSecret = sharedPreferences.getString(KEY_ACCESS_TOKEN_SECRET, null);
		// Both values are required; one present without the other counts as no stored session.
		if (token == null || tokenSecret == null) {
			return null;
		}
		return new AccessToken(token, tokenSecret);
	}

	private SharedPreferences getSharedPreferences() {
		// Every instance reads the same private preferences file, so a token stored by one
		// instance is seen by the others.
		return activity.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
