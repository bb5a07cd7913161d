/*
 * Wraps the buddy endpoints: sending, answering and removing a buddy request, checking the status
 * between two profiles, and listing a profile's buddies by status. Each public method first checks
 * its listener and inputs, and reports bad input synchronously through onFailed without touching
 * the network. It then serialises a Buddy or Profile with Gson and posts it through a new
 * ConnectionManager. The callback maps status 200 to onComplete, with a parsed Buddy or Profile
 * list where the call returns data, 400 to an error read from the body, and every other status to
 * the generic server-error string.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class BuddyManager {
    /**
     * Log tag for this class.
     */
    private final String TAG = BuddyManager.class.getName();

    /**
     * The only state the manager keeps. It is used to build each ConnectionManager and to resolve
     * the localised error string.
     */
    private Context context;

    public BuddyManager(Context context) {
        this.context = context;
    }

    /**
     * Only null is checked here. Unlike respondToBuddyInvitation, empty profile or buddy ids go to
     * the server unchanged. Default Gson leaves null fields out of the JSON.
     */
    public void sendBuddyRequest(final Buddy buddy, final CustomListener.RequestListener requestListener) {

        // Nothing is checked or sent when the listener is null.
        if (requestListener != null) {
            if (buddy == null) {
                // Local validation messages are fixed English text, not string resources, unlike
                // the server-error message.
                CustomError error = new CustomError("Buddy is null");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);

                final Gson gson = new Gson();
                String body = gson.toJson(buddy);

                Log.e(TAG, "sendBuddyRequest: " + body);

                connectionManager.performRequest("https://api.example/api/buddy/buddyrequest", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error is dropped and the listener hears nothing.
                                if (error != null) {
                                    requestListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, String response) {
                                // Inside the anonymous listener the TAG parameter hides the outer
                                // field, so the field has to be named through BuddyManager.this.
                                Log.e(BuddyManager.this.TAG, "Response code: " + responseCode);
                                Log.e(BuddyManager.this.TAG, "Response complete: " + response);
                                // Status codes other than 200, 400 and 500 are reported as a server error.
                                switch (responseCode) {
                                    case 200:
                                        // On success the response body is logged but not parsed.
                                        requestListener.onComplete();
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case 500:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            requestListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }

    }

    /**
     * Checks run in order: the buddy, then the profile id, then the buddy id, and only the first
     * failure is reported. For example, a Buddy with profile id "" and buddy id null fails with
     * the profile-id message only.
     */
    public void respondToBuddyInvitation(final Buddy buddy, final CustomListener.RequestListener requestListener) {

        // A null listener skips validation and the request.
        if (requestListener != null) {
            if (buddy == null) {
                CustomError error = new CustomError("Buddy is null");
                requestListener.onFailed(error);
            } else if (buddy.getProfileId() == null || buddy.getProfileId().isEmpty()) {
                CustomError error = new CustomError("Profile ID is null/empty");
                requestListener.onFailed(error);
            } else if (buddy.getBuddyId() == null || buddy.getBuddyId().isEmpty()) {
                CustomError error = new CustomError("Buddy ID is null/empty");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);

                final Gson gson = new Gson();
                // The answer travels in whatever other fields the caller set on buddy; this method
                // adds nothing to it.
                String body = gson.toJson(buddy);

                connectionManager.performRequest("https://api.example/api/buddy/buddyrequestresponse", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error ends the call silently.
                                if (error != null) {
                                    requestListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, String response) {
                                switch (responseCode) {
                                    case 200:
                                        // A 200 is reported without reading the body.
                                        requestListener.onComplete();
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case 500:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            requestListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }

    }

    /**
     * Both ids must be non-empty, and the first bad one is reported. The pair is wrapped in a new
     * Buddy built from the two ids in argument order, and a 200 body is read back as a single
     * Buddy.
     */
    public void getBuddyStatus(String profileId1, String profileId2, final CustomListener.GetBuddyStatusListener getBuddyStatusListener) {

        if (getBuddyStatusListener != null) {
            if (profileId1 == null || profileId1.isEmpty()) {
                CustomError error = new CustomError("Profile Id 1 is null/empty");
                getBuddyStatusListener.onFailed(error);
            } else if (profileId2 == null || profileId2.isEmpty()) {
                CustomError error = new CustomError("Profile Id 2 is null/empty");
                getBuddyStatusListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);

                Buddy buddy = new Buddy(profileId1, profileId2);
                // Declared final so that the anonymous callback can use it to parse the response.
                final Gson gson = new Gson();
                String body = gson.toJson(buddy);

                connectionManager.performRequest("https://api.example/api/buddy/getbuddystatus", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                getBuddyStatusListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error is dropped with no callback.
                                if (error != null) {
                                    getBuddyStatusListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, String response) {
                                switch (responseCode) {
                                    case 200:
                                        // Gson returns null for an empty body, and that null
                                        // reaches onComplete unchanged.
                                        Buddy buddy = gson.fromJson(response, Buddy.class);
                                        getBuddyStatusListener.onComplete(buddy);
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        getBuddyStatusListener.onFailed(error);
                                        break;
                                    case 500:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            getBuddyStatusListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        getBuddyStatusListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }

    }

    /**
     * profileId and status are both required, profileId being checked first. They are sent as the
     * id and status of a newly created Profile, and a 200 body is read as a list of Profile
     * objects.
     */
    public void getUsersBuddyList(String profileId, String status, final CustomListener.GetUserProfilesListener getUserProfilesListener) {

        // With a null listener nothing is validated or sent.
        if (getUserProfilesListener != null) {
            if (profileId == null || profileId.isEmpty()) {
                getUserProfilesListener.onFailed(new CustomError("Profile ID is null or empty."));
            } else if (status == null || status.isEmpty()) {
                getUserProfilesListener.onFailed(new CustomError("Status is null or empty."));
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);

                final Gson gson = new Gson();

                Profile profile = new Profile();
                profile.setId(profileId);
                profile.setStatus(status);

                String body = gson.toJson(profile);

                Log.e(TAG, "GET_USERS_BUDDY_LIST_URL: " + body);
                
                connectionManager.performRequest("https://api.example/api/buddy/userbuddylist", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                getUserProfilesListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error gives no callback.
                                if (error != null) {
                                    getUserProfilesListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, String response) {
                                Log.e(BuddyManager.this.TAG, "BUDDY_LIST_URL response: " + response);
                                final Gson gson = new Gson();

                                switch (responseCode) {
                                    case 200:
                                        // The TypeToken keeps the Profile element type. Gson
                                        // builds an ArrayList for the Collection target, and an
                                        // empty body yields null.
                                        final Type usersProfileList = new TypeToken<Collection<Profile>>() {
                                        }.getType();
                                        List<Profile> profileArrayList = gson.fromJson(response, usersProfileList);
                                        getUserProfilesListener.onComplete(profileArrayList);
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        getUserProfilesListener.onFailed(error);
                                        break;
                                    case 500:
                                        // The 500 body is ignored; the generic message is used
                                        // instead.
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            getUserProfilesListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        getUserProfilesListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }

    }

    /**
     * As in sendBuddyRequest, only a null buddy is rejected locally, and any ids it holds are
     * posted without checks.
     */
    public void removeFromBuddyRequest(final Buddy buddy, final CustomListener.RequestListener requestListener) {

        // A null listener means no request is made.
        if (requestListener != null) {
            if (buddy == null) {
                CustomError error = new CustomError("Buddy is null");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);

                final Gson gson = new Gson();
                String body = gson.toJson(buddy);

                connectionManager.performRequest("https://api.example/api/buddy/removefrombuddylist", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error is dropped and nothing reaches the listener.
                                if (error != null) {
                                    requestListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, String response) {
                                // As elsewhere, codes other than 200, 400 and 500 are reported
                                // as a server error.
                                switch (responseCode) {
                                    case 200:
                                        // Success carries no data, because the body is not read.
                                        requestListener.onComplete();
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case 500:
                                        // Any body sent with a 500 is ignored in favour of the
                                        // localised generic message.
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            requestListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }

    }
}
