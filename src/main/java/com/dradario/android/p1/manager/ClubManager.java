/*
 * Calls the club endpoints of the backend: creating, reading and updating a club, searching,
 * inviting buddies, joining or leaving, and listing a club's members or a user's clubs. Each
 * method does nothing without a listener. Most first check their required ids and report a null or
 * empty one through onFailed before any request is made. Each then sends a JSON POST through a
 * fresh ConnectionManager, built from the stored Context, and an anonymous callback maps the
 * outcome. A 200 is parsed into the listener's result. A 400 is read as a server error object with
 * a localised fallback. A 500 is either replaced by that message or, in three methods, parsed from
 * the body.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.ClubInvitation;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubManager {

    /**
     * Used as the log tag for the join/leave body, status and response traces.
     */
    private final String TAG = ClubManager.class.getName();
    /**
     * Held for the manager's lifetime; it builds every ConnectionManager and supplies the
     * localised server-error string.
     */
    private Context context;

    public ClubManager(Context context) {
        this.context = context;
    }

    /**
     * Requires a non-null club, which is sent whole as JSON. The listener gets the parsed server
     * copy on a 200.
     */
    public void createClub(final Club club, final CustomListener.ClubListener clubListener) {
        if (clubListener != null) {
            if (club == null) {
                // invalid request
                CustomError error = new CustomError("Club is null");
                clubListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);
            // The pattern is day-month-year with a 12-hour clock and an AM/PM marker. The same
            // Gson writes this body and reads the response, so Club dates use that pattern both
            // ways.
            final Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
            String body = gson.toJson(club);

            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/club/createclub";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                @Override
                public void onNoConnectionAvailable(String url) {
                    clubListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        clubListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    // Declared once before the switch because every case label shares the switch's
                    // single scope.
                    CustomError error;
                    // Statuses other than 200, 400 and 500 are reported as a generic server error.
                    switch (responseCode) {
                        case 200:
                            // The server-assigned id is copied back onto the caller's club before
                            // the listener runs, so a caller still holding club sees the new id
                            // too. An empty 200 body parses to null, leaves club untouched and
                            // passes null to onComplete.
                            Club newClub = gson.fromJson(response, Club.class);
                            if (newClub != null) {
                                club.setClubId(newClub.getClubId());
                            }
                            clubListener.onComplete(newClub);
                            break;

                        case 400:
                            // The localised string is the fallback when the 400 body yields no
                            // error.
                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            clubListener.onFailed(error);
                            break;

                        case 500:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                clubListener.onFailed(error);
                            }
                            break;

                        default:
                            // For example, 401 or 404 ends here with the localised message.
                            clubListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Looks a club up by id; a null or empty id fails at once without any request.
     */
    public void getClubDetails(final String clubId, final CustomListener.ClubListener clubListener) {
        if (clubListener != null) {

            if (clubId == null || clubId.isEmpty()) {
                // invalid request
                CustomError error = new CustomError("Club ID is null or empty.");
                clubListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);
            final Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
            // The id is sent inside a new Club so that the body uses Club's field names. Gson
            // skips null fields by default, so only the id and any fields Club sets itself appear.
            Club club = new Club();
            club.setClubId(clubId);
            String body = gson.toJson(club);

            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/club/getclubdetails";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                @Override
                public void onNoConnectionAvailable(String url) {
                    clubListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        clubListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    CustomError error;
                    switch (responseCode) {
                        case 200:
                            // An empty body parses to null, which reaches onComplete unchanged.
                            Club clubItem = gson.fromJson(response, Club.class);
                            clubListener.onComplete(clubItem);
                            break;

                        case 400:
                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            clubListener.onFailed(error);
                            break;

                        case 500:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                clubListener.onFailed(error);
                            }
                            break;

                        default:
                            clubListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }
                }
            });
        }
    }


    /**
     * Success carries no payload, and the 200 body is ignored.
     */
    public void updateClub(final Club club, final CustomListener.UpdateClubListener updateClubListener) {
        if (updateClubListener != null) {
            if (club == null) {
                // invalid request
                CustomError error = new CustomError("Club is null");
                updateClubListener.onFailed(error);
                return;
            }

            // Checked only after the null-club check above, so getClubId is never called on null.
            if (club.getClubId() == null || club.getClubId().isEmpty()) {
                // invalid request
                CustomError error = new CustomError("Club ID is null or empty.");
                updateClubListener.onFailed(error);
                return;
            }


            ConnectionManager connectionManager = new ConnectionManager(context);
            final Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
            String body = gson.toJson(club);

            HashMap<String, String> requestParams = null;
            // A fresh ConnectionManager, as in every method here, so no request state is shared.
            String url = "https://app-backend.example/api/club/updateclub";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                @Override
                public void onNoConnectionAvailable(String url) {
                    updateClubListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        updateClubListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    CustomError error;
                    switch (responseCode) {
                        case 200:
                            updateClubListener.onComplete();
                            break;

                        case 400:
                            // Same 400 handling as the other club calls, with the localised
                            // fallback.
                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            updateClubListener.onFailed(error);
                            break;

                        case 500:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                updateClubListener.onFailed(error);
                            }
                            break;

                        default:
                            updateClubListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Has no input checks. The query is sent as the search_query field of a hand-built JSON
     * object. With a null query, org.json's put removes the key, so the body is just {}.
     */
    public void searchClub(String searchQuery, final CustomListener.GetClubsListener getClubsListener) {

        if (getClubsListener != null) {

            // The try also covers the request call. If building the JSON throws, only a stack
            // trace is printed and the listener gets no callback.
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("search_query", searchQuery);
                String body = jsonObject.toString();
                HashMap<String, String> requestParams = null;
                String url = "https://app-backend.example/api/club/clubsearch";

                connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                    @Override
                    public void onNoConnectionAvailable(String url) {
                        getClubsListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {
                        if (error != null)
                            getClubsListener.onFailed(error);
                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {
                        // Built per response with the club date pattern, so dates in the result
                        // parse as in createClub and getClubDetails.
                        Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                        CustomError error;
                        switch (responseCode) {
                            case 200:
                                // Gson creates an ArrayList for a Collection type, which lets the
                                // result be held as a List. A body of [] gives an empty list, and
                                // an empty body gives null.
                                Type collectionType = new TypeToken<Collection<Club>>() {
                                }.getType();
                                List<Club> clubs = gson.fromJson(response, collectionType);
                                getClubsListener.onComplete(clubs);
                                break;

                            case 400:
                                error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                getClubsListener.onFailed(error);
                                break;

                            case 500:
                                // Here a 500 body is parsed as the error itself rather than
                                // replaced by the localised message. An empty body parses to null,
                                // and then the listener gets no callback.
                                error = gson.fromJson(response, CustomError.class);
                                if (error != null) {
                                    getClubsListener.onFailed(error);
                                }
                                break;

                            default:
                                // Any status other than 200, 400 and 500 gets the localised
                                // message.
                                getClubsListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                break;
                        }
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: the invitation is present, its club id is set, and its request list is
     * non-empty. The first check to fail is reported, and nothing is sent.
     */
    public void inviteBuddyToClub(final ClubInvitation clubInvitation, final CustomListener.InviteBuddiesListener inviteBuddiesListener) {
        if (inviteBuddiesListener != null) {
            if (clubInvitation == null) {
                // invalid request
                CustomError error = new CustomError("ClubInvitation is null");
                inviteBuddiesListener.onFailed(error);
                return;
            }

            if (clubInvitation.getClubId() == null || clubInvitation.getClubId().isEmpty()) {
                // invalid request
                CustomError error = new CustomError("Club ID is null or empty.");
                inviteBuddiesListener.onFailed(error);
                return;
            }

            // A list with a single entry already passes; only a size of 0 is rejected.
            if (clubInvitation.getInvitationRequests().size() == 0) {
                // invalid request
                CustomError error = new CustomError("Profile ID list is empty.");
                inviteBuddiesListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);

            // A plain Gson with no date pattern is used for invitations, unlike the Club calls.
            final Gson gson = new Gson();
            String body = gson.toJson(clubInvitation);

            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/club/invoitbuddyjoinclub";

            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                @Override
                public void onNoConnectionAvailable(String url) {
                    inviteBuddiesListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        inviteBuddiesListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {

                    CustomError error;
                    switch (responseCode) {
                        case 200:
                            ClubInvitation clubInvitationResponse = gson.fromJson(response, ClubInvitation.class);
                            // The listener receives only the request list from the response. An
                            // empty 200 body leaves clubInvitationResponse null, and null is passed on.
                            inviteBuddiesListener.onComplete(clubInvitationResponse == null ? null : clubInvitationResponse.getInvitationRequests());
                            break;

                        case 400:
                            // Same 400 handling as elsewhere, with the localised fallback.
                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            inviteBuddiesListener.onFailed(error);
                            break;

                        case 500:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                inviteBuddiesListener.onFailed(error);
                            }
                            break;

                        default:
                            inviteBuddiesListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Requires the request object, then a non-empty club id, then a non-empty profile id, in that
     * order. Success carries no payload.
     */
    public void joinOrLeaveClub(final JoinOrLeaveClubRequest joinOrLeaveClubRequest, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (joinOrLeaveClubRequest == null) {
                // invalid request
                CustomError error = new CustomError("JoinOrLeaveClubRequest is null.");
                requestListener.onFailed(error);
                return;
            }

            if (joinOrLeaveClubRequest.getClubId() == null || joinOrLeaveClubRequest.getClubId().isEmpty()) {
                // invalid request
                CustomError error = new CustomError("Club ID is null or empty.");
                requestListener.onFailed(error);
                return;
            }

            if (joinOrLeaveClubRequest.getProfileId() == null || joinOrLeaveClubRequest.getProfileId().isEmpty()) {
                // invalid request
                CustomError error = new CustomError("Profile ID is null or empty.");
                requestListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);

            final Gson gson = new Gson();
            String body = gson.toJson(joinOrLeaveClubRequest);

            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/club/joinliveclub";

            // Logs the outgoing body under TAG before the request starts.
            Log.d(TAG, "joinOrLeaveClub body : - " + body);
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                @Override
                public void onNoConnectionAvailable(String url) {
                    requestListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        requestListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    // The Gson is created only on the 500 path, where the body is parsed as the
                    // error. An empty 500 body gives null and no callback.
                    Gson gson;
                    CustomError error;

                    // Status and raw body are logged for every completed response, before the
                    // switch decides the outcome.
                    Log.d(TAG, "joinOrLeaveClub responseCode : - " + responseCode);
                    Log.d(TAG, "joinOrLeaveClub response : - " + response);
                    switch (responseCode) {
                        case 200:
                            requestListener.onComplete();
                            break;
                        case 400:
                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            requestListener.onFailed(error);
                            break;

                        case 500:
                            gson = new Gson();
                            error = gson.fromJson(response, CustomError.class);
                            if (error != null) {
                                requestListener.onFailed(error);
                            }
                            break;

                        default:
                            // Other statuses, such as 404, get the localised message.
                            requestListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Lists the profiles of one club. It builds the same id-only Club body as getClubDetails, and
     * a null or empty id fails at once.
     */
    public void getClubMembers(String clubId, final CustomListener.GetUserProfilesListener getUserProfilesListener) {
        if (getUserProfilesListener != null) {

            if (clubId == null || clubId.isEmpty()) {
                CustomError error = new CustomError("Club Id is null/empty.");
                getUserProfilesListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);
            final Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
            Club club = new Club();
            club.setClubId(clubId);
            String body = gson.toJson(club);

            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/club/getclubmember";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                @Override
                public void onNoConnectionAvailable(String url) {
                    getUserProfilesListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        getUserProfilesListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    CustomError error;
                    switch (responseCode) {
                        case 200:
                            // As in searchClub, Gson's ArrayList for a Collection type is held as
                            // a List. A body of [] gives an empty list and is passed on.
                            Type collectionType = new TypeToken<Collection<Profile>>() {
                            }.getType();
                            List<Profile> profiles = gson.fromJson(response, collectionType);
                            getUserProfilesListener.onComplete(profiles);
                            break;
                        case 400:
                            error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            getUserProfilesListener.onFailed(error);
                            break;

                        case 500:
                            // Unlike searchClub, a 500 here always reports the localised message,
                            // so the listener is never left without a callback.
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                getUserProfilesListener.onFailed(error);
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

    /**
     * Lists the clubs of one profile, which must be non-empty. updatedTime is read as
     * milliseconds; a value of 0 leaves updatedAt out of the body, and any other value is sent as
     * formatted text.
     */
    public void getUsersClubs(String profileId, long updatedTime, final CustomListener.GetClubsListener getClubsListener) {
        if (getClubsListener != null) {

            if (profileId == null || profileId.isEmpty()) {
                // invalid request
                CustomError error = new CustomError("Profile ID is null or empty.");
                getClubsListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);
            final JSONObject jsonObject = new JSONObject();

            // The try wraps both the JSON building and the request. A JSONException prints a stack
            // trace, and the listener is never called.
            try {
                jsonObject.put("profile_id", profileId);
                if (updatedTime != 0) {
                    // This pattern is year-first, unlike the day-first Gson pattern, and still
                    // uses a 12-hour clock with AM/PM. Locale.ENGLISH fixes the AM/PM text
                    // regardless of the device language.
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
                    // format(Object) accepts the boxed long as milliseconds since the epoch and
                    // renders it in the device's default time zone.
                    String result = df2.format(updatedTime);
                    Log.i("Conveted TIme",result);
                    jsonObject.put("updatedAt", result);
                }

                String body = jsonObject.toString();

                HashMap<String, String> requestParams = null;
                String url = "https://app-backend.example/api/club/getuserclub";

                connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                    @Override
                    public void onNoConnectionAvailable(String url) {
                        getClubsListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {
                        if (error != null)
                            getClubsListener.onFailed(error);
                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {
                        // Uses the club date pattern, so Club dates in the list parse as in the
                        // other club calls.
                        Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                        CustomError error;
                        switch (responseCode) {
                            case 200:
                                Type collectionType = new TypeToken<Collection<Club>>() {
                                }.getType();
                                List<Club> clubs = gson.fromJson(response, collectionType);
                                getClubsListener.onComplete(clubs);
                                // This runs after the listener has returned, so it logs even if
                                // the listener changed state. An empty body logs null.
                                Log.e("TagClub",""+(clubs == null ? "null" : clubs.size()));
                                break;

                            case 400:
                                error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                getClubsListener.onFailed(error);
                                break;

                            case 500:
                                // As in searchClub, the 500 body is parsed as the error, and an
                                // empty body leaves the listener without a callback.
                                error = gson.fromJson(response, CustomError.class);
                                if (error != null) {
                                    getClubsListener.onFailed(error);
                                }
                                break;

                            default:
                                // Statuses other than 200, 400 and 500 get the localised message.
                                getClubsListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                break;
                        }
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
