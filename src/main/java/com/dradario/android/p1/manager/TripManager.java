/*
 * Wraps the trip service's HTTP endpoints for the app: creating and updating trips, fetching a
 * trip, its members, or a user's or a club's trips, sending and answering invitations, joining or
 * leaving, and reading or updating a user's per-trip detail. Every public method first checks that
 * its listener is non-null and does nothing otherwise. It then validates its input and reports a
 * bad argument through onFailed without any network call. Valid input becomes a JSON body that is
 * posted through a new ConnectionManager, and the result goes back to the listener according to
 * the status code. The only state shared between calls is the Context, which builds each
 * ConnectionManager and supplies the localised fallback error text inside callbacks.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.JoinOrLeaveTripRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.model.Trip;
import com.dradario.android.p1.model.TripInvitation;
import com.dradario.android.p1.model.TripInvitationResponse;
import com.dradario.android.p1.model.UserTripDetail;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no per-request state: each method creates its own ConnectionManager and Gson, so
 * several requests from one manager share no parser or connection object.
 */
public class TripManager {

    /**
     * The fully qualified class name, as returned by getName, is the log tag; it is an instance
     * field, so each TripManager carries its own copy of the same string.
     */
    private final String TAG = TripManager.class.getName();

    /**
     * Kept for the lifetime of this manager and read again inside network callbacks
     * (context.getString for the 400 fallback message), so it must still be usable when a response
     * arrives, not only when a method is called.
     */
    private Context context;

    /**
     * Only stores the Context; no connection or parser is created here, because each request
     * builds its own.
     */
    public TripManager(Context context) {
        this.context = context;
    }

