/*
 * Sends two kinds of user-location requests and reports each result through a listener.
 * getNearByBikers posts a profile id and search distance and returns the nearby bikers parsed from
 * a JSON array. updateMyLocation posts a profile id with latitude and longitude, and its success
 * carries no data. Both methods fill a NearByBikers object, serialize it with Gson as the POST
 * body, send it with ConnectionManager, and map HTTP 200, 500, 400 and any other code the same
 * way. When input checks fail, onFailed is called straight away and no request is made. A null
 * listener makes either method do nothing.
 */
package com.dradario.android.p1.manager;

import android.content.Context;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.NearByBikers;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class NearByBikersManager {

    private final String TAG = NearByBikersManager.class.getName();
    private Context context;

    public NearByBikersManager(Context context) {
        this.context = context;
    }

    /**
     * profId and nearbyDist are copied into the request model as given, and the distance is sent
     * as a string.
     */
    public void getNearByBikers(final String profId, final String nearbyDist, final CustomListener.NearbyBikersListener nearbyBikersListener) {

        if (nearbyBikersListener != null) {

            // Goes on only when profId is non-null and nearbyDist is non-empty; otherwise the else
            // branch further down reports the error.
            if (profId != null && !nearbyDist.isEmpty()) {

                if (profId != null && !nearbyDist.isEmpty()) {


                    ConnectionManager connectionManager = new ConnectionManager(context);

                    String requestURL = "http://api.service.example/api/user/" + "getnearbybikers";

                    String requestMethod = "POST";

                    Gson gson = new Gson();

                    // The same model type serves as both the request body and the element type of
                    // the response list.
                    NearByBikers nearByBikers = new NearByBikers();

                    nearByBikers.setProfile_Id(profId);
                    nearByBikers.setNearby_biker_distance(nearbyDist);

                    // Default Gson leaves null fields out, so only the fields set here and any
                    // non-null defaults go into the JSON.
                    String body = gson.toJson(nearByBikers);

                    HashMap<String, String> requestParams = null;

                    connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                        @Override
                        public void onNoConnectionAvailable(String url) {
                            nearbyBikersListener.onNoConnectionAvailable();
                        }

                        @Override
                        public void onFailed(String url, CustomError error) {

                            // A null error produces no callback at all.
                            if (error != null) {
                                nearbyBikersListener.onFailed(error);
                            }

                        }

                        @Override
                        public void onComplete(String url, int responseCode, String response) {

                            Gson gson = new Gson();

                            switch (responseCode) {

                                case HttpURLConnection.HTTP_OK:
                                    // A TypeToken subclass keeps the generic element type so Gson
                                    // can build the list of NearByBikers; Gson backs a Collection
                                    // with an ArrayList.
                                    Type collectionType = new TypeToken<Collection<NearByBikers>>() {
                                    }.getType();
                                    List<NearByBikers> nearByBikers = gson.fromJson(response, collectionType);

                                    // The parsed list goes to the caller unchanged; a JSON body of
                                    // null would pass null on.
                                    nearbyBikersListener.onComplete(nearByBikers);
                                    break;

                                case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                    CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));

                                    if (errorMsg != null) {
                                        nearbyBikersListener.onFailed(errorMsg);
                                    }
                                    break;

                                case HttpURLConnection.HTTP_BAD_REQUEST:

                                    // A 400 body is handed to CustomError.fromBody together with
                                    // the generic server-error string.
                                    CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                    nearbyBikersListener.onFailed(error);
                                    break;

                                // Codes other than 200, 400 and 500 all end in the generic
                                // server-error message.
                                default:
                                    nearbyBikersListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                    break;
                            }

                        }
                    });
                } else {
                    CustomError error = new CustomError("longitude is Null or Empty.");

                    nearbyBikersListener.onFailed(error);
                }
            } else {
                // This failure is reported synchronously on the calling thread, before any
                // connection is made.
                CustomError error = new CustomError("lattitude is Null or Empty.");

                nearbyBikersListener.onFailed(error);
            }
        }
    }

    /**
     * Posts the caller's coordinates for a profile; lat and lng are strings and are sent unparsed.
     */
    public void updateMyLocation(final String profile_id, final String lat, final String lng, final CustomListener.UpdateMyLocationListener updateMyLocationListener) {

        if (updateMyLocationListener != null) {

            // profile_id must be non-null and both coordinates non-empty, or the request is
            // skipped and the else branch reports the error.
            if (profile_id != null && !lat.isEmpty() && !lng.isEmpty()) {

                ConnectionManager connectionManager = new ConnectionManager(context);

                String requestURL = "http://api.service.example/api/user/" + "postusercoordinates";

                String requestMethod = "POST";

                Gson gson = new Gson();

                // The nearby-bikers model is reused here; only the profile id and the two
                // coordinates are set.
                NearByBikers nearByBikers = new NearByBikers();
                nearByBikers.setProfile_Id(profile_id);
                nearByBikers.setNearby_biker_lattitude(lat);
                nearByBikers.setNearby_biker_longitude(lng);

                String body = gson.toJson(nearByBikers);

                HashMap<String, String> requestParams = null;

                connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                    @Override
                    public void onNoConnectionAvailable(String url) {
                        updateMyLocationListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {

                        if (error != null) {
                            updateMyLocationListener.onFailed(error);
                        }

                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {

                        Gson gson = new Gson();

                        switch (responseCode) {

                            // Success is decided by the status code alone, and the response body
                            // is not read.
                            case HttpURLConnection.HTTP_OK:

                                updateMyLocationListener.onComplete();
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));

                                if (errorMsg != null) {
                                    updateMyLocationListener.onFailed(errorMsg);
                                }
                                break;

                            // On a 400, CustomError.fromBody receives the server's body together
                            // with the generic server-error string.
                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                updateMyLocationListener.onFailed(error);
                                break;

                            // Any other status, for example 404, is reported with the generic
                            // server-error message.
                            default:
                                updateMyLocationListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                break;
                        }

                    }
                });
            } else {
                // Reported synchronously through onFailed without contacting the server.
                CustomError error = new CustomError("lattitude and longitude is Null or Empty.");

                updateMyLocationListener.onFailed(error);
            }
        }

    }
}
