/*
 * Wraps the Facebook SDK session calls the app needs: login with read and optional publish
 * permissions, posting a status or a photo, fetching the signed-in user's profile, a place search,
 * and logout. Every public method first calls Session.openActiveSession on the stored activity
 * with the login UI allowed, then does its work inside the status callback once the session
 * reports open. Results come back asynchronously through the CustomListener callbacks, since every
 * public method is void. Login chains the two permission steps: loginToFacebook checks read
 * permissions, then hands the same opened session to requestNewPublishPermissions.
 */
package com.dradario.android.p1.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.dradario.android.p1.listener.CustomListener;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FacebookManager {

	private final static String TAG = FacebookManager.class.getName();
	/**
	 * Held for the manager's lifetime; it hosts the SDK's login and permission screens for every
	 * session opened here.
	 */
	private Activity activity;

	public FacebookManager(Activity activity) {
		this.activity = activity;
	}

	/*
	 * ===========
    		HELPER METHODS FOR POST AN IMAGE ON FACEBOOK
	 * ===========
	 */

	// Opens the session if needed, then uploads the picture.
	
	public void postImage(final String status, final Bitmap bitmap,
			final CustomListener.FacebookShareListener facebookShareListener) {
			// Passing true lets the SDK show its login screen; until the callback sees an opened
			// session, the isOpened check below returns without uploading.
			Session.openActiveSession(activity, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					
					// The upload runs only once the session is open; a failed open or an error
					// response reaches the listener's onFailed.
					if(exception != null) {
						facebookShareListener.onFailed(new CustomError(exception.getMessage()));
						return;
					}
					if(!session.isOpened()) {
						return;
					}
					// Builds a photo-upload Graph request; its parameter bundle is edited and set
					// back before executeAsync, because the request is sent with whatever
					// parameters it holds at that moment.
					Request request = Request.newUploadPhotoRequest(session, bitmap, new Request.Callback() {
						
						@Override
						public void onCompleted(Response response) {
							if(response != null && response.getError() == null) {
								facebookShareListener.onComplete();
							} else {
								// A null response yields a CustomError with a null message.
								facebookShareListener.onFailed(new CustomError(response == null ? null : response.getError().getErrorMessage()));
							}
						}
					});
					
					Bundle bundle = request.getParameters();
					// The status argument is sent as the photo's message.
					bundle.putString("message", status);
					request.setParameters(bundle);
					// Returns at once; onComplete or onFailed fires later from the request
					// callback.
					request.executeAsync();
				}
			});
	}

	/*
	 * ===========
    		HELPER METHODS FOR POST A STATUS ON FACEBOOK
	 * ===========
	 */

	// Opens the session if needed, then posts the status.

	public void postStatus(final String status,
			final CustomListener.FacebookShareListener facebookShareListener) {
		
		
			Session.openActiveSession(activity, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					
					if(exception != null) {
						Log.e(TAG, exception.getMessage());
						facebookShareListener.onFailed(new CustomError(exception.getMessage()));
					} else if(session.isOpened()) {
						// Hands the opened session to the private overload, which is chosen by its
						// Session first argument.
						postStatus(session, status, facebookShareListener);
					}
				}
			});
	}
	
	/**
	 * Sends a status update and sorts failures: an error message containing the case-sensitive
	 * text "Duplicate post" goes to onDuplicate, and any other error goes to onFailed.
	 */
	private void postStatus(final Session session, String status, final CustomListener.FacebookShareListener facebookShareListener) {
		Request.newStatusUpdateRequest(session, status, new Request.Callback() {
			
			@Override
			public void onCompleted(Response response) {
				if(response != null && response.getError() == null) {
					facebookShareListener.onComplete();
				} else {
					Log.i(TAG, response.getError().getErrorMessage());
					if(response.getError().getErrorMessage().contains("Duplicate post")) {
						facebookShareListener.onDuplicate();
					} else {
						facebookShareListener.onFailed(new CustomError(response.getError().getErrorMessage()));
					}
				}
			}
		}).executeAsync();
	}

	/**
	 * Returns true when every element of subset occurs in superset, and also for an empty subset.
	 * For example, subset [user_location, email] against superset [email] fails on user_location
	 * and returns false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * ===========
    		HELPER METHODS FOR LOGIN TO FACEBOOK
	 * ===========
	 */

	// Opens the session and requests the location and email read permissions if they are missing;
	// publish permissions are requested afterwards when requestPublishPermissions is set.
	public void loginToFacebook(final boolean requestPublishPermissions, final CustomListener.FacebookListener facebookListener) {
		
			Session.openActiveSession(activity, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					
					if(exception != null) {
						facebookListener.onFailed(new CustomError(exception.getMessage()));
					} else if(session.isOpened() && state != SessionState.OPENED_TOKEN_UPDATED) {
						// This branch runs only for an opened session whose state is not
						// OPENED_TOKEN_UPDATED, so a token refresh, such as one after granting
						// permissions, does not start the permission check over.
						List<String> checkReadPermissions = new ArrayList<String>();
						checkReadPermissions.add("user_location");
						checkReadPermissions.add("email");
						
						List<String> sessionReadPermissions = session.getPermissions();
						if(!isSubsetOf(checkReadPermissions, sessionReadPermissions)) {
							// Both read permissions are requested together, even when one of them
							// is already granted.
							List<String> gottaRequestPermissions = new ArrayList<String>();
							gottaRequestPermissions.add("user_location");
							gottaRequestPermissions.add("email");
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, gottaRequestPermissions);
							newPermissionsRequest.setRequestCode(0);
							// SSO_WITH_FALLBACK lets the SDK try single sign-on first and fall
							// back to its web dialog.
							newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
							newPermissionsRequest.setCallback(new Session.StatusCallback() {
								
								@Override
								public void call(Session session, SessionState state, Exception exception) {
									if(exception != null) {
										facebookListener.onFailed(new CustomError(exception.getMessage()));
									} else if(session.isOpened()) {
										if(requestPublishPermissions) {
											requestNewPublishPermissions(session, facebookListener);
										} else {
											facebookListener.onComplete();
										}
									} else {
										Log.i(TAG, "FB session is not open.");
										// A session that is not open and has no exception restarts
										// the whole login with the same arguments, which opens the
										// session and checks permissions again.
										loginToFacebook(requestPublishPermissions, facebookListener);
									}
								}
							});
							// Returns at once; the callback above receives the outcome after the
							// user answers the permission screen.
							session.requestNewReadPermissions(newPermissionsRequest);
						} else {
							if(requestPublishPermissions) {
								requestNewPublishPermissions(session, facebookListener);
							} else {
								facebookListener.onComplete();
							}
						}
						
					}
				}
			});
	}
	
	/**
	 * Checks that both publish permissions are held. If they are not, it asks for both and reports
	 * onComplete once the updated session is open; otherwise it reports onComplete immediately.
	 */
	private void requestNewPublishPermissions(final Session session, final CustomListener.FacebookListener facebookListener) {
		List<String> checkPublishPermissions = new ArrayList<String>();
		checkPublishPermissions.add("publish_actions");
		checkPublishPermissions.add("publish_stream");
		
		List<String> sessionPublishPermissions = session.getPermissions();
		if(!isSubsetOf(checkPublishPermissions, sessionPublishPermissions)) {
			List<String> gottaRequestPermissions = new ArrayList<String>();
			gottaRequestPermissions.add("publish_actions");
			gottaRequestPermissions.add("publish_stream");
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, gottaRequestPermissions);
			newPermissionsRequest.setRequestCode(0);
			newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			newPermissionsRequest.setCallback(new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if(session.isOpened()) {
						facebookListener.onComplete();
					}
				}
			});
			session.requestNewPublishPermissions(newPermissionsRequest);
		 
		} else {
			// Both are already granted, so completion is reported within the caller's session
			// callback with no further request.
			facebookListener.onComplete();
		}
	}

	/*
	 * ===========
    		HELPER METHODS FOR GETTING PROFILE OF A LOGED IN USER
	 * ===========
	 */

	public void getProfileForLoggedInUser(
			final CustomListener.GetFacebookProfileListener getFacebookProfileListener) {
			
			Session.openActiveSession(activity, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					
					if(exception != null) {
						Log.e(TAG, exception.getMessage());
						getFacebookProfileListener.onFailed(new CustomError(exception.getMessage()));
					} else if(session.isOpened()) {
						// The me request returns the session's user as a GraphUser, which is
						// handed to the listener on success.
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
							
							@Override
							public void onCompleted(GraphUser user, Response response) {
								if(response != null && response.getError() == null) {
									getFacebookProfileListener.onComplete(user);
								} else {
									getFacebookProfileListener.onFailed(new CustomError(response.getError().getErrorMessage()));
								}
							}
						});
						Bundle bundle = request.getParameters();
						// The fields parameter limits the returned user to email, name and
						// location.
						bundle.putString("fields", "email,name,location");
						request.setParameters(bundle);
						request.executeAsync();
					}
				}
			});
	}

	// Closes an open session and clears its token information.
	public void logout() {
			// The session is opened first, with the login UI allowed, so that it can be closed
			// through the callback.
			Session.openActiveSession(activity, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if(exception != null) {
						Log.e(TAG, exception.getMessage());
					} else if(session.isOpened()) {
						session.closeAndClearTokenInformation();
					} else if(session.isClosed()) {
						
					}
				}
			});
	}
	
	public void getPlace() {
		// Searches for places near fixed coordinates once the session is open; the arguments after
		// the location are the radius in metres (0), the result limit (100) and no search text.
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if(exception != null) {
					Log.e(TAG, exception.getMessage());
				} else if(session.isOpened()) {
					Location location = new Location("gps");
					location.setLongitude(73.810223);
					location.setLatitude(18.561483);
					Request request = Request.newPlacesSearchRequest(session, location, 0, 100, null, new Request.GraphPlaceListCallback() {
						
						@Override
						public void onCompleted(List<GraphPlace> places, Response response) {
							if(places != null) {
								for(int i = 0; i < places.size(); i++) {
									
								}
							}
						}
					});
					request.executeAsync();
				}
			}
		});
	}
}