    /**
     * Posts a new trip and, on 200, reports back the same Trip instance the caller passed in, now
     * carrying the id the server assigned. A null trip fails at once with a local CustomError, and
     * a null listener means nothing is sent at all.
     */
    public void createTrip(final Trip trip, final CustomListener.TripListener tripListener) {
        if (tripListener != null) {
            if (trip == null) {
                // Reported synchronously, before any ConnectionManager exists, so the listener is
                // called from inside createTrip itself rather than from a later callback; every
                // validation branch in this class works this way.
                CustomError error = new CustomError("Trip is null");
                tripListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                // Date fields are written and read as day-month-year with a 12-hour clock and an
                // AM/PM marker, so a field holding 14:05:09 local time gets the time part 02:05:09
                // PM after its dd-MM-yyyy day part. The same Gson parses the response, so both
                // directions share this pattern.
                final Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                String json = gson.toJson(trip);
                // Logs the whole serialised trip at info level before it is sent.
                Log.i(TAG, json);
                // Each call in this class posts to a fixed absolute endpoint under the same base;
                // no host or path is configurable.
                String url = "https://tripservice.example/api/trip/createtrip";
                // No extra headers are passed; every request in this class sends null here and
                // leaves header handling to ConnectionManager.
                HashMap<String, String> headers = null;
                // Returns before the response arrives; the listener is reached only from one of
                // the three callbacks below. The first String argument of each callback is not
                // read anywhere in this class.
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                // The message from ConnectionManager is dropped because the
                                // listener's variant takes no argument.
                                tripListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                // Transport-level failures are forwarded unchanged, with the
                                // CustomError that ConnectionManager built.
                                tripListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                // 200, 400 and 500 are handled here. Any other status is reported
                                // to the listener through onFailed. All the response switches in
                                // this class follow the same rule.
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // Only the id is taken from the response body; every other
                                        // field the server returns is ignored, and the caller's
                                        // own trip object is the one passed on.
                                        Trip apiResponse = gson.fromJson(response, Trip.class);
                                        // Mutates the caller's Trip, so any reference the caller
                                        // still holds sees the new id; a later updateTrip with the
                                        // same object then passes its id check.
                                        trip.setTripId(apiResponse.getTripId());
                                        tripListener.onComplete(trip);
                                        break;
                                    // Both 400 and 500 expect the body to be a CustomError JSON
                                    // object. A 400 with an empty or unreadable body is reported
                                    // with the localised generic message instead.
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        tripListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        // Unlike the 400 branch, the body is parsed straight into
                                        // CustomError with this Gson, with no localised fallback
                                        // message.
                                        CustomError error1 = gson.fromJson(response, CustomError.class);
                                        tripListener.onFailed(error1);
                                        break;
                                    default:
                                        tripListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sends the full trip for update. The checks run in order, null trip and then null or empty
     * id, and the first that fails decides the message. Success carries no data, only
     * onComplete().
     */
    public void updateTrip(final Trip trip, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (trip == null) {
                CustomError error = new CustomError("Trip is null");
                requestListener.onFailed(error);
            } else if (trip.getTripId() == null || trip.getTripId().isEmpty()) {
                CustomError error = new CustomError("Trip ID is null or empty.");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                // A plain Gson without the date pattern that createTrip and getTripDetails use, so
                // any Date fields in the body are written in Gson's default format.
                final Gson gson = new Gson();
                String json = gson.toJson(trip);
                String url = "https://tripservice.example/api/trip/updatetrip";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                requestListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                // Only the status picks the branch; the body is parsed only in the
                                // branches that need it.
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // The response body on 200 is not read.
                                        requestListener.onComplete();
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        CustomError error1 = gson.fromJson(response, CustomError.class);
                                        requestListener.onFailed(error1);
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Fetches one trip by id and hands the server's Trip object to the listener. An id that is
     * null or "" fails locally, without a request.
     */
    public void getTripDetails(String tripId, final CustomListener.TripListener tripListener) {
        if (tripListener != null) {
            if (tripId == null || tripId.isEmpty()) {
                CustomError error = new CustomError("Trip ID is null or empty.");
                tripListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                final Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                // The body is a fresh Trip with only its id set. Gson omits null fields by
                // default, so unset object fields are not sent, while any primitive fields would
                // go with their default values.
                Trip trip = new Trip();
                trip.setTripId(tripId);
                String json = gson.toJson(trip);
                String url = "https://tripservice.example/api/trip/gettrip";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                tripListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                tripListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                // Declared once before the switch so the 400 and 500 branches can
                                // share it, since all case blocks of one switch share a scope.
                                CustomError error;
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // This local trip is new and built from the response; it
                                        // shadows the outer request object, which is never passed
                                        // on.
                                        Trip trip = gson.fromJson(response, Trip.class);
                                        // Unlike createTrip, no existing Trip is updated; the
                                        // caller gets a new object.
                                        tripListener.onComplete(trip);
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        tripListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error = gson.fromJson(response, CustomError.class);
                                        tripListener.onFailed(error);
                                        break;
                                    default:
                                        tripListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sends a set of invitation requests for one trip and reports the list the server returns. The
     * checks run in order: null invitation, null or empty trip id, then a null or empty request
     * list. An invitation with no id and no requests therefore reports the id error.
     */
    public void inviteBuddyToTrip(final TripInvitation tripInvitation, final CustomListener.InviteBuddiesListener inviteBuddiesListener) {
        if (inviteBuddiesListener != null) {
            if (tripInvitation == null) {
                CustomError error = new CustomError("Trip Invitation is null.");
                inviteBuddiesListener.onFailed(error);
            } else if (tripInvitation.getTripId() == null || tripInvitation.getTripId().isEmpty()) {
                CustomError error = new CustomError("Trip Id is null/empty.");
                inviteBuddiesListener.onFailed(error);
            } else if (tripInvitation.getInvitationRequests() == null || tripInvitation.getInvitationRequests().size() == 0) {
                CustomError error = new CustomError("Trip Invitation request is null/empty.");
                inviteBuddiesListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                final Gson gson = new Gson();
                // The whole TripInvitation, including its list of requests, is serialised with
                // default Gson, and the body is logged in full.
                String json = gson.toJson(tripInvitation);
                Log.e(TAG, "Invite Buddy To Trip BODY : " + json);
                String url = "https://tripservice.example/api/trip/invoitebuddy";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                inviteBuddiesListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                inviteBuddiesListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                // Logs every raw response body, whatever its status.
                                Log.e(TAG, "Invite Buddy To Trip Response : " + response);
                                CustomError error;
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // The anonymous TypeToken subclass keeps the generic
                                        // element type at run time. Gson builds an ArrayList for a
                                        // Collection type, which is why assigning the result to a
                                        // List works.
                                        Type listType = new TypeToken<Collection<InvitationRequest>>() {
                                        }.getType();
                                        List<InvitationRequest> invitationRequests = gson.fromJson(response, listType);
                                        // The list passed on is the server's reply, not the
                                        // requests the caller sent.
                                        inviteBuddiesListener.onComplete(invitationRequests);
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        inviteBuddiesListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error = gson.fromJson(response, CustomError.class);
                                        inviteBuddiesListener.onFailed(error);
                                        break;
                                    default:
                                        inviteBuddiesListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Posts a user's answer to a trip invitation. Four checks run in order (null object, trip id,
     * response text, profile id), and the first to fail is reported. For example, an object
     * holding a trip id and a profile id but an empty response string fails with "Response is
     * null/empty.".
     */
    public void respondToTripInvitation(final TripInvitationResponse tripInvitationResponse, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (tripInvitationResponse == null) {
                CustomError error = new CustomError("TripInvitationResponse is null or empty.");
                requestListener.onFailed(error);
            } else if (tripInvitationResponse.getTripId() == null || tripInvitationResponse.getTripId().isEmpty()) {
                CustomError error = new CustomError("Trip Id is null/empty.");
                requestListener.onFailed(error);
            } else if (tripInvitationResponse.getResponse() == null || tripInvitationResponse.getResponse().isEmpty()) {
                CustomError error = new CustomError("Response is null/empty.");
                requestListener.onFailed(error);
            } else if (tripInvitationResponse.getProfileId() == null || tripInvitationResponse.getProfileId().isEmpty()) {
                CustomError error = new CustomError("Profile ID is null/empty.");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                final Gson gson = new Gson();
                // The checked object is sent as it is, with default Gson; none of the checked
                // strings are trimmed first.
                String json = gson.toJson(tripInvitationResponse);
                String url = "https://tripservice.example/api/trip/responsetotrip";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                requestListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // As in updateTrip, a 200 carries no payload to the
                                        // listener.
                                        requestListener.onComplete();
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        CustomError error1 = gson.fromJson(response, CustomError.class);
                                        requestListener.onFailed(error1);
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Posts a join or leave request for one profile on one trip. Which of the two is chosen by
     * requestType, and this method checks only that it is non-empty, not its value. The check
     * order is null request, trip id, request type, profile id.
     */
    public void joinOrLeaveTrip(final JoinOrLeaveTripRequest joinOrLeaveTripRequest, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (joinOrLeaveTripRequest == null) {
                CustomError error = new CustomError("JoinOrLeaveTripRequest is null.");
                requestListener.onFailed(error);
            } else if (joinOrLeaveTripRequest.getTripId() == null || joinOrLeaveTripRequest.getTripId().isEmpty()) {
                CustomError error = new CustomError("Trip Id is null/empty.");
                requestListener.onFailed(error);
            } else if (joinOrLeaveTripRequest.getRequestType() == null || joinOrLeaveTripRequest.getRequestType().isEmpty()) {
                CustomError error = new CustomError("Request Type is null/empty.");
                requestListener.onFailed(error);
            } else if (joinOrLeaveTripRequest.getProfileId() == null || joinOrLeaveTripRequest.getProfileId().isEmpty()) {
                CustomError error = new CustomError("Profile ID is null/empty.");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                final Gson gson = new Gson();
                // Serialised as a whole with default Gson; the fields checked above are not
                // altered.
                String json = gson.toJson(joinOrLeaveTripRequest);
                String url = "https://tripservice.example/api/trip/joinlivetrip";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                requestListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        requestListener.onComplete();
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        CustomError error1 = gson.fromJson(response, CustomError.class);
                                        requestListener.onFailed(error1);
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Lists the profiles on a trip. The body is a Trip holding only the id, the same shape that
     * getTripDetails sends.
     */
    public void getTripMembers(String tripId, final CustomListener.GetUserProfilesListener getUserProfilesListener) {
        if (getUserProfilesListener != null) {
            if (tripId == null || tripId.isEmpty()) {
                CustomError error = new CustomError("Trip Id is null or empty.");
                getUserProfilesListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                // Used only to build the request body; the callback makes its own Gson.
                Gson gson = new Gson();
                Trip trip = new Trip();
                trip.setTripId(tripId);
                String json = gson.toJson(trip);
                String url = "https://tripservice.example/api/trip/gettripmember";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                getUserProfilesListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                getUserProfilesListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                // A default Gson with no date pattern, so any Date fields in
                                // Profile are read in Gson's default form rather than the pattern
                                // used for trips.
                                Gson gson = new Gson();
                                CustomError error;
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // The same TypeToken pattern as in inviteBuddyToTrip, here
                                        // with Profile as the element type.
                                        Type listType = new TypeToken<Collection<Profile>>() {
                                        }.getType();
                                        List<Profile> profiles = gson.fromJson(response, listType);
                                        getUserProfilesListener.onComplete(profiles);
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        getUserProfilesListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error = gson.fromJson(response, CustomError.class);
                                        getUserProfilesListener.onFailed(error);
                                        break;
                                    default:
                                        getUserProfilesListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Fetches the trips of one profile, optionally narrowed by updatedTime, which is milliseconds
     * since the epoch. The body is built by hand as a JSONObject rather than from a model class.
     */
    public void getUserTrips(String profileId, long updatedTime, final CustomListener.GetTripsListener getTripsListener) {
        if (getTripsListener != null) {
            if (profileId == null || profileId.isEmpty()) {
                CustomError error = new CustomError("Profile Id is null or empty.");
                getTripsListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                // Keys are written literally as profile_id and updatedAt, so renaming them here
                // changes the request the server sees.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("profile_id", profileId);
                    // 0 is the sentinel for a full fetch: updatedAt is left out entirely rather
                    // than sent as the epoch.
                    if (updatedTime != 0) {
                        // The request pattern is year-month-day, while the response Gson below
                        // reads day-month-year; both use a 12-hour hour and an AM/PM marker.
                        // Locale.ENGLISH keeps the marker as AM or PM whatever the device language
                        // is.
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
                        // format accepts the long as a Number of milliseconds and renders it in
                        // the device's default time zone, so an instant at 21:30:00 local time
                        // gives the time part 09:30:00 PM.
                        String dateText = df2.format(updatedTime);
                        jsonObject.put("updatedAt", dateText);
                    }
                    String json = jsonObject.toString();
                    Log.d(TAG, "getUserTrips body :" + json);
                    String url = "https://tripservice.example/api/trip/getusertrip";
                    HashMap<String, String> headers = null;
                    connectionManager.performRequest(url, "POST", json,
                            headers, new CustomListeners.PerformRequestListener() {
                                @Override
                                public void onNoConnectionAvailable(String s) {
                                    getTripsListener.onNoConnectionAvailable();
                                }

                                @Override
                                public void onFailed(String s, CustomError error) {
                                    // Checks for a null error or message before logging only; the
                                    // error is forwarded to the listener as it is either way.
                                    if (error != null && error.getErrorMessage() != null) {
                                        Log.i(TAG, "getUserTrips onFailed :" + error.getErrorMessage());
                                    }
                                    getTripsListener.onFailed(error);
                                }

                                @Override
                                public void onComplete(String s, int responseCode, String response) {
                                    // Built for each response so that the Trip dates in the list
                                    // are parsed with the dd-MM-yyyy 12-hour pattern.
                                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                                    CustomError error;
                                    switch (responseCode) {
                                        case HttpURLConnection.HTTP_OK:
                                            Type listType = new TypeToken<Collection<Trip>>() {
                                            }.getType();
                                            List<Trip> trips = gson.fromJson(response, listType);
                                            // The listener gets the server's list as parsed; the
                                            // client does not filter it by updatedTime.
                                            getTripsListener.onComplete(trips);
                                            break;
                                        case HttpURLConnection.HTTP_BAD_REQUEST:
                                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                            getTripsListener.onFailed(error);
                                            break;
                                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                            error = gson.fromJson(response, CustomError.class);
                                            getTripsListener.onFailed(error);
                                            break;
                                        default:
                                            getTripsListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                            break;
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the trips of one club. The request body is a Club holding only its id, serialised
     * with default Gson, and the response is read with the trip date pattern.
     */
    public void getClubTrips(String clubId, final CustomListener.GetTripsListener getTripsListener) {
        if (getTripsListener != null) {
            if (clubId == null || clubId.isEmpty()) {
                CustomError error = new CustomError("Club Id is null or empty.");
                getTripsListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                Gson gson = new Gson();
                Club club = new Club();
                club.setClubId(clubId);
                String json = gson.toJson(club);
                String url = "https://tripservice.example/api/trip/getclubtrip";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json,
                        headers, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                getTripsListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                getTripsListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                // Uses the same parser setup as getUserTrips, so both trip-list
                                // calls read dates the same way.
                                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                                CustomError error;
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        Type listType = new TypeToken<Collection<Trip>>() {
                                        }.getType();
                                        List<Trip> trips = gson.fromJson(response, listType);
                                        getTripsListener.onComplete(trips);
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        getTripsListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error = gson.fromJson(response, CustomError.class);
                                        getTripsListener.onFailed(error);
                                        break;
                                    default:
                                        getTripsListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Saves the per-user detail for one trip. The profile id is checked before the trip id, so a
     * detail missing both reports "Profile ID is null or empty.". Success returns no data.
     */
    public void updateUserTripDetail(final UserTripDetail userTrip, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (userTrip == null) {
                CustomError error = new CustomError("UserTripDetail is null.");
                requestListener.onFailed(error);
            } else if (userTrip.getProfileId() == null || userTrip.getProfileId().isEmpty()) {
                CustomError error = new CustomError("Profile ID is null or empty.");
                requestListener.onFailed(error);
            } else if (userTrip.getTripId() == null || userTrip.getTripId().isEmpty()) {
                CustomError error = new CustomError("Trip ID is null or empty.");
                requestListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                final Gson gson = new Gson();
                String json = gson.toJson(userTrip);
                // Logs the serialised body under its own literal tag rather than TAG.
                Log.i("UpdATE", json);
                String url = "https://tripservice.example/api/trip/updateusertripdetails";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                requestListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                requestListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                CustomError error;
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        requestListener.onComplete();
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        requestListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error = gson.fromJson(response, CustomError.class);
                                        requestListener.onFailed(error);
                                        break;
                                    default:
                                        requestListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reads one user's detail for one trip. The caller passes a UserTripDetail as the query, and
     * it must hold both a profile id and a trip id; the whole object, including any other fields
     * that are set, becomes the body.
     */
    public void getUserTripDetail(final UserTripDetail userTrip, final CustomListener.GetUserTripDetailListener getUserTripDetailListener) {
        if (getUserTripDetailListener != null) {
            if (userTrip == null) {
                CustomError error = new CustomError("UserTripDetail is null.");
                getUserTripDetailListener.onFailed(error);
            } else if (userTrip.getProfileId() == null || userTrip.getProfileId().isEmpty()) {
                CustomError error = new CustomError("Profile ID is null or empty.");
                getUserTripDetailListener.onFailed(error);
            } else if (userTrip.getTripId() == null || userTrip.getTripId().isEmpty()) {
                CustomError error = new CustomError("Trip ID is null or empty.");
                getUserTripDetailListener.onFailed(error);
            } else {
                ConnectionManager connectionManager = new ConnectionManager(context);
                final Gson gson = new Gson();
                String json = gson.toJson(userTrip);
                String url = "https://tripservice.example/api/trip/usertripdetails";
                HashMap<String, String> headers = null;
                connectionManager.performRequest(url, "POST", json, headers,
                        new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String s) {
                                getUserTripDetailListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String s, CustomError error) {
                                getUserTripDetailListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String s, int responseCode, String response) {
                                CustomError error;
                                switch (responseCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        // A new UserTripDetail built from the response is passed
                                        // on; this method does not change the caller's query
                                        // object.
                                        UserTripDetail userTripDetail = gson.fromJson(response, UserTripDetail.class);
                                        getUserTripDetailListener.onComplete(userTripDetail);
                                        break;
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        getUserTripDetailListener.onFailed(error);
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        error = gson.fromJson(response, CustomError.class);
                                        getUserTripDetailListener.onFailed(error);
                                        break;
                                    default:
                                        getUserTripDetailListener.onFailed(new CustomError("Unexpected response code: " + responseCode));
                                        break;
                                }
                            }
                        });
            }
        }
    }

}
