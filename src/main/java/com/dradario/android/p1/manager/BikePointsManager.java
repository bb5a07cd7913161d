/*
 * Downloads biker points for one country and passes them to a caller-supplied listener as a list.
 * getBikingPoints builds a JSON body, reads a timestamp from the local store that matches the
 * country, adds the timestamp only when it is positive, and posts the body. The ConnectionManager
 * callback then parses a 200 body into ThilandBikePoint objects or turns any other outcome into a
 * CustomError. The country is a literal inside the method, not a value from preferences, so the
 * local store that is consulted is the one for that literal.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.StoreDbHelper;
import com.dradario.android.p1.dbcontroller.StoreDbHelperIndo;
import com.dradario.android.p1.dbcontroller.StoreDbHelperThai;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.ThilandBikePoint;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BikePointsManager {

    private final String TAG = BikePointsManager.class.getName();

    /**
     * Used to open the country's local store, to build the ConnectionManager and to resolve error
     * strings.
     */
    private Context context;

    public BikePointsManager(Context context) {
        this.context = context;
    }

    /**
     * Does nothing for a null listener. Otherwise the result arrives through
     * onNoConnectionAvailable, onFailed or onComplete on the listener, except when the connection
     * layer reports a null error.
     */
    public void getBikingPoints(final CustomListener.BikePointsListener bikePointsListener) {

        if (bikePointsListener != null) {
            // The try covers the whole setup because JSONObject.put is declared to throw
            // JSONException. If it throws, the trace is printed and the listener is never called.
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);
                // Only the helper for the matching country is created; the other two stay
                // unassigned.
                StoreDbHelperIndo storeDbHelperIndo;
                StoreDbHelper storeDbHelper;
                StoreDbHelperThai storeDbHelperThai;
                JSONObject jsonObject = new JSONObject();
                String searchQuery = "";
                // search_query is sent as an empty string on every call.
                jsonObject.put("search_query", searchQuery);

                // With this literal set to Thailand, the chain below picks the Thailand store. The
                // India and Indonesia branches run only if the literal is changed.
                String countrString="Thailand";

                jsonObject.put("country", countrString);
                // Stays 0 when no branch matches, which leaves updatedAt out of the body.
                long updated_at = 0;

                if (countrString.equals("India")){
                    storeDbHelper = new StoreDbHelper(context);
                    updated_at = storeDbHelper.getMaxLubData();
                }

                else if (countrString.equals("Indonesia")){
                    storeDbHelperIndo = new StoreDbHelperIndo(context);
                    updated_at = storeDbHelperIndo.getMaxLubData();
                }

                else if (countrString.equals("Thailand")){
                    storeDbHelperThai = new StoreDbHelperThai(context);
                    updated_at = storeDbHelperThai.getMaxLubData();
                }

                // Only a positive value is sent. For example, a store that returns 0 gives a body
                // holding just search_query and country. A positive value is formatted as epoch
                // milliseconds in the device time zone, with an English AM/PM marker.
                if (updated_at > 0) {
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa",
                            Locale.ENGLISH);
                    String dateText = df2.format(updated_at);
                    jsonObject.put("updatedAt", dateText);
                }

                String body = jsonObject.toString();
                Log.i("BIKE",body);
                connectionManager.performRequest("https://api.example/api/biker/getbikerpoints", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                bikePointsListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error is dropped without notifying the listener.
                                if (error != null) {
                                    bikePointsListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, final String response) {
                                Log.i("BIKE_POINT", "responseCode :" + responseCode);
                                // The day-first pattern applies to Date fields of ThilandBikePoint
                                // when they are read from the response.
                                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();
                                switch (responseCode) {
                                    case 200:
                                        // The TypeToken keeps the element type for Gson, which
                                        // builds an ArrayList for the Collection target. An empty
                                        // body gives null.
                                        Type bikingPoints = new TypeToken<Collection<ThilandBikePoint>>() {
                                        }.getType();
                                        List<ThilandBikePoint> bikingPointsArrayList = gson.fromJson(response, bikingPoints);
                                        bikePointsListener.onComplete(bikingPointsArrayList);
                                        break;
                                    case 400:
                                        // An empty or unreadable 400 body is reported with the
                                        // localised generic message.
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        bikePointsListener.onFailed(error);
                                        break;
                                    // Any body sent with a 500 is ignored in favour of the
                                    // localised generic message.
                                    case 500:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        bikePointsListener.onFailed(errorMsg);
                                        break;
                                    default:
                                        bikePointsListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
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
